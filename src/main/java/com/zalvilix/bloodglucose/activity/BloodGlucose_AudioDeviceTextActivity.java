/*
 * Runs a guided blood glucose test with a meter on the headset jack, moving through four screens:
 * choosing the strip code, inserting a strip, dripping blood, and counting down to the result.
 * Device events arrive as MSG_TRANSF_CALLBACK messages whose "action" string picks the next screen
 * or ends the activity. A self-reposting one-second MSG_MY_TIMER message counts ticks in
 * mLastMessageSign, and each phase stamps its start tick so timeouts are tick differences. When
 * the activity pauses on any screen but the result, it finishes itself; the rounded result goes to
 * a normal or abnormal result screen.
 */
package com.zalvilix.bloodglucose.activity;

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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.bsbuddy.transf.TransfManager;
import com.zalvilix.app360.BloodCodeInputActivity;
import com.zalvilix.app360.utils.AudioManager;
import com.zalvilix.app360_2.R;
import com.zalvilix.bloodglucose.util.KeduWheelView;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zendelor.module.HealthDataConst;

import java.util.Calendar;

public class BloodGlucose_AudioDeviceTextActivity extends BaseActivity implements View.OnClickListener, KeduWheelView.OnValueChangeListener {

    public static final String TAG = "bsbuddy-blood_audio_text";    
    private LinearLayout ll_step;
    private TextView tv_oneStep, tv_twoStep, tv_threeStep;
    private TextView tv_oneStepContent, tv_twoStepContent, tv_threeStepContent;
    private ImageView iv_oneTotwo,iv_twoTothree; 

    // step1
    private LinearLayout ll_oneStep_content;
    private TextView tv_code_num;
    private KeduWheelView keduWheel;
    private Button btn_next;
    // step2
    private LinearLayout ll_twoStep_content;
    // step3
    private LinearLayout ll_threeStep_content;
    // step4
    private LinearLayout ll_fourStep_content;
    private ImageView iv_numList;


    // userdata
    private int mWaitingResultCount = 5;
    /**
     * While set, each handled tick posts the next one; clearing it ends the chain at the next
     * tick, because pending tick messages are never removed.
     */
    private boolean mTimerRun = false;
    /**
     * Copied from mTimerRun in onPause so that onResume can restart the timer after an ordinary
     * pause.
     */
    private boolean mSavedTimerRun = false;   // saved timer state
    private boolean mAniTimerReverse = false;   
    /**
     * Raised by one for every tick posted; each tick message carries the new value in arg1.
     */
    private int mMessageSign = 0;       // timer message sign
    /**
     * Sign of the most recently posted tick; a tick whose arg1 differs is stale and is dropped, so
     * stopping and restarting never leaves two chains running.
     */
    private int mLastMessageSign = 0;   // last message sign timer    
    /**
     * Phase start stamps in ticks; elapsed seconds are roughly mLastMessageSign minus the stamp.
     */
    private int mInsertStripFrom = 0;   // timer range of inserting strip 
    private int mWaitingInserFrom = 0;  // timer range of waiting inserting strip
    private int mGetClientStatFrom = 0; // timer range of getting client stat    
    private int mTestType;
    private int mTestState;
    private int mTestCode;
    private boolean mUserEnd = false;       // user exit window
    private boolean mUserStart = false;     // user enter window
    private boolean mReturnToFirstFrame = false;    // return to first frame on pause
    private double mResultDouble = 0.0;
    private boolean mTestNotReady = true;   // when begin test, device may be not ready, if user pull out the strip, win return info
    private long mSaveReadyTimeBegin = 0;   // time when begin test
    private long mSaveReadyTimeEnd = 0;     // time when user pull out the strip 
    /**
     * In milliseconds: a strip pull or back press within 3000 ms of mSaveReadyTimeBegin, before
     * WAITING_INSERT_TEST_STRIP has arrived, counts as the device still starting.
     */
    private final int mSaveReadyTimeValue = 3000;     // time when device ready = mSaveReadyTimeBegin + mSaveReadyTimeVal
    /**
     * True while a client state query is outstanding; the timer reports a failure if it stays true
     * for more than 3 ticks.
     */
    private boolean mGetClientStatDoing;

    /**
     * switchToReadyFrame does not set mCurrentFrame, so the code-choosing screen keeps
     * INSERT_FRAME and its timeout checks.
     */
    private final int INSERT_FRAME = 0;
    private final int BLOOD_FRAME = 1;
    private final int WAITING_FRAME = 2;
    private final int RESULT_FRAME= 3;
    private int mCurrentFrame = INSERT_FRAME;

    // msg id
    public static final int MSG_TRANSF_CALLBACK = 101;

    /**
     * MSG_TRANSF_CALLBACK and MSG_GET_CLIENT_STAT also serve as activity result codes in
     * onActivityResult and closeActivity.
     */
    public final int MSG_GET_CLIENT_STAT = 102;
    public final int MSG_MY_TIMER = 103;    
    public final int MSG_MY_TOAST = 104;
    public final int MSG_PLAY_AUDIO = 106;
    public final int MSG_FINISH = 107;

    // receiver
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // ACTION_HEADSET_PLUG reports state 0 when the plug is removed; here that means the
            // meter left the jack, which ends the test unless the result is already shown.
            if (intent.hasExtra("state")) {
                int state = intent.getIntExtra("state", 0);

                if (state == 0) {
                    Log.d(TAG, " receive earphone off frame:" + mCurrentFrame);
                    if (mCurrentFrame!=RESULT_FRAME) {
                        UIHelper.showToast(BloodGlucose_AudioDeviceTextActivity.this, R.string.device_pull_out, Gravity.BOTTOM);
                        mUserEnd = true;
                        closeActivity();
                    }
                }            
            }

        }
    };

    // handler
    public Handler mHandler = new  MyHandler();

    /**
     * Set in onPause and cleared in onResume; a delayed state query that lands while paused is
     * skipped.
     */
    private boolean mOnPause = false;

    /**
     * Runs on the main thread, so the timer fields and frame state it shares with the lifecycle
     * methods need no locking.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case MSG_TRANSF_CALLBACK:
                Bundle bd = msg.getData();
                String action = bd.getString("action");
                LogUtilBase.LogD(TAG, " receive action: " + action + " stat:" + TransfManager.getState() + " frame:"+mCurrentFrame);
                // Device actions are matched by exact string; an unknown action does nothing.
                if (action.equals("com.android.bsbuddy.transf.INIT_UART")) {

                } else if (action.equals("com.android.bsbuddy.transf.WAITING_INSERT_TEST_STRIP")) {
                    // The device is now ready, so from here a strip pull or back press closes at
                    // once instead of showing the not-ready toast.
                    mTestNotReady = false;

                } else if (action.equals("com.android.bsbuddy.transf.GET_CLIENT_STATE")) {
                    // The reply ends the pending-query timeout; when the device is ready it
                    // receives the test type from the intent and the code chosen on the wheel.
                    mGetClientStatDoing = false;
                    mGetClientStatFrom = 0;
                    if (TransfManager.getState() == TransfManager.State.STATE_READY) {
                        LogUtilBase.LogD(TAG, " setTestType ");
                        TransfManager.setTestType(mTestType);

                        LogUtilBase.LogD(TAG, " setTestCode ");
                        TransfManager.setTestCode(String.valueOf(mTestCode));                     
                    }

                } else if (action.equals("com.android.bsbuddy.transf.GET_CLIENT_STATE_FAIL")) {
                    // Both local failure paths set STATE_ERR before posting this action, so they
                    // always reach the close here.
                    if (TransfManager.getState() == TransfManager.State.STATE_ERR) {
                        UIHelper.showToast(BloodGlucose_AudioDeviceTextActivity.this, R.string.blood_get_client_stat_err, Gravity.BOTTOM);
                        mUserEnd = true;
                        closeActivity(); 
                    }

                } else if (action.equals("com.android.bsbuddy.transf.SET_TEST_TYPE_FAIL")) {

                } else if (action.equals("com.android.bsbuddy.transf.INSERT_TEST_STRIP")) {
                    // Insertion counts only while the device state is
                    // STATE_WAITING_TEST_STRIP_OVERTIME; the state moves to waiting for blood
                    // before the test starts.
                    if (TransfManager.getState() == TransfManager.State.STATE_WAITING_TEST_STRIP_OVERTIME) {
                        TransfManager.setState(TransfManager.State.STATE_WAITING_DRIP_BLOOD);
                        LogUtilBase.LogD(TAG, "start test");
                        TransfManager.startTest();
                        switchToBloodFrame();
                    }


                } else if (action.equals("com.android.bsbuddy.transf.PULL_TEST_STRIP")) {
                    UIHelper.showToast(BloodGlucose_AudioDeviceTextActivity.this, R.string.blood_pull_test_strip, Gravity.BOTTOM);
                    mSaveReadyTimeEnd = Calendar.getInstance().getTimeInMillis();
                    LogUtilBase.LogD(TAG, " test not ready " + mTestNotReady + " " + mSaveReadyTimeBegin + " " + mSaveReadyTimeEnd);
                    // Closes when the device was ready or more than 3000 ms have passed; for
                    // example a pull 2000 ms after the start, before readiness, only shows the
                    // toast.
                    if (mTestNotReady == false || (mSaveReadyTimeEnd - mSaveReadyTimeBegin) > mSaveReadyTimeValue) {
                        mUserEnd = true;
                        closeActivity(); 
                    }

                } else if (action.equals("com.android.bsbuddy.transf.DRIP_BLOOD")) {
                    // Stopping the timer here takes away the 180-tick blood screen timeout once
                    // blood is detected.
                    if (TransfManager.getState() == TransfManager.State.STATE_DRIP_BLOOD) {
                        stopTimer();
                        TransfManager.setState(TransfManager.State.STATE_WAITING_TEST_COMPLETE);
                    }

                } else if (action.equals("com.android.bsbuddy.transf.TEST_STRIP_OVERTIME")) {
                    UIHelper.showToast(BloodGlucose_AudioDeviceTextActivity.this, R.string.blood_overtime_test_strip, Gravity.BOTTOM);
                    mUserEnd = true;
                    closeActivity();

                } else if (action.equals("com.android.bsbuddy.transf.TIMER_TICK")) {
                    // Each device tick while waiting for completion resets the countdown to 5; the
                    // first call builds the waiting screen, later ones show the frame for 5.
                    if (TransfManager.getState() == TransfManager.State.STATE_WAITING_TEST_COMPLETE) {
                        mWaitingResultCount = 5;
                        switchToWaitingFrame(mWaitingResultCount);
                    }

                } else if (action.equals("com.android.bsbuddy.transf.TEST_COMPLETE")) {
                    switchToResultFrame();
                }
                
                break;

                

            // Delayed one second after the insert screen appears; a non-zero return from
            // getClientState is turned into the same message the device would send for
            // GET_CLIENT_STATE_FAIL.
            case MSG_GET_CLIENT_STAT:  //get client state
                LogUtilBase.LogD(TAG, " getClientState mOnPause:" + mOnPause);
                if (!mOnPause) {
                    int ret = TransfManager.getClientState();
                    if (ret != 0) {
                        // The Intent serves only to carry the action string into the bundle.
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();                                                            
                        intent.setAction("com.android.bsbuddy.transf.GET_CLIENT_STATE_FAIL");
                        bundle.putInt("state", 1);
                        intent.putExtra("state", 1);
                        // STATE_ERR must be set before posting, or the failure branch would ignore
                        // the message.
                        TransfManager.setState(TransfManager.State.STATE_ERR);
                        Message message = new Message();
                        bundle.putString("action", intent.getAction());
                        message.setData(bundle);
                        message.what = MSG_TRANSF_CALLBACK;
    
                        LogUtilBase.LogD(TAG, "send message action is  " + bundle.getString("action"));
                        mHandler.sendMessage(message);
                    }
                    // The query is marked pending from the current tick even when the call failed,
                    // so the timeout check can also fire.
                    mGetClientStatDoing = true;
                    mGetClientStatFrom = mLastMessageSign;
                }
                
             break;    

            case MSG_MY_TIMER:
                LogUtilBase.LogD(TAG, "timer " + mTimerRun + " last " + mLastMessageSign + " cur " + msg.arg1);
                    // Ticks from an older chain, or any tick after stopTimer, fall through without
                    // reposting, which is how the chain ends.
                    if (mLastMessageSign == msg.arg1 && mTimerRun == true) {
                        if ( mCurrentFrame == INSERT_FRAME) {

                            LogUtilBase.LogD(TAG, "waiting getclientstat mGetClientStatDoing x3:" + mGetClientStatDoing + " timeout:" + (mLastMessageSign - mGetClientStatFrom));
                            // More than 3 ticks without a reply counts as failure: a query stamped
                            // at tick 10 fails on tick 14.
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
                            // More than 180 ticks, about three minutes, on the insert screen
                            // closes the activity; the break skips reposting.
                            if ((mLastMessageSign - mWaitingInserFrom) > 180) {
                                UIHelper.showToast(BloodGlucose_AudioDeviceTextActivity.this, R.string.blood_overtime_waiting_insert, Gravity.BOTTOM);
                                mUserEnd = true;
                                closeActivity();
                                break;
                            }    

                        }
                        else if (mCurrentFrame == BLOOD_FRAME) {
                            LogUtilBase.LogD(TAG, " timeout " + (mLastMessageSign - mInsertStripFrom));
                            // Counts from the tick the blood screen appeared; 180 ticks without
                            // blood closes the activity.
                            if ((mLastMessageSign - mInsertStripFrom) > 180) {                           

                                UIHelper.showToast(BloodGlucose_AudioDeviceTextActivity.this, R.string.no_strip_timeout, Gravity.BOTTOM);
                                mUserEnd = true;
                                closeActivity();
                                break;
                            }                                        

                        }
                        else if (mCurrentFrame == WAITING_FRAME) {
                            // Lowers the countdown by one, never below zero, and shows the
                            // matching picture.
                            if (mWaitingResultCount > 0) {
                                --mWaitingResultCount;
                                switchToWaitingFrame(mWaitingResultCount);
                            }          

                        }

                        mAniTimerReverse = mAniTimerReverse ? false : true;

                        // Reposts with a fresh sign one second later; updating mLastMessageSign
                        // after posting is fine since the message cannot run before this handler
                        // returns.
                        Message message = new Message();
                        message.arg1 = ++mMessageSign;
                        message.what = MSG_MY_TIMER;
                        mHandler.sendMessageDelayed(message, 1000);
                        mLastMessageSign = mMessageSign;

                        LogUtilBase.LogD(TAG, " message send sign " + mMessageSign);
                    }            

                break;

            case MSG_MY_TOAST:
                // arg1 is a string resource id.
                UIHelper.showToast(BloodGlucose_AudioDeviceTextActivity.this, msg.arg1, Gravity.BOTTOM);
                break;   

          case MSG_PLAY_AUDIO:
              // Stopping first keeps two prompts from playing over each other; arg1 is a raw audio
              // resource id.
              AudioManager.getInstance(BloodGlucose_AudioDeviceTextActivity.this).stopVoicePrompt();
              AudioManager.getInstance(BloodGlucose_AudioDeviceTextActivity.this).startVoicePrompt(msg.arg1);
              break;

            case MSG_FINISH:
                // Posted by onPause so that the finish runs after the pause completes.
                finish();
                break;
            }
        }
    };

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        mNeedSwipeBack = false;
        setContentView(R.layout.activity_bloodglucose_audio_device);

        // Type defaults to 1 and state to 2; both pass unchanged to the normal result screen.
        mTestType = getIntent().getIntExtra("type", 1);
        mTestState = getIntent().getIntExtra("state", 2);

        ll_step = (LinearLayout) findViewById(R.id.ll_step);
        tv_oneStep = (TextView) findViewById(R.id.tv_oneStep);
        tv_twoStep = (TextView) findViewById(R.id.tv_twoStep);
        tv_threeStep = (TextView) findViewById(R.id.tv_threeStep);
        tv_oneStepContent = (TextView) findViewById(R.id.tv_oneStepContent);
        tv_twoStepContent = (TextView) findViewById(R.id.tv_twoStepContent);
        tv_threeStepContent = (TextView) findViewById(R.id.tv_threeStepContent);
        iv_oneTotwo = (ImageView) findViewById(R.id.iv_oneTotwo);
        iv_twoTothree= (ImageView) findViewById(R.id.iv_twoTothree);

        ll_oneStep_content = (LinearLayout) findViewById(R.id.ll_oneStep_content);
        tv_code_num = (TextView) findViewById(R.id.tv_code_num);
        keduWheel = (KeduWheelView) findViewById(R.id.keduWheel);
        btn_next = (Button) findViewById(R.id.btn_next);        
        ll_twoStep_content = (LinearLayout) findViewById(R.id.ll_twoStep_content);
        ll_threeStep_content = (LinearLayout) findViewById(R.id.ll_threeStep_content);
        ll_fourStep_content = (LinearLayout) findViewById(R.id.ll_fourStep_content);      

        iv_numList = (ImageView) findViewById(R.id.iv_numList);

        findViewById(R.id.btn_back).setOnClickListener(this);  
        btn_next.setOnClickListener(this);
        keduWheel.setValueChangeListener(this);
        // The code starts from the wheel's current value so it is set even if the user never turns
        // the wheel.
        mTestCode = keduWheel.getValue();
        tv_code_num.setText(getCodeNum(mTestCode));

        // Shows step one and starts the timer.
        switchToReadyFrame(false);        

        // Marks a fresh start so the first onResume does not restart a saved timer.
        mUserStart = true;
        mSavedTimerRun = false;
        
        mTestNotReady = true;
        mSaveReadyTimeBegin = Calendar.getInstance().getTimeInMillis();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogUtilBase.LogD(TAG, "onNewIntent");
        super.onNewIntent(intent);
        // Without setIntent, getIntent would still return the first intent's extras.
        setIntent(intent);

        // Brings the screen back to step one and restarts the timer before the new extras are
        // read.
        switchToReadyFrame(false);

        mTestType = getIntent().getIntExtra("type", 1);
        mTestState = getIntent().getIntExtra("state", 2);

        mUserStart = true;
        mSavedTimerRun = false;   	
        
        mTestNotReady = true;
        mSaveReadyTimeBegin = Calendar.getInstance().getTimeInMillis();

    }

    @Override
    public void onResume() {
        LogUtilBase.LogD(TAG, "onResume mUserStart:" + mUserStart + " frame:" + mCurrentFrame);
        super.onResume();

        IntentFilter itf = new IntentFilter();
        itf.addAction(Intent.ACTION_HEADSET_PLUG);
        itf.setPriority(Integer.MAX_VALUE);
        // Registered on every resume and unregistered on every pause, keeping the two calls
        // paired.
        registerReceiver(mBroadcastReceiver, itf);
        mOnPause = false;
        // Restarts the timer only when returning from a pause, not on a fresh start, and only if
        // it was running.
        if (mUserStart==false && mSavedTimerRun == true) {
            startTimer();
        }
        mUserEnd = false;
        mReturnToFirstFrame = false;
        // Keeps the screen on while measuring; onPause and the result screen clear it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	

    }

    @Override
    public void onPause() {
    	LogUtilBase.LogD(TAG, "onPause  mUserEnd:" + mUserEnd + " frame:" + mCurrentFrame);
        super.onPause();

        // registered again in onResume
        unregisterReceiver(mBroadcastReceiver);

        mOnPause = true;
        // Any pause ends the device test.
        TransfManager.closeTest();

        // Unless a result is shown, a pause finishes the activity ten milliseconds later through
        // the handler.
        if (mCurrentFrame != RESULT_FRAME) {
        	LogUtilBase.LogD(TAG, "onPause  finish me");
            mHandler.sendEmptyMessageDelayed(MSG_FINISH, 10);
        }

        // Saved before stopTimer clears the flag, otherwise onResume would see it false.
        mSavedTimerRun = mTimerRun;	  
        stopTimer();

        AudioManager.getInstance(this).stopVoicePrompt();

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mUserStart = false;
        if (mUserEnd == true && mReturnToFirstFrame == true) {
            switchToReadyFrame(true);
        }
        hideProgressDialog(false, false);
    }

    @Override
    public void onDestroy() {
        LogUtilBase.LogD(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            closeActivity();
            break;
        case R.id.btn_next:
            // Next leaves the code screen and starts the device connection and insert screen.
            switchToInsertFrame(false);
            break;           
        default:
            break;
     }            
	}	

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result screens are started for result; when one returns one of these codes it is
        // passed on upward and this activity finishes too.
        if (resultCode == MSG_TRANSF_CALLBACK) {
            setResult(MSG_TRANSF_CALLBACK);
            finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
        }
        else if (resultCode == MSG_GET_CLIENT_STAT) {
            setResult(MSG_GET_CLIENT_STAT);
            finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
        }
    }


	@Override
	public void onValueChange(int value) {
		// Kept for setTestCode, which sends it when the device next reports ready.
		mTestCode = value;
		tv_code_num.setText(getCodeNum(value));
	}    

	/**
	 *    为2位数添加0
	 * @param value
	 * @return
	 */
	private String getCodeNum(int value){
		String num;
		Log.d("tag", "value= " + value);
		// Values below 10 get a leading zero: 7 becomes "07", while 12 stays "12".
		if(value < 10){
			num = "0" + String.valueOf(value);
		}else{
			num = String.valueOf(value);
		}
		return num;
	}

    @Override
    public boolean onKeyDown(int paramKeyCode, KeyEvent paramKeyEvent) {
        boolean handled = true;
        // Back is consumed in every case and ignored on the waiting screen.
        if (paramKeyCode == KeyEvent.KEYCODE_BACK) {
            if (mCurrentFrame != WAITING_FRAME) {
                mSaveReadyTimeEnd = Calendar.getInstance().getTimeInMillis();
                LogUtilBase.LogD(TAG, " test not ready " + mTestNotReady + " " + mSaveReadyTimeBegin + " " + mSaveReadyTimeEnd);
                // Within 3000 ms of the start and before readiness only a toast is shown: a press
                // at 1500 ms stays, one at 3500 ms closes.
                if (mTestNotReady == true && (mSaveReadyTimeEnd - mSaveReadyTimeBegin) < mSaveReadyTimeValue) {
                    UIHelper.showToast(this, R.string.blood_device_not_ready, Gravity.BOTTOM);
                } else {
                    mUserEnd = true;
                    closeActivity();
                }
            }
        } else {
            handled = super.onKeyDown(paramKeyCode, paramKeyEvent);
        }
        return handled;
    }

    private void startTimer() {
        LogUtilBase.LogD(TAG, "start timer " + mTimerRun);
        // Does nothing while a chain is running, so a second call cannot start another one.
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
		LogUtilBase.LogD(TAG, "stop timer");
		// Pending tick messages stay queued; the flag check and sign check make them drop.
		mTimerRun = false;
	}

    private void switchToReadyFrame(boolean onlyLayout) {
    	if (mTimerRun == true) stopTimer();

    	// Highlights step one in blue and greys the other two steps and arrows.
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

        // With onlyLayout true only the views change, leaving the timer and start time alone.
        if (onlyLayout != true) {
        	startTimer();
        	mSaveReadyTimeBegin = Calendar.getInstance().getTimeInMillis();
        }
    }

    
    private void switchToInsertFrame(boolean onlyLayout) { 
    	// Stopping first lets the startTimer below begin a fresh chain, making any queued tick
    	// stale.
    	if (mTimerRun == true) stopTimer();

        TransfManager.loadLibrary();
        // Hands over mHandler, whose MSG_TRANSF_CALLBACK case reads the device actions; closeTest
        // then ends any earlier test before the new one.
        TransfManager.init(mHandler);
        TransfManager.closeTest();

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

        // Stamps the insert timeout start, then after one second plays the insert prompt and sends
        // the first state query.
        if (onlyLayout != true) {
        	startTimer();
        	mWaitingInserFrom = mLastMessageSign;       
        	Message message = new Message();
        	message.what = MSG_PLAY_AUDIO;
        	message.arg1 = R.raw.audio_insert;

        	mHandler.sendMessageDelayed(message, 1000);  

        	// Clears the pending flag so an earlier query cannot set off the 3-tick timeout.
        	mGetClientStatFrom = 0;
        	mGetClientStatDoing = false;

        	mHandler.sendEmptyMessageDelayed(MSG_GET_CLIENT_STAT, 1000);   
        }

        // Set last, after the timer already started, so ticks queued earlier are stale and do not
        // run the insert checks early.
        mCurrentFrame = INSERT_FRAME;
        Toast.makeText(this, "请插入试条", Toast.LENGTH_SHORT).show();
    }


    private void switchToBloodFrame() {
        // Coming from the insert screen the running chain is kept, startTimer is then a no-op, and
        // the blood timeout counts from the current tick.
        if (mCurrentFrame != INSERT_FRAME) stopTimer();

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
        mInsertStripFrom = mLastMessageSign;              
        
        AudioManager.getInstance(this).stopVoicePrompt();
        AudioManager.getInstance(this).startVoicePrompt(R.raw.audio_blood);                        
        
        mCurrentFrame = BLOOD_FRAME;
    }


    /**
     * Stopped first so the first entry can start a fresh chain for the countdown.
     */
    private void switchToWaitingFrame(int count) { 
    	stopTimer();

    	// Six pictures, indices 0 to 5, one per countdown value.
    	int[] aniResArray = {R.drawable.ani_tick_0, R.drawable.ani_tick_1, R.drawable.ani_tick_2, 
    			R.drawable.ani_tick_3, R.drawable.ani_tick_4, R.drawable.ani_tick_5};

    	// The first entry builds the screen and shows index 5; later calls show the picture for
    	// count when it lies within 0 to 5.
    	if (mCurrentFrame != WAITING_FRAME) {
    		ll_step.setVisibility(View.GONE);
    		ll_oneStep_content.setVisibility(View.GONE);
    		ll_twoStep_content.setVisibility(View.GONE);
    		ll_threeStep_content.setVisibility(View.GONE);
    		ll_fourStep_content.setVisibility(View.VISIBLE);
    		btn_next.setVisibility(View.GONE);

    		iv_numList.setBackgroundResource(aniResArray[5]);

    		startTimer();
    	}
        else if (count >= 0 && count <= 5) {
        	iv_numList.setBackgroundResource(aniResArray[count]);
        }
        
        mCurrentFrame = WAITING_FRAME;
    }


    private void switchToResultFrame() {
        // Stopped before the result is handled so no timeout can close the activity meanwhile.
        stopTimer();

        showTestResult();

        mCurrentFrame = RESULT_FRAME;
        // Cleared here because onPause keeps the activity open on the result screen.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    } 

    private void showTestResult() { 
        boolean usedCompansationVal = false;
        boolean outBound = false;
        // Reads the result string, the raw current value and the compensated value from the device
        // library.
        String sResult = TransfManager.getResult();        
        int currentVal = TransfManager.getCurrentVal(); 
        TransfManager.getTemp();
        int compansationVal = TransfManager.getCompansation();
        LogUtilBase.LogD(TAG, " compansationVal  " +  compansationVal 
        		+ " currentVal " + currentVal + " sResult " + sResult);
        // The compensated value is used only when it is within 20 of the raw current value. It
        // is divided by 18 to go from mg/dL to mmol/L and rounded to one decimal: 126
        // gives 7.0, and 100 gives 5.555…, which becomes 5.6.
        if (BloodCodeInputActivity.useCompansationVal && Math.abs(compansationVal-currentVal) <= 20) {
            // need to use compansation val
            usedCompansationVal = true;
            mResultDouble = Math.round(Float.valueOf(compansationVal) / 18 * 10F) / 10D;
        } else if (sResult != null) {
            // The result string is read as mmol/L and rounded to one decimal: "7.46" gives 74.6,
            // then 75, then 7.5. A null string leaves mResultDouble at its earlier value, 0.0 on
            // the first run.
            mResultDouble = Math.round(Float.valueOf(sResult) * 10F) / 10D;
        }

        // The device state moves on to waiting for the strip to be pulled out.
        TransfManager.setState(TransfManager.State.STATE_WAITING_PULL_TEST_STRIP);
       
        AudioManager.getInstance(this).stopVoicePrompt();
        // The spoken result always uses the device's result string, even when the compensated
        // value is shown.
        AudioManager.getInstance(this).broadcastTestResult(sResult); 
        //if they don't save, then not show the result.
        if (!usedCompansationVal || BloodCodeInputActivity.saveCompansationVal) {
        	if (outBound) {
        		LogUtilBase.LogD(TAG, "outBound==>" + outBound);
        	}else {
        		LogUtilBase.LogD(TAG, "mSaveDataTask==>execute");
        		// Rounded values below 1.1 open the abnormal screen with type 11, above 33.3 with
        		// type 12, and the rest the normal screen; so 1.0 is low, while 1.1 and 33.3 are
        		// normal.
        		if (mResultDouble < 1.1) { // lo
        			Intent in = new Intent(this, BloodGlucose_AbnormalResultActivity.class);
        			in.putExtra("type", 11);
        			startActivityForResult(in, 0);
        		}
        		else if (mResultDouble > 33.3) { // hi
        			Intent in = new Intent(this, BloodGlucose_AbnormalResultActivity.class);
        			in.putExtra("type", 12);
        			startActivityForResult(in, 0);    					
        		}
        		else {
        			Intent in = new Intent(this, BloodGlucose_NormalResultActivity.class);
        			in.putExtra("type", mTestType);
        			in.putExtra("code", mTestCode);
        			in.putExtra("state", mTestState);
        			in.putExtra("tempDouble", mResultDouble);
        			// The normal screen gets the chosen code and the rounded value along with the
        			// type and state from the starting intent.
        			in.putExtra("dataType", HealthDataConst.EnuoDeviceDataTypeAudioDevice);
        			startActivityForResult(in, 0);
        		}
        	}
        }        
    }

    public void onBackPressed() {
    	// Closes with the same result code as every other exit path.
    	closeActivity();
    }

    private void closeActivity() {
        // The caller always receives MSG_TRANSF_CALLBACK, whichever way the test ended.
        setResult(MSG_TRANSF_CALLBACK);
        finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);            	
    }

}
