// Stand-in for Umeng push 2.x com.umeng.message.PushAgent (push service). No device is registered with a
// push server and no message ever arrives.
package com.umeng.message;

import android.content.Context;

public class PushAgent {

	private static PushAgent sInstance;

	private PushAgent() {
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PushAgent();
		}
		return sInstance;
	}

	/** 真实 SDK 在此向推送服务器注册本机；替身不注册 */
	public void enable() {
	}

	/** 真实 SDK 在此上报应用启动；替身不上报 */
	public void onAppStart() {
	}
}
