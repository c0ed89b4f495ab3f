package com.zalvilix.app360.data.net;

import java.io.Serializable;

/**
 * 医生评分
 */
public class DoctorScore implements Serializable {
	/***
	 * 是否可以评论
	 */
	public int isEvalueate;
	/**
	 * (评论)分数
	 */
	public String score;
}
