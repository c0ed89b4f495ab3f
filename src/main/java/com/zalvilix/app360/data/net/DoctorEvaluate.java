package com.zalvilix.app360.data.net;

/**
 * @描述 医生评价实体类
 */

public class DoctorEvaluate {

	//医生评价内容
	public String info;
	//医生评价等级
	public String leval;
	//用户手机号
	public String mobile;
}
