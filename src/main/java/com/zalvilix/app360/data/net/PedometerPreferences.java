package com.zalvilix.app360.data.net;

/**
 * 计步器保存的数据
 * 
 */
public class PedometerPreferences {

	/** 现在体重 */
	public String thisWeight;
	/** 体重 */
	public String weight;
	/** 性别 */
	public String sex;
	/** 身高 */
	public String height;
	/** 出生日期 */
	public String birthday;
	/** 步长 */
	public String walkLength;
	/** 设置步数 */
	public String setBase;
	/** 当前步数 */
	public String baseConsume;
	/** 运动强度 */
	public String workStrength;
	/** 运动类型 */
	public String sportType;
	/** 今日是否运动 */
	public String sportEveryDay;
}
