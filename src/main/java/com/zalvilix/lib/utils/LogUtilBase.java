package com.zalvilix.lib.utils;

import android.util.Log;

/**
 * 日志输出（android.util.Log 的简单封装）
 */
public final class LogUtilBase {
	/**
	 * 调用方传入 null 作为 tag 时使用的默认 tag
	 */
	private static final String DEFAULT_TAG = "LogUtilBase";

	private LogUtilBase() {
	}

	/**
	 * 输出调试日志
	 * 
	 * @param tag  标签，为 null 时使用默认标签
	 * @param msg  内容
	 */
	public static void LogD(String tag, String msg) {
		Log.d(tag == null ? DEFAULT_TAG : tag, String.valueOf(msg));
	}

	/**
	 * 输出错误日志
	 * 
	 * @param tag  标签，为 null 时使用默认标签
	 * @param msg  内容
	 */
	public static void LogE(String tag, String msg) {
		Log.e(tag == null ? DEFAULT_TAG : tag, String.valueOf(msg));
	}
}
