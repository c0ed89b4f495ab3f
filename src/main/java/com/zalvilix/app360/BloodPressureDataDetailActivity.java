/*
 * Shows one blood pressure reading (systolic, diastolic and heart rate) and lights up the matching
 * category markers on the screen. It is opened in one of two ways. With the auto_test extra, the
 * sys, dia and pul integers from a fresh measurement are stamped with the current date and time.
 * They are then stored locally on a worker thread and uploaded if the user is logged in. Otherwise
 * a serialized MyBloodPressure record is only displayed. Upload results come back through
 * RequestComplete or RequestError and are posted to mHandler, which shows toasts on the main
 * thread. Leaving the screen clears the values held by MainBloodPressureActivity.
 */
package com.zalvilix.app360;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilix.app360.core.WebApi;
import com.zalvilix.app360.data.db.MyBloodPressure;
import com.zalvilix.app360.data.net.JsonResult;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360.widget.TopBar;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.AppManager;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.DateUtilBase;
import com.zalvilix.lib.utils.LogUtilBase;

import java.util.Date;

import org.json.JSONObject;

public class BloodPressureDataDetailActivity extends BaseActivity implements
		TopBar.OnTopbarLeftButtonListener, AsyncRequest {
	/**
	 * Readings from a fresh measurement, written only by initData and copied by MyThread into the
	 * stored record; zero stands for a value absent from the extras.
	 */
	private int mBloodPressureHigh = 0, mBloodPressureLow = 0,
			mBloodPressureHeart = 0;

	private static final int MSG_UPDATE_FAIL =200;
	private static final int MSG_UPDATE_SUCCESS = 201;
	private static final int MSG_SAVE_SUCCESS = 202;
	/**
	 * Request tag passed to WebApi and compared in RequestComplete and RequestError, so that only
	 * this upload's callbacks are handled.
	 */
	private static final String MSG_UPDATE_DATA = "update_data";
	/**
	 * Filled by getDetectionDate and getDetectionTime before initData shows them and MyThread
	 * copies them into the record.
	 */
	public String mDetectionDate;
	public String mDetectionTime;
	/**
	 * Created during construction on the main thread, so messages sent from MyThread or from
	 * request callbacks are handled on the UI thread. MSG_SAVE_SUCCESS leaves the progress dialog
	 * alone because it is sent only on the path where none was shown.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_FAIL:
				UIHelper.showToast(BloodPressureDataDetailActivity.this,
						R.string.app_update_data_fail, Gravity.BOTTOM);
				hideProgressDialog(false, false);
				break;
			case MSG_UPDATE_SUCCESS:
				UIHelper.showToast(BloodPressureDataDetailActivity.this,
						R.string.app_update_data_success, Gravity.BOTTOM);
				hideProgressDialog(false, false);
				break;
			case MSG_SAVE_SUCCESS:
				UIHelper.showToast(BloodPressureDataDetailActivity.this,
						R.string.save_success, Gravity.BOTTOM);
				break;
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blood_pressure_data_detail_activity);
		initView();
	}

	private void initView() {
		// Keeps the display awake while the result is on screen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		TopBar topBar = (TopBar) findViewById(R.id.bloodPressureDetailTopBar);
		topBar.setTopbarTitle(R.string.blood_pressure_detail_title);
		topBar.setLeftButton(R.drawable.back_selector);
		topBar.setOnTopbarLeftButtonListener(this);
		TextView hypotension_scope_shou_suo_ya = (TextView) this
				.findViewById(R.id.hypotension_scope_shou_suo_ya);
		TextView hypotension_scope_shu_zhang_ya = (TextView) this
				.findViewById(R.id.hypotension_scope_shu_zhang_ya);
		TextView serious_blood_pressure_scope_shou_suo_ya = (TextView) this
				.findViewById(R.id.serious_blood_pressure_scope_shou_suo_ya);
		TextView serious_blood_pressure_scope_shu_zhang_ya = (TextView) this
				.findViewById(R.id.serious_blood_pressure_scope_shu_zhang_ya);
		// Fixed range labels that match the thresholds in getBloodPressureState: systolic below 90
		// or diastolic below 60 is band 1, and 180 or 110 and above is band 6.
		hypotension_scope_shou_suo_ya.setText("<90");
		hypotension_scope_shu_zhang_ya.setText("<60");
		serious_blood_pressure_scope_shou_suo_ya.setText("≥180");
		serious_blood_pressure_scope_shu_zhang_ya.setText("≥110");

		Bundle dataBundle = getIntent().getExtras();
		if (dataBundle != null) {
			// A true auto_test flag means a new measurement: the bottom buttons appear, and the
			// values are saved and uploaded. Otherwise an existing record is only displayed.
			boolean autotest = dataBundle.getBoolean("auto_test", false);
			if (autotest) {//自动测量
				findViewById(R.id.layout_bottom_button).setVisibility(
						View.VISIBLE);
				initData(dataBundle);
			} else {
				MyBloodPressure bloodPressure = (MyBloodPressure) dataBundle
						.getSerializable("bloodPressure");
				// Without a record the views stay blank and only a toast is shown.
				if (bloodPressure != null) {
					
					setData(bloodPressure);
					
				} else {
					UIHelper.showToast(BloodPressureDataDetailActivity.this,
							R.string.no_data, Gravity.CENTER);
				}
			}
		} else {
			UIHelper.showToast(BloodPressureDataDetailActivity.this,
					R.string.no_data, Gravity.CENTER);
		}

	}
	/**
	 * Fills the views from an already stored record and marks its categories. Nothing is saved or
	 * uploaded here.
	 */
	private void setData(MyBloodPressure bloodPressure ) {
		TextView detection_date = (TextView) this
				.findViewById(R.id.detection_date);
		TextView detection_time = (TextView) this
				.findViewById(R.id.detection_time);
		TextView shou_suo_ya_data = (TextView) this
				.findViewById(R.id.shou_suo_ya_data);
		TextView shu_zhang_ya_data = (TextView) this
				.findViewById(R.id.shu_zhang_ya_data);
		TextView shheart_rate_data = (TextView) this
				.findViewById(R.id.shheart_rate_data);
		detection_date.setText(String.valueOf(bloodPressure.date));
		detection_time.setText(String.valueOf(bloodPressure.time));
		shu_zhang_ya_data.setText(String.valueOf(bloodPressure.bloodPressureLow));
		shou_suo_ya_data.setText(String.valueOf(bloodPressure.bloodPressureHigh));
		shheart_rate_data.setText(String.valueOf(bloodPressure.heartRate));
		getBloodPressureState(bloodPressure.bloodPressureHigh, bloodPressure.bloodPressureLow);
		getBloodPressureHeartState(bloodPressure.heartRate);
	}
	/**
	 * Date and time are read first because the views set below and MyThread both use them.
	 */
	private void initData(Bundle dataBundle) {
		getDetectionDate();
		getDetectionTime();
		Button again_detection = (Button) this
				.findViewById(R.id.button_again_detection);
		Button check_achieve = (Button) this
				.findViewById(R.id.button_check_achieve);
		again_detection.setOnClickListener(new MyOnclickListener());
		check_achieve.setOnClickListener(new MyOnclickListener());
		TextView shou_suo_ya_data = (TextView) this
				.findViewById(R.id.shou_suo_ya_data);
		TextView shu_zhang_ya_data = (TextView) this
				.findViewById(R.id.shu_zhang_ya_data);
		TextView shheart_rate_data = (TextView) this
				.findViewById(R.id.shheart_rate_data);
		TextView detection_date = (TextView) this
				.findViewById(R.id.detection_date);
		TextView detection_time = (TextView) this
				.findViewById(R.id.detection_time);
		detection_date.setText(mDetectionDate);
		detection_time.setText(mDetectionTime);
		// Bundle.getInt returns 0 for a missing key, which the check below treats as an incomplete
		// reading.
		mBloodPressureLow = dataBundle.getInt("dia");
		shu_zhang_ya_data.setText(String.valueOf(mBloodPressureLow)); // 舒张压
		mBloodPressureHigh = dataBundle.getInt("sys");
		shou_suo_ya_data.setText(String.valueOf(mBloodPressureHigh)); // 收缩压
		mBloodPressureHeart = dataBundle.getInt("pul");
		shheart_rate_data.setText(String.valueOf(mBloodPressureHeart)); // 心率
		// If any value is zero, the zeros are still shown, but no category is marked and nothing
		// is stored or uploaded.
		if (mBloodPressureHigh != 0 && mBloodPressureLow != 0
				&& mBloodPressureHeart != 0) {
			getBloodPressureState(mBloodPressureHigh, mBloodPressureLow);
			getBloodPressureHeartState(mBloodPressureHeart);
			// The database insert and the upload run off the main thread.
			new MyThread().start();
		}
	}
	/**
	 * Called from MyThread after the local insert. When logged in, it shows a progress dialog and
	 * posts the record, and the result arrives in RequestComplete. When logged out, the local save
	 * is the final step and is reported as saved.
	 */
	private void uploadingData(MyBloodPressure myBloodPressure){
		if(LoginUtil.checkIsLogin(this)){
			showProgressDialog(true);
			WebApi.postUpdateSimpleData(myBloodPressure, this, MSG_UPDATE_DATA);
		}else{
			mHandler.obtainMessage(MSG_SAVE_SUCCESS).sendToTarget();
		}
	}
	/** 接口回调 */
	@Override
	public void RequestComplete(Object aTag, Object aObj) {
		// Success needs the server success code and a timeFlag in the response data. It also needs
		// that timeFlag to update the local row's upload state, which MyThread keyed with the same
		// value. A cast or key failure is logged and ends as MSG_UPDATE_FAIL.
		if (aTag.equals(MSG_UPDATE_DATA)) {
			JsonResult result = (JsonResult) aObj;
			Message msg = new Message();
			if (result!=null && result.code ==JsonResult.CODE_SUCCESS) {
				boolean flag = false;
				try {
					long timeFlag = ((JSONObject)result.data).getLong("timeFlag");
					flag = MyBloodPressure.updateMyBloodPressureSimpleUpdateState(BloodPressureDataDetailActivity.this, timeFlag);
				} catch (Exception e) {
					LogUtilBase.LogD("Exception", Log.getStackTraceString(e));
				}
				if(flag){
					msg.what = MSG_UPDATE_SUCCESS;
				}else{
					msg.what = MSG_UPDATE_FAIL;
				}
			} else {
				msg.what = MSG_UPDATE_FAIL;
			}
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void RequestError(Object aTag, int aCode, String aMsg) {
		if (aTag.equals(MSG_UPDATE_DATA)) {
			mHandler.sendEmptyMessage(MSG_UPDATE_FAIL);
		}
	}
	/**
	 * Asks the current MainActivity, if one exists, to reload its blood pressure data through its
	 * handler.
	 */
	public void refreshData(){
		MainActivity mainActivity = MainActivity.getCurrentInstance();
        if (mainActivity != null) {
        	mainActivity.handler.sendEmptyMessage(MainActivity.MSG_REFRESH_BLOOD_PRESSURE_DATA);
        }
	}

	@SuppressLint("SimpleDateFormat")
	private void getDetectionTime() {
		// Current wall-clock time as hours and minutes, for example "14:05".
		mDetectionTime = DateUtilBase.stringFromDate(new Date(), "HH:mm");
	}

	@SuppressLint("SimpleDateFormat")
	private void getDetectionDate() {
		// Current date, for example "2024-03-09" in yyyy-MM-dd form.
		mDetectionDate = DateUtilBase.stringFromDate(new Date(), "yyyy-MM-dd");
	}

	/**
	 * Maps the heart rate to 1 (below 60), 2 (60 to 99) or 3 (100 and above). For example, 72
	 * gives 2 and 100 gives 3. The three ranges cover every int.
	 */
	private void getBloodPressureHeartState(int heart_state) {
		int flag_heart_state = 0;
		if (heart_state < 60) {
			flag_heart_state = 1;
		} else if (heart_state >= 60 && heart_state < 100) {
			flag_heart_state = 2;
		} else if (heart_state >= 100) {
			flag_heart_state = 3;
		}
		setBloodPressureHeartState(flag_heart_state);
	}

	/**
	 * Makes the icon and the bottom bar marker for one heart rate category visible. Markers are
	 * only ever shown and never hidden, so a second call would leave two categories lit.
	 */
	private void setBloodPressureHeartState(int type) {
		switch (type) {
		case 1:// 心率过慢
			ImageView imageview_heart_state_slow = (ImageView) findViewById(R.id.layout_heart_rate_state1_mark);
			View view_heart_state_slow = (View) findViewById(R.id.layout_heart_rate_bottom_item1_state1_mark);
			imageview_heart_state_slow.setVisibility(View.VISIBLE);
			view_heart_state_slow.setVisibility(View.VISIBLE);
			break;
		case 2:// 心率正常
			ImageView imageview_heart_state_normal = (ImageView) findViewById(R.id.layout_heart_rate_state2_mark);
			View view_heart_state_normal = (View) findViewById(R.id.layout_heart_rate_bottom_item2_state2_mark);
			imageview_heart_state_normal.setVisibility(View.VISIBLE);
			view_heart_state_normal.setVisibility(View.VISIBLE);
			break;
		case 3:// 心率过快
			ImageView imageview_heart_state_too_fast = (ImageView) findViewById(R.id.layout_heart_rate_state3_mark);
			View view_heart_state_too_fast = (View) findViewById(R.id.layout_heart_rate_bottom_item3_state3_mark);
			imageview_heart_state_too_fast.setVisibility(View.VISIBLE);
			view_heart_state_too_fast.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	/**
	 * Puts systolic into bands 1 to 6 (below 90, 90–119, 120–139, 140–159, 160–179, 180 and above)
	 * and diastolic into bands 1 to 6 (below 60, 60–79, 80–89, 90–99, 100–109, 110 and above). The
	 * overall state is the most severe band of the two.
	 */
	private void getBloodPressureState(int shou_suo_ya, int shu_zhang_ya) {
		int flag_shou_suo_ya = 0;// 用于存放现在收缩压的状态
		int flas_shu_zhang_ya = 0;// 用于存放现在舒张压的状态
		if (shou_suo_ya < 90) {
			flag_shou_suo_ya = 1;
		} else if (shou_suo_ya >= 90 && shou_suo_ya < 120) {
			flag_shou_suo_ya = 2;
		} else if (shou_suo_ya >= 120 && shou_suo_ya < 140) {
			flag_shou_suo_ya = 3;
		} else if (shou_suo_ya >= 140 && shou_suo_ya < 160) {
			flag_shou_suo_ya = 4;
		} else if (shou_suo_ya >= 160 && shou_suo_ya < 180) {
			flag_shou_suo_ya = 5;
		} else if (shou_suo_ya >= 180) {
			flag_shou_suo_ya = 6;
		}
		if (shu_zhang_ya < 60) {
			flas_shu_zhang_ya = 1;
		} else if (shu_zhang_ya >= 60 && shu_zhang_ya < 80) {
			flas_shu_zhang_ya = 2;
		} else if (shu_zhang_ya >= 80 && shu_zhang_ya < 90) {
			flas_shu_zhang_ya = 3;
		} else if (shu_zhang_ya >= 90 && shu_zhang_ya < 100) {
			flas_shu_zhang_ya = 4;
		} else if (shu_zhang_ya >= 100 && shu_zhang_ya < 110) {
			flas_shu_zhang_ya = 5;
		} else if (shu_zhang_ya >= 110) {
			flas_shu_zhang_ya = 6;
		}
		// The priority is 6, 5, 4, then 1 (low), then 3, then 2, so low pressure outranks normal
		// and ideal. For 130/55, systolic is band 3 and diastolic is band 1, and the result is 1.
		// For 150/70, the bands are 4 and 2, and the result is 4.
		if ((flag_shou_suo_ya == 6) || (flas_shu_zhang_ya == 6)) {
			// 重度高血压
			setBloodPressureState(6);
		} else if ((flag_shou_suo_ya == 5) || (flas_shu_zhang_ya == 5)) {
			// 中度高血压
			setBloodPressureState(5);
		} else if ((flag_shou_suo_ya == 4) || (flas_shu_zhang_ya == 4)) {
			// 轻度高血压
			setBloodPressureState(4);
		} else if ((flag_shou_suo_ya == 1) || (flas_shu_zhang_ya == 1)) {
			// 低血压
			setBloodPressureState(1);
		} else if ((flag_shou_suo_ya == 3) || (flas_shu_zhang_ya == 3)) {
			// 正常
			setBloodPressureState(3);
		} else if ((flag_shou_suo_ya == 2) || (flas_shu_zhang_ya == 2)) {
			// 理想
			setBloodPressureState(2);
		}
	}

	/**
	 * Shows the icon and the bottom bar marker for one blood pressure category, numbered as in
	 * getBloodPressureState. Like the heart rate markers, these are never hidden again.
	 */
	private void setBloodPressureState(int type) {
		switch (type) {
		case 1:// 低血压
			ImageView image_low = (ImageView) findViewById(R.id.layout_blood_pressure_state1_mark);
			View view_low = (View) findViewById(R.id.layout_blood_pressure_bottom_item1_state1_mark);
			image_low.setVisibility(View.VISIBLE);
			view_low.setVisibility(View.VISIBLE);
			break;
		case 2:// 理想血压
			ImageView image_ideal = (ImageView) findViewById(R.id.layout_blood_pressure_state2_mark);
			View view_ideal = (View) findViewById(R.id.layout_blood_pressure_bottom_item2_state2_mark);
			image_ideal.setVisibility(View.VISIBLE);
			view_ideal.setVisibility(View.VISIBLE);
			break;
		case 3:// 正常血压
			ImageView image_normal = (ImageView) findViewById(R.id.layout_blood_pressure_state3_mark);
			View view_normal = (View) findViewById(R.id.layout_blood_pressure_bottom_item3_state3_mark);
			image_normal.setVisibility(View.VISIBLE);
			view_normal.setVisibility(View.VISIBLE);
			break;
		case 4:// 轻度高血压
			ImageView image_mild = (ImageView) findViewById(R.id.layout_blood_pressure_state4_mark);
			View view_mild = (View) findViewById(R.id.layout_blood_pressure_bottom_item4_state4_mark);
			image_mild.setVisibility(View.VISIBLE);
			view_mild.setVisibility(View.VISIBLE);
			break;
		case 5:// 中度高血压
			ImageView image_moderate = (ImageView) findViewById(R.id.layout_blood_pressure_state5_mark);
			View view_moderate = (View) findViewById(R.id.layout_blood_pressure_bottom_item5_state5_mark);
			image_moderate.setVisibility(View.VISIBLE);
			view_moderate.setVisibility(View.VISIBLE);
			break;
		case 6:// 重度高血压
			ImageView image_severe = (ImageView) findViewById(R.id.layout_blood_pressure_state6_mark);
			View view_severe = (View) findViewById(R.id.layout_blood_pressure_bottom_item6_state6_mark);
			image_severe.setVisibility(View.VISIBLE);
			view_severe.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		MainBloodPressureActivity instance = MainBloodPressureActivity.getInstance();
		if (instance != null) {
			instance.clearBloodPreValue();
		}
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
	
	@Override
	public void onBackPressed() {
		MainBloodPressureActivity instance = MainBloodPressureActivity.getInstance();
		if (instance != null) {
			instance.clearBloodPreValue();
		}
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	/**
	 * Handles the two bottom buttons, which are visible only after an auto_test measurement.
	 */
	class MyOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_again_detection:// 再次测量
				// Clears the measuring screen and restarts its Bluetooth connection, then closes
				// this screen to return to it.
				MainBloodPressureActivity instance = MainBloodPressureActivity.getInstance();
				if (instance != null) {
					instance.clearBloodPreValue();
					instance.openBlueTooth();
				}
				finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
				break;
			case R.id.button_check_achieve:// 查看记录
				// Closes this screen and also the measuring activity through AppManager, so
				// navigation goes back past both.
				finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
				AppManager.getAppManager().finishActivity(MainBloodPressureActivity.class);

				break;

			default:
				break;
			}

		}

	}
	/**
	 * Builds and stores the record for a fresh measurement, then hands it to uploadingData. The
	 * fields it reads are set before start() is called in initData.
	 */
	private class MyThread extends Thread {

		@Override
		public void run() {
			MyBloodPressure myBloodPressure = new MyBloodPressure();
			myBloodPressure.uid = LoginUtil
					.getLoginUid(BloodPressureDataDetailActivity.this);
			myBloodPressure.bloodPressureHigh = mBloodPressureHigh;
			myBloodPressure.bloodPressureLow = mBloodPressureLow;
			myBloodPressure.heartRate = mBloodPressureHeart;
			myBloodPressure.date = mDetectionDate;
			myBloodPressure.time = mDetectionTime;
			// checkTime and timeFlag come from two separate clock reads, so they can differ by a
			// millisecond. timeFlag is the value RequestComplete later uses to find this row.
			myBloodPressure.checkTime = System.currentTimeMillis();
			myBloodPressure.updateState = 10;
			myBloodPressure.timeFlag = System.currentTimeMillis();
			myBloodPressure.type = 0;
			// The row is inserted before the upload starts, so the success callback can find it by
			// timeFlag and update its state.
			MyBloodPressure.insertMyBloodPressureRecorder(
					BloodPressureDataDetailActivity.this, myBloodPressure);
			uploadingData(myBloodPressure);
		}

	}

}
