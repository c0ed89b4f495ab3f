/*
 * Runs one blood sugar test on a plug-in meter reached through TransfManager, showing one of six
 * frames at a time and recording which one in mCurrentFrame. A headset-plug broadcast moves the
 * screen from the decide frame to the ready frame. From there, meter actions arrive as
 * MSG_TRANSF_CALLBACK messages and step the screen through the insert, blood, waiting and result
 * frames. A one-second timer message reschedules itself and enforces each frame's timeout. The
 * result frame rounds and classifies the reading, and a background task builds a MyBlood record
 * from it. The Finish button stores that record, sets a report alarm and may upload it through
 * WebApi, whose callbacks post back into the same handler.
 */
package com.zalvilix.app360;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilix.app360.core.WebApi;
import com.zalvilix.app360.data.db.MyBlood;
import com.zalvilix.app360.data.net.JsonResult;
import com.zalvilix.app360.receiver.ReminderReceiver;
import com.zalvilix.app360.utils.Const;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360.utils.SdLocal;
import com.zalvilix.app360.widget.TopBar;
import com.zalvilix.app360_2.R;
import com.zalvilix.blood.transf.TransfManager;
import com.zalvilix.blood.transf.TransfManager.State;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.DateUtilBase;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.Reachability;

import java.util.Calendar;
import java.util.Date;

import lib.nurse.share.utils.ShareLib;

import org.json.JSONObject;

/**
 * Suppresses the lint warning raised because MyHandler is a non-static inner Handler that holds a
 * reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class BloodTestActivityPlug extends BaseActivity implements AsyncRequest,TopBar.OnTopbarLeftButtonListener {
    public static final String TAG = "bsbuddy-BloodTest_Plug";

    /**
     * Message codes handled by MyHandler. For MSG_TRANSF_CALLBACK, the action name must be in the
     * message's data bundle under the key "action".
     */
    public static final int MSG_TRANSF_CALLBACK = 101;
    public static final int MSG_GET_CLIENT_STAT = 102;
    public static final int MSG_MY_TIMER = 103;
    public static final int MSG_MY_TOAST = 104;
    public static final int MSG_SYNC_DOING = 105;
    public static final int MSG_PLAY_AUDIO = 106;
    public static final int MSG_SWITCH_TO_READY = 107;

    
    /**
     * Meal-period code 1 to 8, read from the "state" extra. It selects the label used in the share
     * text, the unit line and the report alarm, and it decides the range table in showTestResult.
     */
    private int mTestState;
    /**
     * Read from the "code" extra and sent to the meter. SaveDataTask later parses it with
     * Integer.parseInt, so it must be a decimal integer string there.
     */
    private String mTestCode;
    /**
     * Read from the extra named "teyp", defaulting to 1, and sent to the meter before the code.
     */
    private int mTestType;
    
    
    private Drawable mInsertImage1;
    private Drawable mInsertImage2;
    
    private Drawable mBloodImage1;
    private Drawable mBloodImage2;
    
    private Drawable mReadyFrameBackGround1;
    private Drawable mReadyFrameBackGround2;
    
    private Drawable mDecideFrameBackGround1;
    private Drawable mDecideFrameBackGround2;
    
    private  ImageButton mBackButton;
    
    
    /**
     * Gates the tick loop. A tick reschedules itself only while this is true, so clearing it ends
     * the loop at the next tick.
     */
    private boolean mTimerRun=false;
    /**
     * Copy of mTimerRun taken in onPause, so that onResume can restart the loop only if it had
     * been running.
     */
    private boolean mSavedTimerRun=false;
    
    private boolean mAniTimerReverse=false;
    /**
     * Incremented once for every tick that is scheduled. Because a live tick runs about once a
     * second, differences between signs count elapsed seconds.
     */
    private int mMessageSign=0;
    /**
     * Sign of the single live tick. A tick whose arg1 differs is stale and is dropped without
     * rescheduling. Example: tick 7 is pending, a restart schedules tick 8, and when 7 fires it
     * does not match 8 and is ignored, so two loops never run at once.
     */
    private int mLastMessageSign=0;
    /**
     * Sign at which the blood frame was entered. A timeout fires once more than 180 ticks have
     * passed since this point.
     */
    private int mInsertStripFrom=0;
    /**
     * Sign at which the insert frame was entered, used for the same 180-tick timeout.
     */
    private int mWaitingInserFrom=0;
    /**
     * Sign at which the ready frame was entered. The ready frame gives up after more than 10
     * ticks.
     */
    private int mWaitingReadyTimeoutFrom=0;
    
    
    /**
     * Set whenever the screen is closing because of the user or an error. onPause uses it,
     * together with mReturnToFirstFrame, to reset the layout to the decide frame. onResume clears
     * it.
     */
    private boolean mUserEnd=false;
    /**
     * True from onCreate until the first onPause. While true, onResume does not start the timer,
     * because onCreate has already started it.
     */
    private boolean mUserStart=false;
    /**
     * Cleared only after a successful upload, so that onPause keeps the result layout instead of
     * going back to the decide frame.
     */
    private boolean mReturnToFirstFrame=true;
    /**
     * Reset to true in onCreate and cleared when the meter reports that it is waiting for a strip.
     */
    private boolean mTestNotReady=true;
    
    
    /**
     * Start and end stamps, in milliseconds, of the ready frame. The back key is refused there
     * until mSaveReadyTimeValue has elapsed.
     */
    private  long mSaveReadyTimeBegin = 0;
    private  long mSaveReadyTimeEnd = 0;
    private final int mSaveReadyTimeValue = 6000;
    
    /**
     * The same back-key guard for the waiting frame, measured from when that frame is first laid
     * out.
     */
    private  long mSaveWaitingTimeBegin = 0;
    private  long mSaveWaitingTimeEnd = 0;
    private final int mSaveWaitingTimeValue = 6000;
    
    private Button mAgainButton;
    private EditText mFeedbackET;
    private Button mFinishButton;
    
    /**
     * Countdown for the waiting animation. It starts at 5 and drops by one per tick to 0, and each
     * value selects one image.
     */
    private int mWaitingResultCount=5;
    /**
     * Frame identifiers compared against mCurrentFrame. They are not view ids.
     */
    private final int INSERT_FRAME=0;
    private final int BLOOD_FRAME=1;
    private final int WAITING_FRAME=2;
    private final int RESULT_FRAME=3;
    private final int READY_FRAME=4;
    private final int DECIDE_FRAME=5;
    
    /**
     * The literal 5 is the value of DECIDE_FRAME, so the two must stay equal.
     */
    private int mCurrentFrame=5;
    /**
     * Headset state from the last ACTION_HEADSET_PLUG broadcast. MSG_SWITCH_TO_READY acts only
     * while this is true.
     */
    private boolean mEarphontStat=false;
    
    
    
    /**
     * Built by SaveDataTask on a background thread and read by the Finish and Again buttons. It
     * stays null until that task has run, and it stays null when the reading is not saved.
     */
    private MyBlood myBlood;
    /**
     * Tag passed to WebApi, which is matched in RequestComplete and RequestError to pick out the
     * upload reply.
     */
    private final String UPDATE_DATA="update_data";
    
    /**
     * Result messages for saving and uploading. Their values, 200 to 202, do not overlap the 101
     * to 107 codes.
     */
    public final int MSG_UPDATE_SUCCESS = 200;
    public final int MSG_UPDATE_FAIL = 201;
    public final int MSG_SAVE_SUCCESS = 202;
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            mSaveReadyTimeEnd = Calendar.getInstance().getTimeInMillis();
            Log.i(TAG, " begin:" + mSaveReadyTimeBegin + " end:" + mSaveReadyTimeEnd + " diff:" + (mSaveReadyTimeEnd - mSaveReadyTimeBegin));
            mSaveWaitingTimeEnd = Calendar.getInstance().getTimeInMillis();
            Log.i(TAG, " begin:" + mSaveWaitingTimeBegin + " end:" + mSaveWaitingTimeEnd + " diff:" + (mSaveWaitingTimeEnd - mSaveWaitingTimeBegin));

            // Both end stamps are refreshed on every back press, but only the check for the
            // current frame can block the key.
            if ((mCurrentFrame == READY_FRAME) && ((mSaveReadyTimeEnd - mSaveReadyTimeBegin) < mSaveReadyTimeValue)){
                UIHelper.showToast(this, R.string.device_not_ready, Gravity.BOTTOM);  //提示请稍等片刻
                return true;
            }
            if ((mCurrentFrame == WAITING_FRAME) && ((mSaveWaitingTimeEnd - mSaveWaitingTimeBegin) < mSaveWaitingTimeValue)){
                UIHelper.showToast(this, R.string.device_not_ready, Gravity.BOTTOM);  //提示请稍等片刻
                return true;
            }
            // Marked before the default key handling runs, so that onPause resets the layout when
            // the screen closes.
            mUserEnd=true;
        }

        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Created in the activity constructor, so it runs on the thread that constructs the activity.
     * This thread handles meter actions, timer ticks, the delayed ready switch and the save and
     * upload results.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TRANSF_CALLBACK:
                    String action = msg.getData().getString("action");
                    Log.i(TAG, " receive action: " + action + " stat:" + TransfManager.getInstance(BloodTestActivityPlug.this, mHandler).getState() + " frame:" + mCurrentFrame);
                    // Nothing is done when the UART init succeeds.
                    if (action.equals("com.android.bsbuddy.transf.INIT_UART")) {  //初始化串口成功
                    } else if (action.equals("com.android.bsbuddy.transf.WAITING_INSERT_TEST_STRIP")) {  //等待插入试纸中
                        mTestNotReady=false;
                    } else if (action.equals("com.android.bsbuddy.transf.GET_CLIENT_STATE")) {  //主机接入
                        // When the meter reports the ready state, there is a one-second pause on
                        // this handler's thread. The test type and then the code are sent, and the
                        // insert frame starts with its own timeout base.
                        if (TransfManager.getInstance(BloodTestActivityPlug.this, mHandler).getState() == State.STATE_READY) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            Log.i(TAG, "ACTION_GET_CLIENT_STATE ==>>sleep 1000毫秒  ");
                            Log.i(TAG, " setTestType ");
                            TransfManager.getInstance(BloodTestActivityPlug.this, mHandler).setTestType(mTestType);
                            Log.i(TAG, " setTestCode ");
                            TransfManager.getInstance(BloodTestActivityPlug.this, mHandler).setTestCode(mTestCode);
                            switchToInsertFrame(false);
                        } else if (TransfManager.getInstance(BloodTestActivityPlug.this, mHandler).getState() == State.STATE_ERR) {
                            Log.v("ACTION_GET_CLIENT_STATE_ERR", "true");
                            String tips = getString(R.string.ready_timeout);
                            if (TransfManager.getInstance(BloodTestActivityPlug.this, mHandler).getStateCode() == 1) {
                                tips = getString(R.string._state_err_code1);
                            } else if (TransfManager.getInstance(BloodTestActivityPlug.this, mHandler).getStateCode() == 2) {
                                tips = getString(R.string._state_err_code2);
                            } else if (TransfManager.getInstance(BloodTestActivityPlug.this, mHandler).getStateCode() == 3) {
                                tips = getString(R.string._state_err_code3);
                            } else if (TransfManager.getInstance(BloodTestActivityPlug.this, mHandler).getStateCode() == 5) {
                                tips = getString(R.string._state_err_code5);
                            } else if (TransfManager.getInstance(BloodTestActivityPlug.this, mHandler).getStateCode() == 6) {
                                tips = getString(R.string._state_err_code6);
                            }

                            UIHelper.showToast(BloodTestActivityPlug.this, tips, Gravity.BOTTOM);
                            mUserEnd=true;
                            finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
                        }
                    } else if (action.equals("com.android.bsbuddy.transf.GET_CLIENT_STATE_FAIL")) {
                    } else if (action.equals("com.android.bsbuddy.transf.SET_TEST_TYPE_FAIL")) {
                        // Closes without setting mUserEnd, so onPause does not reset the layout to
                        // the decide frame.
                        UIHelper.showToast(BloodTestActivityPlug.this, R.string.ready_timeout, Gravity.BOTTOM);
                        finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
                    } else if (action.equals("com.android.bsbuddy.transf.INSERT_TEST_STRIP")) {  //用户插入试纸
                        // A strip insert counts only while the meter is in
                        // STATE_WAITING_TEST_STRIP_OVERTIME. The state is moved on to waiting for
                        // blood before startTest is called. Inserts in any other state are
                        // ignored.
                        if (TransfManager.getInstance(BloodTestActivityPlug.this, mHandler).getState() == State.STATE_WAITING_TEST_STRIP_OVERTIME) {  //用户插入试纸
                            TransfManager.getInstance(BloodTestActivityPlug.this, mHandler).setState(State.STATE_WAITING_DRIP_BLOOD);
                            Log.i(TAG, "start test");
                            TransfManager.getInstance(BloodTestActivityPlug.this, mHandler).startTest();
                            switchToBloodFrame();
                        }
                    } else if (action.equals("com.android.bsbuddy.transf.PULL_TEST_STRIP")) { //用户拔出试纸
                        // Handled in every frame: the strip-pulled toast shows and the screen
                        // closes.
                        UIHelper.showToast(BloodTestActivityPlug.this, R.string.pull_test_strip, Gravity.BOTTOM);
                        mSaveReadyTimeEnd = Calendar.getInstance().getTimeInMillis();
                        Log.i(TAG, " test not ready " + mTestNotReady + " " + mSaveReadyTimeBegin + " " + mSaveReadyTimeEnd);
                        mUserEnd=true;
                        finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
                    } else if (action.equals("com.android.bsbuddy.transf.DRIP_BLOOD")) { //开始测试
                        // A drop of blood counts only in STATE_DRIP_BLOOD. The countdown is reset
                        // to 5 before the waiting frame is entered, so its animation starts from
                        // the last image.
                        if (TransfManager.getInstance(BloodTestActivityPlug.this, mHandler).getState() == State.STATE_DRIP_BLOOD) {  //开始滴血，测试开始
                            TransfManager.getInstance(BloodTestActivityPlug.this, mHandler).setState(State.STATE_WAITING_TEST_COMPLETE);
                            mWaitingResultCount=5;
                            switchToWaitingFrame(mWaitingResultCount);
                        }
                    } else if (action.equals("com.android.bsbuddy.transf.TEST_STRIP_OVERTIME")) { //超时，测试失败
                        UIHelper.showToast(BloodTestActivityPlug.this, R.string.overtime_test_strip, Gravity.BOTTOM);
                        mUserEnd=true;
                        finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
                    } else if (action.equals("com.android.bsbuddy.transf.TEST_COMPLETE")) { //测试成功，显示结果
                        // Enters the result frame whatever the meter state is.
                        switchToResultFrame();
                    } else if (action.equals("com.android.bsbuddy.transf.NO_RESPONSE")) {  //其他异常，测试失败
                        // In each of these failure branches the meter test is closed before the
                        // toast, and the screen then closes.
                        TransfManager.getInstance(BloodTestActivityPlug.this, mHandler).closeTest();

                        UIHelper.showToast(BloodTestActivityPlug.this, R.string.no_response, Gravity.BOTTOM);
                        mUserEnd = true;
                        finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
                    } else if (action.equals("com.android.bsbuddy.transf.NO_TEST_STRIP")) {  //未插入试纸
                        TransfManager.getInstance(BloodTestActivityPlug.this, mHandler).closeTest();

                        UIHelper.showToast(BloodTestActivityPlug.this, R.string.no_strip_timeout, Gravity.BOTTOM);
                        mUserEnd = true;
                        finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
                    } else if (action.equals("com.android.bsbuddy.transf.NO_DRIP_BLOOD")) {  //未滴血
                        TransfManager.getInstance(BloodTestActivityPlug.this, mHandler).closeTest();

                        // This branch uses the same no_strip_timeout text as the NO_TEST_STRIP
                        // branch.
                        UIHelper.showToast(BloodTestActivityPlug.this, R.string.no_strip_timeout, Gravity.BOTTOM);
                        mUserEnd = true;
                        finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
                    }

                    break;
                // Posted 100 ms after the ready frame is laid out. The reply comes back as a
                // GET_CLIENT_STATE action.
                case MSG_GET_CLIENT_STAT:
                    Log.i(TAG, " getClientState ");
                    TransfManager.getInstance(BloodTestActivityPlug.this, mHandler)
                            .getClientState();
                    break;

                case MSG_MY_TIMER:  //定时器，每秒一次
                    
                    Log.i(TAG, "timer " + mTimerRun + " last " + mLastMessageSign + " cur " + msg.arg1);
                    // A tick is acted on only if it is the live one and the loop is running.
                    // Otherwise the loop ends here, because nothing is rescheduled.
                    if (mLastMessageSign == msg.arg1 && mTimerRun == true){
                        if (mCurrentFrame == INSERT_FRAME){  //插入试纸动画
                            Log.i(TAG, "waiting insert timeout " + (mLastMessageSign - mWaitingInserFrom));
                            // Example: the insert frame is entered at sign 12. At sign 192 the
                            // difference is 180, which is not yet a timeout; at sign 193 it is
                            // 181, and the screen closes.
                            if (mLastMessageSign - mWaitingInserFrom > 180){
                                UIHelper.showToast(BloodTestActivityPlug.this, R.string.no_strip_timeout, Gravity.BOTTOM);  //三分钟超时，重新采血
                                mUserEnd = true;
                                finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
                                // Leaving the switch here skips the rescheduling below, so no
                                // further ticks follow the timeout.
                                break;
                            }
                        } else if (mCurrentFrame == BLOOD_FRAME){  //扎血动画
                            Log.i(TAG, " timeout " + (mLastMessageSign - mInsertStripFrom));
                            if (mLastMessageSign - mInsertStripFrom > 180){
                                UIHelper.showToast(BloodTestActivityPlug.this, R.string.no_strip_timeout, Gravity.BOTTOM);  //三分钟超时，重新采血
                                mUserEnd = true;
                                finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
                                break;
                            }
                        } else if (mCurrentFrame == WAITING_FRAME){
                            // Steps the countdown from 5 to 0, showing images a_4 down to a_0. At
                            // 0 the image stops changing, but the ticks go on until the result
                            // arrives.
                            if (mWaitingResultCount > 0){
                                mWaitingResultCount--;
                                switchToWaitingFrame(mWaitingResultCount);
                            }
                        } else if (mCurrentFrame == READY_FRAME){
                            // Example: the ready frame is entered at sign 20. Once the sign
                            // reaches 31, the difference of 11 exceeds 10 and the screen closes.
                            if (mLastMessageSign - mWaitingReadyTimeoutFrom > 10){
                                UIHelper.showToast(BloodTestActivityPlug.this, R.string.ready_timeout, Gravity.BOTTOM);  //10秒超时，重新获取连接
                                mUserEnd = true;
                                finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
                                break;
                            }
                        }

                        else if (mCurrentFrame == DECIDE_FRAME){

                        }

                        mAniTimerReverse=!mAniTimerReverse;

                        // Schedules the next tick one second later under a new sign. Updating
                        // mLastMessageSign makes this tick the only live one.
                        Message message=new Message();
                        message.arg1=++mMessageSign;
                        message.what=MSG_MY_TIMER;
                        mHandler.sendMessageDelayed(message, 1000);
                        mLastMessageSign=mMessageSign;
                        Log.i(TAG, " message send sign " + mMessageSign);
                    }
                    break;
                case MSG_MY_TOAST:
                    // arg1 carries a string resource id.
                    UIHelper.showToast(BloodTestActivityPlug.this, getResources().getString(msg.arg1), Gravity.BOTTOM);
                    break;

                case MSG_SWITCH_TO_READY:
                    Log.d(TAG, " do ready message ... earphone:" + mEarphontStat);
                    // Runs 800 ms after a plug-in broadcast. It switches only if the headset is
                    // still in and the screen is still on the decide frame, so an unplug inside
                    // the delay, or a later plug event, does nothing.
                    if(mEarphontStat && mCurrentFrame == DECIDE_FRAME){
                        switchToReadyFrame(false);
                    }
                    break;

                // Upload succeeded. Setting mUserEnd true with mReturnToFirstFrame false makes
                // onPause keep the result layout. The detection screen is opened while this
                // activity stays open.
                case MSG_UPDATE_SUCCESS:
                    UIHelper.showToast(BloodTestActivityPlug.this, R.string.app_update_data_success,
                          Gravity.BOTTOM);// 更新成功
                    hideProgressDialog(false, false);
                    mUserEnd=true;
                    mReturnToFirstFrame=false; //提交数据成功不用回第一个界面
                    Intent intents = new Intent(
                    		BloodTestActivityPlug.this,
                            BloodDetectionActivity.class);
                    startActivity(intents);
                    break;
                // The record was already stored locally before the upload. Only the upload status
                // is left unchanged, and the detection screen opens all the same.
                case MSG_UPDATE_FAIL:
                    UIHelper.showToast(BloodTestActivityPlug.this, R.string.app_update_data_fail,
                          Gravity.BOTTOM);// 更新失败
                    hideProgressDialog(false, false);
                    Intent intento = new Intent(
                    		BloodTestActivityPlug.this,
                            BloodDetectionActivity.class);
                    startActivity(intento);
                    break;
                // Local-only save path. No progress dialog was shown, so none is hidden.
                case MSG_SAVE_SUCCESS:
                    UIHelper.showToast(BloodTestActivityPlug.this, R.string.save_success,
                            Gravity.BOTTOM);// 保存成功
                    Intent intentts = new Intent(
                    		BloodTestActivityPlug.this,
                            BloodDetectionActivity.class);
                    startActivity(intentts);
                    break;
            }
        }
    }

    /**
     * Created in the constructor, so it exists before onCreate. It is passed to
     * TransfManager.getInstance on every call, so meter actions are delivered to it.
     */
    public Handler mHandler = null;

    public BloodTestActivityPlug() {
        mHandler = new MyHandler();
    }
    
    /**
     * Does nothing while the loop is running. Otherwise the first tick comes after one second
     * under a new sign, which becomes the base that frame timeouts measure from.
     */
    private void startTimer() {
        Log.i(TAG, "start timer " + mTimerRun);
        if (!mTimerRun) {
            Message message = new Message();
            message.arg1 = ++mMessageSign;
            message.what = MSG_MY_TIMER;
            mHandler.sendMessageDelayed(message, 1000);
            mLastMessageSign = mMessageSign;
            Log.i(TAG, "timer to sign " + mMessageSign);
            mTimerRun = true;
            mAniTimerReverse = true;
        }
    }
    
    /**
     * Only clears the flag. The pending tick stays queued and is dropped when it fires, and any
     * startTimer before then replaces it with a new sign.
     */
    private void stopTimer() {
        Log.i(TAG, "stop timer");
        mTimerRun = false;
    }
    
    /**
     * Shows only the ready frame. Unless onlyLayout is true, it restarts the loop, stamps the
     * back-key guard and asks the meter for its state after 100 ms.
     */
    private void switchToReadyFrame(boolean onlyLayout){
        if (mTimerRun == true){
            stopTimer();
        }
        View tView=null;
        tView=(View)findViewById(R.id.blood_frame);
        tView.setVisibility(View.GONE);
        tView=(View)findViewById(R.id.waiting_frame);
        tView.setVisibility(View.GONE);
        tView=(View)findViewById(R.id.result_frame);
        tView.setVisibility(View.GONE);
        tView=(View)findViewById(R.id.insert_frame);
        tView.setVisibility(View.GONE);
        tView=(View)findViewById(R.id.decide_frame);
        tView.setVisibility(View.GONE);
        tView=(View)findViewById(R.id.ready_frame);
        tView.setVisibility(View.VISIBLE);
        if (onlyLayout == false){
            startTimer();
            mSaveReadyTimeBegin = Calendar.getInstance().getTimeInMillis();
            mHandler.sendEmptyMessageDelayed(MSG_GET_CLIENT_STAT, 100);
            // Must follow startTimer, so that the 10-tick timeout is counted from the new sign
            // rather than the previous frame's.
            mWaitingReadyTimeoutFrom=mLastMessageSign;
        }

        mCurrentFrame=READY_FRAME;
    }
    

    /**
     * Shows only the decide frame. With onlyLayout true, as onPause calls it, the loop stays
     * stopped. No timeout is checked on this frame, so its ticks just keep running.
     */
    private void switchToDecideFrame(boolean onlyLayout){
        
        
        if (mTimerRun == true){
            stopTimer();
        }
        View tView=null;

       tView=(View)findViewById(R.id.blood_frame);
        tView.setVisibility(View.GONE);
        tView=(View)findViewById(R.id.waiting_frame);
        tView.setVisibility(View.GONE);
        tView=(View)findViewById(R.id.result_frame);
        tView.setVisibility(View.GONE);
        tView=(View)findViewById(R.id.insert_frame);
        tView.setVisibility(View.GONE);
        tView=(View)findViewById(R.id.ready_frame);
        tView.setVisibility(View.GONE);    
        
        tView=(View)findViewById(R.id.decide_frame);
        tView.setVisibility(View.VISIBLE);
        if (onlyLayout == false){
            startTimer();
        }

        mCurrentFrame=DECIDE_FRAME;
    }
    /**
     * Shows only the insert frame. Unless onlyLayout is true, it restarts the loop, takes the new
     * sign as the 180-tick timeout base and queues MSG_PLAY_AUDIO with the insert sound one second
     * later.
     */
    private void switchToInsertFrame(boolean onlyLayout) {
        View tView=null;
        if (mTimerRun == true){
            stopTimer();
        }
       tView=(View)findViewById(R.id.blood_frame);
       tView.setVisibility(View.GONE);
       tView=(View)findViewById(R.id.waiting_frame);
       tView.setVisibility(View.GONE);
       tView=(View)findViewById(R.id.result_frame);
       tView.setVisibility(View.GONE);
       tView=(View)findViewById(R.id.ready_frame);
       tView.setVisibility(View.GONE);
       tView=(View)findViewById(R.id.decide_frame);
       tView.setVisibility(View.GONE);
       
      
       tView=(View)findViewById(R.id.insert_frame);
       tView.setVisibility(View.VISIBLE);
       
       if (onlyLayout==false){
           startTimer();
           mWaitingInserFrom=mLastMessageSign;
           Message message=new Message();
           message.what=MSG_PLAY_AUDIO;
           message.arg1=R.raw.audio_insert;
           mHandler.sendMessageDelayed(message, 1000);
       }
       mCurrentFrame=INSERT_FRAME;
   }
    /**
     * Coming from the insert frame, the loop keeps running, so startTimer does nothing and the
     * timeout base is the current sign. From any other frame, the loop is restarted first.
     */
    private void switchToBloodFrame() {
        View tView=null;
        if (mCurrentFrame!=INSERT_FRAME){
            stopTimer();
        }
       
        tView=(View)findViewById(R.id.insert_frame);
        tView.setVisibility(View.GONE);
        tView=(View)findViewById(R.id.waiting_frame);
        tView.setVisibility(View.GONE);
       tView=(View)findViewById(R.id.result_frame);
       tView.setVisibility(View.GONE);
       tView=(View)findViewById(R.id.ready_frame);
       tView.setVisibility(View.GONE);
       tView=(View)findViewById(R.id.decide_frame);
       tView.setVisibility(View.GONE);
       
       tView=(View)findViewById(R.id.blood_frame);
       tView.setVisibility(View.VISIBLE);


        startTimer();
        mInsertStripFrom=mLastMessageSign;

        mCurrentFrame=BLOOD_FRAME;
    }
    /**
     * The first call lays out the frame, shows the last image, restarts the loop and stamps the
     * back-key guard. Later calls on this frame only change the image, and a count outside 0 to 5
     * is ignored.
     */
    private void switchToWaitingFrame(int count) {
        View tView=null;
        int []aniResArray={R.drawable.a_0,R.drawable.a_1,R.drawable.a_2,R.drawable.a_3,R.drawable.a_4,R.drawable.a_5};
        ImageView animationIcon=null;
        if (mCurrentFrame!=WAITING_FRAME){
            stopTimer();
            tView=(View)findViewById(R.id.insert_frame);
            tView.setVisibility(View.GONE);
            tView=(View)findViewById(R.id.blood_frame);
            tView.setVisibility(View.GONE);
           tView=(View)findViewById(R.id.result_frame);
           tView.setVisibility(View.GONE);
           tView=(View)findViewById(R.id.ready_frame);
           tView.setVisibility(View.GONE);
           tView=(View)findViewById(R.id.decide_frame);
           tView.setVisibility(View.GONE);
           tView=(View)findViewById(R.id.waiting_frame);
           tView.setVisibility(View.VISIBLE);
           animationIcon =(ImageView)findViewById(R.id.result_guide_image);
           animationIcon.setBackgroundResource(aniResArray[5]);
            startTimer();
            mSaveWaitingTimeBegin = Calendar.getInstance().getTimeInMillis();
        }
        else{
            if (count >= 0 && count <= 5) {
                animationIcon =(ImageView)findViewById(R.id.result_guide_image);
                animationIcon.setBackgroundResource(aniResArray[count]);
           }
        }
    
       
        mCurrentFrame=WAITING_FRAME;
    }
    /**
     * Ends the test. It stops the loop, lets the screen sleep again, lays out the result frame and
     * limits feedback to 100 characters. It closes the meter test before showTestResult reads the
     * values from TransfManager.
     */
    private void switchToResultFrame() {
        View tView=null;
        stopTimer();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
       
        
        tView=(View)findViewById(R.id.insert_frame);
        tView.setVisibility(View.GONE);
        tView=(View)findViewById(R.id.blood_frame);
        tView.setVisibility(View.GONE);
        tView=(View)findViewById(R.id.waiting_frame);
        tView.setVisibility(View.GONE);
        tView=(View)findViewById(R.id.ready_frame);
        tView.setVisibility(View.GONE);
        tView=(View)findViewById(R.id.decide_frame);
        tView.setVisibility(View.GONE);
        tView=(View)findViewById(R.id.result_frame);
        tView.setVisibility(View.VISIBLE);
        mFeedbackET = (EditText) findViewById(R.id.feedback_edittext);
        mFeedbackET.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        
        TransfManager.getInstance(this, mHandler).closeTest();
        showTestResult();
        mCurrentFrame=RESULT_FRAME;
    }

    /**
     * An "exit" extra set to true closes the screen at once, before any layout or field setup.
     * Otherwise the layout is built and the screen starts on the decide frame to wait for the
     * headset.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        boolean finish = getIntent().getBooleanExtra("exit", false);

        if (finish) {
            finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
        } else {
            mNeedSwipeBack = false;
            setContentView(R.layout.blood_test_yk_plug);
            // 顶部导航栏
            TopBar topbar = (TopBar) findViewById(R.id.bloodCheckTopBar);
            topbar.setTopbarTitle(R.string.main_blood_title);
            topbar.setOnTopbarLeftButtonListener(this);
            topbar.setLeftButton(R.drawable.back_selector);
            mBackButton=(ImageButton)findViewById(R.id.topbarLeftButton);
            mBackButton.setOnClickListener(onBackButtonClickListener);
            // The top-bar back button gets a listener but is hidden, so the back key and the
            // top-bar callback are the ways out.
            mBackButton.setVisibility(View.INVISIBLE);
            
           mInsertImage1=getResources().getDrawable(R.drawable.ani_insert_1_yk);
           mInsertImage2=getResources().getDrawable(R.drawable.ani_insert_2_yk);
           
           mBloodImage1=getResources().getDrawable(R.drawable.ani_blood_1_yk);
           mBloodImage2=getResources().getDrawable(R.drawable.ani_blood_2_yk);
           
           mReadyFrameBackGround1=getResources().getDrawable(R.drawable.background4);
           mReadyFrameBackGround2=getResources().getDrawable(R.drawable.background3);
           mDecideFrameBackGround1=getResources().getDrawable(R.drawable.background5);
           mDecideFrameBackGround2=getResources().getDrawable(R.drawable.background6);

            Intent intent = getIntent();
            mTestType = intent.getIntExtra("teyp", 1);
            mTestCode = intent.getStringExtra("code");
            mTestState = intent.getIntExtra("state", 1);
            
            switchToDecideFrame(false);
            // Binds the meter manager to this activity's handler early, before any frame sends
            // requests.
            TransfManager.getInstance(this, mHandler);
            
            
            mUserStart=true;
            mSavedTimerRun=false;
            
            mTestNotReady=true;
            mSaveReadyTimeBegin = Calendar.getInstance().getTimeInMillis();
        }
    }
    /**
     * Registers the headset-plug receiver at the highest priority. The timer is restarted only
     * when coming back from a pause with the loop running, and never on the first resume after
     * onCreate.
     */
    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
        IntentFilter iFilter = new IntentFilter();  
        iFilter.addAction(Intent.ACTION_HEADSET_PLUG);  
        iFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(mBroadcastReceiver, iFilter);
        if (mUserStart==false&&mSavedTimerRun==true){
            startTimer();
        }
        // Each resume starts with the end flags cleared, so only an end during this visible period
        // resets the layout.
        mUserEnd=false;
        mReturnToFirstFrame=true;
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
    }

    /**
     * Leaving the screen always closes the meter test, and it finishes the activity unless a
     * result is shown. The loop state is saved before stopping it. The decide layout comes back
     * only if the user ended the screen and no upload succeeded.
     */
    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
        unregisterReceiver(mBroadcastReceiver);
        TransfManager.getInstance(this, mHandler).closeTest();
        if(mCurrentFrame != RESULT_FRAME){
            LogUtilBase.LogD(TAG, "onPause  finish me");
            finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
                    com.zalvilix.lib.R.anim.lib_push_left_right_out);
        }
        mSavedTimerRun=mTimerRun;
        stopTimer();
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mUserStart=false;

        if (mUserEnd&&mReturnToFirstFrame){
            switchToDecideFrame(true);
        }
        hideProgressDialog(false,false);
    }
    
    /**
     * Adds nothing beyond the base class.
     */
    @Override
    public void onDestroy(){
        Log.i(TAG, "onDestroy");
        super.onDestroy();
        
    }
    /**
     * Marks a user end before closing, so that onPause resets the layout.
     */
    private  View.OnClickListener onBackButtonClickListener=new  View.OnClickListener() {
        @Override
        public void onClick(View paramView) {
            mUserEnd = true;
            finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
                    com.zalvilix.lib.R.anim.lib_push_left_right_out);
        }
    };
    
    private View.OnClickListener onFinishButtonClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View paramView) {
            // Out-of-range readings, and compensated ones when saving them is off (no record was
            // made), are not stored. In range, the record is saved locally and a report alarm is
            // set. It is then uploaded when logged in with network; otherwise success is
            // reported at once.
            if (outBound == false && myBlood != null) {
                // Trimmed feedback text, up to 100 characters from the field filter, is stored
                // with the record before the insert.
                myBlood.otherContent=mFeedbackET.getText().toString().trim();
                MyBlood.insertMyBloodRecorder(BloodTestActivityPlug.this, myBlood);

                // The meal-period code is passed as the alarm's testType. The alarm reuses the
                // record's timeFlag.
                setTestReportAlarm(BloodTestActivityPlug.this, myBlood.uid, myBlood.time, myBlood.state, myBlood.value, myBlood.timeFlag);
                // Uploads only when logged in and a network is available. The reply comes back
                // through RequestComplete or RequestError under UPDATE_DATA.
                if (LoginUtil.checkIsLogin(BloodTestActivityPlug.this) && Reachability.checkNetwork(BloodTestActivityPlug.this)) {
                    LogUtilBase.LogD(TAG, "WebApi.postUpdateSimpleData");
                    showProgressDialog(true);
                    WebApi.postUpdateSimpleData(myBlood, BloodTestActivityPlug.this, UPDATE_DATA);// 处理血糖更新数据请求
                } else {
                    mHandler.obtainMessage(MSG_SAVE_SUCCESS).sendToTarget();

                }

            } else {
                // Nothing is stored on this path; only the detection screen is opened.
                Intent intentr = new Intent(BloodTestActivityPlug.this, BloodDetectionActivity.class);
                startActivity(intentr);
            }
        }
    };
    private View.OnClickListener onAgainButtonClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View paramView) {
            // Again saves an in-range reading that has a record but sets no alarm and does no
            // upload. It returns isFinish false to the caller.
            if (outBound == false && myBlood != null) {
                // Same feedback handling as Finish, so a record is written at most through one of
                // the two buttons per press.
                myBlood.otherContent = mFeedbackET.getText().toString().trim();
                MyBlood.insertMyBloodRecorder(BloodTestActivityPlug.this, myBlood);

            }

            mUserEnd = true;
            // Hands isFinish false back to the caller as RESULT_OK before closing.
            Intent intent = new Intent(BloodTestActivityPlug.this, BloodCodeInputActivity.class);
            intent.putExtra("isFinish", false);
            setResult(RESULT_OK, intent);
            finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
                    com.zalvilix.lib.R.anim.lib_push_left_right_out);
        }
    };

     
    
    /**
     * Reads the value, temperature, raw current and compensated value from the meter. It picks and
     * rounds the value to show, classifies it against meal-dependent bands, wires the Finish,
     * Again and Share buttons, and starts SaveDataTask when the reading is to be saved.
     */
    private void showTestResult() {
        Button tempButton;
        TextView tempResultUnit = (TextView) findViewById(R.id.xuetang_result_unit);
        boolean usedCompansationVal = false;
        mFinishButton = (Button) findViewById(R.id.result_finish_button);
        mFinishButton.setOnClickListener(onFinishButtonClickListener);
        String temp = getString(R.string.blood_result_finish);
        mFinishButton.setText(temp);

        mAgainButton = (Button) findViewById(R.id.result_again_button);
        mAgainButton.setOnClickListener(onAgainButtonClickListener);

        TextView tempView = (TextView) findViewById(R.id.test_result_text);
        tempButton = (Button) findViewById(R.id.test_share);
        TextView tempResultLevel = (TextView) findViewById(R.id.test_result_level);

        String sResult = TransfManager.getInstance(this, mHandler).getResult();
        int currentVal = TransfManager.getInstance(this, mHandler).getCurrentVal();
        float tempVal = TransfManager.getInstance(this, mHandler).getTemp();
        int compansationVal =TransfManager.getInstance(this, mHandler).getCompansation();
        Log.i(TAG, " compansationVal  " + compansationVal + " currentVal " + currentVal + " sResult " + sResult);
        // The compensated value is used only when that option is on and it lies within 20 of the
        // raw current value. Example: compensated 110 and raw 95 differ by 15, so the compensated
        // value is used.
        if(BloodCodeInputActivity.useCompansationVal == true && Math.abs(compansationVal - currentVal) <= 20){
            usedCompansationVal = true;
            // Example: compansationVal 100 gives 100 / 18 = 5.555…, times 10 is 55.55, which
            // rounds to 56, so the reading is 5.6.
            tempDouble = Math.round((Float.valueOf(compansationVal)  / 18) * 10) / 10.0;
        }else if (sResult != null) {
            // Rounds the meter result to one decimal place. Example: "6.26" times 10 is 62.6,
            // which rounds to 63 and gives 6.3. With no result and no compensation, tempDouble
            // keeps its earlier value, which starts at 0.
            tempDouble = Math.round((Float.valueOf(sResult) * 10)) / 10.0;
        }
        // Raw mode shows "current, temperature, value", for example "95, 23.5, 5.3". The
        // temperature can be a forced value from BloodCodeInputActivity.
        if(BloodCodeInputActivity.useRawValue){
            if(BloodCodeInputActivity.forceTemp){
                sResult = String.valueOf(currentVal) + ", " + String.valueOf(BloodCodeInputActivity.forceTempVal) + ", " + String.valueOf(tempDouble);
            }else{
                sResult = String.valueOf(currentVal) + ", " + String.valueOf(tempVal) + ", " + String.valueOf(tempDouble);
            }
        }else{
            sResult = String.valueOf(tempDouble);
        }

        // Shares the rounded value with a label for the meal period. A code outside 1 to 8 leaves
        // the label null, which string concatenation prints as "null".
        tempButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String testState = null;
                if (mTestState == 1) {
                    testState = getResources().getString(R.string.blood_evening);
                } else if (mTestState == 2) {
                    testState = getResources().getString(R.string.blood_before_breakfirst);
                } else if (mTestState == 3) {
                    testState = getResources().getString(R.string.blood_after_breakfirst);
                } else if (mTestState == 4) {
                    testState = getResources().getString(R.string.blood_before_lunch);
                } else if (mTestState == 5) {
                    testState = getResources().getString(R.string.blood_after_lunch);
                } else if (mTestState == 6) {
                    testState = getResources().getString(R.string.blood_before_dinner);
                } else if (mTestState == 7) {
                    testState = getResources().getString(R.string.blood_after_dinner);
                } else if (mTestState == 8) {
                    testState = getResources().getString(R.string.blood_before_dawn);
                }

                String shareName = getResources().getString(R.string.blood_share);
                String shareInfo = "我今天的" + testState + "血糖值：" + tempDouble + "mmol/L，用晴禾健康APP监控血糖就是方便又放心。" + getResources().getString(R.string.blood_share_my_data) + Const.SCAN_CODE_DOWNLOAD_URL;
                String shareImage = SdLocal.getCacheImageFolder() + "/shareIcon.png";
                String shareUrl = Const.APK_DOWNLOAD_URL;

                ShareLib.Share(BloodTestActivityPlug.this, shareName, shareInfo, null, shareImage, shareUrl, 1);
            }
        });

        // After a result, the meter state moves on to waiting for the strip to be pulled.
        TransfManager.getInstance(this, mHandler).setState(State.STATE_WAITING_PULL_TEST_STRIP);
        tempResultUnit.setVisibility(View.VISIBLE);

        // 1: 餐前/睡前, 2: 餐后/凌晨
        int mealAround = 1;
        // Codes 1, 2, 4 and 6 use the first range table and codes 3, 5, 7 and 8 use the second.
        // Any other code keeps the default of 1.
        if (mTestState == 2
                || mTestState == 4
                || mTestState == 6
                || mTestState == 1) {
            mealAround = 1;
        } else if (mTestState == 8
                || mTestState == 3
                || mTestState == 5
                || mTestState == 7) {
            mealAround = 2;
        }

        Log.i(TAG, "mealAround" + mealAround);
        // Only readings below 1.1 or at 33.3 and above change the display. These are marked
        // outBound, and the number is replaced by a low or high text, unless the compensated value
        // was used. The bands in between only label ranges. Example: 8.5 after a meal falls in the
        // 7.9 to 10.1 band and shows unchanged.
        if (tempDouble < 1.1) {
            if(usedCompansationVal == false){
                sResult = getResources().getString(R.string.blood_sugar_level_low);
                tempResultUnit.setVisibility(View.GONE);
                tempView.setTextSize(20);
                tempButton.setVisibility(View.GONE);
                tempResultLevel.setVisibility(View.GONE);
                outBound = true;
            }
        } else if ((mealAround == 1 && tempDouble < 3.9) || (mealAround == 2 && tempDouble < 3.9)) {
            // 偏低
        } else if ((mealAround == 1 && tempDouble >= 3.9 && tempDouble < 6.2) || (mealAround == 2 && tempDouble >= 3.9 && tempDouble < 7.9)) {
            // 正常
        } else if ((mealAround == 1 && tempDouble >= 6.2 && tempDouble < 7.3) || (mealAround == 2 && tempDouble >= 7.9 && tempDouble < 10.1)) {
            // 偏高
        } else if ((mealAround == 1 && tempDouble >= 7.3 && tempDouble < 33.3) || (mealAround == 2 && tempDouble >= 10.1 && tempDouble < 33.3)) {
            // 偏高
        } else {
            if(usedCompansationVal == false){
                sResult = getResources().getString(R.string.blood_sugar_level_high);
                tempResultUnit.setVisibility(View.GONE);
                tempView.setTextSize(20);
                tempButton.setVisibility(View.GONE);
                tempResultLevel.setVisibility(View.GONE);
                outBound = true;
            }
            
        }
        tempView.setText(sResult);
        // The unit line carries the meal-period text from getSelectState. It is already hidden
        // when the reading is out of range.
        tempResultUnit.setText("mmol/L" + "(" + getSelectState(mTestState) + ")");
        
        // Saves when the compensated value was not used, or when saving compensated values is
        // enabled, and only for an in-range reading. The task only builds the record; it is stored
        // when Finish or Again is pressed.
        if ((usedCompansationVal == false)|| BloodCodeInputActivity.saveCompansationVal == true){
            if (outBound == true){
                LogUtilBase.LogD(TAG, "outBound==>" +outBound);
            }else{
                LogUtilBase.LogD(TAG, "mSaveDataTask==>execute");
                new SaveDataTask(tempDouble).execute(new Void[]{});
            }
        }
       
    }
    /**
     * The shown, rounded reading. It is shared by the share text, the range checks and the
     * SaveDataTask constructor.
     */
    double tempDouble = 0;
    /**
     * Builds the MyBlood record off the main thread and assigns it to myBlood. Until it has run,
     * myBlood is null and the buttons skip storing.
     */
    private class SaveDataTask extends AsyncTask<Void, Void, Object[]> {

        private  double mDoubleResult=0;

        public SaveDataTask(double mResult){
            mDoubleResult=mResult;
        }
        @Override
        protected Object[] doInBackground(Void... params) {
            LogUtilBase.LogD(TAG, "save task on background mDoubleResult" + mDoubleResult);
            myBlood = new MyBlood();
            // Throws NumberFormatException if mTestCode is null or not a decimal integer.
            myBlood.code = Integer.parseInt(mTestCode);
            myBlood.time = Calendar.getInstance().getTimeInMillis();
            myBlood.type = mTestType;
            myBlood.value = mDoubleResult;
            myBlood.state = mTestState;
            myBlood.uid = LoginUtil.getLoginUid(BloodTestActivityPlug.this);
            // Fixed values: temperature 23.0, updateState 10 and testType 0. The value stored is
            // the rounded reading passed in.
            myBlood.temperature = 23.0;
            myBlood.updateState = 10;
            // The date string and timeFlag come from separate clock reads, and time from a third.
            // RequestComplete uses timeFlag to find the record again.
            myBlood.dateStr = DateUtilBase.stringFromDate(new Date(System.currentTimeMillis()), "yyyy-MM-dd");
            myBlood.timeFlag = System.currentTimeMillis();
            myBlood.testType = 0;
            // The returned array is not read. onPostExecute only logs.
            return new Object[]{null};
        }

        @Override
        protected void onPostExecute(Object[] objs) {
            LogUtilBase.LogD(TAG, "save task on post");
          
            
        }
    }
    
    
    /**
     * Builds the alarm text as the meal label, then ",value mmol/l," and the detail hint. Example:
     * value 5.6 with code 2 gives the before-breakfast label followed by ",5.6mmol/l," and the
     * hint. An unknown code leaves the label empty.
     */
    private  void  setTestReportAlarm(Context ctx, String uid, long testTime, int testType, double value,long timeFlag){
        String message = "";
        switch (testType) {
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
        message += "," + value + "mmol/l," + getString(R.string.blood_notify_view_detail);
        Calendar cal = Calendar.getInstance();
        Log.d(TAG, "setTestReportAlarm testTime:" + testTime);
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(ctx, ReminderReceiver.class);
        intent.putExtra("uid", uid);
        intent.putExtra("testTime", testTime);
        intent.putExtra("message", message);
        intent.putExtra("testType", testType);
        intent.putExtra("vaule", value);
        
        intent.putExtra("blood_timeFlag",timeFlag);
        // The action holds the current milliseconds, so each call's intent differs from earlier
        // ones. Request code 0 and flag 0 then make a new PendingIntent instead of reusing one.
        String sendReminderAction = "bloodDetail_" + cal.getTimeInMillis();
        intent.setAction(sendReminderAction);
        PendingIntent pendingIntent1 = PendingIntent.getBroadcast(ctx, 0, intent, 0);
        // The broadcast goes to ReminderReceiver five seconds from now and wakes the device if
        // needed. The value travels under the extra key "vaule".
        cal.add(Calendar.SECOND, 5);
        am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent1);

    }

    /**
     * Reacts only to intents with a "state" extra. Value 0 (unplugged) ends a running test on any
     * frame except the result and decide frames. Value 1 (plugged) queues the ready switch 800 ms
     * later. Other values are ignored.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("state")){
                if (intent.getIntExtra("state", 0) == 0){
                    Log.d(TAG, " receive earphone off frame:" + mCurrentFrame);
                    mEarphontStat = false;
                    if (mCurrentFrame != RESULT_FRAME && mCurrentFrame !=DECIDE_FRAME){  //非结果界面和选择界面
                        UIHelper.showToast(BloodTestActivityPlug.this, R.string.device_pull_out, Gravity.BOTTOM);
                        mUserEnd=true;
                        finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
                    }
                } 
                else if (intent.getIntExtra("state", 0) == 1){
                    Log.d(TAG, " receive earphone on");
                    mEarphontStat = true;
                    mHandler.sendEmptyMessageDelayed(MSG_SWITCH_TO_READY, 800);
                }
            }
        }
    };

    /**
     * Set true only for a reading below 1.1 or at 33.3 and above. When true, the Finish and Again
     * buttons store nothing and SaveDataTask is not started.
     */
    boolean outBound = false;
    
    /**
     * The parameter shadows the field of the same name. Codes outside 1 to 8 return an empty
     * string.
     */
    private  String getSelectState(int mTestState){
        String stateStr = "";
        if (mTestState == 8) {
            stateStr = "凌晨";
        } else if (mTestState == 2) {
            stateStr = "早餐前";
        } else if (mTestState == 3) {
            stateStr = "早餐后";
        } else if (mTestState == 4) {
            stateStr = "午餐前";
        } else if (mTestState == 5) {
            stateStr = "午餐后";
        } else if (mTestState == 6) {
            stateStr = "晚餐前";
        } else if (mTestState == 7) {
            stateStr = "晚餐后";
        } else if (mTestState == 1) {
            stateStr = "睡前";
        }

        return stateStr;
        
    }
    /**
     * For the upload tag, success needs a success code and a timeFlag in the reply data. That
     * timeFlag marks the local record as updated. Any exception, such as a missing key or a data
     * object that is not JSON, leaves mSuccess false and reports failure.
     */
    @Override
    public void RequestComplete(Object action, Object result) {
        LogUtilBase.LogD(TAG, " RequestComplete");
        if (action.equals(UPDATE_DATA)) {
            JsonResult rs = (JsonResult) result;
            Message msgMsg = new Message();
            if (rs != null && rs.code == JsonResult.CODE_SUCCESS) {// 成功
                boolean mSuccess = false;
                try {
                    JSONObject objec = (JSONObject) rs.data;
                    long timeFlag = objec.getLong("timeFlag");// 得到时间标志
                    mSuccess = MyBlood.updateMyBloodSimpleUpdateState(this, timeFlag);// 更新数据库
                    LogUtilBase.LogD("bloodFlag", String.valueOf(mSuccess) + "");
                } catch (Exception es) {
                    LogUtilBase.LogD("Exception", Log.getStackTraceString(es));
                }
                if (mSuccess) {
                    msgMsg.what = MSG_UPDATE_SUCCESS;
                } else {
                    msgMsg.what = MSG_UPDATE_FAIL;
                }
            } else {
                msgMsg.what = MSG_UPDATE_FAIL;
            }

            // Posting to the handler makes the toast and screen change run on the handler's
            // thread, whatever thread the callback came in on.
            mHandler.sendMessage(msgMsg);
        }
    }

    /**
     * Any error on the upload tag is reported as an update failure. The locally stored record is
     * kept.
     */
    @Override
    public void RequestError(Object action, int code, String msg) {
        LogUtilBase.LogD(TAG, " RequestError");
        if (action.equals(UPDATE_DATA)) {
            Message msgMsg = new Message();
            msgMsg.what = MSG_UPDATE_FAIL;
            mHandler.sendMessage(msgMsg);
        }

    }
    
    /**
     * Closes without setting mUserEnd, so onPause does not reset the layout to the decide frame.
     */
    @Override
    public void onTopbarLeftButtonSelected() {
        finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
                com.zalvilix.lib.R.anim.lib_push_left_right_out);
    }
    
    /**
     * Replaces the default back handling with an animated finish. The onKeyDown guards still
     * decide whether a back press gets this far.
     */
    @Override
    public void  onBackPressed(){
        finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
                com.zalvilix.lib.R.anim.lib_push_left_right_out);
    }
    
}
