// Stand-in for Tencent QQ Connect (open_sdk) com.tencent.tauth.IUiListener: how a QQ/Qzone share
// reports its end.
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
