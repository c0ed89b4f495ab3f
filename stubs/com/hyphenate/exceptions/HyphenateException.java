// Stand-in for com.hyphenate.exceptions.HyphenateException of the Hyphenate (Easemob) IM SDK 3.x:
// thrown by the stand-in's blocking calls, carrying an SDK error code.
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {
	private final int errorCode;

	public HyphenateException(int errorCode, String desc) {
		super(desc);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
