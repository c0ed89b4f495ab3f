// Stand-in for Umeng analytics (<= 5.x) com.umeng.analytics.MobclickAgent, as the project's UmengHelper
// calls it. No statistics are collected or sent, and no online configuration is fetched.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onError(Context context) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void setDebugMode(boolean debug) {
	}
}
