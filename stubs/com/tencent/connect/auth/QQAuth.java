// Stand-in for Tencent QQ Connect (open_sdk) com.tencent.connect.auth.QQAuth: made for an app id, hands
// out the token the share classes take. No sign-in happens.
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {

	private final QQToken mToken;

	private QQAuth(String appId) {
		this.mToken = new QQToken(appId);
	}

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth(appId);
	}

	public QQToken getQQToken() {
		return mToken;
	}
}
