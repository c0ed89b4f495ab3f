package com.zalvilix.app360.data.net;

/**
 * 医生评分
 */
public class DoctorScore {
	/***
	 * 是否可以评论
	 */
	public int isEvalueate;
	/**
	 * (评论)分数
	 */
	public String score;
}
