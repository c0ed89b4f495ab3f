package com.zalvilix.app360.data.net;

import java.util.ArrayList;
import java.util.List;

/**
 * 症状信息
 */
public class ClinicalManifestation {
	
	/** 全身 */
	public List<Integer> body = new ArrayList<Integer>();
	
	/** 呼吸道 */
	public List<Integer> respiratoryTract = new ArrayList<Integer>();
	
	/** 消化道 */
	public List<Integer> alimentaryTract = new ArrayList<Integer>();
	
	/** 皮肤 */
	public List<Integer> skin = new ArrayList<Integer>();
}
