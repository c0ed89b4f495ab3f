/*
 * Lets a logged-in user book an extra appointment slot with a doctor. The screen shows the
 * doctor's name, title, fee and count from the intent, then lists the seven days after today. Each
 * day has a morning and an afternoon button, enabled only where the weekly schedule in DoctorPlus
 * has the doctor on duty. Tapping a button stores that slot's start time, and submitOrder sends it
 * with the uid, doctor id and fee. Booking takes two requests: the order reply must carry an
 * "orderid", which is then sent in a notify request, and only a successful notify closes the
 * screen.
 */
package com.zalvilix.app360;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilix.app360.core.WebApi;
import com.zalvilix.app360.data.net.DoctorPlus;
import com.zalvilix.app360.data.net.JsonResult;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360.widget.TopBar;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.utils.UtilityBase;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 预约加号：从医生的出诊时间中选择今后7天的一个上午或下午提交预约，提交后通知后台<br/>
 * Intent参数："docid"(String)、"doctorplus"(DoctorPlus，出诊时间与费用)、"doctortitle"(String)
 */
public class OrderDetailActivity extends BaseActivity implements AsyncRequest, TopBar.OnTopbarLeftButtonListener {
	/**
	 * Tags passed with each WebApi call; RequestComplete compares them to route the reply.
	 */
	private final String REQUEST_ORDER = "request_yuyue_order";// 提交预约
	private final String REQUEST_ORDER_NOTIFY = "request_yuyue_order_notify";// 通知后台

	/**
	 * Message kinds; the first two carry the JsonResult in obj whatever its code, and the handler
	 * checks it.
	 */
	private final int MSG_ORDER_SUCCESS = 1;
	private final int MSG_ORDER_NOTIFY_SUCCESS = 2;
	private final int MSG_CHECK_NETWORK = 3;

	/** 可预约的天数（从明天起） */
	private final int ORDER_DAYS = 7;
	/** 上午、下午就诊的开始时刻 */
	private final int HOUR_MORNING = 8;
	/**
	 * Hour of day at which afternoon slots start; the date comes from the row's calendar.
	 */
	private final int HOUR_AFTERNOON = 14;

	private String docId;
	private DoctorPlus doctorPlus;
	/**
	 * Shows the select hint, the no-service note or the chosen slot.
	 */
	private TextView selectedTextView;
	private Button submitButton;
	/** 选中的时段按钮 */
	private Button selectedButton;
	/** 选中时段的开始时间(毫秒)，0为未选 */
	private long selectedTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail_activity);
		Intent intent = getIntent();
		docId = intent.getStringExtra("docid");
		// A missing extra is replaced by an empty DoctorPlus, so the fields below are read without
		// a null check.
		doctorPlus = (DoctorPlus) intent.getSerializableExtra("doctorplus");
		if (doctorPlus == null) {
			doctorPlus = new DoctorPlus();
		}

		TopBar topbar = (TopBar) findViewById(R.id.orderDetailTopBar);
		topbar.setTopbarTitle(R.string.order_detail_title);
		topbar.setLeftButton(R.drawable.back_selector);
		topbar.setOnTopbarLeftButtonListener(this);

		((TextView) findViewById(R.id.order_detail_name)).setText(doctorPlus.name);
		((TextView) findViewById(R.id.order_detail_profession)).setText(intent.getStringExtra("doctortitle"));
		((TextView) findViewById(R.id.order_detail_fee)).setText(getString(R.string.order_detail_fee,
				StringUtilBase.stringIsEmpty(doctorPlus.serviceFees) ? "0" : doctorPlus.serviceFees));
		((TextView) findViewById(R.id.order_detail_num)).setText(getString(R.string.order_detail_num,
				StringUtilBase.stringIsEmpty(doctorPlus.plusNum) ? "0" : doctorPlus.plusNum));
		selectedTextView = (TextView) findViewById(R.id.order_detail_selected_time);
		submitButton = (Button) findViewById(R.id.order_detail_submit_button);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitOrder();
			}
		});

		// Without service, the slot list is never built and submit stays disabled, so this screen
		// can't send an order.
		if (doctorPlus.isService != 1) {
			// 医生不接受预约
			selectedTextView.setText(R.string.order_detail_no_service);
			submitButton.setEnabled(false);
			return;
		}
		selectedTextView.setText(R.string.order_detail_select_hint);
		showDays();
	}

	/**
	 * 该星期几的上午或下午是否出诊（1出诊，0停诊）
	 */
	private boolean isOnDuty(int dayOfWeek, boolean morning) {
		// dayOfWeek is a Calendar constant as produced in showDays; any other value counts as off
		// duty.
		switch (dayOfWeek) {
		case Calendar.MONDAY:
			return (morning ? doctorPlus.mondaymorning : doctorPlus.mondayafternoon) == 1;
		case Calendar.TUESDAY:
			return (morning ? doctorPlus.tuesdaymoring : doctorPlus.tuesdayafternoon) == 1;
		case Calendar.WEDNESDAY:
			return (morning ? doctorPlus.wednesdaymorning : doctorPlus.wednesdayafternoon) == 1;
		case Calendar.THURSDAY:
			return (morning ? doctorPlus.thursdaymorning : doctorPlus.thursdayafternoon) == 1;
		case Calendar.FRIDAY:
			return (morning ? doctorPlus.fridaymoring : doctorPlus.fridayafternoon) == 1;
		case Calendar.SATURDAY:
			return (morning ? doctorPlus.saturdaymoring : doctorPlus.saturdayafternoon) == 1;
		case Calendar.SUNDAY:
			return (morning ? doctorPlus.sundaymoring : doctorPlus.sundayafternoon) == 1;
		default:
			return false;
		}
	}

	/**
	 * 列出今后7天的上午、下午，出诊的时段可选
	 */
	private void showDays() {
		LinearLayout daysLayout = (LinearLayout) findViewById(R.id.order_detail_days_layout);
		String[] weekNames = getResources().getStringArray(R.array.order_detail_week_names);
		SimpleDateFormat format = new SimpleDateFormat("MM-dd", Locale.CHINA);
		Calendar day = Calendar.getInstance();
		// Clears the time of day so the calendar sits at midnight, and slot times differ only by
		// the hour set in createSlotButton.
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		for (int i = 0; i < ORDER_DAYS; i++) {
			// Advancing before use makes the first row tomorrow and the last the seventh day after
			// today; e.g. on a Friday the rows run from Saturday to the next Friday.
			day.add(Calendar.DATE, 1);
			int dayOfWeek = day.get(Calendar.DAY_OF_WEEK);
			LinearLayout row = new LinearLayout(this);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			TextView dateText = new TextView(this);
			// DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so weekNames needs seven entries,
			// starting with Sunday.
			String dateString = format.format(day.getTime()) + " " + weekNames[dayOfWeek - 1];
			dateText.setText(dateString);
			// Zero width with weight 1 splits the row equally between the date text and the two
			// buttons.
			row.addView(dateText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			row.addView(createSlotButton(day, dateString, true, isOnDuty(dayOfWeek, true)),
					new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			row.addView(createSlotButton(day, dateString, false, isOnDuty(dayOfWeek, false)),
					new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			daysLayout.addView(row);
		}
	}

	private Button createSlotButton(Calendar day, final String dateString, final boolean morning, boolean onDuty) {
		Button button = new Button(this);
		button.setText(morning ? R.string.order_detail_morning : R.string.order_detail_afternoon);
		button.setEnabled(onDuty);
		// Works on a clone so setting the hour leaves alone the calendar that showDays keeps
		// advancing; the start time is fixed here and captured by the listener.
		Calendar time = (Calendar) day.clone();
		time.set(Calendar.HOUR_OF_DAY, morning ? HOUR_MORNING : HOUR_AFTERNOON);
		final long slotTime = time.getTimeInMillis();
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only one slot is marked at a time: the previous button is deselected before the
				// tapped one is selected and its time stored.
				if (selectedButton != null) {
					selectedButton.setSelected(false);
				}
				selectedButton = (Button) v;
				selectedButton.setSelected(true);
				selectedTime = slotTime;
				selectedTextView.setText(getString(R.string.order_detail_selected, dateString,
						getString(morning ? R.string.order_detail_morning : R.string.order_detail_afternoon)));
			}
		});
		return button;
	}

	/**
	 * 提交预约
	 */
	private void submitOrder() {
		// When not logged in, the account screen opens and nothing is sent; the user has to tap
		// submit again on return.
		if (!LoginUtil.checkIsLogin(this)) {
			startActivity(new Intent(this, AccountActivity.class));
			return;
		}
		// 0 means no slot has been tapped; disabled off-duty buttons can never set it.
		if (selectedTime == 0) {
			UIHelper.showToast(this, R.string.order_detail_select_hint, Gravity.BOTTOM);
			return;
		}
		showProgressDialog(false);
		// Disabled until a reply arrives, so a second tap can't send another order.
		submitButton.setEnabled(false);
		// 预约时间以秒传给服务器
		WebApi.getYuyueOrderDoctor(UtilityBase.parseInt(LoginUtil.getLoginUid(this)), UtilityBase.parseInt(docId),
				(float) UtilityBase.parseDouble(doctorPlus.serviceFees), selectedTime / 1000, this, REQUEST_ORDER);
	}

	/**
	 * Shared end for a rejected order or notify; restores the button and hides the dialog so the
	 * user can submit again.
	 */
	private void orderFail() {
		hideProgressDialog(false, false);
		submitButton.setEnabled(true);
		UIHelper.showToast(this, R.string.order_detail_fail, Gravity.BOTTOM);
	}

	/**
	 * The order reply counts as success only with a success code, a JSON object in data and a
	 * non-empty "orderid"; otherwise the notify step never runs.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JsonResult result = (JsonResult) msg.obj;
			switch (msg.what) {
			case MSG_ORDER_SUCCESS:
				String orderId = null;
				if (result != null && result.code == JsonResult.CODE_SUCCESS && result.data instanceof JSONObject) {
					orderId = UtilityBase.parseJsonKeyString((JSONObject) result.data, "orderid");
				}
				if (StringUtilBase.stringIsEmpty(orderId)) {
					orderFail();
					break;
				}
				// The progress dialog stays up and the button stays disabled during this second
				// request.
				WebApi.getYuyueDoctorOrderNotify(orderId, OrderDetailActivity.this, REQUEST_ORDER_NOTIFY);
				break;
			case MSG_ORDER_NOTIFY_SUCCESS:
				// The notify reply needs only a success code; then a toast is shown and the screen
				// closes.
				if (result == null || result.code != JsonResult.CODE_SUCCESS) {
					orderFail();
					break;
				}
				hideProgressDialog(false, false);
				UIHelper.showToast(OrderDetailActivity.this, R.string.order_detail_success, Gravity.BOTTOM);
				finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
				break;
			// An error in either request lands here; the submit button is enabled again.
			case MSG_CHECK_NETWORK:
				submitButton.setEnabled(true);
				hideProgressDialog(false, true);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void RequestComplete(Object object, Object data) {
		// Replies with any other tag are ignored.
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
