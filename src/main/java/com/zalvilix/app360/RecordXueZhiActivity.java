/*
 * Records one xuezhi measurement of up to four values with a check date and time, stores it as a
 * local MyXueZhi record and, when the user is logged in and online, posts it to the server. The
 * top bar's Save calls saveData, which requires at least one non-empty value and parses the date
 * and time into a check time. It then starts a MyThread that refuses a duplicate check time,
 * inserts the record and calls updateData. Outcomes are sent as message codes to mHandler, which
 * shows toasts and closes this screen on the UI thread. The pickers only rewrite the date and time
 * TextViews that the save path reads back.
 */
package com.zalvilix.app360;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvilix.app360.core.WebApi;
import com.zalvilix.app360.data.db.MyXueZhi;
import com.zalvilix.app360.data.net.JsonResult;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360.widget.TopBar;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.ui.wheel.WheelView;
import com.zalvilix.lib.utils.DateType;
import com.zalvilix.lib.utils.DateUtilBase;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.Reachability;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.utils.UtilityBase;
import com.zalvilix.lib.widget.MyDialog;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * 记录血脂
 */
public class RecordXueZhiActivity extends BaseActivity implements TopBar.OnTopbarLeftButtonListener, TopBar.OnTopbarRightTextViewListener, View.OnClickListener, AsyncRequest {

	private static final String TAG = "RecordXueZhiActivity";

	/**
	 * Message codes handled only by mHandler; the worker thread and the request callbacks send
	 * these codes instead of updating views directly.
	 */
	private static final int MSG_SAME_TIME = 100;
	private static final int MSG_SAVE_SUCCESS = 200;
	private static final int MSG_UPDATE_SUCCESS = 300;
	private static final int MSG_UPDATE_FAIL = 400;

	/** 数据上传服务器(action) **/
	private static final String UPDATE_DATA = "update_data";

	/**
	 * Four numeric inputs: saveData proceeds when at least one of them is non-empty, and MyThread
	 * passes each one, empty or not, to UtilityBase.parseDouble.
	 */
	private EditText mDanguchunET;
	private EditText mGanyou;
	private EditText mGaodanbai;
	private EditText mDidanbai;
	private TextView mXueZhiDateTV;
	private TextView mXueZhiTimeTV;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Duplicate check time: nothing was inserted and the screen stays open for another
			// date or time.
			case MSG_SAME_TIME:
				UIHelper.showToast(RecordXueZhiActivity.this, R.string.blood_pressure_same_time_toast, Gravity.BOTTOM);
				break;
			// Reached when the record was stored only locally (not logged in or no network); only
			// this screen is finished, with the same slide animation as back navigation.
			case MSG_SAVE_SUCCESS:
				UIHelper.showToast(RecordXueZhiActivity.this, R.string.save_success, Gravity.BOTTOM);
				hideProgressDialog(false, false);
				finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
				break;
			case MSG_UPDATE_SUCCESS:
				UIHelper.showToast(RecordXueZhiActivity.this, R.string.app_update_data_success, Gravity.BOTTOM);
				hideProgressDialog(false, false);
				finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
				break;
			// The upload failed after the local insert, so the screen stays open; saving again
			// with the same date and time then ends in MSG_SAME_TIME.
			case MSG_UPDATE_FAIL:
				UIHelper.showToast(RecordXueZhiActivity.this, R.string.app_update_data_fail, Gravity.BOTTOM);
				hideProgressDialog(false, false);
				break;

			default:
				break;
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xuezhi);

		init();
	}

	private void init() {
		TopBar topBar = (TopBar) findViewById(R.id.xuezhiTopBar);
		topBar.setTopbarTitle("记录血脂");
		topBar.setRightTextView(R.string.save);
		topBar.setLeftButton(R.drawable.back_selector);
		topBar.setOnTopbarLeftButtonListener(this);
		topBar.setOnTopbarRightTextViewListener(this);

		mDanguchunET = (EditText) findViewById(R.id.danguchun_et);
		mGanyou = (EditText) findViewById(R.id.ganyousanzhi_et);
		mGaodanbai = (EditText) findViewById(R.id.gaomiduzhidanbai_et);
		mDidanbai = (EditText) findViewById(R.id.dimiduzhidanbai_et);

		mXueZhiDateTV = (TextView) findViewById(R.id.xuezhi_date_text);
		mXueZhiTimeTV = (TextView) findViewById(R.id.xuezhi_time_text);
		mXueZhiDateTV.setOnClickListener(this);
		mXueZhiTimeTV.setOnClickListener(this);

		// Both fields start at the current moment, in the "yyyy-MM-dd" and "HH:mm" patterns that
		// saveData joins and parses.
		mXueZhiDateTV.setText(DateUtilBase.stringFromDate(Calendar.getInstance().getTime(), "yyyy-MM-dd"));
		mXueZhiTimeTV.setText(DateUtilBase.stringFromDate(Calendar.getInstance().getTime(), "HH:mm"));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	@Override
	public void onTopbarRightTextViewSelected() {
		saveData();
	}

	@SuppressLint("SimpleDateFormat")
	private void saveData() {
		String danguchun = mDanguchunET.getText().toString().trim(); //胆固醇
		String ganyou = mGanyou.getText().toString().trim(); //甘油三脂
		String gaodanbai = mGaodanbai.getText().toString().trim(); //高密度脂蛋白
		String didanbai = mDidanbai.getText().toString().trim(); //低密度脂蛋白
		
		// Refused only when all four trimmed values are empty; one filled field, for example only
		// danguchun, is enough to go on.
		if (StringUtilBase.stringIsEmpty(danguchun) && StringUtilBase.stringIsEmpty(ganyou) && StringUtilBase.stringIsEmpty(gaodanbai) && StringUtilBase.stringIsEmpty(didanbai)) {
			UIHelper.showToast(RecordXueZhiActivity.this, "请输入测量数值！", Gravity.BOTTOM);
		} else {
			// Date and time are joined with a space and parsed as "yyyy-MM-dd HH:mm" into epoch
			// milliseconds; on ParseException the failure is only logged and nothing is saved or
			// shown.
			String xueTongCheckTime = mXueZhiDateTV.getText().toString().trim() + " " + mXueZhiTimeTV.getText().toString().trim();
			try {
				long xuezhiTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(xueTongCheckTime).getTime();
				new MyThread(xuezhiTime).start();
			} catch (ParseException e) {
				e.printStackTrace();
				LogUtilBase.LogD(TAG, "parse xuezhiTime error");
			}
		}
	}

	/**
	 * Called from MyThread inside the class lock, after the local insert. When logged in and
	 * online it shows the progress dialog and posts the record tagged UPDATE_DATA, with the answer
	 * arriving in RequestComplete or RequestError; otherwise it reports a local-only save
	 * immediately.
	 */
	private void updateData(MyXueZhi myXueZhi) {
		if (LoginUtil.checkIsLogin(this) && Reachability.checkNetwork(this)) {
			showProgressDialog(true);
			WebApi.postUpdateSimpleData(myXueZhi, this, UPDATE_DATA);
		} else {
			mHandler.obtainMessage(MSG_SAVE_SUCCESS).sendToTarget();
		}
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xuezhi_date_text:
			showXuezhiDatePicker();
			break;
		case R.id.xuezhi_time_text:
			showXuezhiTimePicker();
			break;
		default:
			break;
		}

	}

	private void showXuezhiDatePicker() {
		// Seeds the wheels with the date currently shown, so the picker opens on the last accepted
		// value.
		Date date = DateUtilBase.dateFromString(mXueZhiDateTV.getText().toString().trim(), "yyyy-MM-dd");
		MyDialog dialog = new MyDialog(this).setTitle(R.string.blood_pressure_check_date).setIcon(R.drawable.dialog_title_icon).setDateTimePicker(date, DateType.YEAR_MONTH_DAY)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(com.selritia.device.R.string.ok, datePickerOnPositiveListener);
		dialog.create(null).show();
	}

	private void showXuezhiTimePicker() {
		Date date = DateUtilBase.dateFromString(mXueZhiTimeTV.getText().toString().trim(), "HH:mm");
		MyDialog dialog = new MyDialog(this).setTitle(R.string.blood_pressure_check_time).setIcon(R.drawable.dialog_title_icon).setTimePicker(date).setNegativeButton(R.string.cancel, null)
				.setPositiveButton(com.selritia.device.R.string.ok, timePickerOnPositiveListener);
		dialog.create(null).show();
	}

	private View.OnClickListener datePickerOnPositiveListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Builds "yyyy-MM-dd" from wheel indexes: the year index is offset by 1900 and the
			// month and day indexes by 1, each padded to two digits, so month index 0 gives "01"
			// and day index 8 gives "09".
			WheelView wv_year = (WheelView) v.findViewById(R.id.year);
			WheelView wv_month = (WheelView) v.findViewById(R.id.month);
			WheelView wv_day = (WheelView) v.findViewById(R.id.day);
			final String parten = "00";
			DecimalFormat decimal = new DecimalFormat(parten);
			final String text = (wv_year.getCurrentItem() + 1900) + "-" + decimal.format(wv_month.getCurrentItem() + 1) + "-" + decimal.format(wv_day.getCurrentItem() + 1);

			// 设置的时间不能在当前时间之后
			Date date = DateUtilBase.dateFromString(text, "yyyy-MM-dd");
			// The chosen text parses to the start of its day, so today is accepted; a later day is
			// refused with a toast and the field keeps its old text.
			Date currentDate = new Date(System.currentTimeMillis());
			if (date.after(currentDate)) {
				UIHelper.showToast(RecordXueZhiActivity.this, R.string.blood_record_after_date, Gravity.BOTTOM);
			} else {
				mXueZhiDateTV.setText(text);
			}
		}
	};

	private View.OnClickListener timePickerOnPositiveListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			WheelView wv_hour = (WheelView) v.findViewById(R.id.hour);
			WheelView wv_minute = (WheelView) v.findViewById(R.id.minute);
			final String parten = "00";
			DecimalFormat decimal = new DecimalFormat(parten);
			// Hour and minute indexes are used without offset and padded to two digits, so hour
			// index 7 and minute index 5 give "07:05".
			final String text = decimal.format(wv_hour.getCurrentItem()) + ":" + decimal.format(wv_minute.getCurrentItem());
			mXueZhiTimeTV.setText(text);
		}
	};

	/**
	 * Builds and stores the record off the UI thread; mCheckTime comes from saveData, while the
	 * four values and the date and time texts are read again from the views when run executes.
	 */
	private class MyThread extends Thread {

		long mCheckTime;

		MyThread(long checkTime) {
			mCheckTime = checkTime;
		}

		@Override
		public void run() {
			MyXueZhi myXueZhi = new MyXueZhi();
			myXueZhi.uid = LoginUtil.getLoginUid(RecordXueZhiActivity.this);
			myXueZhi.danguchun = UtilityBase.parseDouble(mDanguchunET.getText().toString().trim());
			myXueZhi.ganyou = UtilityBase.parseDouble(mGanyou.getText().toString().trim());
			myXueZhi.gaodanbai = UtilityBase.parseDouble(mGaodanbai.getText().toString().trim());
			myXueZhi.didanbai = UtilityBase.parseDouble(mDidanbai.getText().toString().trim());
			myXueZhi.date = mXueZhiDateTV.getText().toString().trim();
			myXueZhi.time = mXueZhiTimeTV.getText().toString().trim();
			myXueZhi.checkTime = mCheckTime;
			myXueZhi.updateState = 10;
			// Stamped with the creation time; RequestComplete reads a "timeFlag" from the server
			// response and passes it to updateMyXueZhiSimpleUpdateState.
			myXueZhi.timeFlag = System.currentTimeMillis();
			myXueZhi.type = 1;
			
			// 判断保存时间是否已经存在
			synchronized (RecordXueZhiActivity.class) {
				// The lock on the activity class makes the existence check and the insert one step
				// for all MyThread instances, so repeated taps on Save with the same check time
				// insert at most one record.
				if (MyXueZhi.getMyXueZhiDataByCheckTime(RecordXueZhiActivity.this, mCheckTime)) {
					mHandler.obtainMessage(MSG_SAME_TIME).sendToTarget();
				} else {
					MyXueZhi.insertMyXueZhiRecorder(RecordXueZhiActivity.this, myXueZhi);
					updateData(myXueZhi);
				}
			}
		}
	}

	@Override
	public void RequestComplete(Object object, Object data) {
		// Only UPDATE_DATA responses are handled. Success needs a non-null result with
		// CODE_SUCCESS, a JSONObject data holding a long "timeFlag", and a true result from the
		// local state update; a missing key, another data type or any exception leaves bloodFlag
		// false and yields MSG_UPDATE_FAIL.
		if (object.equals(UPDATE_DATA)) {
			JsonResult result = (JsonResult) data;
			Message msg = new Message();
			if ((result != null) && (result.code == JsonResult.CODE_SUCCESS)) {
				boolean bloodFlag = false;
				try {
					long timeFlag = ((JSONObject) result.data).getLong("timeFlag");
					bloodFlag = MyXueZhi.updateMyXueZhiSimpleUpdateState(this, timeFlag);
				} catch (Exception e) {
					LogUtilBase.LogD("Exception", Log.getStackTraceString(e));
				}
				if (bloodFlag) {
					msg.what = MSG_UPDATE_SUCCESS;
				} else {
					msg.what = MSG_UPDATE_FAIL;
				}
			} else {
				msg.what = MSG_UPDATE_FAIL;
			}
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void RequestError(Object object, int errorId, String errorMessage) {
		// Every error for the UPDATE_DATA request, whatever its errorId, becomes MSG_UPDATE_FAIL,
		// which hides the progress dialog that updateData showed.
		if (object.equals(UPDATE_DATA)) {
			mHandler.obtainMessage(MSG_UPDATE_FAIL).sendToTarget();
		}
	}

}
