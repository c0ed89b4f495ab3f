// Stand-in for ShareSDK 2.x cn.sharesdk.system.text.ShortMessage, the text message (SMS) platform: its name (what
// ShareSDK.getPlatform is asked for) and its share parameters.
package cn.sharesdk.system.text;

import cn.sharesdk.framework.Platform;

public class ShortMessage {

	public static final String NAME = ShortMessage.class.getSimpleName();

	public static class ShareParams extends Platform.ShareParams {
	}
}
