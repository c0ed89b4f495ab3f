/*
 * Lets the user record a blood glucose reading, either by handing off to a device-based flow or by
 * typing a value in by hand. Three mode buttons set the shared static flag and switch the visible
 * layout, and the finish button acts on that flag. The date, time and meal-state fields are
 * prefilled from the clock and editable through dialogs. A manual entry is clamped to 1.1–33.3,
 * stored locally by SaveDataTask and, when logged in, uploaded via WebApi. Results come back
 * through the AsyncRequest callbacks and are routed through the UI-thread handler, which shows a
 * toast and closes the screen.
 */
package com.zalvilix.app360;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilix.app360.core.WebApi;
import com.zalvilix.app360.data.db.MyBlood;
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

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * 血糖检测界面
 */
public class BloodDetectionActivity extends BaseActivity implements
		TopBar.OnTopbarLeftButtonListener, View.OnClickListener, AsyncRequest {

	private final static String TAG = "BloodDetectionActivity";

	private Button mBtnAike, mBtnBanlv, mBtnRecord, mBtnFinish;
	private LinearLayout mLayoutdate, mLayoutTime;
	private TextView mTextViewDate, mTextViewTime, mTextViewState;
	private LinearLayout mLayoutConmmitDevice, mLayoutRecordValue;
	private EditText mEditTextRecord;
	
	/**
	 * Request key passed to WebApi; RequestComplete and RequestError only react when the returned
	 * key equals it.
	 */
	private final String UPDATE_DATA = "update_data";

	/**
	 * Static; onCreate sets it back to FLAG_AIKE, which matches the default layout.
	 */
	private static int flag = 1;
	// 检测状态下拉框数据源
	private ArrayList<String> mList = new ArrayList<String>();

	/**
	 * Mode values stored in the static flag; onClick compares against them to decide what the
	 * finish button does.
	 */
	public final int FLAG_AIKE = 1;
	public final int FLAG_BANLV = 2;
	public final int FLAG_RECORD = 3;
	
	/**
	 * Message codes handled by the handler; SaveDataTask and the request callbacks post these
	 * instead of touching views directly.
	 */
	public final int MSG_UPDATE_SUCCESS = 100;
	public final int MSG_UPDATE_FAIL = 200;
	public final int MSG_UPDATE_DATA = 300;
	public final int MSG_SAVE_SUCCESS = 400;
	

	/**
	 * Created as a field while the activity is constructed on the main thread, so its messages run
	 * on the UI thread even when sent from the AsyncTask's background thread.
	 */
	@SuppressLint("HandlerLeak") Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_UPDATE_SUCCESS:
					UIHelper.showToast(BloodDetectionActivity.this,
							R.string.app_update_data_success, Gravity.BOTTOM);	
					hideProgressDialog(false, false);
					finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
					break;
				// Reached on a server error or a failed local status update; the record was
				// already inserted locally before upload, so the save-success text is shown and
				// the screen closes.
				case MSG_UPDATE_FAIL:
					UIHelper.showToast(BloodDetectionActivity.this, R.string.save_success, Gravity.BOTTOM);	
					hideProgressDialog(false, false);
					finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
					break;
				// Posted when a record already exists at the chosen time; it only shows a toast
				// and leaves the screen open.
				case MSG_UPDATE_DATA:
					// 同一时间已有血糖检查记录
					UIHelper.showToast(BloodDetectionActivity.this, R.string.blood_record_update_toast, Gravity.BOTTOM);
					break;
				case MSG_SAVE_SUCCESS:
					UIHelper.showToast(BloodDetectionActivity.this, R.string.save_success, Gravity.BOTTOM);	
					hideProgressDialog(false, false);
					finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
					break;
				default:
					break;
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blood_detection);
		// Resets the shared static mode so a new screen starts in device mode, matching the
		// default layout.
		flag = FLAG_AIKE;
		init();
	}

	private void init() {
	
		TopBar topBar = (TopBar) findViewById(R.id.bloodDetectionTopBar);
		topBar.setTopbarTitle(R.string.main_blood_title);
		topBar.setLeftButton(R.drawable.back_selector);
		topBar.setOnTopbarLeftButtonListener(this);

		mBtnAike = (Button)findViewById(R.id.btn_aike);
		mBtnBanlv = (Button)findViewById(R.id.btn_banlv);
		mBtnRecord = (Button)findViewById(R.id.btn_record);
		mBtnFinish = (Button)findViewById(R.id.finishButton);
		mBtnAike.setOnClickListener(this);
		mBtnBanlv.setOnClickListener(this);
		mBtnRecord.setOnClickListener(this);
		mBtnFinish.setOnClickListener(this);
		

		mLayoutConmmitDevice = (LinearLayout) findViewById(R.id.layout_conmmit_device_time);
		mLayoutRecordValue = (LinearLayout) findViewById(R.id.layout_record_value);
		mEditTextRecord = (EditText) findViewById(R.id.edittext_record);
		// Validates typed glucose values as they change; the length filters below cap how many
		// characters can follow the decimal point.
		mEditTextRecord.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!TextUtils.isEmpty(s)) {
					// Clearing the field re-enters this callback with empty text, which the
					// isEmpty check above skips.
					if (s.toString().startsWith(".")
							|| s.toString().startsWith("0")) {
						// 以小数点或0打头的输入非法
						mEditTextRecord.setText(null);
					} else if (s.toString().contains(".")) {
						int index = s.toString().indexOf(".");
						// With one digit before the point the limit is 3 characters, e.g. "5.6";
						// with two digits it is 4, e.g. "12.3". Once set, a filter stays in place
						// for later edits.
						if (index == 1) {
							mEditTextRecord
									.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
											3) }); // 设置最大长度
						} else if (index == 2) {
							mEditTextRecord
									.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
											4) }); // 设置最大长度
						}
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable ex) {
			}
		});
		mTextViewDate = (TextView) findViewById(R.id.textview_date);
		mTextViewTime = (TextView) findViewById(R.id.textview_time);
		mTextViewState = (TextView) findViewById(R.id.textview_state);
		// Both fields start at the current moment; saveBloodData later joins them and parses them
		// with the pattern "yyyy-MM-dd HH:mm".
		mTextViewDate.setText(DateUtilBase.stringFromDate(new Date(System
				.currentTimeMillis()), "yyyy-MM-dd"));
		mTextViewTime.setText(DateUtilBase.stringFromDate(new Date(System
				.currentTimeMillis()), "HH:mm"));

		// Preselects the meal state from the current hour, e.g. hour 10 gives "早餐后".
		mTextViewState.setText(getCurrentCheckTimeState(Calendar.getInstance()
				.get(Calendar.HOUR_OF_DAY)));

		mLayoutdate = (LinearLayout) findViewById(R.id.layout_date);
		mLayoutdate.setOnClickListener(this);
		mLayoutTime = (LinearLayout) findViewById(R.id.layout_time);
		mLayoutTime.setOnClickListener(this);
		findViewById(R.id.layout_state).setOnClickListener(this);
		


		// Date and time can only be picked in manual record mode; the record button turns clicking
		// back on.
		mLayoutdate.setClickable(false);
		mLayoutTime.setClickable(false);

		// Choices for the state dialog, listed in the same order as the hour ranges in
		// getCurrentCheckTimeState.
		mList.add("凌晨");
		mList.add("早餐前");
		mList.add("早餐后");
		mList.add("午餐前");
		mList.add("午餐后");
		mList.add("晚餐前");
		mList.add("晚餐后");
		mList.add("睡前");

	}

	/**
	 * Maps an hour of day (0–23) to a meal state label through ascending upper bounds: hours 0–5
	 * give "凌晨", 12–16 give "午餐后", 22–23 give "睡前".
	 */
	private String getCurrentCheckTimeState(int h) {
		String state;
		if (h < 6) {
			state = "凌晨";
		} else if (h < 9) {
			state = "早餐前";
		} else if (h < 11) {
			state = "早餐后";
		} else if (h < 12) {
			state = "午餐前";
		} else if (h < 17) {
			state = "午餐后";
		} else if (h < 18) {
			state = "晚餐前";
		} else if (h < 22) {
			state = "晚餐后";
		} else {
			state = "睡前";
		}
		return state;
	}

	/**
	 * Converts a state label to the numeric code sent in intents and stored on the record. "睡前"
	 * maps to 1, "凌晨" maps to 8, the labels between run from 2 to 7, and any unknown label yields
	 * 0.
	 */
	private int getSelectState(String state) {
		int i = 0;
		if (state.equals("凌晨")) {
			i = 8;
		} else if (state.equals("早餐前")) {
			i = 2;
		} else if (state.equals("早餐后")) {
			i = 3;
		} else if (state.equals("午餐前")) {
			i = 4;
		} else if (state.equals("午餐后")) {
			i = 5;
		} else if (state.equals("晚餐前")) {
			i = 6;
		} else if (state.equals("晚餐后")) {
			i = 7;
		} else if (state.equals("睡前")) {
			i = 1;
		}
		return i;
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
	public void onTopbarLeftButtonSelected() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_aike:
			flag = FLAG_AIKE;
			findViewById(R.id.date_image_jiantou).setVisibility(View.GONE);
			findViewById(R.id.time_image_jiantou).setVisibility(View.GONE);

			mBtnAike.setBackgroundResource(R.drawable.btn_on);
			mBtnBanlv.setBackgroundResource(R.drawable.btn_off);
			mBtnRecord.setBackgroundResource(R.drawable.btn_off);
			mLayoutConmmitDevice.setVisibility(View.VISIBLE);
			mLayoutRecordValue.setVisibility(View.GONE);
			mBtnFinish.setText(getResources().getString(R.string.next));
			mLayoutdate.setClickable(false);
			mLayoutTime.setClickable(false);
			// 隐藏软键盘
			closeInputMethod(mEditTextRecord);
			break;
		case R.id.btn_banlv:
			flag = FLAG_BANLV;
			findViewById(R.id.date_image_jiantou).setVisibility(View.GONE);
			findViewById(R.id.time_image_jiantou).setVisibility(View.GONE);

			mBtnBanlv.setBackgroundResource(R.drawable.btn_on);
			mBtnAike.setBackgroundResource(R.drawable.btn_off);
			mBtnRecord.setBackgroundResource(R.drawable.btn_off);
			mLayoutConmmitDevice.setVisibility(View.VISIBLE);
			mLayoutRecordValue.setVisibility(View.GONE);
			mBtnFinish.setText(getResources().getString(R.string.next));
			mLayoutdate.setClickable(false);
			mLayoutTime.setClickable(false);
			// 隐藏软键盘
			closeInputMethod(mEditTextRecord);
			break;
		case R.id.btn_record: // 手动记录
			// Clears any earlier entry so every manual record starts empty.
			mEditTextRecord.setText(null);
			flag = FLAG_RECORD;
			findViewById(R.id.date_image_jiantou).setVisibility(View.VISIBLE);
			findViewById(R.id.time_image_jiantou).setVisibility(View.VISIBLE);

			mBtnRecord.setBackgroundResource(R.drawable.btn_on);
			mBtnAike.setBackgroundResource(R.drawable.btn_off);
			mBtnBanlv.setBackgroundResource(R.drawable.btn_off);
			mLayoutConmmitDevice.setVisibility(View.GONE);
			mLayoutRecordValue.setVisibility(View.VISIBLE);
			mBtnFinish.setText(getResources().getString(R.string.finish));
			mLayoutdate.setClickable(true);
			mLayoutTime.setClickable(true);
			// 显示软键盘
			mEditTextRecord.setFocusable(true);
			mEditTextRecord.setFocusableInTouchMode(true);
			mEditTextRecord.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) mEditTextRecord.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(mEditTextRecord, 0);
			break;
		case R.id.layout_date: // 选择日期
			showDatePicker();
			break;
		case R.id.layout_time: // 选择时间
			showTimePicker();
			break;
		case R.id.layout_state: // 选择状态
			showState();
			break;
		case R.id.finishButton:// 完成
			// Both device modes forward the selected state code to the next screen; only manual
			// mode saves here.
			if (flag == FLAG_AIKE) {
				Intent intent = new Intent(BloodDetectionActivity.this, BloodCheckNewActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("state", getSelectState(mTextViewState.getText()
						.toString().trim()));
				startActivity(intent);
			} else if (flag == FLAG_BANLV) {
				Intent intent = new Intent(BloodDetectionActivity.this,
						BloodCodeInputActivity.class);
				intent.putExtra("state", getSelectState(mTextViewState.getText()
						.toString().trim()));
				intent.putExtra("flag", 1);
				startActivity(intent);
			} else if (flag == FLAG_RECORD) {
				saveBloodData();
			}

			break;
		}

	}
	
	/**
	 * 隐藏软键盘
	 * @param payEditText
	 */
	private void closeInputMethod(EditText payEditText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard only when the input method reports itself active.
		boolean isOpen = imm.isActive();
		if (isOpen) {
			imm.hideSoftInputFromWindow(payEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void saveBloodData() {

		// 录入数据
		String bloodValuestr = mEditTextRecord.getText().toString().trim();
		// A value above 33.3 or below 1.1 is only clamped and written back into the field, with a
		// toast, and nothing is saved; the user must press finish again. In-range values pass
		// through inputNum unchanged and are saved.
		if (StringUtilBase.stringIsEmpty(bloodValuestr)){
			UIHelper.showToast(BloodDetectionActivity.this, R.string.blood_record_input_value_info, Gravity.BOTTOM);
		} else if (Double.parseDouble(bloodValuestr.toString()) > 33.3) {
			bloodValuestr = inputNum(bloodValuestr);
		} else if (Double.parseDouble(bloodValuestr.toString()) < 1.1) {
			bloodValuestr = inputNum(bloodValuestr);
		} else {
			bloodValuestr = inputNum(bloodValuestr);
			// 时间
			String bloodCheckTime = mTextViewDate.getText().toString().trim()
					+ " " + mTextViewTime.getText().toString().trim();					
			String bloodCheckDate = mTextViewDate.getText().toString().trim();
			// If the combined date and time text cannot be parsed, the error is logged and no
			// record is saved.
			try {
				Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm")
						.parse(bloodCheckTime);
				long bloodTime = date.getTime();
				// 存储数据
				new SaveDataTask(Double.parseDouble(bloodValuestr), bloodCheckDate,bloodTime)
						.execute();
			} catch (ParseException e) {
				e.printStackTrace();
				LogUtilBase.LogD(TAG, "parse bloodTime error");
			}
		}
	}
	
	/**
	 * 限制数字最大值33.3和最小值1.1
	 * @param s 录入值
	 * @return 限制后的值
	 */
	private String inputNum(String s){
		// Returns the bound when out of range, e.g. "40" becomes "33.3" and "0.9" is not possible
		// here since leading zeros are cleared, but "1" becomes "1.1".
		if (Double.parseDouble(s.toString()) > 33.3) {
			s = "33.3";
			mEditTextRecord.setText(s);
			UIHelper.showToast(BloodDetectionActivity.this, R.string.blood_value_highest, Gravity.BOTTOM);
		} else if (Double.parseDouble(s.toString()) < 1.1) {
			s = "1.1";
			mEditTextRecord.setText(s);
			UIHelper.showToast(BloodDetectionActivity.this, R.string.blood_value_lowest, Gravity.BOTTOM);
		}
		return s;
	}
	/**
	 * 更新数据
	 * @param myBlood
	 */
	private void updateData(MyBlood myBlood) {
		// Logged-in users upload and wait for RequestComplete or RequestError; otherwise the local
		// insert is final and the screen closes with the save message.
		if (LoginUtil.checkIsLogin(this)) {
			showProgressDialog(true);
			WebApi.postUpdateSimpleData(myBlood, this, UPDATE_DATA);
		} else {
			handler.obtainMessage(MSG_SAVE_SUCCESS).sendToTarget();//成功
		}
		
	}
	private void showState(){
		ListView listView = new ListView(this);
		// Uses the shared mList, so the dialog rows match the labels getSelectState knows.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.list_item,R.id.list_item_tv,mList);
		listView.setAdapter(adapter);
		final MyDialog dialog = new
				MyDialog(this).addView(listView);
				dialog.create(null).show();

				// Picking a row only updates the state text; its code is computed later when the
				// reading is saved or forwarded.
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
				String state = mList.get(position);
				mTextViewState.setText(state);

				dialog.dismiss();
			}
		});
	}
	private void showDatePicker() {
		// Opens the picker on the date already shown so repeated edits start from the last choice.
		Date date = DateUtilBase.dateFromString(mTextViewDate.getText().toString().trim(),
				"yyyy-MM-dd");		
		MyDialog dialog = new MyDialog(this)
                .setTitle(R.string.blood_pressure_check_date)
                .setIcon(R.drawable.dialog_title_icon)
                .setDateTimePicker(date, DateType.YEAR_MONTH_DAY)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(com.selritia.device.R.string.ok, datePickerOnPositiveListener);
		dialog.create(null).show();
         
	}

	private void showTimePicker() {
		Date date = DateUtilBase.dateFromString(mTextViewTime.getText().toString().trim(), "HH:mm");		
		MyDialog dialog = new MyDialog(this)
                .setTitle(R.string.blood_pressure_check_time)
                .setIcon(R.drawable.dialog_title_icon)
                .setTimePicker(date)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(com.selritia.device.R.string.ok, timePickerOnPositiveListener);
		dialog.create(null).show();
         
	}
	
    private View.OnClickListener datePickerOnPositiveListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            WheelView wv_year = (WheelView) v.findViewById(R.id.year);
            WheelView wv_month = (WheelView) v.findViewById(R.id.month);
            WheelView wv_day = (WheelView) v.findViewById(R.id.day);
            
            String parten = "00";
            DecimalFormat decimal=new DecimalFormat(parten);
            
			// Wheel indexes are zero-based: the year index is offset by 1900, month and day by 1,
			// and "00" pads them, e.g. month index 2 and day index 8 give "-03-09".
			String text = (wv_year.getCurrentItem() + 1900) + "-"
					+ decimal.format(wv_month.getCurrentItem() + 1) + "-"
					+ decimal.format(wv_day.getCurrentItem() + 1);

			Date date = DateUtilBase.dateFromString(text, "yyyy-MM-dd");		
			Date currentDate = new Date(System.currentTimeMillis());
			// 记录日期不能在当前日期之后
			if (date.after(currentDate)) {
				UIHelper.showToast(BloodDetectionActivity.this, R.string.blood_record_after_date, Gravity.BOTTOM);
			} else {
				mTextViewDate.setText(text);
			}
        }
    }; 

    private View.OnClickListener timePickerOnPositiveListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {            
            WheelView wv_hour = (WheelView) v.findViewById(R.id.hour);
            WheelView wv_minute = (WheelView) v.findViewById(R.id.minute);
            
            String parten = "00";
            DecimalFormat decimal=new DecimalFormat(parten);
            
            // Hour and minute indexes are used as is, e.g. 7 and 5 give "07:05".
            String text = decimal.format(wv_hour.getCurrentItem()) + ":" + decimal.format(wv_minute.getCurrentItem());
			// 记录时间不能在当前时间之后
            
        	String timeStr = mTextViewDate.getText().toString().trim();
			// Combines the chosen time with the currently shown date, so picking a later time than
			// now is refused for today but allowed for an earlier day.
			Date date = DateUtilBase.dateFromString(timeStr + " " + text, "yyyy-MM-dd HH:mm");		
			Date currentDate = new Date(System.currentTimeMillis());
			if (date.after(currentDate)) {
				UIHelper.showToast(BloodDetectionActivity.this, R.string.blood_record_after_date, Gravity.BOTTOM);
			} else {
	                mTextViewTime.setText(text);
			}
        }
    }; 
    
	/**
	 * 保存血糖结果的asynctask
	 */
	private class SaveDataTask extends AsyncTask<Void, Void, Object[]> {
		/**
		 * Values captured on the UI thread before execution, so doInBackground does not reread the
		 * input fields for them.
		 */
		private double mDoubleResult = 0;
		private long mTime = 0;
		private String mDate = "";

		public SaveDataTask(double tempDouble, String date, long time) {
			this.mDoubleResult = tempDouble;
			this.mTime = time;
			this.mDate = date;
		}

		@Override
		protected Object[] doInBackground(Void... params) {			
			LogUtilBase.LogD(TAG, "save task on background mDoubleResult"
					+ mDoubleResult);
			// 保存到本地数据库,准备上传
			MyBlood myBlood = new MyBlood();
			// Fixed values for a manually entered record; the device flows launch other screens
			// instead of building one here.
			myBlood.code = 15;

			myBlood.time = mTime;
			myBlood.type = 1;
			myBlood.value = mDoubleResult;
			// Reads the current state label at save time and stores its code from getSelectState.
			myBlood.state = getSelectState(mTextViewState.getText().toString()
					.trim());
			myBlood.uid = LoginUtil.getLoginUid(BloodDetectionActivity.this);
			myBlood.temperature = 23;
			myBlood.updateState = 10;
			myBlood.dateStr = mDate;
			// timeFlag defaults to the save moment and is what RequestComplete gets back from the
			// server to mark the local record as uploaded.
			myBlood.timeFlag = System.currentTimeMillis();
			myBlood.testType = 1;
		
			// timeFlag重新赋值
			if (MyBlood.getMyBloodDataByTime(BloodDetectionActivity.this, mTime)) {
				myBlood.timeFlag = MyBlood.getMyBloodByTime(BloodDetectionActivity.this,
						mTime).timeFlag;
				handler.obtainMessage(MSG_UPDATE_DATA, myBlood)
						.sendToTarget();// 冲突
			} else {
				
				// The record is stored locally before any upload, so it stays saved even if the
				// request later fails.
				MyBlood.insertMyBloodRecorder(BloodDetectionActivity.this,myBlood); // 插入数据
				
				updateData(myBlood);
			}			
			// The result is unused; onPostExecute only logs.
			return new Object[] { null };
		}

		@Override
		protected void onPostExecute(Object[] obj) {
			LogUtilBase.LogD(TAG, "save task on post");
		}

	}

	@Override
	public void RequestComplete(Object object, Object data) {
		LogUtilBase.LogD(TAG," RequestComplete");
		if (object.equals(UPDATE_DATA)) {
			JsonResult result = (JsonResult) data;
			Message msg = new Message();
			
			// Success needs both a success code from the server and a local status update keyed by
			// the timeFlag returned in result.data.
			if (result != null && result.code == JsonResult.CODE_SUCCESS) {
				//成功
				boolean bloodFlag = false;
				try{
					// Any parsing or update exception is logged and leaves bloodFlag false, which
					// takes the failure branch.
					long timeFlag = ((JSONObject) result.data).getLong("timeFlag");
					bloodFlag = MyBlood.updateMyBloodSimpleUpdateState(BloodDetectionActivity.this,timeFlag);
					LogUtilBase.LogD("bloodFlag", String.valueOf(bloodFlag));
				}catch (Exception e) {
					LogUtilBase.LogD("Exception",Log.getStackTraceString(e));
				}
				if (bloodFlag) {
					msg.what = MSG_UPDATE_SUCCESS;
				} else {
					//成功 本地更新失败
					msg.what = MSG_UPDATE_FAIL;
				}
			} else {
				msg.what = MSG_UPDATE_FAIL;
			}
			handler.sendMessage(msg);
		}
	}

	@Override
	public void RequestError(Object object, int errorId, String errorMessage) {
		LogUtilBase.LogD(TAG," RequestError");
		// Any server error for this request takes the same path as a failed update: toast and
		// close, keeping the local record.
		if (object.equals(UPDATE_DATA)) {	
			// 服务器错误，直接保存
			Message msg = new Message();
			msg.what = MSG_UPDATE_FAIL;
			handler.sendMessage(msg);
		}
		
	}
}
