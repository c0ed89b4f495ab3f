/*
 * Lets a logged-in user view and edit one shipping address, then save it to the local database and
 * post it to the server. On creation it sends the user to the account screen when no login is
 * found, builds the views, loads the first stored address into four text fields and relabels the
 * save button. Tapping a row opens an edit dialog whose OK handler writes the trimmed input back
 * into that row's field. The save button validates all four fields, stores them locally and posts
 * them as JSON, and the network callback passes the outcome to a Handler that updates the button,
 * the stored update state and, when opened from an order, closes the screen.
 */
package com.zalvilix.app360;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilix.app360.core.Setting;
import com.zalvilix.app360.core.WebApi;
import com.zalvilix.app360.data.db.MyStoreAddress;
import com.zalvilix.app360.data.net.JsonResult;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360.utils.NameLengthFilter;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.widget.CustomTopBar;
import com.zalvilix.lib.widget.MyDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收货地址 的Activity
 */
public class RecieverAddressActivity extends BaseActivity implements
		CustomTopBar.OnTopbarLeftButtonListener, AsyncRequest {

	// 显示用户名、手机号、选择地区、详细地址的TextView
	private TextView mRecieverNameTV, mPhoneNumberTV, mRecieverCityTV,
			mRecieverAddressTV;

	// 保存按钮btn
	private Button mRecieverAddressSaveBtn;

	// 是否是订单页面跳转进来的 flag
	private boolean mIsOrder;

	/**
	 * When the login check fails, the account screen is started and this one is finished, but
	 * initView still runs afterwards, so the views are built even on that path.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reciever_address_layout);

		if (!LoginUtil.checkIsLogin(this)) {
			Intent accountIntent = new Intent(this, AccountActivity.class);
			startActivityAnim(accountIntent, com.zalvilix.lib.R.anim.lib_push_left_right_in,
					com.zalvilix.lib.R.anim.lib_push_left_right_out);

			finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
					com.zalvilix.lib.R.anim.lib_push_left_right_out);
		}
		initView();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		// 自定义顶部Bar
		CustomTopBar topbar = (CustomTopBar) findViewById(R.id.topBar);
		topbar.setTopbarBackground(R.drawable.topbar_bk);
		topbar.setTopbarTitle(R.string.reciever_address_activity_top_bar_title);
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setLeftButton(R.drawable.back_selector);

		// 4个layout的容器
		RelativeLayout recieverNameLayout = (RelativeLayout) findViewById(R.id.recieverNameLayout);
		RelativeLayout phoneNumberLayout = (RelativeLayout) findViewById(R.id.phoneNumberLayout);
		RelativeLayout recieverCityLayout = (RelativeLayout) findViewById(R.id.recieverCityLayout);
		RelativeLayout recieverAddressLayout = (RelativeLayout) findViewById(R.id.recieverAddressLayout);

		// 设置layout的点击事件
		recieverNameLayout.setOnClickListener(new MyOnClickListener());
		phoneNumberLayout.setOnClickListener(new MyOnClickListener());
		recieverCityLayout.setOnClickListener(new MyOnClickListener());
		recieverAddressLayout.setOnClickListener(new MyOnClickListener());

		mRecieverNameTV = (TextView) findViewById(R.id.recieverNameValueTextView);// 显示用户名的TextView
		mPhoneNumberTV = (TextView) findViewById(R.id.phoneNumberValueTextView);// 显示手机号的TextView
		mRecieverCityTV = (TextView) findViewById(R.id.recieverCityValueTextView);// 显示选择地区的TextView
		mRecieverAddressTV = (TextView) findViewById(R.id.recieverAddressValueTextView);// 显示详细地址的TextView

		mRecieverAddressSaveBtn = (Button) findViewById(R.id.reciever_address_activity_layout_save_button);
		mRecieverAddressSaveBtn.setOnClickListener(new MyOnClickListener());

		// With no extras, mIsOrder keeps its default false, so a successful save leaves this
		// screen open.
		Bundle data = getIntent().getExtras();
		if (data != null) {
			// 是否是从订单页面进来的
			mIsOrder = data.getBoolean("isOrder");
		}

		// Runs last because it writes into the four text fields and the save button, which must
		// already be bound.
		getDataBydb();

	}

	/**
	 * 从数据库读出数据并显示
	 */
	private void getDataBydb() {
		// Only the first list entry is shown; if the list is null or that entry is null, the
		// fields stay empty and the button keeps the label from the layout.
		ArrayList<MyStoreAddress> myStoreAddressList = MyStoreAddress
				.getMyStoreAddressesList(this);

		if (myStoreAddressList != null) {
			MyStoreAddress myStoreAddress = myStoreAddressList.get(0);
			if (myStoreAddress != null) {
				mRecieverNameTV.setText(myStoreAddress.name);
				mPhoneNumberTV.setText(myStoreAddress.phone);
				mRecieverCityTV.setText(myStoreAddress.city);
				mRecieverAddressTV.setText(myStoreAddress.address);
				// The changed label is what the save handler later reads to choose the update flag
				// over the first-save flag.
				mRecieverAddressSaveBtn
						.setText(R.string.reciever_address_activity_modify_btn);
			}
		}

	}

	/**
	 * 设置收货人姓名
	 */
	private void setRecieverName() {
		MyDialog nameDialog = new MyDialog(this);
		nameDialog.setIcon(R.drawable.dialog_title_icon);
		nameDialog.setTitle(R.string.reciever_address_activity_dialog_reciever_name);
		// The dialog opens prefilled with the current name, and typing passes through
		// NameLengthFilter.
		nameDialog.setEditText(Gravity.NO_GRAVITY,
				mRecieverNameTV.getText().toString(), "", InputType.TYPE_CLASS_TEXT,
				new InputFilter[] { new NameLengthFilter() });
		// Cancel does no work in this class.
		nameDialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		nameDialog.setPositiveButton(com.selritia.device.R.string.ok, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EditText valueText = (EditText) v
						.findViewById(R.id.DialogContentEditText);
				// Trimming first makes whitespace-only input count as empty; a non-empty name is
				// kept only when StringUtilBase judges it English or Chinese, otherwise a toast is
				// shown and the field keeps its old value.
				String text = valueText.getText().toString().trim();
				if (text.length() == 0) {
					UIHelper.showToast(RecieverAddressActivity.this,
							R.string.register_input_nocontent_toast,
							Gravity.BOTTOM);
				} else if (!StringUtilBase.isEnglish(text)
						&& !StringUtilBase.isChinese(text)) {
					UIHelper.showToast(RecieverAddressActivity.this,
							R.string.register_toast_check_name,
							Gravity.BOTTOM);
				} else {
					mRecieverNameTV.setText(text);
				}

			}
		});

		nameDialog.create(null).show();

	}

	/**
	 * 设置收货人的手机号
	 */
	private void setPhoneNumber() {
		MyDialog phoneDialog = new MyDialog(this);
		phoneDialog.setIcon(R.drawable.dialog_title_icon);
		phoneDialog.setTitle(R.string.reciever_address_activity_dialog_phone_number);
		phoneDialog.setEditText(Gravity.NO_GRAVITY,
				mPhoneNumberTV.getText().toString(), "", InputType.TYPE_CLASS_PHONE,
				new InputFilter[] { new InputFilter.LengthFilter(11) });
		phoneDialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		phoneDialog.setPositiveButton(com.selritia.device.R.string.ok, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EditText valueText = (EditText) v
						.findViewById(R.id.DialogContentEditText);
				String text = valueText.getText().toString().trim();
				if (text.length() == 0) {
					UIHelper.showToast(RecieverAddressActivity.this,
							R.string.register_input_nocontent_toast,
							Gravity.BOTTOM);
				} else {
					mPhoneNumberTV.setText(text);
				}

			}
		});

		phoneDialog.create(null).show();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Back press leaves with the same slide animation as the top bar's left button.
	 */
	@Override
	public void onBackPressed() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
				com.zalvilix.lib.R.anim.lib_push_left_right_out);
	};

	@Override
	public void onTopbarLeftButtonSelected() {
		/* 左侧按钮响应事件 */
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
				com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	/**
	 * Dispatches on the clicked view's id; each of the four rows and the save button gets its own
	 * instance.
	 */
	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int rid = v.getId();
			switch (rid) {
			case R.id.recieverNameLayout:
				/* 设置收货人信息 */
				setRecieverName();
				break;
			case R.id.phoneNumberLayout:
				/* 设置电话号码 */
				setPhoneNumber();
				break;
			// City and address share one dialog setup: rid picks the title and prefill here and,
			// in the OK handler, the field that receives the text; neither uses an input filter.
			case R.id.recieverCityLayout:
			case R.id.recieverAddressLayout:

				MyDialog dialog = new MyDialog(RecieverAddressActivity.this);
				dialog.setIcon(R.drawable.dialog_title_icon);
				if (rid == R.id.recieverCityLayout) {
					dialog.setTitle(R.string.reciever_address_activity_dialog_reciever_city);
					dialog.setEditText(Gravity.NO_GRAVITY,
							mRecieverCityTV.getText().toString(), "",
							InputType.TYPE_CLASS_TEXT, null);
				} else if (rid == R.id.recieverAddressLayout) {
					dialog.setTitle(R.string.reciever_address_activity_dialog_reciever_address);
					dialog.setEditText(Gravity.NO_GRAVITY,
							mRecieverAddressTV.getText().toString(), "",
							InputType.TYPE_CLASS_TEXT, null);
				}

				dialog.setNegativeButton(R.string.cancel,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
							}
						});
				dialog.setPositiveButton(com.selritia.device.R.string.ok, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						EditText valueText = (EditText) v
								.findViewById(R.id.DialogContentEditText);
						String text = valueText.getText().toString().trim();
						if (text.length() == 0) {
							UIHelper.showToast(RecieverAddressActivity.this,
									R.string.register_input_nocontent_toast,
									Gravity.BOTTOM);
						} else {
							// The same OK handler serves both rows, so rid is checked again to
							// choose the target field.
							if (rid == R.id.recieverCityLayout) {
								mRecieverCityTV.setText(text);
							} else if (rid == R.id.recieverAddressLayout) {
								mRecieverAddressTV.setText(text);
							}
						}
					}
				});

				dialog.create(null).show();

				break;
			case R.id.reciever_address_activity_layout_save_button:
				// The label is read before validation because it decides below whether the post is
				// a first save or an update.
				String btnText = mRecieverAddressSaveBtn.getText().toString();
				String name = mRecieverNameTV.getText().toString().trim();
				String phone = mPhoneNumberTV.getText().toString().trim();
				String city = mRecieverCityTV.getText().toString().trim();
				String address = mRecieverAddressTV.getText().toString()
						.trim();
				// Fields are checked in the order name, phone, city, address; the first empty one
				// shows its own toast and returns, so nothing is stored or sent.
				if (StringUtilBase.stringIsEmpty(name)) {
					UIHelper.showToast(RecieverAddressActivity.this,
							R.string.reciever_address_activity_layout_input_reciever_name,
							Gravity.BOTTOM);
					return;
				} else if (StringUtilBase.stringIsEmpty(phone)) {
					UIHelper.showToast(RecieverAddressActivity.this,
							R.string.reciever_address_activity_layout_input_phone_number,
							Gravity.BOTTOM);
					return;
				} else if (StringUtilBase.stringIsEmpty(city)) {
					UIHelper.showToast(RecieverAddressActivity.this,
							R.string.reciever_address_activity_layout_input_reciever_city,
							Gravity.BOTTOM);
					return;
				} else if (StringUtilBase.stringIsEmpty(address)) {
					UIHelper.showToast(RecieverAddressActivity.this,
							R.string.reciever_address_activity_layout_input_reciever_address,
							Gravity.BOTTOM);
					return;
				} else {

					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("userId",
								LoginUtil.getLoginUid(RecieverAddressActivity.this));
						// The label is compared with two fixed strings: the first sets doctorFlag
						// to 0 for a first save, the second to 1 for an update; any other label
						// leaves doctorFlag out of the JSON.
						if (btnText.equals("\u4fdd\u5b58")) {
							/* 首次保存收货地址 */
							jsonObject.put("doctorFlag", 0);
						} else if (btnText.equals("\u4fee\u6539")) {
							/* 更新用户的收货地址 */
							jsonObject.put("doctorFlag", 1);
						}

						jsonObject.put("recieverName", name);
						jsonObject.put("phoneNumber", phone);
						jsonObject.put("recieverCity", city);
						jsonObject.put("recieverAddress", address);

					} catch (JSONException e) {
						// The exception is only printed, and whatever fields were put before it
						// are still sent below.
						e.printStackTrace();
					}

					// The local record is built from the same trimmed values that go into the
					// JSON.
					MyStoreAddress myStoreAddress = new MyStoreAddress();
					myStoreAddress.uid = LoginUtil.getLoginUid(RecieverAddressActivity.this);
					myStoreAddress.name = name;
					myStoreAddress.phone = phone;
					myStoreAddress.city = city;
					myStoreAddress.address = address;

					ArrayList<MyStoreAddress> myStoreAddressList = MyStoreAddress
							.getMyStoreAddressesList(RecieverAddressActivity.this);

					// An existing first entry is updated, otherwise a new one is inserted; this
					// happens before the request, so the local copy changes whatever the server
					// later answers.
					if (myStoreAddressList != null) {

						MyStoreAddress myAddress = myStoreAddressList.get(0);
						if (myAddress != null) {
							MyStoreAddress.updateMyStoreAddress(RecieverAddressActivity.this,
									myStoreAddress);
						} else {
							MyStoreAddress.insertMyStoreAddress(RecieverAddressActivity.this,
									myStoreAddress);
						}

					} else {
						MyStoreAddress.insertMyStoreAddress(RecieverAddressActivity.this,
								myStoreAddress);
					}
					// The progress dialog shown here is hidden in mHandler on both the success and
					// the network-error path.
					showProgressDialog(false);
					WebApi.postDataReturnJson(Setting.postRecieverAddressUrl(),
							jsonObject.toString(), RecieverAddressActivity.this,
							REQUEST_POST_RECIEVER_ADDRESS);
				}
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Tag passed with the post and checked in both callbacks so only this request's answers are
	 * handled.
	 */
	private static final String REQUEST_POST_RECIEVER_ADDRESS = "request_post_reciever_address";
	/**
	 * Message codes for mHandler: the success code carries the server result in obj, the network
	 * code carries nothing.
	 */
	private static final int MSG_POST_RECIEVER_ADDRESS_SUCCESS = 100;
	private static final int MSG_POST_RECIEVER_ADDRESS_FAIL = 101;
	private static final int MSG_CHECK_NETWORK = 102;

	/**
	 * Moves the result onto mHandler so the view updates run in handleMessage on the handler's
	 * thread; answers with other tags are ignored.
	 */
	@Override
	public void RequestComplete(Object tag, Object result) {
		if (tag.equals(REQUEST_POST_RECIEVER_ADDRESS)) {
			mHandler.obtainMessage(MSG_POST_RECIEVER_ADDRESS_SUCCESS, result)
					.sendToTarget();
		}

	}

	@Override
	public void RequestError(Object tag, int errorID, String errorMsg) {
		if (tag.equals(REQUEST_POST_RECIEVER_ADDRESS)) {
			mHandler.obtainMessage(MSG_CHECK_NETWORK).sendToTarget();
		}

	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity, which
	 * is where its view work runs.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(android.os.Message msg) {
			JsonResult result;
			switch (msg.what) {
			case MSG_POST_RECIEVER_ADDRESS_SUCCESS:
				hideProgressDialog(false, false);
				result = (JsonResult) msg.obj;
				// A null result or any code other than success shows the failure toast and leaves
				// the button label unchanged.
				if (result != null && result.code == JsonResult.CODE_SUCCESS) {
					// After a successful post the label switches to modify, so the next save sends
					// doctorFlag 1.
					mRecieverAddressSaveBtn
							.setText(R.string.reciever_address_activity_modify_btn);
					UIHelper.showToast(
							RecieverAddressActivity.this,
							R.string.reciever_address_activity_info_save_success,
							Gravity.BOTTOM);
					// Records in the local store that the address has been sent, only after the
					// server reports success.
					MyStoreAddress
							.updateMyStoreAddressUpdateState(RecieverAddressActivity.this);

					// Only when opened from an order does the screen close itself; otherwise the
					// user stays to edit further.
					if (mIsOrder) {
						/* 为订单的跳转，重新返回到订单的页面去 */
						finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
								com.zalvilix.lib.R.anim.lib_push_left_right_out);
					}

				} else {
					UIHelper.showToast(
							RecieverAddressActivity.this,
							R.string.reciever_address_activity_info_save_fail,
							Gravity.BOTTOM);
				}

				break;
			case MSG_CHECK_NETWORK:
				// Hides the progress dialog with true as the second argument, unlike the success
				// path, and shows no toast here.
				hideProgressDialog(false, true);
				break;
			default:
				break;
			}

		}
	};

}
