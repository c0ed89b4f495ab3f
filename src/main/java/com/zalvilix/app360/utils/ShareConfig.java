/*
 * Wraps one private SharedPreferences file with typed setters, typed getters and a clear-all. It
 * also holds static fields: CACHE_PATH is resolved when the class loads, which creates the temp
 * folder at that moment, while PIC_NUM and PID live only in memory and clearShareConfig does not
 * reset them.
 */
package com.zalvilix.app360.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户相关的轻量配置（SharedPreferences），退出登录时整体清除
 */
public class ShareConfig {
	/** SharedPreferences文件名 */
	private static final String PREFERENCES_NAME = "share_config";

	/** 拍照图片的缓存文件夹 */
	public static String CACHE_PATH = SdLocal.getTempFolder();
	/** 当前饮食记录已上传的图片数 */
	public static int PIC_NUM = 0;
	/** 最近一次上传的图片id */
	public static int PID = 0;

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 设置配置
	 */
	public static void setConfig(Context context, String key, String value) {
		// commit writes synchronously, so the value is on disk before the call returns, and the
		// calling thread waits for it.
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static void setConfig(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static void setConfig(Context context, String key, int value) {
		getPreferences(context).edit().putInt(key, value).commit();
	}

	public static void setConfig(Context context, String key, long value) {
		getPreferences(context).edit().putLong(key, value).commit();
	}

	/**
	 * 获取配置，不存在时返回默认值
	 */
	public static String getConfigString(Context context, String key, String defValue) {
		return getPreferences(context).getString(key, defValue);
	}

	public static boolean getConfigBoolean(Context context, String key, boolean defValue) {
		return getPreferences(context).getBoolean(key, defValue);
	}

	public static int getConfigInt(Context context, String key, int defValue) {
		return getPreferences(context).getInt(key, defValue);
	}

	public static long getConfigLong(Context context, String key, long defValue) {
		return getPreferences(context).getLong(key, defValue);
	}

	/**
	 * 清除全部配置（退出登录）
	 */
	public static void clearShareConfig(Context context) {
		// Removes every key in this one preferences file; other preference files and the static
		// fields are left as they are.
		getPreferences(context).edit().clear().commit();
	}
}
