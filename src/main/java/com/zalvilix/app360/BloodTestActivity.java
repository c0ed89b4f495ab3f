/*
 * Runs one blood glucose measurement with a strip-reader device through TransfManager, moving
 * through four layouts in order: insert strip, drip blood, waiting countdown and result. Device
 * events arrive on mHandler as MSG_TRANSF_CALLBACK messages that carry an action string. Most
 * handlers check TransfManager's state before advancing, so the device stage and mCurrentFrame
 * move together. A self-reposting one-second MSG_MY_TIMER message animates the guide images and
 * measures timeouts in ticks, and a sign counter makes a stopped timer's pending tick drop itself.
 * On the result layout the value is converted, classified and spoken, then saved locally on a
 * background task and uploaded when logged in and online, with the reply routed back through the
 * handler to toast the outcome.
 */
package com.zalvilix.app360;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bsbuddy.transf.TransfManager;
import com.zalvilix.app360.core.WebApi;
import com.zalvilix.app360.data.db.MyBlood;
import com.zalvilix.app360.data.net.JsonResult;
import com.zalvilix.app360.receiver.ReminderReceiver;
import com.zalvilix.app360.utils.AudioManager;
import com.zalvilix.app360.utils.Const;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360.utils.SdLocal;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.DateUtilBase;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.MobileType;
import com.zalvilix.lib.utils.Reachability;
import com.zalvilix.lib.utils.UtilityBase;
import com.zalvilix.lib.widget.CustomTopBar;

import java.util.Calendar;
import java.util.Date;

import lib.nurse.share.utils.ShareLib;

import org.json.JSONObject;

/*
 * 血糖测试界面
 */

@SuppressLint("HandlerLeak")
public class BloodTestActivity extends BaseActivity implements AsyncRequest, CustomTopBar.OnTopbarLeftButtonListener {
	
	public static final String TAG = "blood2-BloodTestActivity";
	
	private ProgressDialog mProgressWaiting;
	/**
	 * Tag passed with the upload request and compared in RequestComplete and RequestError to pick
	 * out this screen's upload reply.
	 */
	private final String UPDATE_DATA = "update_data";
	/**
	 * Device events use this what, with the event name under key "action" in the message's data
	 * bundle, as MyHandler reads it.
	 */
	public static final int MSG_TRANSF_CALLBACK = 101;
	/**
	 * Posted from the network callbacks so the toast and dialog hiding run on the handler's
	 * thread.
	 */
	public final int MSG_UPDATE_SUCCESS = 200;
	public final int MSG_UPDATE_FAIL = 201;
	
	/**
	 * True while the tick chain should keep going; stopTimer only clears it, and the next pending
	 * tick then sees it false and does not repost.
	 */
	private boolean mTimerRun = false;
	/**
	 * Copy of mTimerRun taken in onPause so onResume can restart the tick chain.
	 */
	private boolean mSavedTimerRun = false;
	/**
	 * Flipped on every tick to alternate between the two guide images.
	 */
	private boolean mAniTimerReverse = false;
	/**
	 * Bumped for every tick posted; mLastMessageSign holds the newest sign, and a tick whose arg1
	 * differs is ignored. Since one tick is posted per second, differences between signs act as
	 * elapsed seconds.
	 */
	private int mMessageSign = 0;
	private int mLastMessageSign = 0;
	/**
	 * Sign when the blood layout appeared; the blood-drip timeout counts from here.
	 */
	private int mInsertStripFrom = 0;
	/**
	 * Sign when the insert layout appeared; the strip-insert timeout counts from here.
	 */
	private int mWaitingInserFrom = 0;
	/**
	 * Sign when the client-state query ran; together with mGetClientStatDoing an outstanding query
	 * older than 3 ticks is treated as failed.
	 */
	private int mGetClientStatFrom = 0;
	private boolean mGetClientStatDoing;
	/**
	 * Set before each finish caused by the user or by a failure; onPause reads it together with
	 * mReturnToFirstFrame.
	 */
	private boolean mUserEnd = false;
	/**
	 * True after onCreate or onNewIntent set up a fresh test and false after any pause; onResume
	 * restarts the timer only when it is false.
	 */
	private boolean mUserStart = false;
	private boolean mReturnToFirstFrame = false;
	
	/**
	 * Result in mmol/L with one decimal, kept after display so the share text can reuse it.
	 */
	private double mResultDouble = 0;
	private Button mAgainButton;
	private Button mFinishButton;
	/**
	 * Until the device reports it is waiting for a strip, back presses and strip-pull events
	 * within mSaveReadyTimeValue ms of mSaveReadyTimeBegin do not close the screen.
	 */
	private boolean mTestNotReady = true;
	private long mSaveReadyTimeBegin = 0, mSaveReadyTimeEnd = 0;
	/**
	 * Grace period in milliseconds; for example while not ready, a back press 2000 ms after start
	 * only shows a toast, while one at 3500 ms finishes.
	 */
	private final int mSaveReadyTimeValue = 3000;
	
	private Drawable mInsertImage1,mInsertImage2,mBloodImage1,mBloodImage2;
	
	/**
	 * Layout indices; mCurrentFrame holds which of the four frames is visible.
	 */
	private final int INSERT_FRAME = 0;
	private final int BLOOD_FRAME = 1;
	private final int WAITING_FRAME = 2;
	private final int RESULT_FRAME = 3;
	private int mCurrentFrame = INSERT_FRAME;

	/**
	 * Period code 1 to 8 from the launch intent, mapped to a label for sharing and alarms and to a
	 * before- or after-meal range in showTestResult.
	 */
	private int mTestState;
	private int mTestType;
	private String mTestCode;
    private ImageButton mBackButton;
	
	/**
	 * Back is always consumed: ignored during the waiting countdown, held back with a toast in the
	 * early not-ready window, and otherwise finishing the screen. Other keys get default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mCurrentFrame != WAITING_FRAME) {
				mSaveReadyTimeEnd = Calendar.getInstance().getTimeInMillis();
				LogUtilBase.LogD(TAG, " test not ready " + mTestNotReady + " " + mSaveReadyTimeBegin + " " + mSaveReadyTimeEnd);
				// Strict less-than here, while the strip-pull path uses less-or-equal, so at
				// exactly 3000 ms back finishes but a pull is still ignored.
				if (mTestNotReady && mSaveReadyTimeEnd - mSaveReadyTimeBegin < mSaveReadyTimeValue) {
					UIHelper.showToast(BloodTestActivity.this, R.string.blood_device_not_ready, Gravity.BOTTOM);
				}else {
					mUserEnd = true;
					finish();
				}
			}
		}else {
			ret = super.onKeyDown(keyCode, event);
		}
		 return ret;
		 
	}
	
	public final int MSG_GET_CLIENT_STAT = 102;
	public final int MSG_MY_TIMER = 103;
	public final int MSG_MY_TOAST = 104;
	public final int MSG_PLAY_AUDIO = 106;
	public final int MSG_FINISH = 107;
	public final int MSG_SHOW_BLOOD_TEST_RESULT=108;
	
	/**
	 * Runs on the thread that created mHandler, the main thread, so every UI change from the
	 * device, timer and upload paths goes through here.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_TRANSF_CALLBACK:{
				Bundle bundle = msg.getData();
				String action = bundle.getString("action");
				LogUtilBase.LogD(TAG, " receive action: " + action + " stat:" + TransfManager.getState()  + " frame:" + mCurrentFrame);
				if (action.equals("com.android.bsbuddy.transf.INIT_UART")) {
					// 无需处理
				}else if (action.equals("com.android.bsbuddy.transf.WAITING_INSERT_TEST_STRIP")) {
					// The device now waits for a strip, which ends the not-ready window for back
					// and strip-pull handling.
					mTestNotReady = false;
				}else if (action.equals("com.android.bsbuddy.transf.GET_CLIENT_STATE")) {
					// A reply arrived, so the 3-tick client-state timeout in MSG_MY_TIMER stops
					// applying.
					mGetClientStatDoing = false;
					mGetClientStatFrom = 0;
					// Test type and code from the launch intent are sent only once the device
					// reports ready.
					if (TransfManager.getState() == TransfManager.State.STATE_READY) {
						LogUtilBase.LogD(TAG, " setTestType ");
						TransfManager.setTestType(mTestType);
						LogUtilBase.LogD(TAG, " setTestCode ");
						TransfManager.setTestCode(mTestCode);
					}
				}else if (action.equals("com.android.bsbuddy.transf.GET_CLIENT_STATE_FAIL")) {
					// Acts only in STATE_ERR, which both locally built failure events set before
					// posting this action.
					if (TransfManager.getState() == TransfManager.State.STATE_ERR ) {
						UIHelper.showToast(BloodTestActivity.this, R.string.blood_get_client_stat_err, Gravity.BOTTOM);
						mUserEnd = true;
						finish();
					}
				}else if (action.equals("com.android.bsbuddy.transf.SET_TEST_TYPE_FAIL")) {
					// 无需处理
				}else if (action.equals("com.android.bsbuddy.transf.INSERT_TEST_STRIP")) {
					// The strip is accepted only in this state, and the state moves on before
					// startTest so later events see the new stage.
					if (TransfManager.getState() == TransfManager.State.STATE_WAITING_TEST_STRIP_OVERTIME) {
						TransfManager.setState(TransfManager.State.STATE_WAITING_DRIP_BLOOD);
						LogUtilBase.LogD(TAG, "start test");
						TransfManager.startTest();
						switchToBloodFrame();
					}
				}else if (action.equals("com.android.bsbuddy.transf.PULL_TEST_STRIP")) {
					UIHelper.showToast(BloodTestActivity.this, R.string.blood_pull_test_strip, Gravity.BOTTOM);
					mSaveReadyTimeEnd = Calendar.getInstance().getTimeInMillis();
					LogUtilBase.LogD(TAG, " test not ready " + mTestNotReady + " " + mSaveReadyTimeBegin + " " + mSaveReadyTimeEnd);
					// Within the not-ready window a pulled strip only shows the toast and the
					// screen stays.
					if (mTestNotReady && mSaveReadyTimeEnd - mSaveReadyTimeBegin <= mSaveReadyTimeValue) return;
					
					mUserEnd = true;
					finish();
				}else if(action.equals("com.android.bsbuddy.transf.DRIP_BLOOD")) {
					// Blood detected: the tick chain stops so the drip timeout can no longer fire,
					// and TIMER_TICK events are accepted from this state on.
					if (TransfManager.getState() == TransfManager.State.STATE_DRIP_BLOOD) {
						stopTimer();
						TransfManager.setState(TransfManager.State.STATE_WAITING_TEST_COMPLETE);
					}
				}else if(action.equals("com.android.bsbuddy.transf.TEST_STRIP_OVERTIME")) {
					UIHelper.showToast(BloodTestActivity.this, R.string.blood_overtime_test_strip, Gravity.BOTTOM);
					mUserEnd = true;
					finish();
				}else if(action.equals("com.android.bsbuddy.transf.TIMER_TICK")) {
					if (TransfManager.getState() == TransfManager.State.STATE_WAITING_TEST_COMPLETE) {
						int tick = bundle.getInt("tick");
						// The device-supplied tick picks the countdown image.
						switchToWaitingFrame(tick);
					}
				}else if(action.equals("com.android.bsbuddy.transf.TEST_COMPLETE")) {
					switchToResultFrame();
				}
			}break;
			case MSG_GET_CLIENT_STAT:{
				LogUtilBase.LogD(TAG, " getClientState mOnPause:" + mOnPause);
				// Skipped while paused; nothing in this case reposts it, so the query is not
				// retried here.
				if (mOnPause) {
					break;
				}
				int ret = TransfManager.getClientState();
				// A nonzero return means the query failed; a GET_CLIENT_STATE_FAIL event is built
				// as if from the device and sent to this handler, so it takes the same
				// toast-and-finish path as a device report.
				if (ret != 0) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					intent.setAction("com.android.bsbuddy.transf.GET_CLIENT_STATE_FAIL");
					bundle.putInt("state", 1);
					intent.putExtra("state", 1);
					TransfManager.setState(TransfManager.State.STATE_ERR);
					Message message = new Message();
					bundle.putString("action", intent.getAction());
					message.setData(bundle);
					message.what = MSG_TRANSF_CALLBACK;
					LogUtilBase.LogD(TAG, "send message action is  " + bundle.getString("action"));
					mHandler.sendMessage(message);
				}
				// Marks the query outstanding from the current sign; a GET_CLIENT_STATE reply
				// clears it, otherwise the tick handler fails it after 3 ticks.
				mGetClientStatDoing = true;
				mGetClientStatFrom = mLastMessageSign;
			}break;
			case MSG_MY_TIMER:{
				LogUtilBase.LogD(TAG, "timer " + mTimerRun + " last " + mLastMessageSign + " cur " + msg.arg1);
				// Only the newest tick of a running timer acts; for example after a stop at sign 5
				// and a restart posting sign 6, the arriving sign-5 message fails the match, so
				// two chains never run at once.
				if (mLastMessageSign == msg.arg1 && mTimerRun) {
					if (mCurrentFrame == INSERT_FRAME) {
						LogUtilBase.LogD(TAG, "waiting getclientstat mGetClientStatDoing x3:" + mGetClientStatDoing + " timeout:" + (mLastMessageSign - mGetClientStatFrom));
						// For example, query at sign 10 with no reply: at sign 14 the difference
						// is 4, above 3, and the same failure event as a send error is posted.
						if (mGetClientStatDoing && (mLastMessageSign - mGetClientStatFrom) > 3) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							intent.setAction("com.android.bsbuddy.transf.GET_CLIENT_STATE_FAIL");
							bundle.putInt("state", 1);
							intent.putExtra("state", 1);
							TransfManager.setState(TransfManager.State.STATE_ERR);
							Message message = new Message();
							bundle.putString("action", intent.getAction());
							message.setData(bundle);
							message.what = MSG_TRANSF_CALLBACK;
							LogUtilBase.LogD(TAG, "send message action is  " + bundle.getString("action"));
							mHandler.sendMessage(message);
						}
						LogUtilBase.LogD(TAG, "waiting insert timeout " + (mLastMessageSign - mWaitingInserFrom)); 
						// More than 180 ticks, about three minutes, without a strip ends the
						// screen; the return skips the repost so the chain stops.
						if (mLastMessageSign - mWaitingInserFrom > 180) {
							UIHelper.showToast(BloodTestActivity.this, R.string.blood_overtime_waiting_insert, Gravity.BOTTOM);
							mUserEnd = true;
							finish();
							return;
						}
						ImageView animation = (ImageView) findViewById(R.id.insert_guide_image);
						if (mAniTimerReverse)
							animation.setBackgroundDrawable(mInsertImage2);
						else
							animation.setBackgroundDrawable(mInsertImage1);
					}else if (mCurrentFrame == BLOOD_FRAME) {
						LogUtilBase.LogD(TAG, " timeout " + (mLastMessageSign - mInsertStripFrom));
						// Same 180-tick limit, counted from when the blood layout appeared.
						if (mLastMessageSign - mInsertStripFrom > 180) {
							UIHelper.showToast(BloodTestActivity.this, R.string.no_strip_timeout, Gravity.BOTTOM);
							mUserEnd = true;
							finish();
							return;
						}
						ImageView animation = (ImageView) findViewById(R.id.blood_guide_image);
						if (mAniTimerReverse)
							animation.setBackgroundDrawable(mBloodImage2);
						else
							animation.setBackgroundDrawable(mBloodImage1);
					}
					mAniTimerReverse = !mAniTimerReverse;
					
					// Reposts the next tick under a new sign, the same way startTimer starts the
					// chain.
					Message message = new Message();
					message.arg1 = ++mMessageSign;
					message.what = MSG_MY_TIMER;
					mHandler.sendMessageDelayed(message, 1000);
					mLastMessageSign = mMessageSign;
					LogUtilBase.LogD(TAG, " message send sign " + mMessageSign);
				}
			}break;
			case MSG_MY_TOAST:{
				UIHelper.showToast(BloodTestActivity.this, msg.arg1, Gravity.BOTTOM);
			}break;
			case MSG_PLAY_AUDIO:{
				// Any current prompt is stopped before the requested one starts.
				AudioManager.getInstance(BloodTestActivity.this).stopVoicePrompt();
				AudioManager.getInstance(BloodTestActivity.this).startVoicePrompt(msg.arg1);
			}break;
			// Posted by onPause 10 ms after a pause that happens before the result layout.
			case MSG_FINISH: {
				LogUtilBase.LogD(TAG, " msg do finish");
				finish();
				}break;
			case MSG_UPDATE_SUCCESS:{
				// Upload reply handled: toast the outcome and hide the progress dialog shown
				// before the upload.
				UIHelper.showToast(BloodTestActivity.this, R.string.app_update_data_success, Gravity.BOTTOM);
				hideProgressDialog(false, false);
			}break;
			case MSG_UPDATE_FAIL:{
				UIHelper.showToast(BloodTestActivity.this, R.string.app_update_data_fail, Gravity.BOTTOM);
				hideProgressDialog(false, false);
			}break;
			default:break;
			}
		}
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so it posts to the main
	 * looper; TransfManager.init receives it to deliver device events.
	 */
	public Handler mHandler = new MyHandler();

	private void startTimer() {
		// Does nothing if already running, so repeated calls never start a second chain. The first
		// tick comes after 1000 ms, and mAniTimerReverse starts true so that tick shows the second
		// image, the first having been set by the switch method.
		LogUtilBase.LogD(TAG, "start timer " + mTimerRun);
		if (mTimerRun == false) {
			Message message = new Message();
			message.arg1 = ++mMessageSign;
			message.what = MSG_MY_TIMER;
			mHandler.sendMessageDelayed(message, 1000);
			mLastMessageSign = mMessageSign;
			LogUtilBase.LogD(TAG, "timer to sign " + mMessageSign);
			mTimerRun = true;
			mAniTimerReverse = true;
		}
	}
	
	private void stopTimer() {
		// Only clears the flag and leaves the pending tick queued to drop itself; a startTimer
		// before it arrives posts a new sign, so the old tick still drops.
		LogUtilBase.LogD(TAG, "stop timer");
		mTimerRun = false;
	}
	
	/*
	 * finish 为 true 时只切换布局，不启动计时、语音提示和设备状态查询
	 */
	private void switchToInsertFrame(boolean finish) {
		// Stopped first so startTimer below begins a fresh chain instead of returning early.
		if (mTimerRun) {
			stopTimer();
		}
		View viewBlood = findViewById(R.id.blood_frame);
		viewBlood.setVisibility(View.GONE);
		View viewWaiting = findViewById(R.id.waiting_frame);
		viewWaiting.setVisibility(View.GONE);
		View viewResult = findViewById(R.id.result_frame);
		viewResult.setVisibility(View.GONE);
		
		View view = findViewById(R.id.insert_frame);
		view.setVisibility(View.VISIBLE);
		ImageView animation = (ImageView) findViewById(R.id.insert_guide_image);
		animation.setBackgroundDrawable(mInsertImage1);
		if (finish == false) {
			startTimer();
			// Read after startTimer, so it is the sign of the first tick just posted.
			mWaitingInserFrom = mLastMessageSign;
			Message message = new Message();
			message.what = MSG_PLAY_AUDIO;
			message.arg1 = R.raw.audio_insert;
			mHandler.sendMessageDelayed(message, 1000);
			
			mGetClientStatFrom = 0;
			mGetClientStatDoing = false;
			
			// Delayed one second, which also lets onCreate call TransfManager.init before the
			// query runs on this thread.
			mHandler.sendEmptyMessageDelayed(MSG_GET_CLIENT_STAT, 1000);
		}
		mCurrentFrame = INSERT_FRAME;
	}
	
	private void switchToBloodFrame() {
		// Coming from the insert layout the running chain is kept, so startTimer below returns
		// early and the animation carries on; from any other layout the timer is stopped and
		// restarted.
		if (mCurrentFrame != INSERT_FRAME) {
			stopTimer();
		}
		View view = findViewById(R.id.insert_frame);
		view.setVisibility(View.GONE);

		View viewWaiting = findViewById(R.id.waiting_frame);
		viewWaiting.setVisibility(View.GONE);
		View viewResult = findViewById(R.id.result_frame);
		viewResult.setVisibility(View.GONE);
		view = findViewById(R.id.blood_frame);
		view.setVisibility(View.VISIBLE);
		
		ImageView animation = (ImageView) findViewById(R.id.blood_guide_image);
		animation.setBackgroundDrawable(mBloodImage1);
		startTimer();
		// Blood-drip timeout starts from the current sign.
		mInsertStripFrom = mLastMessageSign;
		AudioManager.getInstance(this).stopVoicePrompt();
		AudioManager.getInstance(this).startVoicePrompt(R.raw.audio_blood);
		mCurrentFrame = BLOOD_FRAME;
	}
	
	/**
	 * Six countdown images indexed by the device tick, 0 to 5.
	 */
	int[] aniResArray = {
			R.drawable.ani_tick_0,
			R.drawable.ani_tick_1,
			R.drawable.ani_tick_2,
			R.drawable.ani_tick_3,
			R.drawable.ani_tick_4,
			R.drawable.ani_tick_5
	};
	
	private void switchToWaitingFrame(int tick) {
		// The tick chain stays stopped during the countdown. The first call switches layouts and
		// shows image 5; later calls show aniResArray[tick], so tick 3 shows the fourth image and
		// tick 7 leaves the image unchanged.
		stopTimer();
		if (mCurrentFrame != WAITING_FRAME) {
			View view = findViewById(R.id.insert_frame);
			view.setVisibility(View.GONE);
			view = findViewById(R.id.blood_frame);
			view.setVisibility(View.GONE);
			View viewResult = findViewById(R.id.result_frame);
			viewResult.setVisibility(View.GONE);
			view = findViewById(R.id.waiting_frame);
			view.setVisibility(View.VISIBLE);
			ImageView animation = (ImageView) findViewById(R.id.result_guide_image);
			animation.setBackgroundResource(aniResArray[5]);
		}else {
			if(tick >= 0 && tick <=5){
				ImageView animation = (ImageView) findViewById(R.id.result_guide_image);
				animation.setBackgroundResource(aniResArray[tick]);
			}
		}
		mCurrentFrame = WAITING_FRAME;
		
	}
	
	private void switchToResultFrame() {
		stopTimer();
		View view = findViewById(R.id.insert_frame);
		view.setVisibility(View.GONE);
		view = findViewById(R.id.blood_frame);
		view.setVisibility(View.GONE);
		View viewWaiting = findViewById(R.id.waiting_frame);
		viewWaiting.setVisibility(View.GONE);
		View viewResult = findViewById(R.id.result_frame);
		viewResult.setVisibility(View.VISIBLE);
		// Reads the result from TransfManager and fills this layout's views.
		showTestResult();
		mCurrentFrame = RESULT_FRAME;
		// Keep-screen-on, added in onCreate and onResume, is dropped once the result shows.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtilBase.LogD(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		mOnPause = false;
		// The screen stays on during the test; the flag is cleared on pause and on the result
		// layout.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Intent intent = getIntent();
		// An "exit" extra of true closes the screen at once, without any layout or device setup.
		boolean finish = intent.getBooleanExtra("exit", false);
		if (finish) {
			finish();
		}else {
			// Layout and, below, guide images are chosen by device model so that each layout gets
			// its matching images.
			if (UtilityBase.getMobileType() == MobileType.MOBILE_ENUO_CMCC) {
				setContentView(R.layout.blood_test_wt);
			}else {
				setContentView(R.layout.blood_test_yk);
			}
			
			CustomTopBar topBar=(CustomTopBar)this.findViewById(R.id.bloodTopBar);
			topBar.setTopbarBackground(R.drawable.topbar_bk);
			topBar.setTopbarTitle(R.string.main_blood_title);
			topBar.setOnTopbarLeftButtonListener(this);
			topBar.setLeftButton(R.drawable.back_selector);
			//返回按钮
			mBackButton=(ImageButton) findViewById(R.id.topbarLeftButton);
			mBackButton.setOnClickListener(onBackButtonClickListener);
			// Hidden, so the top-bar button does not end a test, though its listener stays
			// attached.
			mBackButton.setVisibility(View.GONE);
			
			mProgressWaiting =new ProgressDialog(this);
			mProgressWaiting.setIndeterminate(true);
			mProgressWaiting.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressWaiting.setCancelable(false);
			if (UtilityBase.getMobileType() == MobileType.MOBILE_ENUO_CMCC) {
				mInsertImage1 = getResources().getDrawable(R.drawable.ani_insert_1_wt);
				mInsertImage2 = getResources().getDrawable(R.drawable.ani_insert_2_wt);
				mBloodImage1 = getResources().getDrawable(R.drawable.ani_blood_1_wt);
				mBloodImage2 = getResources().getDrawable(R.drawable.ani_blood_2_wt);
			}else {
				mInsertImage1 = getResources().getDrawable(R.drawable.ani_insert_1_yk);
				mInsertImage2 = getResources().getDrawable(R.drawable.ani_insert_2_yk);
				mBloodImage1 = getResources().getDrawable(R.drawable.ani_blood_1_yk);
				mBloodImage2 = getResources().getDrawable(R.drawable.ani_blood_2_yk);
			}
			
			// Runs before the device library is loaded and initialised; its audio and client-state
			// messages wait one second, by which time init has run.
			switchToInsertFrame(false);
			TransfManager.loadLibrary();
			TransfManager.init(mHandler);
			TransfManager.closeTest();
			
			
			// Missing extras default to 1; the type is read under the key "teyp", and the code is
			// null when its extra is absent.
			mTestState = intent.getIntExtra("state", 1);
			mTestType = intent.getIntExtra("teyp", 1);
			mTestCode = intent.getStringExtra("code");
			LogUtilBase.LogD(TAG, " state:" + mTestState + " type:" + mTestType + " code:" + mTestCode);
			
			mUserStart = true;
			mSavedTimerRun = false;
			mTestNotReady = true;
			// Starts the not-ready window checked by onKeyDown and the strip-pull handler.
			mSaveReadyTimeBegin = Calendar.getInstance().getTimeInMillis();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		LogUtilBase.LogD(TAG, "onNewIntent");
		super.onNewIntent(intent);

		boolean finish = intent.getBooleanExtra("exit", false);
		if (finish) {
			finish();
		}else {
			// A reused instance restarts from the insert layout with a new type and code but keeps
			// mTestState from the earlier launch, since "state" is not read here.
			switchToInsertFrame(false);
			mTestType = intent.getIntExtra("teyp", 1);
			mTestCode = intent.getStringExtra("code");
			mUserStart = true;
			mSavedTimerRun = false;
			mTestNotReady = true;
			mSaveReadyTimeBegin = Calendar.getInstance().getTimeInMillis();
		}
	}
	
	@Override
	public void onResume() {
		LogUtilBase.LogD(TAG, "onResume mUserStart:" + mUserStart + " frame:" + mCurrentFrame);
		super.onResume();
		mOnPause = false;
		// Only a resume not preceded by onCreate or onNewIntent restarts the tick chain, and only
		// if it was running at the pause.
		if (mUserStart == false) {
			if (mSavedTimerRun) 
				startTimer();
		}
		// Finish flags apply per visit and are reset on every resume.
		mUserEnd = false;
		mReturnToFirstFrame = false;
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	public void onPause() {
		LogUtilBase.LogD(TAG, "onPause  mUserEnd:" + mUserEnd + " frame:" + mCurrentFrame);
		super.onPause();
		mOnPause = true;
		// The device test is closed on every pause.
		TransfManager.closeTest();

		// 未到结果页面时，延时结束当前页面
		if(mCurrentFrame != RESULT_FRAME)
		{
		  LogUtilBase.LogD(TAG, "onPause  finish me");
          // Posted 10 ms later rather than called here; MSG_FINISH calls finish regardless of
          // state, so leaving before the result ends the test.
          mHandler.sendEmptyMessageDelayed(MSG_FINISH, 10);
		}
		// Saved before stopTimer clears it.
		mSavedTimerRun = mTimerRun;
		stopTimer();
		AudioManager.getInstance(this).stopVoicePrompt();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mUserStart = false;
		// With both flags set the layout returns to the insert frame without starting timers,
		// audio or queries.
		if (mUserEnd && mReturnToFirstFrame) {
			switchToInsertFrame(true);
		}
		
		  // Hides the upload progress dialog if it is showing.
		  hideProgressDialog(false, false);
	}
	
	@Override
	public void onDestroy() {

		LogUtilBase.LogD(TAG, "onDestroy");
		
		super.onDestroy();
	}
	
	/**
	 * 显示测量结果页面
	 * 1. 根据浓度值，显示不同的提示语
	 * 2. 保存测量数据并上传服务器
	 */
	private void showTestResult() {
		final TextView bloodResultUnit = (TextView)findViewById(R.id.test_result_unit);
		mFinishButton = (Button) findViewById(R.id.result_finish_button);
		mFinishButton.setOnClickListener(onFinishButtonClickListener);
		mFinishButton.setText(getString(R.string.blood_result_finish));
		//再测一次
		mAgainButton = (Button)findViewById(R.id.result_again_button);
		mAgainButton.setOnClickListener(onAgainButtonClickListener);
		final TextView bloodResultTextView = (TextView)findViewById(R.id.test_result_text);
		Button give_praise = (Button) findViewById(R.id.test_share);
		TextView test_result_level = (TextView) findViewById(R.id.test_result_level);
		boolean useRawVal = false;
		boolean outOfBound = false;
		// Four readings from the device: result string, raw code, temperature and compensated
		// code.
		String sResult = TransfManager.getResult();
		int rawVal = TransfManager.getCurrentVal();
		float tempVal = TransfManager.getTemp();
		int realVal = TransfManager.getCompansation();
		LogUtilBase.LogD(TAG, " compansationVal  "+realVal + " currentVal "+ rawVal + " sResult "+ sResult);
		//补偿值（RealVal）与 原始码(RawVal) 差距在 +-20 之间时，按原始码计算结果
		if(BloodCodeInputActivity.useCompansationVal  && Math.abs(realVal - rawVal)<=20){
			//实际测量值 = 原始码(RawVal) / 18，保留一位小数
			useRawVal = true;
			// Example: rawVal 110 gives 110 / 18 = 6.111, times 10 is 61.11, rounded to 61 and
			// divided by 10 gives 6.1. Used only when the flag is set and realVal is within 20 of
			// rawVal, so 110 and 125 qualify but 110 and 131 do not.
			mResultDouble = (double)(Math.round(Float.valueOf(rawVal)/18 * 10)) / 10;
		}else if (sResult != null) {
			// Otherwise the device string is parsed and rounded to one decimal, e.g. "5.67"
			// becomes 5.7; if it is null and the first branch did not run, mResultDouble keeps its
			// earlier value.
			mResultDouble = Double.valueOf((double)(Math.round(Float.valueOf(sResult) * 10)) / 10);
		}
		// With useRawValue set the text joins raw code, temperature (the forced one when forceTemp
		// is set) and result with commas, e.g. "110, 23.5, 6.1"; otherwise it is just "6.1".
		if (BloodCodeInputActivity.useRawValue) {
			if (BloodCodeInputActivity.forceTemp) {
				sResult = String.valueOf(rawVal) + ", " + String.valueOf(BloodCodeInputActivity.forceTempVal) + ", " + String.valueOf(mResultDouble);
			}else {
				sResult = String.valueOf(rawVal) + ", " + String.valueOf(tempVal) + ", " + String.valueOf(mResultDouble);
			}
		}else {
			sResult = String.valueOf(mResultDouble);
		}
		give_praise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String time_name = null ;
				// Period labels cover mTestState 1 to 8; any other state leaves time_name null,
				// which concatenation renders as the text "null".
				if (mTestState == 1){
					time_name = getResources().getString(R.string.blood_evening);
				}else if (mTestState == 2) {
					time_name = getResources().getString(R.string.blood_before_breakfirst);
				}else if (mTestState == 3) {
					time_name = getResources().getString(R.string.blood_after_breakfirst);
				}else if (mTestState == 4) {
					time_name = getResources().getString(R.string.blood_before_lunch);
				}else if (mTestState == 5) {
					time_name = getResources().getString(R.string.blood_after_lunch);
				}else if (mTestState == 6) {
					time_name = getResources().getString(R.string.blood_before_dinner);
				}else if (mTestState == 7) {
					time_name = getResources().getString(R.string.blood_after_dinner);
				}else if (mTestState == 8) {
					time_name = getResources().getString(R.string.blood_before_dawn);
				}
				
				String name = getResources().getString(R.string.blood_share);
				String info = "我今天的" + time_name + "血糖值：" + String.valueOf(mResultDouble) + "mmol/L，"
						+ "用怡诺医生APP监控血糖就是方便又放心。";
				info += getResources().getString(R.string.blood_share_my_data) + com.zalvilix.app360.utils.Const.SCAN_CODE_DOWNLOAD_URL;
				// Image is read from the cache folder under the fixed name shareIcon.png.
				String imagePath = SdLocal.getCacheImageFolder()+"/"+"shareIcon.png";
				
				ShareLib.Share(BloodTestActivity.this,name,info,null,imagePath,Const.APK_DOWNLOAD_URL,1);
				
			}
		});
		
		// Once the result has been read, the device moves to waiting for the strip to be removed.
		TransfManager.setState(TransfManager.State.STATE_WAITING_PULL_TEST_STRIP);
		
		/********判断高低血糖值的范围，给出提示*******/
		// 1：空腹/餐前，2：餐后
		int testType = 1;
		
		bloodResultUnit.setVisibility(View.VISIBLE);
		// States 1, 2, 4, 6 and 8 use range type 1 and states 3, 5 and 7 use type 2; any other
		// state keeps type 1.
		if (mTestState == 2 || mTestState == 4
				|| mTestState == 6 || mTestState == 1
				|| mTestState == 8){
			testType = 1;
		}else if (mTestState == 3 || mTestState == 5
				|| mTestState == 7){
			testType = 2;
		}
		// Below 1.1 the number is replaced by the low-level text and the unit, share button and
		// level view are hidden, unless the raw-code path produced the value, in which case the
		// number shows as is.
		if (mResultDouble < 1.1) {
			if (useRawVal == false) {
				sResult = getResources().getString(R.string.blood_sugar_level_low);
				bloodResultUnit.setVisibility(View.GONE);
				bloodResultTextView.setTextSize(20);
				give_praise.setVisibility(View.GONE);
				test_result_level.setVisibility(View.GONE);
				
				outOfBound = true;
			}
		}else if((testType == 1 && (mResultDouble < 3.9))  || (testType == 2 && (mResultDouble < 3.9))
				|| (testType == 1 && mResultDouble >= 3.9 && mResultDouble < 6.2)
				|| (testType == 2 && mResultDouble >= 3.9 && mResultDouble < 7.9)
				|| (testType == 1 && mResultDouble >= 6.2 && mResultDouble < 7.3)
				|| (testType == 2 && mResultDouble >= 7.9 && mResultDouble < 10.1)
				|| (testType == 1 && mResultDouble >= 7.3 && mResultDouble < 33.3)
				|| (testType == 2 && mResultDouble >= 10.1 && mResultDouble < 33.3)){
			// 在可显示范围内，按数值显示
		}else {
			// For either type the conditions above together cover every value from 1.1 up to but
			// not including 33.3, so only 33.3 and above reach here; e.g. 5.0 with type 2 falls in
			// the 3.9 to 7.9 range and shows as a number.
			if (mResultDouble >= 33.3) {
				if (useRawVal == false) {
					sResult = getResources().getString(R.string.blood_sugar_level_high);
					bloodResultUnit.setVisibility(View.GONE);
					bloodResultTextView.setTextSize(20);
					give_praise.setVisibility(View.GONE);
					test_result_level.setVisibility(View.GONE);
					outOfBound = true;
				}
			}
		}
		bloodResultTextView.setText(sResult);
		
		AudioManager.getInstance(this).stopVoicePrompt();
		// The final text, either the number string or a level text, is passed on to be spoken.
		AudioManager.getInstance(this).broadcastTestResult(sResult);
		// Raw-path values are saved only when saveCompansationVal is set, and out-of-range results
		// are never saved. Since outOfBound is set only when useRawVal is false, a raw-path value
		// below 1.1 is still saved under that flag.
		if (useRawVal == false || BloodCodeInputActivity.saveCompansationVal) {
			if (outOfBound) {
				LogUtilBase.LogD(TAG, "outOfBound==>" + outOfBound);
			}else {
				LogUtilBase.LogD(TAG, "mSaveDataTask==>" + "execute");
				new SaveDataTask(mResultDouble).execute();
			}
		}
	}
	/*
	 * 异步存储任务
	 */
	private class SaveDataTask extends AsyncTask<Void, Void, Object[]>{
		/**
		 * Value captured at creation, so later changes to mResultDouble do not reach the saved
		 * record.
		 */
		private double mDoubleResult = 0;
		public SaveDataTask(double tempDouble) {
			mDoubleResult = tempDouble;
		}
		 @Override
         protected Object[] doInBackground(Void... params) {

				// Runs off the main thread: builds the record and inserts it locally, then uploads
				// only when logged in and online; the reply arrives in RequestComplete or
				// RequestError.
				LogUtilBase.LogD(TAG, "save task on background mDoubleResult" + mDoubleResult);
			   MyBlood newBlood = new MyBlood();
			   // Integer.parseInt needs mTestCode to be a decimal integer string; null or other
			   // text throws NumberFormatException.
			   newBlood.code = Integer.parseInt(mTestCode);
			   newBlood.time = Calendar.getInstance().getTimeInMillis();
			   newBlood.type = mTestType;
			   newBlood.value = mDoubleResult;
			   newBlood.state = mTestState;
			   newBlood.uid = LoginUtil.getLoginUid(BloodTestActivity.this);
			   // Temperature, updateState and testType are fixed values, not device readings.
			   newBlood.temperature = 23.0;
			   newBlood.updateState = 10;				
			   newBlood.dateStr = DateUtilBase.stringFromDate(new Date(
						System.currentTimeMillis()), "yyyy-MM-dd");						
			   // Read from the clock separately from time; the server reply returns it, and
			   // RequestComplete uses it to find this record.
			   newBlood.timeFlag = System.currentTimeMillis();	
			   newBlood.testType = 0;
			   
			   // Stored locally before any upload, so the record exists even offline.
			   MyBlood.insertMyBloodRecorder(BloodTestActivity.this, newBlood);
			   //上传数据到服务器
			   if(LoginUtil.checkIsLogin(BloodTestActivity.this)
					&& Reachability.checkNetwork(BloodTestActivity.this)){
				// The notification alarm is set only on the upload path.
				setTestReportAlarm(BloodTestActivity.this, newBlood.uid, newBlood.time, 
									  newBlood.state, newBlood.value, newBlood.timeFlag);
				showProgressDialog(true);
				WebApi.postUpdateSimpleData(newBlood, BloodTestActivity.this, UPDATE_DATA);
				}	
			// The result is unused, since onPostExecute only logs.
			return new Object[]{null};
		}
		  @Override
        protected void onPostExecute(Object[] result) {
            LogUtilBase.LogD(TAG, "save task on post");
		}
	}
	
    /*
     * 血糖测试结果的通知提醒
     */
    private void setTestReportAlarm(Context ctx,String uid,long testTime,int testNote,double testValue,long timeFlag){
		// Text is the period label, then the value and a view-detail hint; e.g. state 3 and 6.1
		// gives the after-breakfast label followed by ",6.1mmol/l," and the hint, while an unknown
		// state leaves only the value part.
		String message = "";
		//添加说明
		switch (testNote) {
		case 1:
			message += getString(R.string.blood_evening);
			break;
		case 2:
			message += getString(R.string.blood_before_breakfirst);
			break;
		case 3:
			message += getString(R.string.blood_after_breakfirst);
			break;
		case 4:
			message += getString(R.string.blood_before_lunch);
			break;
		case 5:
			message += getString(R.string.blood_after_lunch);
			break;
		case 6:
			message += getString(R.string.blood_before_dinner);
			break;
		case 7:
			message += getString(R.string.blood_after_dinner);
			break;
		case 8:
			message += getString(R.string.blood_before_dawn);
			break;
		default:
			break;
		}
			message += ","+testValue+"mmol/l,"+
					getString(R.string.blood_notify_view_detail);
			
		Calendar cal = Calendar.getInstance();
		Log.d(TAG, "setTestReportAlarm testTime:"+testTime);

		AlarmManager alarmManager = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(ctx, ReminderReceiver.class);
		intent.putExtra("uid", uid);
		intent.putExtra("testTime", testTime);				
		intent.putExtra("message",message);
		intent.putExtra("testType",testNote);
		intent.putExtra("vaule",testValue);
		intent.putExtra("blood_timeFlag",timeFlag);

		// Action made unique per millisecond; PendingIntent matching compares actions, so each
		// result gets its own broadcast rather than replacing an earlier pending one under request
		// code 0.
		String sendReminderAction = "bloodDetail_"+(cal.getTimeInMillis());
		intent.setAction(sendReminderAction);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0, intent, 0);
		// Fires five seconds from now and wakes the device if it is asleep.
		cal.add(Calendar.SECOND,5);
		alarmManager.set(AlarmManager.RTC_WAKEUP,cal.getTimeInMillis(), pendingIntent);
	}
	/**
	 * Only the UPDATE_DATA tag is handled. Success needs both a success code and a local record
	 * matched by the returned timeFlag; a missing or malformed data object is caught and counts as
	 * failure. The outcome is posted to mHandler so the toast runs there.
	 */
	@Override
	public void RequestComplete(Object respCode, Object result) {
		LogUtilBase.LogD(TAG, " RequestComplete");
		if (respCode.equals(UPDATE_DATA)) {
			JsonResult updateJson=(JsonResult)result;
			boolean bloodFlag = false;
				
			Message msg=new Message();
			if (updateJson!=null && updateJson.code == JsonResult.CODE_SUCCESS) {
				
				try {
					JSONObject data = (JSONObject) updateJson.data;
					long timeFlag = data.getLong("timeFlag");
					bloodFlag = MyBlood.updateMyBloodSimpleUpdateState(BloodTestActivity.this, timeFlag);
					LogUtilBase.LogD("bloodFlag", String.valueOf(bloodFlag));
				} catch (Exception e) {
					LogUtilBase.LogD("Exception", Log.getStackTraceString(e));
				}
				
				if(bloodFlag){
					msg.what=MSG_UPDATE_SUCCESS;
				}else{
					msg.what=MSG_UPDATE_FAIL;
				}
			}else {
				msg.what=MSG_UPDATE_FAIL;
			}
			mHandler.sendMessage(msg);
		}
		
	}

	@Override
	public void RequestError(Object obj, int what, String url) {
		LogUtilBase.LogD(TAG, " RequestError");
	    // Any request error for the upload tag takes the same failure toast path.
	    if(obj.equals(UPDATE_DATA)){
			Message msg=new Message();
			msg.what=MSG_UPDATE_FAIL;
			mHandler.sendMessage(msg);
		}
		
	}
	
	@Override
	public void onTopbarLeftButtonSelected() {
		finish();
	}

	@Override
	public void onBackPressed() {
		// 按下后退键时直接关闭页面
		finish();
	}
	
	/**
	 * Attached to the hidden top-bar button; marks a user end before finishing.
	 */
	private View.OnClickListener onBackButtonClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			mUserEnd = true;
			finish();
		}
	};
	/**
	 * Cleared in onCreate and onResume and set in onPause; the client-state query is skipped while
	 * it is true.
	 */
	private boolean mOnPause = false;
	
	private View.OnClickListener onFinishButtonClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			mUserEnd = true;
			Intent intent = new Intent(BloodTestActivity.this, BloodCodeInputActivity.class);
			intent.putExtra("isFinish", true);
			setResult(RESULT_OK, intent);
			finish();
		}
	};
	
	private View.OnClickListener onAgainButtonClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			mUserEnd = true;
			Intent intent = new Intent(BloodTestActivity.this, BloodCodeInputActivity.class);
			intent.putExtra("isFinish", false);
			setResult(RESULT_OK, intent);
			finish();
		}
	};
}
