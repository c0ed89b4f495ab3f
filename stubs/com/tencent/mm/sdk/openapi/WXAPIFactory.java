// Stand-in for the old WeChat SDK (libammsdk) com.tencent.mm.sdk.openapi.WXAPIFactory (WeChat Pay). The
// IWXAPI it gives cannot reach WeChat:
// - getWXAppSupportAPI reads the SDK level an installed WeChat package declares in its meta-data, and is 0
//   when WeChat is not installed, as in the real SDK;
// - sendReq of a PayReq, with WeChat installed, answers as WeChat does through the app's own
//   <package>.wxapi.WXPayEntryActivity: unpaid (errCode -1) unless a test's own call to setPayAnswer set
//   another answer; anything else, or without WeChat, is not handed on (false);
// - handleIntent passes on only an answer the intent itself carries, in the SDK's extras
//   "_wxapi_command_type" (5 = pay) and "_wxapi_baseresp_errcode" (missing = -1, failed, never paid).
//   An intent without a command type is not from WeChat: false, nothing is passed on.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

	/** The answer to a payment: -1, not paid */
	private static int payAnswer = -1;

	/** For tests only: the answer to later payments (0 paid, -2 cancelled by the user, -1 not paid) */
	public static void setPayAnswer(int errCode) {
		payAnswer = errCode;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXApi(context);
	}

	private static class WXApi implements IWXAPI {

		private final Context mContext;

		WXApi(Context context) {
			this.mContext = context;
		}

		@Override
		public int getWXAppSupportAPI() {
			try {
				ApplicationInfo info = mContext.getPackageManager()
						.getApplicationInfo("com.tencent.mm", PackageManager.GET_META_DATA);
				return info.metaData == null ? 0 : info.metaData.getInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0);
			} catch (PackageManager.NameNotFoundException e) {
				return 0;
			}
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (!(req instanceof PayReq) || getWXAppSupportAPI() == 0) {
				return false;
			}
			Intent answer = new Intent().setClassName(mContext, mContext.getPackageName() + ".wxapi.WXPayEntryActivity")
					.putExtra("_wxapi_command_type", 5).putExtra("_wxapi_baseresp_errcode", payAnswer);
			mContext.startActivity(mContext instanceof android.app.Activity ? answer : answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || handler == null || !intent.hasExtra("_wxapi_command_type")) {
				return false;
			}
			final int type = intent.getIntExtra("_wxapi_command_type", 0);
			BaseResp resp = new BaseResp() {
				@Override
				public int getType() {
					return type;
				}
			};
			resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", -1);
			handler.onResp(resp);
			return true;
		}
	}
}
