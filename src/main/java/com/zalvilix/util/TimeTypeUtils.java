/*
 * Converts between eight meal-period labels and the Cons codes 1–8, and picks a label from the
 * current hour. getList supplies the labels in display order, getCurrentCheckTimeState returns one
 * of the same labels, and the two getSelectState overloads turn a label into its code and a code
 * back into its label.
 */
package com.zalvilix.util;

import com.zalvilix.lib.utils.DateUtilBase;

import java.util.ArrayList;
import java.util.Date;

public class TimeTypeUtils {
	// 添加类型列表
	public static void getList(ArrayList<String> mList) {
		// A null list is ignored. Labels are appended to whatever the list already holds, in
		// time-of-day order, so 凌晨 comes first although its code is 8.
		if (mList != null) {
			mList.add("凌晨");
			mList.add("早餐前");
			mList.add("早餐后");
			mList.add("午餐前");
			mList.add("午餐后");
			mList.add("晚餐前");
			mList.add("晚餐后");
			mList.add("睡前");
		}
	}

	/**
	 * 获取当前测量的时间状态 凌晨早餐前 早餐后 午餐前 午餐后 晚餐前 晚餐后 睡前
	 * 
	 * @return 时间状态
	 */
	public static String getCurrentCheckTimeState() {
		// The time is formatted as "HH:mm:ss" and split into three parts. Every branch below adds
		// only the whole hour, so minutes and seconds never change the result: 08:59:59 gives 8,
		// which is 早餐前.
		String[] timeNow = DateUtilBase.stringFromDate(
				new Date(System.currentTimeMillis()), "HH:mm:ss").split(":");
		float hours = 0;
		// 时分秒
		// 1:00:00
		if (timeNow[1].equals("00")) {
			// 1:00:00
			if (timeNow[2].equals("00")) {
				hours += Integer.parseInt(timeNow[0]);
			} else {
				hours += (Integer.parseInt(timeNow[0])) + 0;
			}
		} else {
			hours += (Integer.parseInt(timeNow[0])) + 0;
		}

		String result = "";
		// Hour ranges are [0,6) 凌晨, [6,9) 早餐前, [9,11) 早餐后, [11,12) 午餐前, [12,17) 午餐后, [17,18) 晚餐前
		// and [18,22) 晚餐后, with 22 and 23 giving 睡前. For example 17:30 yields hours = 17, which is
		// 晚餐前.
		if (hours < 6) {
			result = "凌晨";
		} else if (hours < 9) {
			result = "早餐前";
		} else if (hours < 11) {
			result = "早餐后";
		} else if (hours < 12) {
			result = "午餐前";
		} else if (hours < 17) {
			result = "午餐后";
		} else if (hours < 18) {
			result = "晚餐前";
		} else if (hours < 22) {
			result = "晚餐后";
		} else {
			result = "睡前";
		}
		return result;
	}
	
	/**
	 * 根据类型返回状态值 :睡前(1)、早餐前(2)、早餐后(3)、午餐前(4)、午餐后(5)、晚餐前(6)、晚餐后(7)、凌晨(8)
	 * @param state
	 * @return
	 */
	public static int getSelectState(String state){
		// A label outside the eight returns 0, which matches no code. A null state throws
		// NullPointerException at the first equals.
		int result = 0;
		if (state.equals("凌晨")) {
			result = Cons.BLOOD_GLUCOSE_MORNING;
		} else if (state.equals("早餐前")) {
			result = Cons.BLOOD_GLUCOSE_BREAKFAST_BEFORE;
		} else if (state.equals("早餐后")) {
			result = Cons.BLOOD_GLUCOSE_BREAKFAST_AFTER;
		} else if (state.equals("午餐前")) {
			result = Cons.BLOOD_GLUCOSE_LUNCH_BEFORE;
		} else if (state.equals("午餐后")) {
			result = Cons.BLOOD_GLUCOSE_LUNCH_AFTER;
		} else if (state.equals("晚餐前")) {
			result = Cons.BLOOD_GLUCOSE_DINNER_BEFORE;
		} else if (state.equals("晚餐后")) {
			result = Cons.BLOOD_GLUCOSE_DINNER_AFTER;
		} else if (state.equals("睡前")) {
			result = Cons.BLOOD_GLUCOSE_SLEEP_BEFORE;
		}
		return result;
	}
	
	/**
	 * 根据状态返回类型值
	 * @param state
	 * @return
	 */
	public static String getSelectState(int  state){
		// A code outside 1–8 falls through the switch and returns the empty string.
		String result = "";
		switch(state){
		case Cons.BLOOD_GLUCOSE_SLEEP_BEFORE:
			result =  "睡前";
			break;
		case Cons.BLOOD_GLUCOSE_BREAKFAST_BEFORE:
			result = "早餐前";
			break;
		case Cons.BLOOD_GLUCOSE_BREAKFAST_AFTER:
			result =  "早餐后";
			break;
		case Cons.BLOOD_GLUCOSE_LUNCH_BEFORE:
			result =   "午餐前";
			break;
		case Cons.BLOOD_GLUCOSE_LUNCH_AFTER:			
			result = "午餐后";
			break;
		case Cons.BLOOD_GLUCOSE_DINNER_BEFORE:
			result =   "晚餐前";
			break;
		case Cons.BLOOD_GLUCOSE_DINNER_AFTER:			
			result = "晚餐后";
			break;
		case Cons.BLOOD_GLUCOSE_MORNING:			
			result = "凌晨";
			break;	
		}
		return result;
	}
}
