package com.zendelor.module;

public class HealthDataConst {
	private static final String AUTHORITIES_URI = "content://com.zalvilix.app360.contentprovider/MyBlood";

	//service state
	public static  final int UPDATE_NO = 10;
	/**
	 * Upload flag stored in updateState; rows at UPDATE_NO are what the pending-upload queries
	 * return.
	 */
	public static  final int  UPDATE_YES = 11;
	
	//time state
	public static  final int STATE_SLEEP = 1; 
	/**
	 * Same 1-8 codes as Cons.BLOOD_GLUCOSE_* and TimeTypeUtils.
	 */
	public static  final int STATE_BREAKFIRST_BEFORE = 2;
	public static  final int STATE_BREAKFIRST_AFTER = 3;
	public static  final int STATE_LUNCH_BEFORE = 4;
	public static  final int  STATE_LUNCH_AFTER = 5;
	public static  final int STATE_DINNER_BEFORE = 6;
	public static  final int STATE_DINNER_AFTER = 7;
	public static  final int STATE_DAWN_BEFORE = 8;
	
	//device data type
	public static int EnuoDeviceDataTypeYitiji =  0;
	/**
	 * These and the groups below are mutable statics, not constants, so they cannot be switch case
	 * labels and any code may reassign them.
	 */
	public static int EnuoDeviceDataTypeWaigua = 1;
	public static int EnuoDeviceDataTypeiOSWaigua = 2;
	public static int EnuoDeviceDataTypeDoctor = 3;
	public static  int EnuoDeviceDataTypeHoumeide = 4;
	public static int EnuoDeviceDataTypeAike = 5;
	public static  int EnuoDeviceDataTypeAudioDevice = 6;
	public static  String EnuoDeviceNameAudioDevice = "plug_device";
	
	//uploadDevice-testType
	public static  int EnuoUploadDeviceTestTypeCheck = 0;
	/**
	 * Two check values exist: 0 for the device test type and 4 for the upload test type.
	 */
	public static   int EnuoUploadTestTypeAdd = 1;
	public static  int EnuoUploadTestTypeCheck = 4;
	
	//blood-pressure device type
	public static  int EnuoPressureDeviceDataTypeNormal = 2;
	public static  int EnuoPressureDeviceDataTypeMaibobo = 3;
	public static  int EnuoPressureDeviceDataTypePangao = 4;

	/**
	 * 存储字段
	 *id : primary key
	 *uid : the user id
	 *type : the device which record
	 *value : the glucose value
	 *testType:the way how we obtain the glucose (check or add)
	 *state:the time state when te device test glucose
	 *updateState: the update state 
	 *timeFlag: the time the data from the client (long type)
	 */
	
	public long time;
	/**
	 * timeFlag holds the client-side time as a long.
	 */
	public String dateStr;
	public int state;
	public int type;
	public int updateState;
	public int code;
	public String uid;
	public double value;
	public double temperature;
	public long timeFlag;
	public int id;
	public int testType;
	public String otherContent;

}
