package com.zalvilix.app360.data.net;

import java.io.Serializable;

/**
 * 医生加号预约信息
 */
public class DoctorPlus implements Serializable{
	
	/**
	 * Filled from data's doctname, not from the jiahao object.
	 */
	public String name;
	
	/**
	 * Kept fixed because DoctorInfo, which is Serializable, holds one of these.
	 */
	private static final long serialVersionUID = 1L;
	/**预约服务*/
	public int isService;
	/**周一上午*/
	public int mondaymorning;
	/**周二上午*/
	public int tuesdaymoring;
	/**周三上午*/
	public int wednesdaymorning;
	/**周四上午*/
	public int thursdaymorning;
	/**周五上午*/
	public int fridaymoring;
	/**周六上午*/
	public int saturdaymoring;
	/**周日上午*/
	public int sundaymoring;
	/**周一下午*/
	public int mondayafternoon;
	/**周二下午*/
	public int tuesdayafternoon;
	/**周三下午*/
	public int wednesdayafternoon;
	/**周四下午*/
	public int thursdayafternoon;
	/**周五下午*/
	public int fridayafternoon;
	/**周六下午*/
	public int saturdayafternoon;
	/**周日下午*/
	public int sundayafternoon;
	/**预约服务费用*/
	public String serviceFees;
	/**购买数量*/
	public String plusNum;
}
