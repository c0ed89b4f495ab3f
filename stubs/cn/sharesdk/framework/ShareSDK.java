// Stand-in for ShareSDK 2.x cn.sharesdk.framework.ShareSDK (Mob share service). Nothing here reaches a
// share service: getPlatform hands out a Platform stand-in named as asked.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	/** 真实 SDK 在此读取平台配置并登记平台；替身没有要准备的东西 */
	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform(name);
	}
}
