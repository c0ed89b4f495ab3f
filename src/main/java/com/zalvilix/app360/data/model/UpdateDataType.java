package com.zalvilix.app360.data.model;

public enum UpdateDataType {
	/**
	 * The trailing numbers are ordinals. Inserting a constant above one shifts it.
	 */
	UPDATE_MEDICINE,//用药0
	UPDATE_BLOOD,//血糖1
	UPDATE_PEDOMETER,//计步器2
	UPDATE_FOOD,//膳食3
	UPDATE_FILE,//健康档案4
	UPDATE_SOS,//SOS5
	UPDATE_ALL,//登录时6
	UPDATE_BLOODPRESSURE,//血压7
	UPDATE_XUETONG,//糖化8
	UPDATE_XUEZHI,//血脂 9
}
