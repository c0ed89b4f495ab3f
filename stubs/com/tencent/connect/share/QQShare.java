// Stand-in for Tencent QQ Connect (open_sdk) com.tencent.connect.share.QQShare. A stand-in has no QQ
// client to hand the share to, so shareToQQ never reports success: it answers at once, on the calling
// thread, with onError saying what in the request is missing, or that QQ cannot be reached.
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class QQShare {

	public static final int SHARE_TO_QQ_TYPE_DEFAULT = 1;
	public static final int SHARE_TO_QQ_TYPE_IMAGE = 5;

	public static final String SHARE_TO_QQ_TITLE = "title";
	public static final String SHARE_TO_QQ_SUMMARY = "summary";
	public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
	public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";
	public static final String SHARE_TO_QQ_IMAGE_LOCAL_URL = "imageLocalUrl";
	public static final String SHARE_TO_QQ_APP_NAME = "appName";
	public static final String SHARE_TO_QQ_KEY_TYPE = "req_type";

	private final QQToken mToken;

	public QQShare(Context context, QQToken token) {
		this.mToken = token;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		String error;
		int type = params.getInt(SHARE_TO_QQ_KEY_TYPE, SHARE_TO_QQ_TYPE_DEFAULT);
		if (mToken == null || TextUtils.isEmpty(mToken.getAppId())) {
			error = "分享失败：appId为空";
		} else if (type == SHARE_TO_QQ_TYPE_IMAGE && TextUtils.isEmpty(params.getString(SHARE_TO_QQ_IMAGE_LOCAL_URL))) {
			error = "分享失败：缺少本地图片";
		} else if (type != SHARE_TO_QQ_TYPE_IMAGE && TextUtils.isEmpty(params.getString(SHARE_TO_QQ_TITLE))) {
			error = "分享失败：缺少标题";
		} else if (type != SHARE_TO_QQ_TYPE_IMAGE && TextUtils.isEmpty(params.getString(SHARE_TO_QQ_TARGET_URL))) {
			error = "分享失败：缺少链接";
		} else {
			error = "分享失败：无法连接QQ";
		}
		if (listener != null) {
			listener.onError(new UiError(error));
		}
	}
}
