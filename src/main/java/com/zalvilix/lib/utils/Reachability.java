/*
 * Reports whether the device has a connected active network. It returns false when the context,
 * the connectivity service or the active network is unavailable.
 */
package com.zalvilix.lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接检查
 */
public class Reachability {
	/**
	 * 当前是否有可用的网络连接
	 * 
	 * @param context  上下文，可以为 null（例如没有前台 Activity 时），此时返回 false
	 */
	public static boolean checkNetwork(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network. A network that is
		// still connecting counts as not connected.
		return info != null && info.isConnected();
	}
}
