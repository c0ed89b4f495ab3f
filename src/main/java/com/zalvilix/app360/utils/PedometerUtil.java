/*
 * Loads and saves pedometer settings as strings in their own preferences file, separate from the
 * login file. getPedometerInfo reads through the package context of APP360_PACKAGE_NAME and fills
 * each missing key with a fixed default, while savePedometerInfo writes through the caller's own
 * context under the same file name. clearInfo removes every key through the package context, after
 * which getPedometerInfo returns only defaults.
 */
package com.zalvilix.app360.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.zalvilix.app360.data.net.PedometerPreferences;
import com.zalvilix.lib.config.AppManager;
import com.zalvilix.lib.utils.LogUtilBase;

/**
 * 计步设置工具类
 */
public class PedometerUtil {
	/**
	 * Tag used by clearInfo's log call.
	 */
	private static final String TAG = "PedometerUtil";

	private static final String APP360_PACKAGE_NAME = "com.zalvilix.app360_2";
	/**
	 * Preferences file name; get, save and clear must use the same key strings for values to
	 * round-trip.
	 */
	private static final String SHARE_NAME_SETTINGS = "com.zalvilix.app360.pedometersettings";

	/**
	 * Request code with the same value as LoginUtil.ACTIVITY_FOR_RESULT_LOGIN.
	 */
	public static final int ACTIVITY_FOR_RESULT_LOGIN = 100;

	/**
	 * 获取计步设置
	 * 
	 * @return 计步设置
	 */
	@SuppressLint("WorldReadableFiles")
	public static PedometerPreferences getPedometerInfo(Context context) {
		Context otherContext;
		if (context == null) {
			// With a null context the current Activity from AppManager is used instead; if that is
			// also null, the next call throws NullPointerException.
			context = AppManager.getAppManager().currentActivity(); // context 为空时使用当前 Activity
		}
		try {
			otherContext = context.createPackageContext(APP360_PACKAGE_NAME, Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtilBase.LogD("NameNotFoundException:", Log.getStackTraceString(e));
			// Null only when the package is missing; otherwise a fully populated object is
			// returned.
			return null;
		}
		SharedPreferences shared = otherContext.getSharedPreferences(SHARE_NAME_SETTINGS, Context.MODE_MULTI_PROCESS);

		PedometerPreferences preferences = new PedometerPreferences();
		// Every setting falls back to a built-in default, so a fresh or cleared file still yields
		// usable values, for example weight "75" and height "170".
		preferences.sex = shared.getString("pedometerSex", "男");
		preferences.birthday = shared.getString("pedometerBirthday", "1970-01-01");
		preferences.weight = shared.getString("pedometerWeight", "75");
		preferences.height = shared.getString("pedometerHeight", "170");
		preferences.walkLength = shared.getString("pedometerWalkLength", "70");
		preferences.workStrength = shared.getString("pedometerStrength", "轻体力");
		preferences.sportType = shared.getString("pedometerSportType", "个性定制");

		preferences.thisWeight = shared.getString("pedometerThisWeight", "75");
		preferences.sportEveryDay = shared.getString("pedometerEveryDay", "140");
		preferences.setBase = shared.getString("pedometerSetBase", "500");
		preferences.baseConsume = shared.getString("pedometerBaseConsume", "1440");

		return preferences;
	}

	/**
	 * 保存计步设置
	 */
	@SuppressLint("WorldReadableFiles")
	public static void savePedometerInfo(Context context, PedometerPreferences pedometerInfo) {
		// Writes through the caller's own context rather than the package context getPedometerInfo
		// reads from.
		SharedPreferences shared = context.getSharedPreferences(SHARE_NAME_SETTINGS, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = shared.edit();
		editor.putString("pedometerSex", pedometerInfo.sex);
		editor.putString("pedometerBirthday", pedometerInfo.birthday);
		editor.putString("pedometerWeight", pedometerInfo.weight);
		editor.putString("pedometerHeight", pedometerInfo.height);
		editor.putString("pedometerWalkLength", pedometerInfo.walkLength);
		editor.putString("pedometerStrength", pedometerInfo.workStrength);
		editor.putString("pedometerSportType", pedometerInfo.sportType);

		editor.putString("pedometerThisWeight", pedometerInfo.thisWeight);
		editor.putString("pedometerEveryDay", pedometerInfo.sportEveryDay);
		editor.putString("pedometerSetBase", pedometerInfo.setBase);
		editor.putString("pedometerBaseConsume", pedometerInfo.baseConsume);

		// commit writes synchronously, so a read right after this call sees the new values.
		editor.commit();
	}

	/* 清除计步设置 */
	@SuppressLint("WorldReadableFiles")
	public static void clearInfo(Context context) {
		Context otherContext;
		try {
			otherContext = context.createPackageContext(APP360_PACKAGE_NAME, Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtilBase.LogD(TAG, "NameNotFoundException:" + Log.getStackTraceString(e));
			// Nothing is cleared when the package is missing.
			return;
		}
		SharedPreferences shared = otherContext.getSharedPreferences(SHARE_NAME_SETTINGS, Context.MODE_MULTI_PROCESS);

		SharedPreferences.Editor editor = shared.edit();
		editor.clear();
		editor.commit();
	}
}
