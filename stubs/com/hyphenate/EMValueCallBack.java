// Stand-in for com.hyphenate.EMValueCallBack of the Hyphenate (Easemob) IM SDK 3.x: the callback of
// an asynchronous call that yields a value.
package com.hyphenate;

public interface EMValueCallBack<T> {
	void onSuccess(T value);

	void onError(int error, String errorMsg);
}
