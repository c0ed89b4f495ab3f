/*
 * Shows the mall site in a WebView, signing in through a start URL built from the stored user name
 * and decrypted password, and makes each in-page navigation carry source=android. A navigation URL
 * containing "Wepay" instead starts a payment: makeOrder reads the order id, price and name from
 * the query and asks WebApi for a prepay order. The AsyncRequest callbacks hand the result to
 * mHandler, where wxPay builds a PayReq and sends it through the WeChat payment SDK. A load error
 * swaps the WebView for a reload panel, whose click reloads the failed URL or the start URL. The
 * static mInstance points at the live fragment from onCreate until onDestroy.
 */
package com.zalvilix.app360.fragment;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilix.app360.core.WebApi;
import com.zalvilix.app360.data.net.JsonResult;
import com.zalvilix.app360.utils.ShareConfig;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseFragment;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.StringEncode;
import com.zalvilix.lib.utils.UtilityBase;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONObject;

public class IndexFragmentMall extends BaseFragment implements View.OnClickListener,AsyncRequest{
	private static final String TAG = "IndexFragmentMall";
	/**
	 * mallMainUrl is built in onActivityCreated. reloadUrl holds the last URL reported by
	 * onReceivedError, so a reload retries the page that failed rather than the start page.
	 */
	private String mallMainUrl;
	private String reloadUrl;

	public WebView webView;
	private TextView tv;
	private LayoutInflater inflater;
	private ProgressBar bar;
	private RelativeLayout rl;
	private String username;
	private String password;
	/**
	 * Set by onReceivedError and cleared only by a reload click; while it is true, onPageFinished
	 * leaves the error panel showing.
	 */
	private boolean isLoadFailed;
	/**
	 * Set to true just before the payment request is sent and never reset in this class.
	 */
	public boolean isMallPay;
	/**
	 * Created in shouldOverrideUrlLoading right before makeOrder runs; makeOrder and wxPay both
	 * dereference it.
	 */
	private IWXAPI api;
	public static IndexFragmentMall mInstance = null;

	private static final int MSG_ORDER_WXPAY_SUCCESS = 101;
	private static final int MSG_CHECK_NETWORK = 102;
	
	public static final String REQUEST_ORDER_WXPAY = "request_order_wxpay";
	public String orderResultUrl = "http://shop.mall.example/ectouch/index.php?m=default&c=Wxpay&pay_no=%s";
	public String mOrderId;

	
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case MSG_ORDER_WXPAY_SUCCESS:
				hideProgressDialog(false, false);
				JsonResult wxPayOrderresult = (JsonResult) msg.obj;
				Log.d("IndexFragmentMall", "wepay order ...");
				wxPay(wxPayOrderresult);
				break;
			// A failed order request only hides the progress dialog; no message is shown.
			case MSG_CHECK_NETWORK:
				hideProgressDialog(false, true);
			default:
				break;
			}
		};
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInstance = this;
	}

	public static IndexFragmentMall getIntance() {
		return mInstance;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The check keeps a fragment destroyed later from clearing a newer instance that has
		// already replaced it in onCreate.
		if (mInstance == this) {
			mInstance = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.index_fragment_mall, container, false);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The views are looked up through the activity, which works here because onActivityCreated
		// runs after onCreateView has attached this layout.
		inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
		rl = (RelativeLayout) getActivity().findViewById(R.id.rl_index_mall);
		tv = (TextView) getActivity().findViewById(R.id.reload_url);
		tv.setOnClickListener(this);
		webView = (WebView) getActivity().findViewById(R.id.webView_index_mall);
		bar = (ProgressBar) getActivity().findViewById(R.id.myProgressBar);
		webView.setVisibility(View.VISIBLE);// webview可见
		bar.setVisibility(View.VISIBLE);// 进度条可见
		rl.setVisibility(View.GONE);// 网络连接错误页面不可见

		username = ShareConfig.getConfigString(getActivity(), "userName", null);
		password = ShareConfig.getConfigString(getActivity(), "mima", null);
		// Only the password goes through Uri.encode; the user name is inserted as stored.
		password = StringEncode.decrypt(password);
		// The start URL already ends with source=android, so shouldOverrideUrlLoading loads it
		// without appending the marker again.
		mallMainUrl = "http://shop.mall.example/ectouch/index.php?username="+username+"&password="+Uri.encode(password)+"&source=android";

		WebSettings webSettings = webView.getSettings();
		// 设置WebView是否 支持DOM storage API
		webSettings.setDomStorageEnabled(true);
		// 设置WebView是否 支持Application Caches相关的API，默认为false。当值为true时，Application Caches API可 用。
		webSettings.setAppCacheEnabled(false);
		// 不使用缓存
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 设置WebView是否启用 数据库存储API
		webSettings.setDatabaseEnabled(true);
		// 设置WebView 是否允许运行JavaScript 代码，默认为“false”。当WebView使用addJavascriptInterface()方法注入JS接口时，请注意要将开发人员使用的该属性设为“true”
		webSettings.setJavaScriptEnabled(true);
		// setLayerType(View.LAYER_TYPE_SOFTWARE, null)：使当前View使用软件 渲染，将当前View的layer type设为LAYER_TYPE_SOFTWARE，这会停止当前view的硬件加速，并强制使用软件渲染。注意，当前view使用软件渲染后，其所有children（包括后代）都将使用软件渲染。
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				LogUtilBase.LogD(TAG, "start:"+url);
				// The payment check comes first, so a "Wepay" URL is never rewritten; returning
				// false afterwards lets the WebView load that URL itself while the order request
				// runs.
				if (url.contains("Wepay")) {
					LogUtilBase.LogD(TAG, "start:weixinpay");
					api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID");

					makeOrder(url);
				} else if (url.endsWith("source=android")) {
					LogUtilBase.LogD(TAG, "start:1");
					webView.loadUrl(url);
					return true;
				} else {
					LogUtilBase.LogD(TAG, "start:2");
					webView.loadUrl(url+"&source=android");
					return true;
				}
				   return false;
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// 不记录查询参数，其中可能含有登录密码
				LogUtilBase.LogD(TAG, "errorCode:"+errorCode+description+(failingUrl == null ? null : failingUrl.split("\\?")[0]));
				isLoadFailed=true;
				reloadUrl = failingUrl;
				webView.setVisibility(View.GONE);// webview不可见
				bar.setVisibility(View.GONE);// 进度条不可见
				rl.setVisibility(View.VISIBLE);// 网络连接错误页面可见
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// 不记录查询参数，其中可能含有登录密码
				LogUtilBase.LogD(TAG, "onpagefinish:"+(url == null ? null : url.split("\\?")[0]));
				// onPageFinished also fires for a page that failed, so the flag keeps this from
				// hiding the error panel that onReceivedError just showed.
				if (!isLoadFailed) {
					rl.setVisibility(View.GONE);// 网络连接错误页面不可见
					webView.setVisibility(View.VISIBLE);// webview可见
				}
			}
		});
		webView.setWebChromeClient(new MyWebChromeClient(bar, getActivity()));
		webView.loadUrl(mallMainUrl);

		webView.setOnKeyListener(new View.OnKeyListener() {// webview进行后退,拦截手机返回键
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The first key press while the progress bar is visible only hides the bar and is
				// not consumed; a later back press goes back in WebView history, or falls through
				// to the activity when there is none.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					// 判断当前的ProgressBar是否显示，如果显示则隐藏
					if (bar.getVisibility() == View.VISIBLE) {
						bar.setVisibility(View.GONE);
					}else if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (webView.canGoBack()) {
							webView.goBack();// 返回前一个页面
							return true;
						}
					}
				}
				return false;
			}
		});
	}
	

	/**
	 * 订单微信支付
	 * 
	 * @param url
	 */
	private void makeOrder(String url) {
		Log.d("IndexFragmentMall", "wepay start ..."+url);
		
		// The installed app's supported API level must reach this fixed threshold; below it a
		// toast is shown and no order is requested.
		boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;
		if (!isPaySupported) {
			Toast.makeText(getActivity(), "不支持微信支付！", Toast.LENGTH_SHORT).show();
			return;
		}

		// Fields are taken by position, not by name: the third query parameter is the order id,
		// the fourth the price and the sixth the name. For
		// "?a=1&b=2&id=88&price=12.5&c=3&name=Tea" this gives mOrderId "88", price 12.5 and name
		// "Tea".
		String[] strs = url.split("\\?");
		String[] strs2 = strs[1].split("\\&");

		mOrderId = strs2[2].split("=")[1];
		double orderPrice = UtilityBase.parseDouble(strs2[3].split("=")[1]);

		String ordername = strs2[5].split("=")[1];
		Log.d("IndexFragmentMall", "mOrderId:" + mOrderId + "orderPrice:" + orderPrice
				+ "orderName" + URLDecoder.decode(ordername));

		String nameEncode = "";
		try {
			// The name is URL-decoded and re-encoded as GBK for the order API; if that encoding
			// throws, nameEncode stays empty.
			nameEncode = URLEncoder.encode(URLDecoder.decode(ordername), "GBK");
		} catch (UnsupportedEncodingException e) {
			LogUtilBase.LogD("UnsupportedEncodingException", Log.getStackTraceString(e));
		}
		Log.d("IndexFragmentMall", "nameEncode" + nameEncode);

		// 开始获取订单数据
		showProgressDialog(false);
		// The price is sent in hundredths, rounded: 12.5 becomes 1250, and 0.1 * 100, which is
		// 10.000000000000002, becomes 10.
		WebApi.getDoctorWxpay(nameEncode, mOrderId, (int) Math.round(orderPrice * 100),
				"127.0.0.1", 2, this, REQUEST_ORDER_WXPAY);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reload_url:
			// The flag is cleared before loading so onPageFinished can bring the WebView back; if
			// the reload fails again, onReceivedError sets it once more.
			isLoadFailed=false;
			if (!TextUtils.isEmpty(reloadUrl)) {
				webView.loadUrl(reloadUrl);
			}else {
				webView.loadUrl(mallMainUrl);
			}
			bar.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}

	}
	
	/**
	 * 微信支付
	 * 
	 * @param wxPayOrderresult
	 */
	private void wxPay(JsonResult wxPayOrderresult) {
		
		
		// A null result and a null data object each show a toast; data that is not a JSONObject or
		// lacks a key throws, and the catch shows the exception message instead.
		if(wxPayOrderresult != null){
			try {
				JSONObject json = (JSONObject) wxPayOrderresult.data;
				if(json != null){

					PayReq req = new PayReq();
					req.appId = json.getString("appid");
					req.partnerId = json.getString("mch_id");
					req.prepayId = json.getString("prepay_id");
					req.nonceStr = json.getString("nonce_str");
					req.timeStamp = json.getString("timestamp");
					req.packageValue = "Sign=WXPay";
					req.sign = json.getString("sign");
					req.extData = "app data"; // optional
					Toast.makeText(getActivity(), "正常调起支付", Toast.LENGTH_SHORT).show();
					// The flag is set before sendReq, so it is already true when the payment app
					// takes over.
					isMallPay = true;
					// 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
					api.sendReq(req);
				}else{
					Log.d("PAY_GET", "返回错误");
					Toast.makeText(getActivity(), "获取订单失败。", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Log.e("PAY_GET", "异常：" + e.getMessage());
				Toast.makeText(getActivity(), "异常：" + e.getMessage(),
						Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(getActivity(), "获取订单失败！", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void RequestComplete(Object object, Object data) {
		// Only the REQUEST_ORDER_WXPAY tag is handled, and the result goes through mHandler rather
		// than straight to wxPay.
		if (object.equals(REQUEST_ORDER_WXPAY)) {
			mHandler.obtainMessage(MSG_ORDER_WXPAY_SUCCESS, data).sendToTarget();
		}
	}

	@Override
	public void RequestError(Object object, int errorId, String errorMessage) {
		if (object.equals(REQUEST_ORDER_WXPAY)) {
			mHandler.obtainMessage(MSG_CHECK_NETWORK).sendToTarget();
		}
	}

}
