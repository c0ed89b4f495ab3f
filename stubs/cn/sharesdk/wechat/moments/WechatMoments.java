// Stand-in for ShareSDK 2.x cn.sharesdk.wechat.moments.WechatMoments, the WeChat Moments platform: its name (what
// ShareSDK.getPlatform is asked for) and its share parameters.
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments {

	public static final String NAME = WechatMoments.class.getSimpleName();

	public static class ShareParams extends Platform.ShareParams {
	}
}
