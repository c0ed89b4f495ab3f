// Stand-in for ShareSDK 2.x cn.sharesdk.wechat.friends.Wechat, the WeChat friends platform: its name (what
// ShareSDK.getPlatform is asked for) and its share parameters.
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat {

	public static final String NAME = Wechat.class.getSimpleName();

	public static class ShareParams extends Platform.ShareParams {
	}
}
