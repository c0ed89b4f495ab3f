// Stand-in for Tencent QQ Connect (open_sdk) com.tencent.connect.share.QzoneShare. A stand-in has no QQ
// client to hand the share to, so shareToQzone never reports success: it answers at once, on the calling
// thread, with onError saying what in the request is missing, or that Qzone cannot be reached.
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class QzoneShare {

	public static final String SHARE_TO_QZONE_KEY_TYPE = "req_type";
	public static final String SHARE_TO_QQ_TITLE = "title";
	public static final String SHARE_TO_QQ_SUMMARY = "summary";
	public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
	public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";

	private final QQToken mToken;

	public QzoneShare(Context context, QQToken token) {
		this.mToken = token;
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		String error;
		if (mToken == null || TextUtils.isEmpty(mToken.getAppId())) {
			error = "分享失败：appId为空";
		} else if (TextUtils.isEmpty(params.getString(SHARE_TO_QQ_TITLE))) {
			error = "分享失败：缺少标题";
		} else if (TextUtils.isEmpty(params.getString(SHARE_TO_QQ_TARGET_URL))) {
			error = "分享失败：缺少链接";
		} else {
			error = "分享失败：无法连接QQ空间";
		}
		if (listener != null) {
			listener.onError(new UiError(error));
		}
	}
}
