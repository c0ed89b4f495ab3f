/*
 * Lets a signed-in user buy a week or a month of a doctor's service and pay with WeChat. Pressing
 * buy checks the login, the busy flag and the installed WeChat API level, then requests an order.
 * The reply's orderid feeds a second request for a prepay order, whose fields fill a PayReq sent
 * to WeChat. Both replies and any network error pass through the handler on the main thread. The
 * static buyBttnClickable blocks new orders from the first request on; this class sets it back to
 * true on every failure it handles, and it stays false once a PayReq was sent.
 */
package com.zalvilix.app360;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalvilix.app360.core.WebApi;
import com.zalvilix.app360.data.net.JsonResult;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360.widget.TopBar;
import com.zalvilix.app360_2.R;
import com.zalvilix.app360_2.wxapi.WXPayEntryActivity;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.utils.UtilityBase;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 购买私人医生服务（按周或按月），生成订单后用微信支付，支付结果由WXPayEntryActivity处理<br/>
 * Intent参数(String)："docid"、"docname"、"mDocHeadPath"、"serviceFee"(周费用，元)、
 * "serviceMonthFee"(月费用，元)、"docbuynum"(已购买人数)、"docscore"(评分，可无)
 */
public class BuyPrivateDoctorActivity extends BaseActivity implements AsyncRequest, TopBar.OnTopbarLeftButtonListener {
	private static final String TAG = "BuyPrivateDoctorActivity";
	/**
	 * Both tags are routed in RequestComplete, and errors from either request are handled the same
	 * way.
	 */
	private final String REQUEST_ORDER = "request_order";// 生成订单
	private final String REQUEST_ORDER_WXPAY = "request_order_wxpay";// 微信预支付订单

	/**
	 * Order reply, prepay reply and network error, handled in that order of the flow.
	 */
	private final int MSG_ORDER_SUCCESS = 1;
	private final int MSG_ORDER_WXPAY_SUCCESS = 2;
	private final int MSG_CHECK_NETWORK = 3;

	/** 订单类型：按周 */
	private final int TIMES_TYPE_WEEK = 1;
	/** 订单类型：按月 */
	private final int TIMES_TYPE_MONTH = 2;
	/** 微信支付需要的最低版本 */
	private final int WX_PAY_SUPPORTED_SDK = 570425345;

	/** 购买按钮是否可点击，支付完成（成功、失败、取消）后由WXPayEntryActivity重设 */
	public static boolean buyBttnClickable = true;
	/**
	 * Cleared in onDestroy only while it still points at this screen; getInstane returns it, or
	 * null once it is gone.
	 */
	private static BuyPrivateDoctorActivity instance = null;

	/** 当前订单号，支付结果通知服务器时使用 */
	public String mOrderId;

	private String docId;
	private String docName;
	/**
	 * Fees in yuan, parsed from the Intent strings by UtilityBase.parseDouble.
	 */
	private double weekFee;
	private double monthFee;
	/**
	 * Starts as week; the radio listener switches it, and it is sent as the order's type.
	 */
	private int timesType = TIMES_TYPE_WEEK;
	private TextView totalFeeTextView;
	private IWXAPI api;

	public static BuyPrivateDoctorActivity getInstane() {
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_private_doctor_activity);
		instance = this;
		// Reset on every create, so a flag left false by an earlier screen does not block this
		// one.
		buyBttnClickable = true;
		// Used for the version check in buy and to send the PayReq in wxPay.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		init();
	}

	@Override
	public void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	private void init() {
		TopBar topbar = (TopBar) findViewById(R.id.buyPrivateDoctorTopBar);
		topbar.setTopbarTitle(R.string.buy_private_doctor_title);
		topbar.setLeftButton(R.drawable.back_selector);
		topbar.setOnTopbarLeftButtonListener(this);

		Intent intent = getIntent();
		docId = intent.getStringExtra("docid");
		docName = intent.getStringExtra("docname");
		String headPath = intent.getStringExtra("mDocHeadPath");
		weekFee = UtilityBase.parseDouble(intent.getStringExtra("serviceFee"));
		monthFee = UtilityBase.parseDouble(intent.getStringExtra("serviceMonthFee"));
		String buyNum = intent.getStringExtra("docbuynum");
		String score = intent.getStringExtra("docscore");

		((TextView) findViewById(R.id.buy_private_doctor_name)).setText(docName);
		TextView buyNumTextView = (TextView) findViewById(R.id.buy_private_doctor_buynum);
		// A missing purchase count is shown as 0.
		buyNumTextView.setText(getString(R.string.buy_private_doctor_buynum,
				StringUtilBase.stringIsEmpty(buyNum) ? "0" : buyNum));
		TextView scoreTextView = (TextView) findViewById(R.id.buy_private_doctor_score);
		// A missing score hides its view instead of showing an empty label.
		if (StringUtilBase.stringIsEmpty(score)) {
			scoreTextView.setVisibility(View.GONE);
		} else {
			scoreTextView.setText(getString(R.string.buy_private_doctor_score, score));
		}
		ImageView headImageView = (ImageView) findViewById(R.id.buy_private_doctor_head);
		if (!StringUtilBase.stringIsEmpty(headPath)) {
			ImageLoader imageLoader = ImageLoader.getInstance();
			// The shared loader gets a default configuration only if it has not been set up
			// already.
			if (!imageLoader.isInited()) {
				imageLoader.init(ImageLoaderConfiguration.createDefault(this));
			}
			imageLoader.displayImage(headPath, headImageView);
		}
		((TextView) findViewById(R.id.buy_private_doctor_week_fee)).setText(
				getString(R.string.buy_private_doctor_fee, formatFee(weekFee)));
		((TextView) findViewById(R.id.buy_private_doctor_month_fee)).setText(
				getString(R.string.buy_private_doctor_fee, formatFee(monthFee)));
		totalFeeTextView = (TextView) findViewById(R.id.buy_private_doctor_total);

		RadioGroup timesGroup = (RadioGroup) findViewById(R.id.buy_private_doctor_times_group);
		timesGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				timesType = (checkedId == R.id.buy_private_doctor_month_radio) ? TIMES_TYPE_MONTH : TIMES_TYPE_WEEK;
				showTotalFee();
			}
		});
		// check fires the listener only when the selection changes, so showTotalFee is called
		// again to set the total even when week was already checked.
		timesGroup.check(R.id.buy_private_doctor_week_radio);
		showTotalFee();

		Button buyButton = (Button) findViewById(R.id.buy_private_doctor_button);
		buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buy();
			}
		});
	}

	private String formatFee(double fee) {
		// Two decimals; for example, 30 becomes "30.00".
		return String.format("%.2f", fee);
	}

	/** 所选服务的费用(元) */
	private double getFee() {
		return timesType == TIMES_TYPE_MONTH ? monthFee : weekFee;
	}

	private void showTotalFee() {
		totalFeeTextView.setText(getString(R.string.buy_private_doctor_total, formatFee(getFee())));
	}

	/**
	 * 生成订单
	 */
	private void buy() {
		// When not signed in, the login screen opens and no order is made; the user has to press
		// buy again after logging in.
		if (!LoginUtil.checkIsLogin(this)) {
			startActivity(new Intent(this, AccountActivity.class));
			return;
		}
		// 正在支付
		if (!buyBttnClickable) {
			return;
		}
		// Compares the API level reported by the installed WeChat app with the required minimum; a
		// lower value stops here, before the busy flag is set.
		if (api.getWXAppSupportAPI() < WX_PAY_SUPPORTED_SDK) {
			UIHelper.showToast(this, R.string.buy_private_doctor_wx_not_support, Gravity.BOTTOM);
			return;
		}
		// Set before the request, so repeated taps while waiting return at the flag check above.
		buyBttnClickable = false;
		showProgressDialog(false);
		WebApi.getZixunDoctorOrder(docId, LoginUtil.getLoginUid(this), timesType, this, REQUEST_ORDER);
	}

	/**
	 * 订单生成后请求微信预支付订单
	 */
	private void makeWxPayOrder(JsonResult result) {
		String orderId = null;
		// An order counts only with CODE_SUCCESS, JSONObject data and a non-empty orderid;
		// otherwise the dialog is hidden and buying is unlocked again.
		if (result != null && result.code == JsonResult.CODE_SUCCESS && result.data instanceof JSONObject) {
			orderId = UtilityBase.parseJsonKeyString((JSONObject) result.data, "orderid");
		}
		if (StringUtilBase.stringIsEmpty(orderId)) {
			hideProgressDialog(false, false);
			buyBttnClickable = true;
			UIHelper.showToast(this, R.string.buy_private_doctor_order_fail, Gravity.BOTTOM);
			return;
		}
		mOrderId = orderId;
		String body = getString(R.string.buy_private_doctor_order_body, docName == null ? "" : docName);
		String bodyEncode = body;
		try {
			// If GBK is unsupported, the raw body text is sent.
			bodyEncode = URLEncoder.encode(body, "GBK");
		} catch (UnsupportedEncodingException e) {
			LogUtilBase.LogD("UnsupportedEncodingException", Log.getStackTraceString(e));
		}
		// The amount is sent in fen. Rounding matters: 0.29 times 100 is 28.999999999999996 in
		// double, which a plain cast would turn into 28, while Math.round gives 29.
		WebApi.getDoctorWxpay(bodyEncode, mOrderId, (int) Math.round(getFee() * 100), "127.0.0.1", 1, this,
				REQUEST_ORDER_WXPAY);
	}

	/**
	 * 调起微信支付
	 */
	private void wxPay(JsonResult result) {
		// The dialog is hidden before any outcome, success or failure.
		hideProgressDialog(false, false);
		JSONObject json = (result != null && result.data instanceof JSONObject) ? (JSONObject) result.data : null;
		if (json == null) {
			buyBttnClickable = true;
			UIHelper.showToast(this, R.string.buy_private_doctor_order_fail, Gravity.BOTTOM);
			return;
		}
		try {
			PayReq req = new PayReq();
			// A missing key makes getString throw, and the catch turns that into the failure toast
			// and unlocks buying.
			req.appId = json.getString("appid");
			req.partnerId = json.getString("mch_id");
			req.prepayId = json.getString("prepay_id");
			req.nonceStr = json.getString("nonce_str");
			req.timeStamp = json.getString("timestamp");
			// Fixed package value that the WeChat app-pay request uses.
			req.packageValue = "Sign=WXPay";
			req.sign = json.getString("sign");
			req.extData = "app data"; // optional
			// 支付成功后清除与该医生聊天的黑名单
			WXPayEntryActivity.setDocId(LoginUtil.getChatName(docId));
			// sendReq returning false means the request did not reach WeChat, so buying is
			// unlocked; on true the flag stays false here.
			if (!api.sendReq(req)) {
				buyBttnClickable = true;
				UIHelper.showToast(this, R.string.buy_private_doctor_order_fail, Gravity.BOTTOM);
			}
		} catch (Exception e) {
			LogUtilBase.LogD(TAG, Log.getStackTraceString(e));
			buyBttnClickable = true;
			UIHelper.showToast(this, R.string.buy_private_doctor_order_fail, Gravity.BOTTOM);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ORDER_SUCCESS:
				makeWxPayOrder((JsonResult) msg.obj);
				break;
			case MSG_ORDER_WXPAY_SUCCESS:
				wxPay((JsonResult) msg.obj);
				break;
			case MSG_CHECK_NETWORK:
				buyBttnClickable = true;
				hideProgressDialog(false, true);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void RequestComplete(Object object, Object data) {
		// Replies are routed by tag; each step is handled on the main thread.
		if (REQUEST_ORDER.equals(object)) {
			mHandler.obtainMessage(MSG_ORDER_SUCCESS, data).sendToTarget();
		} else if (REQUEST_ORDER_WXPAY.equals(object)) {
			mHandler.obtainMessage(MSG_ORDER_WXPAY_SUCCESS, data).sendToTarget();
		}
	}

	@Override
	public void RequestError(Object object, int code, String url) {
		// An error from either the order or the prepay request unlocks buying and hides the
		// dialog.
		mHandler.sendEmptyMessage(MSG_CHECK_NETWORK);
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	@Override
	public void onBackPressed() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
}
