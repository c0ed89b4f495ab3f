// Stand-in for the old WeChat SDK (libammsdk) com.tencent.mm.sdk.openapi.IWXAPI, as WXAPIFactory gives it.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	/** WeChat 客户端支持的 SDK 版本，未安装时为 0 */
	int getWXAppSupportAPI();

	boolean sendReq(BaseReq req);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
