/*
 * Prepares a Bluetooth blood test. The user picks the measuring period on a CoverFlow gallery
 * while a clock ticks, then moves on to BloodTestBleActivity. Two SparseIntArrays translate
 * between period values 1 to 8 and gallery positions 0 to 7. onResume preselects the period
 * derived from the current hour, and the next button turns the selected position back into a value
 * sent as the "state" extra. A one-second message loop on mHandler redraws the clock with a
 * blinking colon while the screen is resumed, and onPause stops it. When the test activity returns
 * RESULT_OK with "isFinish" true, this screen passes that result on and finishes.
 */
package com.zalvilix.app360;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvilix.app360.adapter.BloodTestbleGalleryCheckTimeStateAdapter;
import com.zalvilix.app360.utils.Utils;
import com.zalvilix.app360.widget.CoverFlow;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.application.BaseFragmentActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.widget.CustomTopBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BloodTestBleFirstActivity extends BaseActivity  implements CustomTopBar.OnTopbarLeftButtonListener, CustomTopBar.OnTopbarRightButtonListener
{
	/**
	 * Maps a period value to a gallery position, for example 3 to 2. It is the inverse of
	 * mCheckTimePosToValue, so both must change together.
	 */
	private SparseIntArray mCheckTimeVaulesToPos;
	private SparseIntArray mCheckTimePosToValue;
	private CoverFlow mGalleryCheckTime;
	
	/**
	 * Set by updateTime. getCurrentCheckTimeValue reads mHour, so updateTime must run first;
	 * initView calls it before onResume.
	 */
	private int mHour;
	private int mMin;
		
	private final int TYPE_TAB_BEFORE_BREAKFAST_SELECTED        	= 2;
	private final int TYPE_TAB_AFTER_BREAKFAST_SELECTED         	= 3;
	private final int TYPE_TAB_BEFORE_LUNCH_SELECTED            	= 4;
	private final int TYPE_TAB_AFTER_LUNCH_SELECTED             	= 5;
	private final int TYPE_TAB_BEFORE_DINNER_SELECTED           	= 6;
	private final int TYPE_TAB_AFTER_DINNER_SELECTED            	= 7;
	private final int TYPE_TAB_EVENING_SELECTED                 	= 1;
	private final int TYPE_TAB_BEFORE_DAWN_SELECTED             	= 8;
	
	//跳转测量界面的返回代码
	private final int REQUEST_CODE_FOR_BLOODTEST = 10;
	
	private final int MSG_MY_TIMER					= 100;
	
	/**
	 * mTimerRun guards against starting a second timer chain, and mReverse alternates the colon on
	 * each tick.
	 */
	private boolean mTimerRun							= false;
	private boolean  mReverse								= false;
	
	//测量状态
	private int testState 					= 1;	
	
	//测量类型
	private int testType 					= 1;
	
	public void onCreate(Bundle savedInstanceState)
	{
		//在super.onCreate之前关闭滑动返回
		BaseActivity.mNeedSwipeBack = false;
		BaseFragmentActivity.mNeedSwipeBack = false;
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.blood_test_ble_first_activity);
		
		initView();
	}
	
	private void initView() {
		CustomTopBar customTopBar = (CustomTopBar) findViewById(R.id.bloodblefirstTopBar);
		customTopBar.setTopbarTitle(R.string.blood_ble_check_title);
		customTopBar.setOnTopbarLeftButtonListener(this);
		customTopBar.setRightButton(R.drawable.record_data_selector);
		customTopBar.setOnTopbarRightButtonListener(this);
		
		// Fills the clock and mHour/mMin at once, before the first timer tick a second later.
		updateTime(false);
		
		setCheckTimeState();
		
		Button nextButton = (Button) findViewById(R.id.blood_test_ble_next_button);
		nextButton.setOnClickListener(onNextButtonClickListener);
		
		// If the device has an adapter and it is off, Bluetooth is switched on from a background
		// thread. The next button checks the adapter state again before continuing.
		new Thread(new Runnable() {
			@Override
			public void run() {
				BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				if(bluetoothAdapter!=null) {
					if(!bluetoothAdapter.isEnabled()){
						bluetoothAdapter.enable();
					}
				}
			}
		}).start();
		
	}
	
	private void setCheckTimeState() {
		List<String> checkTimeEntrys = new ArrayList<String>();
		String [] timeTable = getResources().getStringArray(R.array.test_state_time_table);
		// The loop starts at index 1, so the first entry of the string array never appears.
		// Gallery position p shows timeTable[p + 1].
		for(int i=1; i<timeTable.length; i++)
		{
			checkTimeEntrys.add(timeTable[i]);
		}
		mGalleryCheckTime = (CoverFlow)findViewById(R.id.blood_ble_first_gallery_check_time_state);
		mGalleryCheckTime.setAdapter(new BloodTestbleGalleryCheckTimeStateAdapter(this, checkTimeEntrys));
	
		mCheckTimeVaulesToPos = new SparseIntArray();
		mCheckTimeVaulesToPos.put(1, 7);//睡前
		mCheckTimeVaulesToPos.put(2, 1);//早餐前
		mCheckTimeVaulesToPos.put(3, 2);//早餐后
		mCheckTimeVaulesToPos.put(4, 3);//午餐前
		mCheckTimeVaulesToPos.put(5, 4);//午餐后
		mCheckTimeVaulesToPos.put(6, 5);//晚餐前
		mCheckTimeVaulesToPos.put(7, 6);//晚餐后
		mCheckTimeVaulesToPos.put(8, 0);//凌晨
		
		
		mCheckTimePosToValue = new SparseIntArray();
		mCheckTimePosToValue.put(0, 8);//凌晨
		mCheckTimePosToValue.put(1, 2);//早餐前
		mCheckTimePosToValue.put(2, 3);//早餐后
		mCheckTimePosToValue.put(3, 4);//午餐前
		mCheckTimePosToValue.put(4, 5);//午餐后
		mCheckTimePosToValue.put(5, 6);//晚餐前
		mCheckTimePosToValue.put(6, 7);//晚餐后
		mCheckTimePosToValue.put(7, 1);//睡前
		
		mGalleryCheckTime.setSelection(0);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		startTimer();
		mGalleryCheckTime.setMyStaticTransformationsEnabled(true);
		// 推算一个初始值
		mGalleryCheckTime.setSelection(mCheckTimeVaulesToPos.get(getCurrentCheckTimeValue()));
		mGalleryCheckTime.invalidate();
	}
	
	
	private void startTimer() {
		// Only one delayed MSG_MY_TIMER is queued per start. mHandler re-posts on each tick while
		// mTimerRun stays true.
		if(!mTimerRun)
		{
			Message msg = new Message();
			msg.what = MSG_MY_TIMER;
			mHandler.sendMessageDelayed(msg, 1000);
			mTimerRun = true;
		}
	}
	
	private void stopTimer()
	{
		// This only clears the flag. onPause also removes queued messages, so the loop ends at
		// once instead of at the next tick.
		mTimerRun = false;
	}
	
	private void updateTime(boolean blink)
	{
		Calendar localCalendar = Calendar.getInstance();
		mHour = localCalendar.get(Calendar.HOUR_OF_DAY);
		mMin =localCalendar.get(Calendar.MINUTE);
		
		TextView hour = (TextView)findViewById(R.id.blood_ble_first_time_hour);
		TextView mid   = (TextView)findViewById(R.id.blood_ble_first_time_mid);
		TextView min = (TextView)findViewById(R.id.blood_ble_first_time_minute);
		
		// With blink true the colon becomes a space, so alternating calls make it flash.
		if(!blink)
		{
			hour.setText(String.format("%02d", mHour));
			mid.setText(":");
			min.setText(String.format("%02d", mMin));
		}
		else
		{
			hour.setText(String.format("%02d", mHour));
			mid.setText(" ");
			min.setText(String.format("%02d", mMin));
		}
	}
	
	// 根据当前时间推算检测时段
	private int getCurrentCheckTimeValue()
	{
		int ret;
		
		// Bands are checked from the earliest hour up, so each branch covers hours from the
		// previous bound. For example, hour 11 gives 4, hours 12 to 16 give 5, and 22 and 23 give
		// 1.
		if(mHour < 6)     			//凌晨
		{
			ret = 8;
		}
		else if(mHour < 9)     //早餐前
		{
			ret = 2;
		}
		else if(mHour < 11)    //早餐后
		{
			ret = 3;
		}
		else if(mHour < 12)   //午餐前
		{
			ret = 4;
		}
		else if(mHour < 17)   //午餐后
		{
			ret = 5;
		}
		else if(mHour < 18)    //晚餐前
		{
			ret = 6;
		}
		else if(mHour < 22)  //晚餐后
		{
			ret = 7;
		}
		else//睡前
		{
			ret = 1;
		}

		return ret;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK){
			// Only a finished test closes this screen and forwards the returned Intent as its own
			// result; any other return leaves this screen open.
			if(requestCode == REQUEST_CODE_FOR_BLOODTEST){	
				boolean isFinish = data.getBooleanExtra("isFinish", false);
				if(isFinish)
				{
					setResult(RESULT_OK,data);
					finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		stopTimer();
		//关闭所有
		
		mHandler.removeCallbacksAndMessages(null);
		// Turns off the gallery's transformations while paused; onResume turns them back on before
		// reselecting.
		mGalleryCheckTime.setMyStaticTransformationsEnabled(false);
		mGalleryCheckTime.invalidate();
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			switch (msg.what) {
				case MSG_MY_TIMER:
				{
					// Dropping any queued tick before posting the next keeps at most one timer
					// message pending.
					mHandler.removeMessages(MSG_MY_TIMER);
					if(mTimerRun) {
						updateTime(mReverse);
						mReverse = !mReverse;
						
						Message newMsg = new Message();
						newMsg.what = MSG_MY_TIMER;
						mHandler.sendMessageDelayed(newMsg, 1000);
					}
				}
				break;
			}
		}
	};
	
	@Override
	public void onBackPressed() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	@Override
	
	public void onTopbarLeftButtonSelected() 
	{
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	@Override
	public void onTopbarRightButtonSelected() {
		Intent intent = new Intent(BloodTestBleFirstActivity.this,MainBloodRecordActivity.class);
		startActivityAnim(intent, com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
	
	//下一步点击事件监听
	private View.OnClickListener onNextButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View paramView) {
			// Airplane mode is checked before Bluetooth. With no adapter at all the Bluetooth
			// check passes and the test screen opens.
			if(Utils.getAirplaneMode(BloodTestBleFirstActivity.this)){
				UIHelper.showToast(BloodTestBleFirstActivity.this, R.string.blood_ble_airplane_mode_close, Gravity.CENTER);
			}else{
				BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
				if(adapter != null && !adapter.isEnabled()){
					UIHelper.showToast(BloodTestBleFirstActivity.this, R.string.blood_ble_blood_check_open_bluetooth, Gravity.CENTER);
				}else{
					int position = mGalleryCheckTime.getSelectedItemPosition();
					// The selected position is turned back into a period value; for example,
					// position 0 gives 8. testType is always sent as 1, since nothing in this
					// class changes it.
					testState = mCheckTimePosToValue.get(position);
					Intent intent = new Intent(BloodTestBleFirstActivity.this, BloodTestBleActivity.class);
					intent.putExtra("type", testType);
					intent.putExtra("state",testState);
					startActivityForResult(intent,REQUEST_CODE_FOR_BLOODTEST);
				}
			}
		}
	};

}
