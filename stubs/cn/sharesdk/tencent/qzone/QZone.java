// Stand-in for ShareSDK 2.x cn.sharesdk.tencent.qzone.QZone, the QZone platform: its name (what
// ShareSDK.getPlatform is asked for) and its share parameters.
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone {

	public static final String NAME = QZone.class.getSimpleName();

	public static class ShareParams extends Platform.ShareParams {
	}
}
