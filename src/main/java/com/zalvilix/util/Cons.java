/*
 * Shared integer codes: where a reading came from, the meal period of a glucose reading, BLE
 * connection states, device kinds, and codes for result messages. Numbers repeat across groups (4
 * is both BLE_STATE_NO_DEVICE and DEVICE_HAOQINGSONG), so a code has meaning only together with
 * its group.
 */
package com.zalvilix.util;

public class Cons {
	public static final int MODE_TYPE_AUDIO = 1;// 录音数据
	public static final int MODE_TYPE_BLE = 2;// 蓝牙血糖仪

	/**
	 * Meal-period codes run 1–8 from bedtime through the meals to early morning, which is 8.
	 * TimeTypeUtils.getSelectState converts these to labels and back, and HealthDataConst uses the
	 * same numbers for its STATE_ constants.
	 */
	public static final int BLOOD_GLUCOSE_SLEEP_BEFORE = 1;// 睡前
	public static final int BLOOD_GLUCOSE_BREAKFAST_BEFORE = 2;// 早饭前
	public static final int BLOOD_GLUCOSE_BREAKFAST_AFTER = 3;// 早饭后
	public static final int BLOOD_GLUCOSE_LUNCH_BEFORE = 4;// 午饭前
	public static final int BLOOD_GLUCOSE_LUNCH_AFTER = 5;// 午饭后
	public static final int BLOOD_GLUCOSE_DINNER_BEFORE = 6;// 晚饭前
	public static final int BLOOD_GLUCOSE_DINNER_AFTER = 7;// 晚饭后
	public static final int BLOOD_GLUCOSE_MORNING = 8;// 凌晨

	// 蓝牙连接状态
	public static final int BLE_STATE_CONNINT = 1;// 连接中 
	public static final int BLE_STATE_CONNED = 2;// 已连接
	public static final int BLE_STATE_CLOSE = 3;// 已断开
	public static final int BLE_STATE_NO_DEVICE = 4;// 无设备
	public static final int BLE_STATE_ON = 5;// 开启 

	/**
	 * These device-state codes are 14–16, outside the 1–5 used by the BLE states above.
	 */
	public static final int DEVICE_STATE_CONN = 14;
	public static final int DEVICE_STATE_CONNED = 15;
	public static final int DEVICE_STATE_CONNING = 16;
	public static final int DEVICE_HAOQINGSONG = 4;// 好轻松
	public static final int DEVICE_YIYOU = 5;// 怡又
	public static final int DEVICE_SOUND = 6;// 语音识别
	public static final int DEVICE_MAIBOBO = 7;// 脉搏波
	public static final int DEVICE_PANGAO = 8;

	/**
	 * Glucose result codes are 101–103 and blood-pressure result codes are 104–106. The
	 * abnormal-reading codes 11 and 12 sit apart from both groups.
	 */
	public static final int BLOOD_GLUCOSE_RESULT_FINISH = 101;// 检测完成
	public static final int BLOOD_GLUCOSE_RESULT_PRIVATEDOCTOR = 102;// 私人医生
	public static final int BLOOD_GLUCOSE_BLE_CONNED_DISCONNECT = 103;// 已断开

	public static final int BLOOD_GLUCOSE_RESULT_ABNORMAL_lO = 11;// 异常偏低
	public static final int BLOOD_GLUCOSE_RESULT_ABNORMAL_HI = 12;// 异常偏高

	public static final int BLOOD_PRESSURE_RESULT_FINISH = 104;// 检测完成
	public static final int BLOOD_PRESSURE_RESULT_PRIVATEDOCTOR = 105;// 私人医生
	public static final int BLOOD_PRESSURE_BLE_CONNED_DISCONNECT = 106;// 断开
}
