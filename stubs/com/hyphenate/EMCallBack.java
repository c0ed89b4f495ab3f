// Stand-in for com.hyphenate.EMCallBack of the Hyphenate (Easemob) IM SDK 3.x: the callback of an
// asynchronous SDK call. The stand-in SDK calls it on the main looper.
package com.hyphenate;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String error);

	void onProgress(int progress, String status);
}
