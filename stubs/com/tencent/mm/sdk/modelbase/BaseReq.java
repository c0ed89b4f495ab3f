// Stand-in for the old WeChat SDK (libammsdk) com.tencent.mm.sdk.modelbase.BaseReq: a request an app
// hands to WeChat through IWXAPI.sendReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
