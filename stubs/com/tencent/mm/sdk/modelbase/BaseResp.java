// Stand-in for the old WeChat SDK (libammsdk) com.tencent.mm.sdk.modelbase.BaseResp: WeChat's answer to a
// request; getType() 5 is the pay answer, errCode 0 ok, -2 cancelled by the user, others failed.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public int errCode;

	public abstract int getType();
}
