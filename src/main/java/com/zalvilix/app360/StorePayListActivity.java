/*
 * Takes payment for one store item. The header shows the item name, the total and the first saved
 * delivery address, and a single-choice list offers one row per PayType. Pressing pay requires
 * login and a chosen row. It then creates an order or, once an order id is known, only asks the
 * server for that order's payment status. Replies pass through mHandler: a new order id triggers
 * the status query at once, a paid status closes the screen, and an unpaid status or an error
 * re-enables the button. Subclasses override showHeader, makeOrder and queryOrder to reuse this
 * flow.
 */
package com.zalvilix.app360;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilix.app360.adapter.PayListAdapter;
import com.zalvilix.app360.core.WebApi;
import com.zalvilix.app360.data.db.MyStoreAddress;
import com.zalvilix.app360.data.model.ModelItem;
import com.zalvilix.app360.data.model.PayType;
import com.zalvilix.app360.data.net.JsonResult;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360.widget.TopBar;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.utils.UtilityBase;
import com.zalvilix.lib.widget.BounceListView;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 支付列表：选择支付方式，生成订单后向服务器查询订单的支付状态。本类是商品购买的支付，显示商品和收货地址<br/>
 * Intent参数："goodId"(int)、"goodPrice"(int，元)、"goodName"(String)；
 * 咨询医生服务的支付（ZixunPayListActivity）只换掉页头与订单的两个请求
 */
public class StorePayListActivity extends BaseActivity implements AsyncRequest, TopBar.OnTopbarLeftButtonListener {
	/**
	 * Protected so subclasses send the same tags from their own requests and are still routed by
	 * RequestComplete.
	 */
	protected final String REQUEST_ORDER = "request_order";// 生成订单
	protected final String REQUEST_ORDER_NOTIFY = "request_order_notify";// 订单支付状态

	private final int MSG_ORDER_SUCCESS = 1;
	private final int MSG_ORDER_NOTIFY_SUCCESS = 2;
	private final int MSG_CHECK_NETWORK = 3;

	/**
	 * Read from the intent in showHeader, which onCreate calls before an order can be made.
	 */
	private int goodId;
	private BounceListView payListView;
	private Button payButton;
	/** 已生成的订单号，再次点击支付时只查询支付状态 */
	private String orderId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_list_activity);

		TopBar topbar = (TopBar) findViewById(R.id.pay_list_topbar);
		topbar.setTopbarTitle(R.string.pay_list_title);
		topbar.setLeftButton(R.drawable.back_selector);
		topbar.setOnTopbarLeftButtonListener(this);
		// Runs right after setContentView so the header views exist; subclasses fill their own
		// fields here.
		showHeader(getIntent());

		payListView = (BounceListView) findViewById(R.id.pay_list_listview);
		// Single-choice mode is what lets getCheckedItemPosition report the chosen row in pay().
		payListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		payListView.setAdapter(new PayListAdapter(this, getPayItems(), payListView));

		payButton = (Button) findViewById(R.id.pay_list_button);
		payButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pay();
			}
		});
	}

	/**
	 * 页头：商品名、合计与收货地址
	 */
	protected void showHeader(Intent intent) {
		goodId = intent.getIntExtra("goodId", 0);
		((TextView) findViewById(R.id.pay_list_header)).setText(intent.getStringExtra("goodName"));
		((TextView) findViewById(R.id.pay_list_total_fees)).setText(getString(R.string.pay_list_total_fees, intent.getIntExtra("goodPrice", 0)));
		// 收货地址（进入本界面时第一个地址已更新）
		ArrayList<MyStoreAddress> addresses = MyStoreAddress.getMyStoreAddressesList(this);
		// With no saved address, the address view keeps its layout text.
		if (addresses != null && addresses.size() > 0) {
			MyStoreAddress address = addresses.get(0);
			((TextView) findViewById(R.id.pay_list_address)).setText(getString(R.string.pay_list_address, address.name, address.phone,
					address.city, address.address));
		}
	}

	/** 生成订单 */
	protected void makeOrder() {
		WebApi.getStoreOrder(LoginUtil.getLoginUid(this), goodId, this, REQUEST_ORDER);
	}

	/** 查询订单的支付状态 */
	protected void queryOrder(String orderId) {
		WebApi.getStoreOrderNotify(orderId, this, REQUEST_ORDER_NOTIFY);
	}

	/**
	 * 支付方式列表
	 */
	private ArrayList<ModelItem> getPayItems() {
		// Indexed in step with PayType.values(), so its entries must follow the enum order and
		// cover every constant; flagId keeps each constant's ordinal.
		int[] resNameId = new int[] { R.string.pay_type_zhifubao_kuaijie, R.string.pay_type_wangyin };
		ArrayList<ModelItem> payItems = new ArrayList<ModelItem>();
		for (int i = 0; i < PayType.values().length; i++) {
			ModelItem item = new ModelItem();
			item.resName = resNameId[i];
			item.flagId = PayType.values()[i].ordinal();
			payItems.add(item);
		}
		return payItems;
	}

	private void pay() {
		if (!LoginUtil.checkIsLogin(this)) {
			startActivity(new Intent(this, AccountActivity.class));
			return;
		}
		if (payListView.getCheckedItemPosition() == ListView.INVALID_POSITION) {
			UIHelper.showToast(this, R.string.pay_list_select_type, Gravity.BOTTOM);
			return;
		}
		// Stays disabled, with the dialog shown, until a handler branch restores them.
		payButton.setEnabled(false);
		showProgressDialog(false);
		// orderId stays set after an unpaid reply or an error, so later taps skip makeOrder and
		// query the same order again.
		if (StringUtilBase.stringIsEmpty(orderId)) {
			makeOrder();
		} else {
			queryOrder(orderId);
		}
	}

	private void payEnd(int toastId) {
		hideProgressDialog(false, false);
		payButton.setEnabled(true);
		UIHelper.showToast(this, toastId, Gravity.BOTTOM);
	}

	/**
	 * Only a success code with a JSON object sets orderId; a missing or empty "orderid" ends with
	 * the order-failure toast.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JsonResult result = (JsonResult) msg.obj;
			switch (msg.what) {
			case MSG_ORDER_SUCCESS:
				if (result != null && result.code == JsonResult.CODE_SUCCESS && result.data instanceof JSONObject) {
					orderId = UtilityBase.parseJsonKeyString((JSONObject) result.data, "orderid");
				}
				if (StringUtilBase.stringIsEmpty(orderId)) {
					payEnd(R.string.pay_list_order_fail);
					break;
				}
				// 订单的支付状态以服务器为准
				queryOrder(orderId);
				break;
			case MSG_ORDER_NOTIFY_SUCCESS:
				// Any non-success status counts as unpaid; the order id is kept for the next
				// query.
				if (result != null && result.code == JsonResult.CODE_SUCCESS) {
					hideProgressDialog(false, false);
					UIHelper.showToast(StorePayListActivity.this, R.string.pay_list_paid, Gravity.BOTTOM);
					finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
				} else {
					payEnd(R.string.pay_list_unpaid);
				}
				break;
			case MSG_CHECK_NETWORK:
				// A network error on either request restores the button and leaves orderId as it
				// was.
				payButton.setEnabled(true);
				hideProgressDialog(false, true);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void RequestComplete(Object object, Object data) {
		if (REQUEST_ORDER.equals(object)) {
			mHandler.obtainMessage(MSG_ORDER_SUCCESS, data).sendToTarget();
		} else if (REQUEST_ORDER_NOTIFY.equals(object)) {
			mHandler.obtainMessage(MSG_ORDER_NOTIFY_SUCCESS, data).sendToTarget();
		}
	}

	@Override
	public void RequestError(Object object, int code, String url) {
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
