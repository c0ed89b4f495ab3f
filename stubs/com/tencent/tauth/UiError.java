// Stand-in for Tencent QQ Connect (open_sdk) com.tencent.tauth.UiError: the error a QQ/Qzone share
// reports; the app shows errorMessage.
package com.tencent.tauth;

public class UiError {

	public String errorMessage;

	public UiError(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
