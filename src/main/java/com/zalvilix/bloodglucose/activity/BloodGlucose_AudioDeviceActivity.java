/*
 * Runs a blood glucose test with a meter plugged into the headset jack, moving the screen through
 * ready, insert, blood, waiting and result frames. The shared TransfManager reports device events
 * as MSG_TRANSF_CALLBACK messages carrying an action string. MyHandler checks each action against
 * the manager's state and calls a switch method, which sets panel visibility, step colours and
 * mCurrentFrame. A one-second tick, kept alive by MyHandler re-posting MSG_MY_TIMER, counts
 * per-frame timeouts and drives the result countdown. Unplugging, back, device errors and timeouts
 * leave through closeActivity with result 101, which does nothing once the result frame is
 * reached; a finished test opens a normal or abnormal result screen.
 */
package com.zalvilix.bloodglucose.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilix.app360.BloodCodeInputActivity;
import com.zalvilix.app360.utils.AppConfig;
import com.zalvilix.app360_2.R;
import com.zalvilix.blood.transf.TransfManager;
import com.zalvilix.bloodglucose.util.KeduWheelView;
import com.zalvilix.bloodglucose.util.KeduWheelView.OnValueChangeListener;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zendelor.module.HealthDataConst;

import java.util.Calendar;

/**
 * MyHandler is a non-static inner class holding this activity, and the annotation silences the
 * lint check for that; the class also handles the back and next clicks and receives code changes
 * from the wheel.
 */
@SuppressLint("HandlerLeak")
public class BloodGlucose_AudioDeviceActivity extends BaseActivity implements OnClickListener
		,OnValueChangeListener {

	public static final String TAG = "bsbuddy-blood_audio";

	/**
	 * Message codes for mHandler: device events, a request for the device state, the one-second
	 * tick, and a toast whose text is the string resource in arg1.
	 */
	public static final int MSG_TRANSF_CALLBACK = 101;
	public static final int MSG_GET_CLIENT_STAT = 102;
	public static final int MSG_MY_TIMER= 103;
	public static final int MSG_MY_TOAST= 104;
	public static final int MSG_SYNC_DOING		= 105;
	public static final int MSG_PLAY_AUDIO		= 106;
	public static final int MSG_SWITCH_TO_READY 	= 107;

	/**
	 * Type and state come from the starting intent and are passed unchanged to the normal result
	 * screen; mTestCode is the code picked on the wheel and sent to the device.
	 */
	private int mTestType;
	private int mTestState;
	private int mTestCode;

	private boolean mTimerRun=false;
	private boolean mSavedTimerRun=false;
	private boolean mAniTimerReverse=false;
	/**
	 * Each posted MSG_MY_TIMER carries a fresh mMessageSign in arg1, and mLastMessageSign
	 * remembers the newest one, so only the latest tick is acted on; because signs only grow, the
	 * difference between two signs counts elapsed ticks.
	 */
	private int mMessageSign=0;
	private int mLastMessageSign=0;
	/**
	 * Sign values captured on entering the blood, insert and ready waits; the timeouts measure the
	 * current sign against them.
	 */
	private int mInsertStripFrom=0;
	private int mWaitingInserFrom=0;
	private int mWaitingReadyTimeoutFrom=0;
	private boolean mUserEnd=false;
	private boolean mUserStart=false;
	private boolean mReturnToFirstFrame=true;
	private boolean mTestNotReady=true;
	private long mSaveReadyTimeBegin=0;
	private long mSaveReadyTimeEnd=0;
	private final int mSaveReadyTimeValue=6*1000;
	/**
	 * Wall-clock stamps in milliseconds; the waiting begin stamp, set when the countdown panel
	 * appears, gates the back key against the 6000 ms value.
	 */
	private long mSaveWaitingTimeBegin=0;
	private long mSaveWaitingTimeEnd=0;
	private final int mSaveWaitingTimeValue=6*1000;
	/**
	 * Countdown for the waiting frame: it picks the image index, stepping from 5 down to 0 once
	 * per tick.
	 */
	private int mWaitingResultCount=5;




	private LinearLayout ll_step;
	private TextView tv_oneStep;
	private TextView tv_twoStep;
	private TextView tv_threeStep;
	private TextView tv_oneStepContent;
	private TextView tv_twoStepContent;
	private TextView  tv_threeStepContent;
	private ImageView iv_oneTotwo;
	private ImageView iv_twoTothree;

	private LinearLayout ll_oneStep_content;
	private TextView tv_code_num;
	private KeduWheelView keduWheel;
	private Button btn_next;

	private LinearLayout ll_twoStep_content;

	private LinearLayout ll_threeStep_content;

	private LinearLayout ll_fourStep_content;
	private ImageView iv_numList;

	/**
	 * Values of mCurrentFrame; READY_FRAME is also kept while the device state is queried after
	 * next is pressed.
	 */
	private final int INSERT_FRAME=0;
	private final int BLOOD_FRAME=1;
	private final int WAITING_FRAME=2;
	private final int RESULT_FRAME=3;
	private final int READY_FRAME=4;


	private int mCurrentFrame=READY_FRAME;
	private boolean mEarphontStat=false;




	/**
	 * Because ACTION_HEADSET_PLUG is a sticky broadcast, registering in onResume delivers the
	 * current plug state at once, so a jack that is already empty on resume closes the activity as
	 * well.
	 */
	private BroadcastReceiver mBroadcastReceiver =new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.hasExtra("state")){
				int state = intent.getIntExtra("state", 0);
				// if it is 0 , earbuds are withdraw
				if( state == 0 ) {
					Log.d(TAG," receive earphone off frame:"+mCurrentFrame);
					mEarphontStat=false;
					// An unplug during the result frame leaves the activity open.
					if(mCurrentFrame != RESULT_FRAME){
						UIHelper.showToast(BloodGlucose_AudioDeviceActivity.this, R.string.device_pull_out, Gravity.BOTTOM);
						mUserEnd=true;
						closeActivity();
					}
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		mNeedSwipeBack=false;
		setContentView(R.layout.activity_bloodglucose_audio_device);
		// Defaults are 1 for type and 2 for state when the intent carries no extras.
		mTestType = getIntent().getIntExtra("type", 1);
		mTestState = getIntent().getIntExtra("state", 2);
		initViews();

		// The stored value is the wheel position, so one is added to get the code: a stored 0
		// shows as 01.
		mTestCode=AppConfig.getConfigInt("appBloodTestCode",0)+1;
		tv_code_num.setText(getCodeNum(mTestCode));
		keduWheel.setScrollBarDefaultDelayBeforeFade(mTestCode);
		keduWheel.initViewParam(mTestCode,35, 2);


		// Obtains the shared manager with mHandler before the first frame switch; every later call
		// passes the same activity and handler.
		TransfManager.getInstance(this, mHandler);
		// back to first frame
		switchToReadyFrame(false);
	}



	@Override
	public void onResume() {
		Log.i(TAG, "onResume");
		super.onResume();
		
		// Registered at top priority on each resume and unregistered in onPause, keeping the pair
		// balanced.
		IntentFilter filter = new IntentFilter();   
		filter.addAction(Intent.ACTION_HEADSET_PLUG);
		filter.setPriority(Integer.MAX_VALUE);
		registerReceiver(mBroadcastReceiver, filter);

		// The tick restarts only if it was running at pause and nothing has set mUserStart since;
		// a pause that resets to the ready frame stops the tick first, which leaves mSavedTimerRun
		// false.
		if(!mUserStart && mSavedTimerRun){
			startTimer();
		}
		mUserEnd=false;
		mReturnToFirstFrame=true;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onPause() {
		Log.i(TAG, "onPause");
		super.onPause();
		
		//resume from key down, remain waiting ready status
		if(pauseFromKeydowm == false) {
			Log.i(TAG, "onPause not from Keydowm");
			switchToReadyFrame(false);
		} else {
			pauseFromKeydowm = false;
		}


		// The device session and the tick end together; stopTimer only clears mTimerRun, so a tick
		// already queued is dropped when it arrives.
		unregisterReceiver(mBroadcastReceiver);
		TransfManager.getInstance(this,mHandler).closeTest();
		// Read before stopTimer, which would otherwise make it false every time.
		mSavedTimerRun=mTimerRun;
		stopTimer();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mUserStart=false;
		hideProgressDialog(false, false);

		// The code chosen on the wheel is stored so the next onCreate starts from it, as the wheel
		// position BloodCodeInputActivity keeps under the same key (code 1 at position 0).
		AppConfig.setConfig("appBloodTestCode",mTestCode-1);
	}

	private boolean pauseFromKeydowm = false;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			pauseFromKeydowm = true;
			mSaveReadyTimeEnd = Calendar.getInstance().getTimeInMillis();
			Log.i(TAG, " begin:" + mSaveReadyTimeBegin + " end:" + mSaveReadyTimeEnd
					+ " diff:" + (mSaveReadyTimeEnd - mSaveReadyTimeBegin));
			mSaveWaitingTimeEnd = Calendar.getInstance().getTimeInMillis();
			Log.i(TAG, " begin:" + mSaveWaitingTimeBegin + " end:" + mSaveWaitingTimeEnd
					+ " diff:" + (mSaveWaitingTimeEnd - mSaveWaitingTimeBegin));
			// Back is refused for 6000 ms after the waiting frame was entered. pauseFromKeydowm
			// is cleared again when back is refused.
			if (mCurrentFrame == WAITING_FRAME &&
					(mSaveWaitingTimeEnd - mSaveWaitingTimeBegin) < mSaveWaitingTimeValue) {
				pauseFromKeydowm = false;
				UIHelper.showToast(BloodGlucose_AudioDeviceActivity.this,
						R.string.device_not_ready, Gravity.BOTTOM);
				return false;
			}
			// Outside the guarded window back ends the test, and super.onKeyDown still runs
			// afterwards.
			mUserEnd = true;
			closeActivity();
		}
		return super.onKeyDown(keyCode, event);
	}



	/**
	 * Created during construction of the activity on the main thread, so its messages run on the
	 * main looper, in order with the UI callbacks.
	 */
	private class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_TRANSF_CALLBACK:
				// Device events name themselves under the action key of the message data;
				// INIT_UART, GET_CLIENT_STATE_FAIL and unknown actions change nothing.
				final String action = msg.getData().getString("action");
				Log.i(TAG, " receive action: " + action
						+ " stat:" + TransfManager.getInstance(BloodGlucose_AudioDeviceActivity.this,mHandler).getState()
						+" frame:" + mCurrentFrame);
				if(action.equals("com.android.bsbuddy.transf.INIT_UART")){
				}else if(action.equals("com.android.bsbuddy.transf.WAITING_INSERT_TEST_STRIP")){
					mTestNotReady=false;

				}else if (action.equals("com.android.bsbuddy.transf.GET_CLIENT_STATE")){

					// When the device reports ready, the thread pauses one second, then the test
					// type and the code as a decimal string (code 7 sends "7") go to the device
					// and the insert wait begins.
					if (	TransfManager.getInstance(BloodGlucose_AudioDeviceActivity.this,mHandler).getState()
							==TransfManager.State.STATE_READY )
					{
					try {
						// The sleep runs on the main thread, so no other message, ticks included,
						// is handled during that second.
						Thread.sleep(1 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Log.i(TAG, "ACTION_GET_CLIENT_STATE ==>>sleep 1000毫秒  ");

						Log.i(TAG, " setTestType ");
						TransfManager.getInstance(BloodGlucose_AudioDeviceActivity.this,mHandler).setTestType(mTestType);
						Log.i(TAG, " setTestCode ");
						TransfManager.getInstance(BloodGlucose_AudioDeviceActivity.this,mHandler).setTestCode(mTestCode+"");
						switchStatueInsertFrame();

					}else if(TransfManager.getInstance(BloodGlucose_AudioDeviceActivity.this,mHandler).getState()
							==TransfManager.State.STATE_ERR){
						Log.v(TAG,"ACTION_GET_CLIENT_STATE_ERR:true");
						String tips = getString(R.string.ready_timeout);
						// State codes 1, 2, 3, 5 and 6 each get their own message; any other code
						// keeps the ready timeout text.
						if(TransfManager.getInstance(BloodGlucose_AudioDeviceActivity.this,mHandler).getStateCode() == 1) {
							tips = getString(R.string._state_err_code1);
						} else if(TransfManager.getInstance(BloodGlucose_AudioDeviceActivity.this,mHandler).getStateCode() == 2) {
							tips = getString(R.string._state_err_code2);
						} else if(TransfManager.getInstance(BloodGlucose_AudioDeviceActivity.this,mHandler).getStateCode() == 3) {
							tips = getString(R.string._state_err_code3);
						} else if(TransfManager.getInstance(BloodGlucose_AudioDeviceActivity.this,mHandler).getStateCode() == 5) {
							tips = getString(R.string._state_err_code5);
						} else if(TransfManager.getInstance(BloodGlucose_AudioDeviceActivity.this,mHandler).getStateCode() == 6) {
							tips = getString(R.string._state_err_code6);
						}
						UIHelper.showToast(BloodGlucose_AudioDeviceActivity.this, tips, Gravity.BOTTOM);
						mUserEnd=true;
						closeActivity();
					}
				}else if (action.equals("com.android.bsbuddy.transf.GET_CLIENT_STATE_FAIL")){
				}else if (action.equals("com.android.bsbuddy.transf.SET_TEST_TYPE_FAIL")){
					// Unlike the timeout actions below, this neither sets mUserEnd nor closes the
					// test here; onPause closes the session when the activity finishes.
					UIHelper.showToast(BloodGlucose_AudioDeviceActivity.this, R.string.ready_timeout, Gravity.BOTTOM);
					closeActivity();
				}else if (action.equals("com.android.bsbuddy.transf.INSERT_TEST_STRIP")){
					// A strip counts only while the manager is in
					// STATE_WAITING_TEST_STRIP_OVERTIME; the state moves to
					// STATE_WAITING_DRIP_BLOOD before startTest is called.
					if(TransfManager.getInstance(BloodGlucose_AudioDeviceActivity.this,mHandler).getState()
							== TransfManager.State.STATE_WAITING_TEST_STRIP_OVERTIME ){
						TransfManager.getInstance(BloodGlucose_AudioDeviceActivity.this,mHandler).setState(TransfManager.State.STATE_WAITING_DRIP_BLOOD);
						Log.i(TAG, "start test");
						TransfManager.getInstance(BloodGlucose_AudioDeviceActivity.this,mHandler).startTest();
						switchToBloodFrame();
					}
				}else if (action.equals("com.android.bsbuddy.transf.PULL_TEST_STRIP")){
					// Pulling the strip before a result returns to the ready frame, which stops
					// the tick, instead of closing.
					UIHelper.showToast(BloodGlucose_AudioDeviceActivity.this, R.string.pull_test_strip, Gravity.BOTTOM);
					mSaveReadyTimeEnd = Calendar.getInstance().getTimeInMillis();
					Log.i(TAG," test not ready "+mTestNotReady+" "+ mSaveReadyTimeBegin  
							+" "+mSaveReadyTimeEnd);
					mUserEnd=true;
					switchToReadyFrame(false);
				}else if (action.equals("com.android.bsbuddy.transf.DRIP_BLOOD")){
					// Blood is accepted only in STATE_DRIP_BLOOD, and the countdown restarts from
					// 5 each time.
					if(TransfManager.getInstance(BloodGlucose_AudioDeviceActivity.this,mHandler).getState()
							== TransfManager.State.STATE_DRIP_BLOOD ){
						TransfManager.getInstance(BloodGlucose_AudioDeviceActivity.this,mHandler).setState(TransfManager.State.STATE_WAITING_TEST_COMPLETE);
						mWaitingResultCount=5;
						switchToWaitingFrame(mWaitingResultCount);
					}

				}else if (action.equals("com.android.bsbuddy.transf.TEST_STRIP_OVERTIME")){	
					UIHelper.showToast(BloodGlucose_AudioDeviceActivity.this, R.string.overtime_test_strip, Gravity.BOTTOM);
					mUserEnd=true;
					switchToReadyFrame(false);

				}else if (action.equals("com.android.bsbuddy.transf.TEST_COMPLETE")){	
					switchToResultFrame();
				}else if (action.equals("com.android.bsbuddy.transf.NO_RESPONSE")){
					// Each of these three timeout actions closes the device session before
					// finishing through closeActivity.
					TransfManager.getInstance(BloodGlucose_AudioDeviceActivity.this,mHandler).closeTest();
					UIHelper.showToast(BloodGlucose_AudioDeviceActivity.this, R.string.no_response, Gravity.BOTTOM);
						mUserEnd=true;
						closeActivity();
				}else if (action.equals("com.android.bsbuddy.transf.NO_TEST_STRIP")){
					TransfManager.getInstance(BloodGlucose_AudioDeviceActivity.this,mHandler).closeTest();
					UIHelper.showToast(BloodGlucose_AudioDeviceActivity.this, R.string.no_strip_timeout, Gravity.BOTTOM);
						mUserEnd=true;
						closeActivity();
				}else if (action.equals("com.android.bsbuddy.transf.NO_DRIP_BLOOD")){	
					TransfManager.getInstance(BloodGlucose_AudioDeviceActivity.this,mHandler).closeTest();
					UIHelper.showToast(BloodGlucose_AudioDeviceActivity.this, R.string.no_strip_timeout, Gravity.BOTTOM);
						mUserEnd=true;
						closeActivity();
				}
				break;  
			case MSG_GET_CLIENT_STAT:
				Log.i(TAG, " getClientState ");
				TransfManager.getInstance(BloodGlucose_AudioDeviceActivity.this,mHandler).getClientState();
				break;
			case MSG_MY_TIMER:
				Log.i(TAG,"timer "
						+ mTimerRun
						+" last "
						+ mLastMessageSign
						+ " cur "
						+ msg.arg1);
				// A tick whose sign is not the newest, or one arriving after stopTimer, is ignored
				// and nothing is re-posted, which ends that chain.
				if(mLastMessageSign==msg.arg1 && mTimerRun){

					if(mCurrentFrame == INSERT_FRAME){
						Log.i(TAG, "waiting insert timeout " + (mLastMessageSign - mWaitingInserFrom));
						// Timeouts count ticks: with base t the first tick has sign t+1, so the
						// insert wait closes on the tick 181 past mWaitingInserFrom, about 181
						// seconds after switchStatueInsertFrame.
						if(mLastMessageSign - mWaitingInserFrom >180){
							UIHelper.showToast(BloodGlucose_AudioDeviceActivity.this,R.string.no_strip_timeout, Gravity.BOTTOM);
							mUserEnd=true;
							closeActivity();
							break;
						}
					}else if(mCurrentFrame == BLOOD_FRAME){
						Log.i(TAG," timeout "+(mLastMessageSign - mInsertStripFrom));
						// Same 180-tick limit, counted from mInsertStripFrom as set when the blood
						// frame starts.
						if(mLastMessageSign - mInsertStripFrom >180){
							UIHelper.showToast(BloodGlucose_AudioDeviceActivity.this, R.string.no_strip_timeout, Gravity.BOTTOM);
							mUserEnd=true;
							closeActivity();
							break;
						}
					}else if(mCurrentFrame == WAITING_FRAME ){
						// Counts 5 down to 0, one image per tick, then stays at 0 while ticks
						// continue until TEST_COMPLETE.
						if(mWaitingResultCount>0){
							mWaitingResultCount--;
							switchToWaitingFrame(mWaitingResultCount);
						}
					}else if(mCurrentFrame == READY_FRAME ){
						// With base s and the first tick at s+1, the difference first exceeds 10
						// on the 11th tick, about 11 seconds after next was pressed.
						if(mLastMessageSign - mWaitingReadyTimeoutFrom >10){
							UIHelper.showToast(BloodGlucose_AudioDeviceActivity.this, R.string.ready_timeout, Gravity.BOTTOM);
							mUserEnd=true;
							closeActivity();
							break;
						}
					}
					mAniTimerReverse=mAniTimerReverse?false:true;

					// Re-posts the tick one second later with a fresh sign and records it as the
					// newest, keeping the chain alive.
					Message message = new Message();
					message.arg1 = ++mMessageSign;
					message.what = MSG_MY_TIMER;
					mHandler.sendMessageDelayed(message, 1000);
					mLastMessageSign=mMessageSign;
					Log.i(TAG, " message send sign "+mMessageSign);
				}
				break;
			case MSG_MY_TOAST:
				UIHelper.showToast(BloodGlucose_AudioDeviceActivity.this, getResources().getString(msg.arg1), Gravity.BOTTOM);
				break;
			default:
				break;
			}
		}

	}


	public Handler mHandler = new MyHandler();



	@Override
	public void onClick(View v) {
		// Back leaves through closeActivity; next starts the device query from the ready frame.
		switch (v.getId()) {
		case R.id.btn_back:
			closeActivity();
			break;
		case R.id.btn_next:	
			switchToInsertFrame(false);
			break;
		default:
			break;
		}		
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result screens answer 101 or 102; the same code is passed to this activity's caller
		// and it finishes, while any other code leaves it in the result frame.
		if (resultCode == 101) {
			setResult(101);
			finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
		}else if(resultCode == 102){
			setResult(102);
			finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
		}

	}




	@Override
	public void onValueChange(int value) {
		// The wheel value becomes the code sent to the device and is stored, less one, on pause.
		mTestCode=value;
		tv_code_num.setText(getCodeNum(value));
	}


	/**
	 * Pads to two digits: 7 gives 07, while 12 stays 12.
	 */
	private String getCodeNum(int value) {
		Log.d("tag", "value= "+value);
		String num;
		if(value<10 ){
			num="0"+String.valueOf(value);
		}else{
			num=String.valueOf(value);
		}
		return num;
	}



	/**
	 * Looks up each view once and wires back, next and the wheel to this activity; the switch
	 * methods then toggle these references directly.
	 */
	private void initViews() {
		ll_step = (LinearLayout) findViewById(R.id.ll_step);
		tv_oneStep = (TextView) findViewById(R.id.tv_oneStep);
		tv_twoStep = (TextView) findViewById(R.id.tv_twoStep);
		tv_threeStep = (TextView) findViewById(R.id.tv_threeStep);
		tv_oneStepContent = (TextView) findViewById(R.id.tv_oneStepContent);
		tv_twoStepContent = (TextView) findViewById(R.id.tv_twoStepContent);
		tv_threeStepContent = (TextView)  findViewById(R.id.tv_threeStepContent);
		iv_oneTotwo = (ImageView) findViewById(R.id.iv_oneTotwo);
		iv_twoTothree = (ImageView) findViewById(R.id.iv_twoTothree);

		ll_oneStep_content = (LinearLayout) findViewById(R.id.ll_oneStep_content);
		tv_code_num = (TextView) findViewById(R.id.tv_code_num);
		keduWheel = (KeduWheelView) findViewById(R.id.keduWheel);
		btn_next = (Button) findViewById(R.id.btn_next);

		ll_twoStep_content = (LinearLayout) findViewById(R.id.ll_twoStep_content);

		ll_threeStep_content = (LinearLayout) findViewById(R.id.ll_threeStep_content);

		ll_fourStep_content = (LinearLayout) findViewById(R.id.ll_fourStep_content);
		iv_numList = (ImageView)findViewById(R.id.iv_numList);


		findViewById(R.id.btn_back).setOnClickListener(this);
		btn_next.setOnClickListener(this);
		keduWheel.setValueChangeListener(this);
	}



	/**
	 * Posts the first tick one second later under a new sign only when no chain is running; a call
	 * while running changes nothing, which is what switchToBloodFrame meets when it comes from the
	 * insert frame.
	 */
	private void startTimer() {
		Log.i(TAG, "start timer " + mTimerRun);
		if (!mTimerRun) {
			Message message = new Message();
			message.arg1 = ++mMessageSign;
			message.what = MSG_MY_TIMER;
			mHandler.sendMessageDelayed(message, 1000);
			mLastMessageSign=mMessageSign;
			Log.i(TAG,"timer to sign "+mMessageSign);
			mTimerRun = true;


			mAniTimerReverse=true;
		}
	}



	/**
	 * Only clears the flag; the queued tick is discarded on arrival by the check in MyHandler.
	 */
	private void stopTimer() {
		Log.i(TAG,"stop timer");	
		mTimerRun=false;
	}


	/**
	 * 切换至准备状态
	 */
	private void switchToReadyFrame(boolean onlyLayout){
		if(mTimerRun){
			stopTimer();
		}

		ll_step.setVisibility(View.VISIBLE);

		ll_oneStep_content.setVisibility(View.VISIBLE);
		ll_twoStep_content.setVisibility(View.GONE);
		ll_threeStep_content.setVisibility(View.GONE);
		ll_fourStep_content.setVisibility(View.GONE);

		btn_next.setVisibility(View.VISIBLE);

		tv_oneStep.setBackgroundResource(R.drawable.circle_blue);
		tv_twoStep.setBackgroundResource(R.drawable.circle_grey);
		tv_threeStep.setBackgroundResource(R.drawable.circle_grey);

		tv_oneStepContent.setTextColor(getResources().getColor(R.color.color_blue_3e));
		tv_twoStepContent.setTextColor(getResources().getColor(R.color.color_black_99));
		tv_threeStepContent.setTextColor(getResources().getColor(R.color.color_black_99));

		iv_oneTotwo.setImageResource(R.drawable.arrow_blue);
		iv_twoTothree.setImageResource(R.drawable.arrow_grey);


		mUserStart=true;
		mSavedTimerRun=false;

		mTestNotReady=true;
		mEarphontStat=true;
		mUserEnd=false;
		mReturnToFirstFrame=true;

		mCurrentFrame=READY_FRAME;
	}






	/**
	 * 切换至插入状态
	 */
	private void switchToInsertFrame(boolean onlyLayout){
		if(mTimerRun){
			stopTimer();
		}

		ll_step.setVisibility(View.VISIBLE);

		ll_oneStep_content.setVisibility(View.GONE);
		ll_twoStep_content.setVisibility(View.VISIBLE);
		ll_threeStep_content.setVisibility(View.GONE);
		ll_fourStep_content.setVisibility(View.GONE);

		btn_next.setVisibility(View.GONE);

		tv_oneStep.setBackgroundResource(R.drawable.circle_grey);
		tv_twoStep.setBackgroundResource(R.drawable.circle_blue);
		tv_threeStep.setBackgroundResource(R.drawable.circle_grey);



		tv_oneStepContent.setTextColor(getResources().getColor(R.color.color_black_99));
		tv_twoStepContent.setTextColor(getResources().getColor(R.color.color_blue_3e));
		tv_threeStepContent.setTextColor(getResources().getColor(R.color.color_black_99));

		iv_oneTotwo.setImageResource(R.drawable.arrow_grey);
		iv_twoTothree.setImageResource(R.drawable.arrow_blue);



		TransfManager.getInstance(this,mHandler);
		if(onlyLayout == false){
			// The ready timeout is counted from the last tick sign before the timer restarts. The
			// client state is asked for 100 ms later. The frame stays READY_FRAME until
			// switchStatueInsertFrame sets INSERT_FRAME.
			mWaitingReadyTimeoutFrom = mLastMessageSign;
			mHandler.sendEmptyMessageDelayed(MSG_GET_CLIENT_STAT,100);
			startTimer();
			Message message = new Message();
			message.what = MSG_PLAY_AUDIO;
			message.arg1=R.raw.audio_insert;
			mHandler.sendMessageDelayed(message,1000);
		}




		mCurrentFrame=READY_FRAME;
	}


	/**
	 * Called once the device reports ready: restarts the tick with a fresh base for the 180-tick
	 * insert timeout and marks INSERT_FRAME, with step two still on screen.
	 */
	private void switchStatueInsertFrame(){

		if(mTimerRun){
			stopTimer();
		}

		mWaitingInserFrom = mLastMessageSign;
		startTimer();
		Message message = new Message();
		message.what = MSG_PLAY_AUDIO;
		message.arg1=R.raw.audio_insert;
		mHandler.sendMessageDelayed(message,1000);

		mCurrentFrame=INSERT_FRAME;
	}


	/**
	 * 切换至滴血状态
	 */
	private void switchToBloodFrame(){
		if(mCurrentFrame!=INSERT_FRAME){
			stopTimer();
			}
			ll_step.setVisibility(View.VISIBLE);

			ll_oneStep_content.setVisibility(View.GONE);
			ll_twoStep_content.setVisibility(View.GONE);
			ll_threeStep_content.setVisibility(View.VISIBLE);
			ll_fourStep_content.setVisibility(View.GONE);

			btn_next.setVisibility(View.GONE);

			tv_oneStep.setBackgroundResource(R.drawable.circle_grey);
			tv_twoStep.setBackgroundResource(R.drawable.circle_grey);
			tv_threeStep.setBackgroundResource(R.drawable.circle_blue);



			tv_oneStepContent.setTextColor(getResources().getColor(R.color.color_black_99));
			tv_twoStepContent.setTextColor(getResources().getColor(R.color.color_black_99));
			tv_threeStepContent.setTextColor(getResources().getColor(R.color.color_blue_3e));

			iv_oneTotwo.setImageResource(R.drawable.arrow_grey);
			iv_twoTothree.setImageResource(R.drawable.arrow_grey);


			startTimer();
			mInsertStripFrom=mLastMessageSign;
			mCurrentFrame=BLOOD_FRAME;

	}




	/**
	 * 切换至等待状态
	 */
	private void switchToWaitingFrame(int count){
		int[] aniResArray = new int[] { R.drawable.a_0, R.drawable.a_1,R.drawable.a_2,R.drawable.a_3,R.drawable.a_4,R.drawable.a_5};

		if(mCurrentFrame!= WAITING_FRAME){
			stopTimer();

			ll_step.setVisibility(View.GONE);

			ll_oneStep_content.setVisibility(View.GONE);
			ll_twoStep_content.setVisibility(View.GONE);
			ll_threeStep_content.setVisibility(View.GONE);
			ll_fourStep_content.setVisibility(View.VISIBLE);

			btn_next.setVisibility(View.GONE);

			iv_numList.setBackgroundResource(aniResArray[5]);

			startTimer();
			mSaveWaitingTimeBegin = Calendar.getInstance().getTimeInMillis();
		}else{
			if(count >=0 && count <=5){
				iv_numList.setBackgroundResource(aniResArray[count]);
			}
		}
		mCurrentFrame=WAITING_FRAME;
	}





	/**
	 * 切换至结果状态
	 */
	private void switchToResultFrame(){
		stopTimer();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		TransfManager.getInstance(this,mHandler).closeTest();
		showTestResult();
		mCurrentFrame=RESULT_FRAME;
	}


	/**
	 * 关闭当前activity
	 */
	private void closeActivity(){
		if (mCurrentFrame != RESULT_FRAME) {
			LogUtilBase.LogD(TAG, " finish me");
			setResult(101);
			finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
		}
	}



	/**
	 * Last computed result at one decimal place; as a field it keeps its value from one test to
	 * the next.
	 */
	double tempDouble = 0;
	boolean outBound = false;

	/**
	 * Compensation is used when BloodCodeInputActivity.useCompansationVal is set and it lies
	 * within 20 of currentVal: it is divided by 18 and rounded to one decimal, so 100 gives 5.6
	 * and 108 gives 6.0. Otherwise sResult is rounded to one decimal, "5.67" giving 5.7, and it
	 * must parse as a float; a null sResult leaves tempDouble unchanged.
	 */
	private void showTestResult() {
		String sResult = TransfManager.getInstance(this, mHandler).getResult();
		int currentVal = TransfManager.getInstance(this, mHandler).getCurrentVal();
		TransfManager.getInstance(this,mHandler).getTemp();
		int compansationVal = TransfManager.getInstance(this, mHandler).getCompansation();
		Log.i(TAG, " compansationVal  "+compansationVal+" currentVal "
				+currentVal+" sResult "+sResult);


		// check if current result is valid
		boolean usedCompansationVal=false;
		if(BloodCodeInputActivity.useCompansationVal && ((Math.abs(compansationVal -currentVal))<=20)){
			usedCompansationVal=true;
			tempDouble=Math.round(Float.valueOf(compansationVal) / 18.0f * 10.0f)/10.0;
		}else{		
			if (sResult != null) {
				tempDouble=Math.round(Float.valueOf(sResult) * 10.0f)/10.0;
			}
		}

		// The manager moves to STATE_WAITING_PULL_TEST_STRIP before any result screen opens.
		TransfManager.getInstance(this, mHandler).setState(TransfManager.State.STATE_WAITING_PULL_TEST_STRIP);

		// A compensated value with saveCompansationVal false opens no result screen, and the
		// activity stays in the result frame.
		if(usedCompansationVal && BloodCodeInputActivity.saveCompansationVal==false){
			return;
		}

		if (outBound) {
			LogUtilBase.LogD(TAG, "outBound==>"+outBound);
		}else {
			mUserEnd = true;
			mReturnToFirstFrame = false;
			// if the result is below 1.1 or higher than 33.3
			if (tempDouble < 1.1) {
				Intent in = new Intent(this, BloodGlucose_AbnormalResultActivity.class);
				in.putExtra("type", 11);
				startActivityForResult(in, 0);
			} else if (tempDouble > 33.3) {
				Intent in = new Intent(this, BloodGlucose_AbnormalResultActivity.class);
				in.putExtra("type", 12);
				startActivityForResult(in, 0);
			} else {
				// The normal screen gets the test settings, the wheel code and the value, tagged
				// with the audio device name and data type.
				Intent in = new Intent(this, BloodGlucose_NormalResultActivity.class);
				in.putExtra("type", mTestType);
				in.putExtra("code", mTestCode);
				in.putExtra("state", mTestState);
				in.putExtra("tempDouble", tempDouble);
				in.putExtra("deviceName", HealthDataConst.EnuoDeviceNameAudioDevice);
				in.putExtra("dataType", HealthDataConst.EnuoDeviceDataTypeAudioDevice);
				startActivityForResult(in, 0);
			}
		}
	}

}
