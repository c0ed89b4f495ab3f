package com.zalvilix.app360.data.net;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取过敏源
 */
public class RecordAnaphylactogen {
	
	/** 食物过敏源 */
	public List<Integer> foodAllergen = new ArrayList<Integer>();
	/** 药物过敏源 */
	public List<Integer> drugAllergen = new ArrayList<Integer>();
	/** 微物过敏源 */
	public List<Integer> microbialAllergen = new ArrayList<Integer>();
	/** 物理过敏源 */
	public List<Integer> physicalAllergen = new ArrayList<Integer>();
	/** 植物过敏源 */
	public List<Integer> plantsAllergen = new ArrayList<Integer>();
	/** 生活过敏源 */
	public List<Integer> dailyAllergen = new ArrayList<Integer>();
}
