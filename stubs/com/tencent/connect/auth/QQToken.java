// Stand-in for Tencent QQ Connect (open_sdk) com.tencent.connect.auth.QQToken: holds the app id the
// shares are made for.
package com.tencent.connect.auth;

public class QQToken {

	private final String mAppId;

	public QQToken(String appId) {
		this.mAppId = appId;
	}

	public String getAppId() {
		return mAppId;
	}
}
