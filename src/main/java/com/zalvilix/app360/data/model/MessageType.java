/*
 * Maps the numeric message type codes to bracketed display labels.
 */
package com.zalvilix.app360.data.model;

public class MessageType {
	// 系统消息
	public static final int NOTIFY_SYSTEM = 101;
	public static final String NOTIFY_SYSTEM_STRING = "系统通知";

	// 医院消息
	public static final int NOTIFY_HOSPITAL = 102;
	public static final String NOTIFY_HOSPITAL_STRING = "医院通知";

	// 医生消息
	public static final int NOTIFY_ENUO = 100;
	public static final String NOTIFY_ENUO_STRING = "安和医生";
	
	/**
	 * 按消息类型返回带【】的类型名称，未知类型返回空串
	 */
	public static String getMessageTypeString(int type){
		// For example, 101 gives 【系统通知】; any code other than 100, 101 or 102 falls to the default
		// branch and returns an empty string.
		String name = "";
		switch (type) {

		case NOTIFY_ENUO:
			name ="【"+ NOTIFY_ENUO_STRING+"】";
			break;
			
		case NOTIFY_SYSTEM:
			name ="【"+ NOTIFY_SYSTEM_STRING+"】";
			break;
			
		case NOTIFY_HOSPITAL:
			name ="【"+ NOTIFY_HOSPITAL_STRING+"】";
			break;
		
		default:
			break;
		}
		return  name;
	}
}
