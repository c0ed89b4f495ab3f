// Stand-in for ShareSDK 2.x cn.sharesdk.system.email.Email, the e-mail platform: its name (what
// ShareSDK.getPlatform is asked for) and its share parameters.
package cn.sharesdk.system.email;

import cn.sharesdk.framework.Platform;

public class Email {

	public static final String NAME = Email.class.getSimpleName();

	public static class ShareParams extends Platform.ShareParams {
	}
}
