/*
 * Lets a signed-in user pick one of six moods, set a date and time, add a short description and
 * save the record to the server. Tapping a mood updates currentType and shows only the matching
 * marker image. The date and time fields open wheel-picker dialogs whose confirm listeners write
 * the chosen text back. The save button validates the inputs, turns the shown date and time into
 * epoch milliseconds, GBK-encodes the text and calls WebApi with the GET_MY_HEART tag. The request
 * callbacks hide the progress dialog and post to mHandler, which reports the result and closes the
 * screen on success.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilix.app360.core.WebApi;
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
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.widget.MyDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MoodRecordActivity extends BaseActivity implements View.OnClickListener, AsyncRequest,TopBar.OnTopbarLeftButtonListener,TopBar.OnTopbarRightTextViewListener{
	/**
	 * Tag passed with the save request and matched in RequestComplete and RequestError to pick out
	 * this request's answers.
	 */
	private static final String GET_MY_HEART = "get_my_heart";
	private static final int MSG_HEART_SUCCESS = 100;
	private static final int MSG_HEART_FAIL = 101;
	private static final int MSG_CHECK_NETWORK = 102;
	private ImageView iv_1,iv_2,iv_3,iv_4,iv_5,iv_6;
	private TextView tvDate,tvTime,tvDes;
	/**
	 * Selected mood, 1 to 6 in the order of the six mood layouts; it stays 0 until a mood is
	 * tapped, and 0 blocks saving.
	 */
	private int currentType;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mood_record_layout);
		initView();
	}
	private void initView(){
		TopBar mTopBar = (TopBar) findViewById(R.id.moodTopBar);
		mTopBar.setTopbarTitle("记录心情");
		mTopBar.setRightTextView("保存");
		mTopBar.setLeftButton(R.drawable.back_selector);
		mTopBar.setOnTopbarLeftButtonListener(this);
		mTopBar.setOnTopbarRightTextViewListener(this);
		
		findViewById(R.id.animation_relayout_happy).setOnClickListener(this);
		findViewById(R.id.animation_relayout_general).setOnClickListener(this);
		findViewById(R.id.animation_relayout_sad).setOnClickListener(this);
		findViewById(R.id.animation_relayout_angry).setOnClickListener(this);
		findViewById(R.id.animation_relayout_fear).setOnClickListener(this);
		findViewById(R.id.animation_relayout_anxious).setOnClickListener(this);
		iv_1 = (ImageView) findViewById(R.id.iv_happy);
		iv_2 = (ImageView) findViewById(R.id.iv_general);
		iv_3= (ImageView) findViewById(R.id.iv_sad);
		iv_4 = (ImageView) findViewById(R.id.iv_angry);
		iv_5= (ImageView) findViewById(R.id.iv_fear);
		iv_6 = (ImageView) findViewById(R.id.iv_anxious);
		iv_1.setOnClickListener(this);
		iv_2.setOnClickListener(this);
		iv_3.setOnClickListener(this);
		iv_4.setOnClickListener(this);
		iv_5.setOnClickListener(this);
		iv_6.setOnClickListener(this);

		tvDate = (TextView) findViewById( R.id.moon_choose_date);
		tvTime = (TextView)findViewById(R.id.moon_choose_date_duan);
		// getSystemTime gives "yyyy-MM-dd HH:mm", so splitting on the single space puts the date
		// part in tvDate and the HH:mm part in tvTime; the save path later joins them back
		// together.
		tvDate.setText(getSystemTime().split(" ")[0]);
		tvTime.setText(getSystemTime().split(" ")[1]);
		tvDate.setOnClickListener(this);
		tvTime.setOnClickListener(this);
		
		tvDes = (TextView) findViewById(R.id.moon_description);
		
	}
	
	private String getSystemTime(){
		Date now = new Date() ;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(now);
	}
	
	
	
	/**
	 * Shows only the marker image for mood i and hides the other five. It compares i with
	 * currentType before onClick updates it, so tapping the mood that is already selected changes
	 * nothing. A value outside 1 to 6 also changes nothing.
	 */
	private void chooseMoon(int i){
		if(i!=currentType){
			if(i==1){
				iv_1.setVisibility(View.VISIBLE);
				iv_2.setVisibility(View.GONE);
				iv_3.setVisibility(View.GONE);
				iv_4.setVisibility(View.GONE);
				iv_5.setVisibility(View.GONE);
				iv_6.setVisibility(View.GONE);
			}else if(i==2){
				iv_1.setVisibility(View.GONE);
				iv_2.setVisibility(View.VISIBLE);
				iv_3.setVisibility(View.GONE);
				iv_4.setVisibility(View.GONE);
				iv_5.setVisibility(View.GONE);
				iv_6.setVisibility(View.GONE);
			}else if(i==3){
				iv_1.setVisibility(View.GONE);
				iv_2.setVisibility(View.GONE);
				iv_3.setVisibility(View.VISIBLE);
				iv_4.setVisibility(View.GONE);
				iv_5.setVisibility(View.GONE);
				iv_6.setVisibility(View.GONE);
			}else if(i==4){
				iv_1.setVisibility(View.GONE);
				iv_2.setVisibility(View.GONE);
				iv_3.setVisibility(View.GONE);
				iv_4.setVisibility(View.VISIBLE);
				iv_5.setVisibility(View.GONE);
				iv_6.setVisibility(View.GONE);
			}else if(i==5){
				iv_1.setVisibility(View.GONE);
				iv_2.setVisibility(View.GONE);
				iv_3.setVisibility(View.GONE);
				iv_4.setVisibility(View.GONE);
				iv_5.setVisibility(View.VISIBLE);
				iv_6.setVisibility(View.GONE);
			}else if(i==6){
				iv_1.setVisibility(View.GONE);
				iv_2.setVisibility(View.GONE);
				iv_3.setVisibility(View.GONE);
				iv_4.setVisibility(View.GONE);
				iv_5.setVisibility(View.GONE);
				iv_6.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Parses date_str with the given SimpleDateFormat pattern and returns epoch milliseconds in
	 * the default time zone; any parse failure is printed and 0 is returned instead of throwing.
	 */
	@SuppressLint("SimpleDateFormat")
	public static long date2TimeStamp(String date_str,String format){
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            return sdf.parse(date_str).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
	
	@Override
	public void onTopbarRightTextViewSelected() {
		if (!LoginUtil.checkIsLogin(this)) {
			UIHelper.showToast(this, "请先登录！", Gravity.BOTTOM);
		}else {
			// Reads the three fields before validation. The time field holds HH:mm, so ":00" is
			// appended to fit the seconds pattern, e.g. "08:30" becomes "08:30:00".
			String mood = tvDes.getText().toString().trim();
			String timeDate = tvDate.getText().toString().trim();
			String timeTime = tvTime.getText().toString().trim();
			long time = date2TimeStamp(timeDate+" " + timeTime+":00", "yyyy-MM-dd HH:mm:ss");
				if(LoginUtil.checkIsLogin(this)){
					// Checks run in order: a mood must be chosen, then a non-empty description
					// longer than 50 characters is refused; the request starts only when both
					// pass.
					if(currentType==0){
						UIHelper.showToast(this, "请选择心情", Gravity.BOTTOM);
					}else if(!StringUtilBase.stringIsEmpty(mood) && mood.length() > 50 ){
						UIHelper.showToast(this, "心情描述长度不可超过50！", Gravity.BOTTOM);
					}else{
						// The progress dialog stays up until RequestComplete or RequestError hides
						// it.
						showProgressDialog(false);
						String nameEncode = "";
						String timeEncode = "";
						// Description and time are URL-encoded as GBK; if the charset is
						// unavailable the exception is only logged and the empty strings are sent.
						try {
							nameEncode = URLEncoder.encode(mood, "GBK");
							timeEncode = URLEncoder.encode(timeTime, "GBK");
						} catch (UnsupportedEncodingException e) {
							LogUtilBase.LogD("UnsupportedEncodingException", Log.getStackTraceString(e));
						}
						// The call returns at once; the answer arrives through RequestComplete or
						// RequestError with GET_MY_HEART as the tag.
						WebApi.getHeartDes(Integer.parseInt(LoginUtil.getLoginUid(this)), currentType, time, nameEncode, timeDate, timeEncode, this, GET_MY_HEART);
					}
				}else{
					startActivity(new Intent(this, AccountActivity.class));
				}
		}
	}
	
	@Override
	public void onTopbarLeftButtonSelected() {
		finish();
	}

	/**
	 * Detaches the date and time listeners while the window lacks focus, such as while a picker
	 * dialog is on top, and reattaches them once focus returns, so a second tap cannot open
	 * another dialog.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			tvDate.setOnClickListener(this);
			tvTime.setOnClickListener(this);
		} else {
			tvDate.setOnClickListener(null);
			tvTime.setOnClickListener(null);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.animation_relayout_happy:
				chooseMoon(1);
				// currentType is assigned after chooseMoon so that chooseMoon can still compare
				// against the previous selection.
				currentType = 1;
				break;
			case R.id.animation_relayout_general:
				chooseMoon(2);
				currentType = 2;
				break;
			case R.id.animation_relayout_sad:
				chooseMoon(3);
				currentType = 3;
				break;
			case R.id.animation_relayout_angry:
				chooseMoon(4);
				currentType = 4;
				break;
			case R.id.animation_relayout_fear:
				chooseMoon(5);
				currentType = 5;
				break;
			case R.id.animation_relayout_anxious:
				chooseMoon(6);
				currentType = 6;
				break;
			case R.id.moon_choose_date:
				// Listeners are dropped before the dialog opens so a quick second tap does
				// nothing; onWindowFocusChanged restores them when the dialog closes.
				tvDate.setOnClickListener(null);
				tvTime.setOnClickListener(null);
				showBloodPressureDatePicker();
				break;
			case R.id.moon_choose_date_duan:
				tvDate.setOnClickListener(null);
				tvTime.setOnClickListener(null);
				showBloodPressureTimePicker();
				break;
	        default:
	            break;
	    }
	}
	private void showBloodPressureDatePicker() {
		DateType type = DateType.YEAR_MONTH_DAY;
		// The picker opens at the date currently shown in tvDate.
		Date date = DateUtilBase.dateFromString(tvDate.getText().toString().trim(), "yyyy-MM-dd");
		MyDialog dialog = new MyDialog(this).setTitle(R.string.mood_record_check_date)
				.setIcon(R.drawable.dialog_title_icon)
				.setDateTimePicker(date, type)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(com.selritia.device.R.string.ok, datePickerOnPositiveListener);
		dialog.create(null).show();
	}
	private android.view.View.OnClickListener datePickerOnPositiveListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			WheelView wv_year = (WheelView)v.findViewById(R.id.year);
			WheelView wv_month = (WheelView)v.findViewById(R.id.month);
			WheelView wv_day = (WheelView)v.findViewById(R.id.day);
			String parten = "00";
			DecimalFormat decimal = new DecimalFormat(parten);
			// Wheel indexes are zero-based. The year wheel is offset by 1900, and month and day
			// are offset by 1, each padded to two digits by the "00" pattern, so month index 2 and
			// day index 8 give "-03-09".
			String text = wv_year.getCurrentItem() + (1900) + "-" + decimal.format(wv_month.getCurrentItem() + 1) + "-" + decimal.format(wv_day.getCurrentItem() + 1);
			Date date = DateUtilBase.dateFromString(text, "yyyy-MM-dd");
			Date now = new Date(System.currentTimeMillis());
			// The parsed date falls at midnight, so today passes this check. Any later day shows a
			// toast and leaves tvDate unchanged.
			if(date.after(now)){
				UIHelper.showToast(MoodRecordActivity.this, R.string.moon_record_after_date, Gravity.BOTTOM);
			}
			else{
				tvDate.setText(text); 
			}
		}
	};
	
	private void showBloodPressureTimePicker() {
		Date date = DateUtilBase.dateFromString(tvTime.getText().toString().trim(), "HH:mm");
		MyDialog dialog = new MyDialog(this).setTitle(R.string.blood_pressure_time)
				.setIcon(R.drawable.dialog_title_icon)
				.setTimePicker(date)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(com.selritia.device.R.string.ok, timePickerOnPositiveListener);
		dialog.create(null).show();
	}
	private android.view.View.OnClickListener timePickerOnPositiveListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			WheelView wv_hour = (WheelView)v.findViewById(R.id.hour);
			WheelView wv_minute = (WheelView)v.findViewById(R.id.minute);
			String parten = "00";
			DecimalFormat decimal = new DecimalFormat(parten);
			// Hour and minute wheels map their index straight to the value, padded to two digits,
			// so indexes 9 and 5 give "09:05"; no future-time check is made here.
			String text = decimal.format(wv_hour.getCurrentItem()) + ":" + decimal.format(wv_minute.getCurrentItem());
			tvTime.setText(text);
		}
	};
	/**
	 * Default-constructed Handler, so it is bound to the looper of the thread that creates the
	 * activity. The request callbacks post here, and toasts and finishing run on that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_HEART_SUCCESS:
				JsonResult json = (JsonResult) msg.obj;
				// A null result or any code other than CODE_SUCCESS counts as a failed save and
				// keeps the screen open.
				if (json != null && json.code == JsonResult.CODE_SUCCESS) {
					UIHelper.showToast(MoodRecordActivity.this, "保存成功！", Gravity.BOTTOM);
					finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
				} else {
					UIHelper.showToast(MoodRecordActivity.this, "保存失败！", Gravity.BOTTOM);
				}
				break;
			case MSG_HEART_FAIL:
				UIHelper.showToast(MoodRecordActivity.this, "网络不好，保存失败，请您稍后再试", Gravity.BOTTOM);
				break;
			}
		}
	};
	@Override
	public void RequestComplete(Object object, Object data) {
		// Only answers tagged GET_MY_HEART are handled; the progress dialog is hidden before the
		// result is handed to mHandler.
		if(object.equals(GET_MY_HEART)){
			hideProgressDialog(true,false);
			mHandler.obtainMessage(MSG_HEART_SUCCESS,data).sendToTarget();
		}
	}
	@Override
	public void RequestError(Object object, int error, String errorMessage) {
		if(object.equals(GET_MY_HEART)){
			hideProgressDialog(true,false);
			mHandler.obtainMessage(MSG_HEART_FAIL).sendToTarget();
		}
	}
	
}
