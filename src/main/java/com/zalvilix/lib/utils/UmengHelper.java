/*
 * Forwards lifecycle, error and online-config calls to the analytics agent unless the static DEBUG
 * flag is set.
 */
package com.zalvilix.lib.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UmengHelper {
	public static boolean DEBUG = false;
	
	public static void onResume(Context context) {
		if (!DEBUG) {
			MobclickAgent.onResume(context);
		}
	}

	public static void onPause(Context context) {
		if (!DEBUG) {
			MobclickAgent.onPause(context);
		}
	}

	public static void onError(Context context) {
		if (!DEBUG) {
			MobclickAgent.onError(context);
		}
	}
	
	public static void updateOnlineConfig(Context context) {
		if (!DEBUG) {
			MobclickAgent.updateOnlineConfig(context);
		}
	}
	
	/**
	 * Sets only the agent's own debug mode and leaves DEBUG unchanged, so forwarding continues as
	 * before.
	 */
	public static void setDebug(boolean debug) {
		MobclickAgent.setDebugMode(debug);
	}
}
