/*
 * Shows one blood pressure reading and, when it comes from an automatic test, also stores and
 * uploads it. initView picks one of two paths from the intent extras. In auto-test mode it reads
 * high, low and heart-rate ints, stamps the current date and time, classifies the reading and
 * starts a background thread that saves the record locally and posts it to the server. Otherwise
 * it parses a JSON record and only displays it. The thread reports the upload outcome through
 * mHandler, which shows a toast on the main thread, and both back paths set result 104 and clear
 * the value held by the main blood pressure screen.
 */
package com.zalvilix.bloodpressure.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zalvilix.app360.MainActivity;
import com.zalvilix.app360.MainBloodPressureActivity;
import com.zalvilix.app360.utils.Const;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360.utils.SdLocal;
import com.zalvilix.app360.widget.TopBar;
import com.zalvilix.app360_2.R;
import com.zalvilix.bloodglucosehistorydata.PublicTools;
import com.zalvilix.bloodpressure.history.BloodPressureHistoryListActivity;
import com.zalvilix.bloodpressure.history.BloodPressurePublicDataTools;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.utils.DateUtilBase;
import com.zendelor.module.HealthDataConst;
import com.zendelor.module.HealthDataModule;
import com.zendelor.module.network.BaseNetWorkModule;
import com.zendelor.module.network.DataNetWorkModule;

import enuo.device.model.BloodPressure;

import java.io.IOException;
import java.util.Date;

import lib.nurse.share.utils.ShareLib;

public class BloodPressureDataDetailActivity extends BaseActivity implements TopBar.OnTopbarLeftButtonListener, TopBar.OnTopbarRightTextViewListener {
	@SuppressWarnings("unused")
	private String TAG = "BP_DATA_DETAIL_ACTIVITY";
	/**
	 * Bound in initView; setData and initData both use it, so initView must set it before either
	 * one runs.
	 */
	private TopBar mTopBar = null;
	
	/**
	 * Filled from the current clock by getDetectionDate and getDetectionTime, and only on the
	 * auto-test path; on the JSON path both stay null.
	 */
	public String mDetectionDate;
	public String mDetectionTime;
	/**
	 * The three readings from the auto-test extras. MyThread and the share text read them, so they
	 * are set before the thread starts. On the JSON path they stay 0.
	 */
	private int mBloodPressureHigh = 0;
	private int mBloodPressureLow = 0;
	private int mBloodPressureHeart = 0;
	
	private static final String MSG_UPDATE_DATA = "update_data";
	/**
	 * These what codes drive mHandler; the upload callbacks send the fail and success codes.
	 */
	private static final int MSG_UPDATE_FAIL = 200;
	private static final int MSG_UPDATE_SUCCESS = 201;
	private static final int MSG_SAVE_SUCCESS = 202;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_FAIL:
				UIHelper.showToast(BloodPressureDataDetailActivity.this, R.string.app_update_data_fail, Gravity.BOTTOM);
				hideProgressDialog(false, false);
				break;
			case MSG_UPDATE_SUCCESS:
				UIHelper.showToast(BloodPressureDataDetailActivity.this, R.string.app_update_data_success, Gravity.BOTTOM);
				hideProgressDialog(false, false);
				break;
			case MSG_SAVE_SUCCESS:
				UIHelper.showToast(BloodPressureDataDetailActivity.this, R.string.save_success, Gravity.BOTTOM);
				break;
			default:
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
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Keeps the screen awake only while this screen is in the foreground; onPause clears the
		// flag again.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	private void initView() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mTopBar = (TopBar) findViewById(R.id.bloodPressureDetailTopBar);
		mTopBar.setTopbarTitle(R.string.blood_pressure_detail_title);
		mTopBar.setLeftButton(R.drawable.back_selector);
		mTopBar.setOnTopbarLeftButtonListener(this);
		mTopBar.setOnTopbarRightTextViewListener(this);
		// The history label stays hidden until initData shows it, so only auto-test mode offers
		// the history list.
		mTopBar.setRightTextView("历史");
		mTopBar.setRightTextViewVisibility(false);
		
		// With no extras at all, nothing is filled in and only a no-data toast appears.
		Bundle dataBundle = this.getIntent().getExtras();
		if(dataBundle != null){
			// A missing auto_test key counts as false, so that intent takes the JSON path.
			boolean autotest = dataBundle.getBoolean("auto_test", false);
			if(autotest){
				this.findViewById(R.id.layout_bottom_button).setVisibility(View.VISIBLE);
				initData(dataBundle);
			}
			else{
				//手动测量，显示设备返回json数据
				String dataString = dataBundle.getString("jsondata");
				BloodPressure bloodPressure = JSON.parseObject(dataString, BloodPressure.class);
				// A null parse result shows the no-data toast instead of filling the views.
				if(bloodPressure != null){
					setData(bloodPressure,mTopBar);
				}
				else{
					UIHelper.showToast(this, R.string.no_data, Gravity.CENTER);
				}
			}
		}
		else{
			UIHelper.showToast(this, R.string.no_data, Gravity.CENTER);
		}
	}
	
	/**
	 * Fills the views from a parsed record, taking the date and time from its check time. It hides
	 * the share button and its divider, so a record shown this way cannot be shared. The pressure
	 * classifier must run before the heart-rate one, because the first replaces the suggestion
	 * text and the second appends to it; in the other order the heart-rate text would be wiped.
	 */
	private void setData(BloodPressure bloodPressure,TopBar topBar){
	
		mTopBar.setTopbarTitle(R.string.blood_pressure_result_title);
		mTopBar.setRightTextViewVisibility(false);
		
		TextView result = (TextView) findViewById(R.id.result);
		ImageView shareButton = (ImageView) findViewById(R.id.pressure_share_btn);
		shareButton.setVisibility(View.GONE);
		ImageView shareButtonLeftLine = (ImageView) findViewById(R.id.share_btn_left_line);
		shareButtonLeftLine.setVisibility(View.GONE);
		
		TextView detection_date = (TextView) findViewById(R.id.detection_date);
		TextView detection_time = (TextView) findViewById(R.id.detection_time);
		TextView pressure_high_data = (TextView) findViewById(R.id.pressure_high_data);
		TextView pressure_low_data = (TextView) findViewById(R.id.pressure_low_data);
		TextView heart_rate_data = (TextView) findViewById(R.id.heart_rate_data);
		
		result.setText("测量结果");
		detection_date.setText(PublicTools.getDateStringInfo("yyyy-MM-dd", bloodPressure.getCheckTimeFlag()));
		detection_time.setText(PublicTools.getTimeofDate(bloodPressure.getCheckTimeFlag()).toString());
		
		
		pressure_low_data.setText(String.valueOf(bloodPressure.getBloodPressureLow()));
		pressure_high_data.setText(String.valueOf(bloodPressure.getBloodPressureHigh()));
		heart_rate_data.setText(String.valueOf(bloodPressure.getHeartRate()));
		
		getBloodPressureState(bloodPressure.getBloodPressureHigh(), bloodPressure.getBloodPressureLow());
		getBloodPressureHeartState(bloodPressure.getHeartRate());

	}
	
	/**
	 * Fills the views from the auto-test extras and stamps the current date and time. It shows the
	 * history label and wires the finish and share buttons. It also hides the test-time row, its
	 * divider line and the fourth result row.
	 */
	private void initData(Bundle dataBundle) {
		
		getDetectionDate();
		getDetectionTime();
		
		mTopBar.setRightTextViewVisibility(true);
		Button check_achieve = (Button) findViewById(R.id.button_check_achieve);
		check_achieve.setOnClickListener(new MyOnclickListener());
		ImageView shareButton = (ImageView) findViewById(R.id.pressure_share_btn);
		shareButton.setOnClickListener(new MyOnclickListener());
		
		TextView pressure_high_data = (TextView) findViewById(R.id.pressure_high_data);
		TextView pressure_low_data = (TextView) findViewById(R.id.pressure_low_data);
		TextView heart_rate_data = (TextView) findViewById(R.id.heart_rate_data);
		TextView detection_date = (TextView) findViewById(R.id.detection_date);
		TextView detection_time = (TextView) findViewById(R.id.detection_time);
		
		detection_date.setText(mDetectionDate);
		detection_time.setText(mDetectionTime);
		
		RelativeLayout testTimeLayout = (RelativeLayout) findViewById(R.id.test_time);
		testTimeLayout.setVisibility(View.GONE);
		
		View testTimeLine = findViewById(R.id.test_time_line);
		testTimeLine.setVisibility(View.GONE);
		
		LinearLayout layout4 = (LinearLayout) findViewById(R.id.pressureResultLinear4);
		layout4.setVisibility(View.GONE);
		
		
		
		// getInt returns 0 for a missing key, so any absent reading leaves that field at 0.
		mBloodPressureLow = dataBundle.getInt("dia");
		pressure_low_data.setText(String.valueOf(mBloodPressureLow));
		mBloodPressureHigh = dataBundle.getInt("sys");
		pressure_high_data.setText(String.valueOf(mBloodPressureHigh));
		mBloodPressureHeart = dataBundle.getInt("pul");
		heart_rate_data.setText(String.valueOf(mBloodPressureHeart));
		
		// Only a reading with all three values non-zero is classified and saved. For example, high
		// 120, low 80 and heart rate 0 is displayed but is neither classified nor uploaded.
		if (mBloodPressureHigh != 0 && mBloodPressureLow != 0 && mBloodPressureHeart != 0) {
			getBloodPressureState(mBloodPressureHigh, mBloodPressureLow);
			getBloodPressureHeartState(mBloodPressureHeart);
			
			// Storage and upload run off the UI thread, and their outcome comes back through
			// mHandler.
			new MyThread().start();
		}
	}
	
	/**
	 * Asks the main screen, if one exists, to reload its blood pressure data by sending a message,
	 * so the reload runs on that screen's handler.
	 */
	public void refreshData() {
		MainActivity mainActivity = MainActivity.getCurrentInstance();
		if (null != mainActivity) {
			mainActivity.handler.sendEmptyMessage(MainActivity.MSG_REFRESH_BLOOD_PRESSURE_DATA);
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	private void getDetectionTime() {
		
		// Formats the current time as hours and minutes, for example 14:05; only the auto-test
		// path uses it.
		mDetectionTime = DateUtilBase.stringFromDate(new Date(),"HH:mm");
	}
	
	@SuppressLint("SimpleDateFormat")
	private void getDetectionDate() {
		
		mDetectionDate = DateUtilBase.stringFromDate(new Date(),"yyyy-MM-dd");
	}
	
	/**
	 * Sorts the heart rate into a bucket: below 60 is 1, 60 to 100 inclusive is 2, and above 100
	 * is 3. For example, 100 gives 2 and 101 gives 3. The three conditions do not overlap, so
	 * exactly one of them matches any int.
	 */
	private void getBloodPressureHeartState(int heart_state) {
		int flag_heart_state = 0;
		if (heart_state < 60) {
			flag_heart_state = 1;
		}
		if (heart_state >= 60 && heart_state <= 100) {
			flag_heart_state  = 2;
		}
		if (heart_state > 100) {
			flag_heart_state  = 3;
		}
		setBloodPressureHeartState(flag_heart_state );
	}
	
	/**
	 * Shows the mark and bottom marker for the bucket and appends its text after the pressure text
	 * already in the suggestion. Any type outside 1 to 3 changes nothing.
	 */
	private void setBloodPressureHeartState(int type) {

		TextView pressureSuggest = (TextView) findViewById(R.id.pressure_suggest);
		switch (type)
		{
		case 1:
		{
			ImageView imageview_heart_state_slow = (ImageView) findViewById(R.id.layout_heart_rate_state1_mark);
			
			View view_heart_state_slow = (View) findViewById(R.id.layout_heart_rate_bottom_item1_state1_mark);
			
			imageview_heart_state_slow.setVisibility(View.VISIBLE);
			view_heart_state_slow.setVisibility(View.VISIBLE);
			
			pressureSuggest.append(getResources().getString(R.string.heart_ate_status_string1));
		}
		break;
		case 2:
		{
			ImageView imageview_heart_state_normal = (ImageView) findViewById(R.id.layout_heart_rate_state2_mark);
			
			View view_heart_state_normal = (View) findViewById(R.id.layout_heart_rate_bottom_item2_state2_mark);
			
			imageview_heart_state_normal.setVisibility(View.VISIBLE);
			view_heart_state_normal.setVisibility(View.VISIBLE);
			
			pressureSuggest.append(getResources().getString(R.string.heart_ate_status_string2));
		}
		break;
		case 3:
		{
			ImageView imageview_heart_state_too_fast = (ImageView) findViewById(R.id.layout_heart_rate_state3_mark);
			
			View view_heart_state_too_fast = (View) findViewById(R.id.layout_heart_rate_bottom_item3_state3_mark);
			
			imageview_heart_state_too_fast.setVisibility(View.VISIBLE);
			view_heart_state_too_fast.setVisibility(View.VISIBLE);
			
			pressureSuggest.append(getResources().getString(R.string.heart_ate_status_string3));
		}
		break;
		default:
		break;
		}
	}
	
	/**
	 * The pressure category comes from BloodPressurePublicDataTools as an int; only the values 1
	 * to 6 have a display below.
	 */
	private void getBloodPressureState(int pressure_high, int pressure_low) {
		int state = BloodPressurePublicDataTools.getBloodPressureState(pressure_high, pressure_low);
		setBloodPressureState(state);
	}
	
	/**
	 * Each case shows one category's mark image and bottom marker, replaces the suggestion text,
	 * and colors both the high and low numbers with that category's color. Any other type leaves
	 * the views unchanged.
	 */
	private void setBloodPressureState(int type) {

		TextView pressureSuggest = (TextView) findViewById(R.id.pressure_suggest);
		TextView pressure_high_data = (TextView) findViewById(R.id.pressure_high_data);
		TextView pressure_low_data = (TextView) findViewById(R.id.pressure_low_data);
		switch (type)
		{
		case 1:
		{
			ImageView image_low= (ImageView) findViewById(R.id.layout_blood_pressure_state1_mark);
			
			View view_low = (View) findViewById(R.id.layout_blood_pressure_bottom_item1_state1_mark);
			
			image_low.setVisibility(View.VISIBLE);
			view_low.setVisibility(View.VISIBLE);
			
			pressureSuggest.setText(getResources().getString(R.string.pressure_status_string1));
			
			pressure_high_data.setTextColor(getResources().getColor(R.color.color_pressure1));
			pressure_low_data.setTextColor(getResources().getColor(R.color.color_pressure1));
		}
		break;
		case 2:
		{
			ImageView image_ideal = (ImageView) findViewById(R.id.layout_blood_pressure_state2_mark);
			
			View view_ideal = (View) findViewById(R.id.layout_blood_pressure_bottom_item2_state2_mark);
			
			image_ideal.setVisibility(View.VISIBLE);
			view_ideal.setVisibility(View.VISIBLE);
			
			pressureSuggest.setText(getResources().getString(R.string.pressure_status_string2));
			
			pressure_high_data.setTextColor(getResources().getColor(R.color.color_pressure2));
			pressure_low_data.setTextColor(getResources().getColor(R.color.color_pressure2));
		}
		break;
		case 3:
		{
			ImageView image_normal = (ImageView) findViewById(R.id.layout_blood_pressure_state3_mark);
			
			View view_normal = (View) findViewById(R.id.layout_blood_pressure_bottom_item3_state3_mark);
			
			image_normal.setVisibility(View.VISIBLE);
			view_normal.setVisibility(View.VISIBLE);
			
			pressureSuggest.setText(getResources().getString(R.string.pressure_status_string3));
			
			pressure_high_data.setTextColor(getResources().getColor(R.color.color_pressure3));
			pressure_low_data.setTextColor(getResources().getColor(R.color.color_pressure3));
		}
		break;
		case 4:
		{
			ImageView image_mild = (ImageView) findViewById(R.id.layout_blood_pressure_state4_mark);
			
			View view_mild = (View) findViewById(R.id.layout_blood_pressure_bottom_item4_state4_mark);
			
			image_mild.setVisibility(View.VISIBLE);
			view_mild.setVisibility(View.VISIBLE);
			
			pressureSuggest.setText(getResources().getString(R.string.pressure_status_string4));
			
			pressure_high_data.setTextColor(getResources().getColor(R.color.color_pressure4));
			pressure_low_data.setTextColor(getResources().getColor(R.color.color_pressure4));
		}
		break;
		case 5:
		{
			ImageView image_moderate = (ImageView) findViewById(R.id.layout_blood_pressure_state5_mark);
			
			View view_moderate = (View) findViewById(R.id.layout_blood_pressure_bottom_item5_state5_mark);
			
			image_moderate.setVisibility(View.VISIBLE);
			view_moderate.setVisibility(View.VISIBLE);
			
			pressureSuggest.setText(getResources().getString(R.string.pressure_status_string5));
			
			pressure_high_data.setTextColor(getResources().getColor(R.color.color_pressure5));
			pressure_low_data.setTextColor(getResources().getColor(R.color.color_pressure5));
		}
		break;
		case 6:
		{
			ImageView image_severe = (ImageView) findViewById(R.id.layout_blood_pressure_state6_mark);
			
			View view_severe = (View) findViewById(R.id.layout_blood_pressure_bottom_item6_state6_mark);
			
			image_severe.setVisibility(View.VISIBLE);
			view_severe.setVisibility(View.VISIBLE);
			
			pressureSuggest.setText(getResources().getString(R.string.pressure_status_string6));
			
			pressure_high_data.setTextColor(getResources().getColor(R.color.color_pressure6));
			pressure_low_data.setTextColor(getResources().getColor(R.color.color_pressure6));
		}
		break;
		default:
		break;
		}
	}
	/**
	 * Handles the share and finish buttons, which only initData wires up.
	 */
	class MyOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.pressure_share_btn:
			{
				String shareName = getResources().getString(R.string.blood_share);
				// The share text embeds the three stored readings, so it reflects what initData
				// set; a download link from Const is appended to it.
				String shareInfo = String.format("我今天的血压值高压:%smmHg：低压:%smmHg，心率:%s次/分 用示例APP监控血压就是方便又放心。",
						"" + mBloodPressureHigh, "" + mBloodPressureLow, "" + mBloodPressureHeart)
						+ getResources().getString(R.string.blood_share_my_data) + Const.SCAN_CODE_DOWNLOAD_URL;
				String imgPath = SdLocal.getCacheImageFolder() + "/shareIcon.png";
				String apkDownloadUrl = Const.APK_DOWNLOAD_URL;
				ShareLib.Share(BloodPressureDataDetailActivity.this, shareName, shareInfo, null, imgPath, apkDownloadUrl, 1);
			}
				break;
			case R.id.button_check_achieve:
				// Both back paths use the same result code, so the caller sees 104 however the
				// screen is closed.
				BloodPressureDataDetailActivity.this.setResult(104);
				
				finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
				break;
			default:		
				break;
			}
			
		}
		
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		// Clears the value held by the main blood pressure screen, if that screen exists, before
		// closing.
		MainBloodPressureActivity instance = MainBloodPressureActivity.getInstance();
		if( instance != null ) instance.clearBloodPreValue();
		
		BloodPressureDataDetailActivity.this.setResult(104);
		
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}




	private void onShareBtnPress() {
	}


	@Override
	public void onTopbarRightTextViewSelected() {
		// Opens the history list on top of this screen without finishing it.
		Intent intentHistory = new Intent(this, BloodPressureHistoryListActivity.class);
		startActivity(intentHistory);
		overridePendingTransition(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);		
	}
	
	@Override
	public void onBackPressed() {
		MainBloodPressureActivity instance = MainBloodPressureActivity.getInstance();
		if( instance != null ) instance.clearBloodPreValue();
		
		BloodPressureDataDetailActivity.this.setResult(104);
		
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}


	/**
	 * Builds a record from the stored readings and the logged-in uid, inserts it into the local
	 * database, and then posts it to the server.
	 */
	private class MyThread extends Thread {
		public void run() {
			synchronized (this) {
				BloodPressure bloodPressure = new BloodPressure(null);
				bloodPressure.setUid(LoginUtil.getLoginUid(BloodPressureDataDetailActivity.this));
				bloodPressure.setBloodPressureHigh(mBloodPressureHigh);
				bloodPressure.setBloodPressureLow(mBloodPressureLow);
				bloodPressure.setHeartRate(mBloodPressureHeart);
				// Dividing by 1000 and multiplying back drops the milliseconds: 123456 becomes
				// 123000. Check time and time flag each read the clock separately.
				bloodPressure.setCheckTimeFlag(System.currentTimeMillis() / (long)1000 * 1000);
				bloodPressure.setUpdateState(10);
				bloodPressure.setTimeFlag(System.currentTimeMillis() / (long)1000 * 1000);
				bloodPressure.setType(0);// type永远为0

				// 根据设备名称前缀确定数据类型
				// 旧版画面（MainBloodPressureActivity、RecordBloodPressureActivity）不带设备名：按普通设备保存
				String deviceName = getIntent().hasExtra("deviceName") ? getIntent().getStringExtra("deviceName") : "";
				int dataType;
				// The prefixes are checked in order and startsWith is case-sensitive, so only an
				// exact leading match selects a device-specific type.
				if (deviceName.startsWith("RBP")) {
					dataType = HealthDataConst.EnuoPressureDeviceDataTypeMaibobo;
				} else if (deviceName.startsWith("ClinkBlood")) {
					dataType = HealthDataConst.EnuoPressureDeviceDataTypePangao;
				} else {
					dataType = HealthDataConst.EnuoPressureDeviceDataTypeNormal;
				}
				bloodPressure.setDataType(dataType);

				// SQLite

				HealthDataModule.getInstance(null).insertBloodPressureData(bloodPressure);

				// 网络请求
				DataNetWorkModule.getInstance().postBloodPressureData(bloodPressure, new BaseNetWorkModule.ResultCallback() {
					@Override
					public void onFailure(IOException e) {
						Message msg = new Message();
						msg.what = MSG_UPDATE_FAIL;
						mHandler.sendMessage(msg);
					}

					@Override
					public void onResponse(String response) {

						Message msg = new Message();
						msg.what = MSG_UPDATE_SUCCESS;
						mHandler.sendMessage(msg);
					}
				});
			}
		}
	}

}
