package com.zalvilix.app360.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间与"yyyy-MM-dd HH:mm:ss"字符串互转（本机时区）
 */
public class TimeUtils {
	private static final String PATTERN_LONG = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 毫秒转"yyyy-MM-dd HH:mm:ss"
	 */
	public static String getStringDate(long millis) {
		SimpleDateFormat formatter = new SimpleDateFormat(PATTERN_LONG, Locale.CHINA);
		return formatter.format(new Date(millis));
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss"转Date，格式不符时返回null
	 */
	public static Date strToDateLong(String strDate) {
		if (strDate == null) {
			return null;
		}
		SimpleDateFormat formatter = new SimpleDateFormat(PATTERN_LONG, Locale.CHINA);
		ParsePosition pos = new ParsePosition(0);
		return formatter.parse(strDate, pos);
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss"转毫秒，格式不符时返回0
	 */
	public static long strToTimeLong(String strDate) {
		Date date = strToDateLong(strDate);
		return date == null ? 0 : date.getTime();
	}
}
