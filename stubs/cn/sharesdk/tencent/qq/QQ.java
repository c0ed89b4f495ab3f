// Stand-in for ShareSDK 2.x cn.sharesdk.tencent.qq.QQ, the QQ platform: its name (what
// ShareSDK.getPlatform is asked for) and its share parameters.
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ {

	public static final String NAME = QQ.class.getSimpleName();

	public static class ShareParams extends Platform.ShareParams {
	}
}
