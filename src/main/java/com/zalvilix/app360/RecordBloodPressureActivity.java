/*
 * Records one blood-pressure reading: systolic, diastolic and heart-rate fields plus a measurement
 * date and time picked through dialogs. saveBloodPressureData validates the input, turns the date
 * and time texts into epoch milliseconds and passes them to a worker thread. That thread rejects a
 * reading whose measurement time is already stored; otherwise it inserts the record and, if the
 * user is logged in, posts it to the server. Server replies arrive in RequestComplete or
 * RequestError, and every outcome is turned into a message for mHandler, which shows a toast and
 * usually closes the screen. The top bar's right text validates the same fields and opens a detail
 * screen with the three values instead of saving.
 */
package com.zalvilix.app360;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvilix.app360.core.WebApi;
import com.zalvilix.app360.data.db.MyBloodPressure;
import com.zalvilix.app360.data.net.JsonResult;
import com.zalvilix.app360.receiver.ReminderReceiver;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360.widget.TopBar;
import com.zalvilix.app360_2.R;
import com.zalvilix.bloodpressure.activity.BloodPressureDataDetailActivity;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.ui.wheel.WheelView;
import com.zalvilix.lib.utils.DateType;
import com.zalvilix.lib.utils.DateUtilBase;
import com.zalvilix.lib.utils.LogUtilBase;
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
 * Acts as its own listener for both top-bar buttons and as the AsyncRequest callback for the
 * upload started in updateData.
 */
public class RecordBloodPressureActivity extends BaseActivity implements TopBar.OnTopbarLeftButtonListener, AsyncRequest,
        TopBar.OnTopbarRightTextViewListener {
    /* 日志输出标志 */
    private static final String TAG = "RecordBloodPressureActivity";
    /** 更新请求标识符 **/
    private static final String UPDATE_DATA = "update_data";
    // 最低血压
    private static final int MIN_VALUE = 40;
    // 最高血压
    private static final int MAX_VALUE = 220;
    // 测量时间重复，提示ToastText
    private static final int MSG_SAME_TIME = 100;
    /**
     * Codes 200, 300 and 400 all hide the progress dialog and close the screen with a slide
     * animation. Code 100 only shows a toast and leaves the screen open.
     */
    private static final int MSG_SAVE_SUCCESS = 200;
    private static final int MSG_UPDATE_SUCCESS = 300;
    /**
     * Posted when the upload fails or when the local state update after a successful upload fails.
     * The record is already in the local database by then, so the screen still closes.
     */
    private static final int MSG_UPDATE_FAIL = 400;

    /**
     * The three numeric inputs are read twice: once by checkInputFormat and again by MyThread when
     * it builds the record.
     */
    private EditText mBloodPressureHighET;
    private EditText mBloodPressureLowET;
    private EditText mBloodPressureHeartET;
    /**
     * These texts are the only source of the measurement time. They seed the pickers, receive the
     * picked values, and are joined and parsed when saving.
     */
    private TextView mBloodPressureDateTV;
    private TextView mBloodPressureTimeTV;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_blood_pressure_activity);

        // Must run after setContentView, because every findViewById inside initView looks up views
        // in that layout.
        initView();
    }

    private void initView() {
        TopBar topBar = (TopBar) findViewById(R.id.bloodPressureTopBar);
        topBar.setTopbarTitle(R.string.blood_pressure_record);
        topBar.setRightTextView(R.string.save);
        topBar.setLeftButton(R.drawable.back_selector);
        topBar.setOnTopbarLeftButtonListener(this);
        topBar.setOnTopbarRightTextViewListener(this);

        mBloodPressureHighET = (EditText) findViewById(R.id.blood_pressure_high_et);
        mBloodPressureLowET = (EditText) findViewById(R.id.blood_pressure_low_et);
        mBloodPressureHeartET = (EditText) findViewById(R.id.blood_pressure_heart_et);
        mBloodPressureDateTV = (TextView) findViewById(R.id.blood_pressure_date_text);
        mBloodPressureTimeTV = (TextView) findViewById(R.id.blood_pressure_time_text);
        // Both texts share one listener, which picks the dialog to show by view id.
        mBloodPressureDateTV.setOnClickListener(myOnClickListener);
        mBloodPressureTimeTV.setOnClickListener(myOnClickListener);

        // 限制输入字符
        mBloodPressureHighET.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });
        mBloodPressureLowET.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });
        mBloodPressureHeartET.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });

        // 默认显示当前时间
        mBloodPressureDateTV.setText(DateUtilBase.stringFromDate(Calendar.getInstance().getTime(), "yyyy-MM-dd"));
        // The two formats must stay in step with the "yyyy-MM-dd HH:mm" pattern that
        // saveBloodPressureData uses to parse the joined date and time.
        mBloodPressureTimeTV.setText(DateUtilBase.stringFromDate(Calendar.getInstance().getTime(), "HH:mm"));
    }

    /**
     * Wraps the resource string in a 12-unit span over its full length; the true flag makes the
     * size density-independent pixels instead of raw pixels.
     */
    private SpannableString getSpannableString(int id) {
        SpannableString ss = new SpannableString(getResources().getString(id));
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(12, true);
        ss.setSpan(ass, 0, ss.length(), android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    private View.OnClickListener myOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int rid = v.getId();
            switch (rid) {
            case R.id.blood_pressure_date_text:// 测量日期
                showBloodPressureDatePicker();
                break;
            case R.id.blood_pressure_time_text:// 测量时间
                showBloodPressureTimePicker();
                break;
            default:
                break;
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Keeps the screen open so the user can choose a different date or time and save
            // again.
            case MSG_SAME_TIME:// 测量时间重复toast提示
                UIHelper.showToast(RecordBloodPressureActivity.this, R.string.blood_pressure_same_time_toast, Gravity.BOTTOM);
                break;
            case MSG_SAVE_SUCCESS:// 数据存入本地数据库成功
                UIHelper.showToast(RecordBloodPressureActivity.this, R.string.save_success, Gravity.BOTTOM);
                // Dismisses the progress dialog that updateData shows before uploading.
                hideProgressDialog(false, false);
                finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
                        com.zalvilix.lib.R.anim.lib_push_left_right_out);
                break;
            case MSG_UPDATE_SUCCESS:// 数据同步更新后台成功
                UIHelper.showToast(RecordBloodPressureActivity.this, R.string.app_update_data_success, Gravity.BOTTOM);
                hideProgressDialog(false, false);
                finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
                        com.zalvilix.lib.R.anim.lib_push_left_right_out);
                break;
            case MSG_UPDATE_FAIL:
                UIHelper.showToast(RecordBloodPressureActivity.this, R.string.save_success, Gravity.BOTTOM);
                hideProgressDialog(false, false);
                finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
                        com.zalvilix.lib.R.anim.lib_push_left_right_out);
                break;
            default:
                break;

            }
        }
    };

    /**
     * Description: 保存血压数据
     */
    @SuppressLint("SimpleDateFormat")
    private void saveBloodPressureData() {
        // On a validation failure the toast has already been shown, so the method simply does
        // nothing.
        if (checkInputFormat()) {
            // 拼接测量时间
            String bloodPressureCheckTime = mBloodPressureDateTV.getText().toString().trim() + " "
                    + mBloodPressureTimeTV.getText().toString().trim();
            try {
                // The date text and time text are joined with one space and parsed in the device's
                // default time zone. The resulting milliseconds become checkTime, the key that
                // duplicate detection uses.
                long bloodPressureTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(bloodPressureCheckTime)
                        .getTime();
                new MyThread(bloodPressureTime).start();
            } catch (ParseException e) {
                // A parse failure is only logged; no record is saved and the user sees no message.
                e.printStackTrace();
                LogUtilBase.LogD(TAG, "parse bloodPressureTime error");
            }
        }
    }

    /**
     * Description: 检测录入数据格式是否正确
     */
    private boolean checkInputFormat() {
        // Checks run in a fixed order: emptiness of systolic, diastolic and heart rate, then each
        // one's range, then systolic against diastolic. The first failure shows a single toast and
        // skips the rest.
        boolean flag = true;
        String highStr = mBloodPressureHighET.getText().toString().trim();
        String lowStr = mBloodPressureLowET.getText().toString().trim();
        String heartStr = mBloodPressureHeartET.getText().toString().trim();
        // The resource is a format string whose placeholder receives the label of the failing
        // field.
        String info = getResources().getString(R.string.blood_pressure_empty_toast);
        if (StringUtilBase.stringIsEmpty(highStr)) {
            UIHelper.showToast(RecordBloodPressureActivity.this, String.format(info, "收缩压"), Gravity.BOTTOM);
            flag = false;
        } else if (StringUtilBase.stringIsEmpty(lowStr)) {
            UIHelper.showToast(RecordBloodPressureActivity.this, String.format(info, "舒张压"), Gravity.BOTTOM);
            flag = false;
        } else if (StringUtilBase.stringIsEmpty(heartStr)) {
            UIHelper.showToast(RecordBloodPressureActivity.this, String.format(info, "心率"), Gravity.BOTTOM);
            flag = false;
        } else {
            String msg = getResources().getString(R.string.blood_pressure_input_toast);
            if (!inputToast(highStr)) {
                UIHelper.showToast(RecordBloodPressureActivity.this, String.format(msg, "收缩压"), Gravity.BOTTOM);
                flag = false;
            } else if (!inputToast(lowStr)) {
                UIHelper.showToast(RecordBloodPressureActivity.this, String.format(msg, "舒张压"), Gravity.BOTTOM);
                flag = false;
            } else if (!inputToast(heartStr)) {
                UIHelper.showToast(RecordBloodPressureActivity.this, String.format(msg, "心率"), Gravity.BOTTOM);
                flag = false;
            } else {
                // Only systolic and diastolic are compared; heart rate just needs to be in range.
                // For example, 120 over 80 passes, while 80 over 80 fails because equal values
                // count as invalid.
                int highInt = UtilityBase.parseInt(highStr);
                int lowInt = UtilityBase.parseInt(lowStr);
                if (highInt <= lowInt) {
                    UIHelper.showToast(RecordBloodPressureActivity.this, R.string.blood_pressure_input_toast1, Gravity.BOTTOM);
                    flag = false;
                }
            }
        }
        return flag;
    }

    /**
     * The range is inclusive: 40 and 220 pass, 39 and 221 fail. The same limits apply to heart
     * rate.
     */
    private boolean inputToast(String value) {
        boolean flag = true;
        int val = UtilityBase.parseInt(value);
        if (val < MIN_VALUE || val > MAX_VALUE) {
            flag = false;
        }
        return flag;
    }

    /**
     * Does the database lookup, insert and upload start off the main thread. It takes the
     * measurement time already parsed on the main thread.
     */
    private class MyThread extends Thread {
        long mCheckTime;

        MyThread(long checkTime) {
            mCheckTime = checkTime;
        }

        @Override
        public void run() {
            // The remaining values are read again from the views when the thread runs, not copied
            // at the moment the user pressed save.
            MyBloodPressure myBloodPressure = new MyBloodPressure();
            myBloodPressure.uid = LoginUtil.getLoginUid(RecordBloodPressureActivity.this);
            myBloodPressure.bloodPressureHigh = UtilityBase.parseInt(mBloodPressureHighET.getText().toString().trim());
            myBloodPressure.bloodPressureLow = UtilityBase.parseInt(mBloodPressureLowET.getText().toString().trim());
            myBloodPressure.heartRate = UtilityBase.parseInt(mBloodPressureHeartET.getText().toString().trim());
            myBloodPressure.date = mBloodPressureDateTV.getText().toString().trim();
            myBloodPressure.time = mBloodPressureTimeTV.getText().toString().trim();
            myBloodPressure.checkTime = mCheckTime;
            myBloodPressure.updateState = 10;// 更新状态:10需更新
            // Creation time in milliseconds. RequestComplete later reads a timeFlag from the
            // server reply and passes it to the local update-state call.
            myBloodPressure.timeFlag = System.currentTimeMillis();
            myBloodPressure.type = 1;// 血压测量类型
            // Locking on the class object makes the duplicate check and the insert one atomic
            // step. Two threads started by quick repeated saves therefore cannot both insert the
            // same checkTime.
            synchronized (RecordBloodPressureActivity.class) {
                // A true result means a reading with this measurement time already exists, so the
                // new record is dropped.
                if (MyBloodPressure.getMyBloodPressureDataByCheckTime(RecordBloodPressureActivity.this, mCheckTime)) {
                    mHandler.obtainMessage(MSG_SAME_TIME).sendToTarget();
                } else {
                    MyBloodPressure.insertMyBloodPressureRecorder(RecordBloodPressureActivity.this, myBloodPressure);
                    // Called while still holding the lock and on the worker thread. It either
                    // starts the upload or posts MSG_SAVE_SUCCESS.
                    updateData(myBloodPressure);
                }
            }
        }

    }

    /**
     * 设置测量血压提醒
     * 
     * @param context
     *            上下文
     * @param uid
     *            用户id
     * @param checkTime
     *            血压测量时间
     * @param checkType
     *            测量血压类型
     * @param timeFlag
     *            时间戳
     */
    private void setBloodPressureAlarm(Context context, String uid, long checkTime, int checkType, long timeFlag) {
        String message = "";
        message = message + "血压," + getString(R.string.blood_notify_view_detail);
        Calendar cal = Calendar.getInstance();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, ReminderReceiver.class);
        intent.putExtra("uid", uid);
        intent.putExtra("checkTime", checkTime);
        intent.putExtra("message", message);
        intent.putExtra("checkType", checkType);
        intent.putExtra("timeFlag", timeFlag);
        // The action includes checkTime so each measurement time gets its own broadcast.
        // PendingIntent.getBroadcast matches intents by action, not extras, so request code 0
        // alone would reuse one PendingIntent for every reading.
        String sendReminderAction = "bloodPressure_" + checkTime;
        intent.setAction(sendReminderAction);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        // The alarm fires five seconds from now, not at the measurement time, and RTC_WAKEUP wakes
        // the device for it.
        cal.add(Calendar.SECOND, 5);
        alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
    }

    /**
     * Description: 测量日期选择器
     */
    private void showBloodPressureDatePicker() {
        // The dialog opens on the date currently shown; showBloodPressureTimePicker does the same
        // with the time text.
        Date date = DateUtilBase.dateFromString(mBloodPressureDateTV.getText().toString().trim(), "yyyy-MM-dd");
        MyDialog dialog = new MyDialog(RecordBloodPressureActivity.this).setTitle(R.string.blood_pressure_check_date)
                .setIcon(R.drawable.dialog_title_icon).setDateTimePicker(date, DateType.YEAR_MONTH_DAY)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(com.selritia.device.R.string.ok, datePickerOnPositiveListener);
        dialog.create(null).show();
    }

    /**
     * Description: 测量时间选择器
     */
    private void showBloodPressureTimePicker() {
        Date date = DateUtilBase.dateFromString(mBloodPressureTimeTV.getText().toString().trim(), "HH:mm");
        MyDialog dialog = new MyDialog(RecordBloodPressureActivity.this).setTitle(R.string.blood_pressure_check_time)
                .setIcon(R.drawable.dialog_title_icon).setTimePicker(date).setNegativeButton(R.string.cancel, null)
                .setPositiveButton(com.selritia.device.R.string.ok, timePickerOnPositiveListener);
        dialog.create(null).show();
    }

    /**
     * The year wheel's index is offset by 1900, and the month and day indices are zero-based. The
     * "00" pattern pads them, so month index 8 becomes 09 and day index 0 becomes 01.
     */
    private View.OnClickListener datePickerOnPositiveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WheelView wv_year = (WheelView) v.findViewById(R.id.year);
            WheelView wv_month = (WheelView) v.findViewById(R.id.month);
            WheelView wv_day = (WheelView) v.findViewById(R.id.day);
            String parten = "00";
            DecimalFormat decimal = new DecimalFormat(parten);
            String text = (wv_year.getCurrentItem() + 1900) + "-" + decimal.format(wv_month.getCurrentItem() + 1) + "-"
                    + decimal.format((wv_day.getCurrentItem() + 1));

            Date date = DateUtilBase.dateFromString(text, "yyyy-MM-dd");
            Date currentDate = new Date(System.currentTimeMillis());
            // The picked date parses to midnight, so today passes against the current time and any
            // later day is refused. On refusal the previous text is kept.
            if (date.after(currentDate)) {
                UIHelper.showToast(RecordBloodPressureActivity.this, R.string.blood_record_after_date, Gravity.BOTTOM);
            } else {
                mBloodPressureDateTV.setText(text);
            }
        }
    };

    /**
     * The wheel indices are used directly as hour and minute: indices 7 and 5 give "07:05".
     */
    private View.OnClickListener timePickerOnPositiveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WheelView wv_hour = (WheelView) v.findViewById(R.id.hour);
            WheelView wv_minute = (WheelView) v.findViewById(R.id.minute);
            String parten = "00";
            DecimalFormat decimal = new DecimalFormat(parten);
            String text = decimal.format(wv_hour.getCurrentItem()) + ":" + decimal.format(wv_minute.getCurrentItem());

            mBloodPressureTimeTV.setText(text);
        }
    };

    @Override
    public void onTopbarLeftButtonSelected() {
        // Leaves without saving; the entered values are discarded, and the system back key below
        // does the same.
        finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
    }

    @Override
    public void onBackPressed() {
        finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
    }

    @Override
    public void RequestComplete(Object object, Object data) {
        // The tag check ignores replies to any request not started by updateData.
        if (object.equals(UPDATE_DATA)) {
            JsonResult result = (JsonResult) data;
            Message msg = new Message();
            // Success needs a non-null result, a success code and a true return from the local
            // state update. Any exception while reading timeFlag, such as non-JSON data or a
            // missing key, is logged and counted as failure.
            if (null != result && result.code == JsonResult.CODE_SUCCESS) {// 数据同步更新后台成功
                boolean bloodPressureFlag = false;
                try {
                    long timeFlag = ((JSONObject) result.data).getLong("timeFlag");
                    bloodPressureFlag = MyBloodPressure.updateMyBloodPressureSimpleUpdateState(
                            RecordBloodPressureActivity.this, timeFlag);
                } catch (Exception e) {
                    LogUtilBase.LogD("Exception", Log.getStackTraceString(e));
                }
                if (bloodPressureFlag) {// 本地数据更新状态成功
                    msg.what = MSG_UPDATE_SUCCESS;
                } else {
                    msg.what = MSG_UPDATE_FAIL;
                }
            } else {
                msg.what = MSG_UPDATE_FAIL;
            }
            // Sent through mHandler so the toast and finish run on the main thread, whatever
            // thread delivered the callback.
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void RequestError(Object object, int errorId, String errorMessage) {
        if (object.equals(UPDATE_DATA)) {
            Message msg = new Message();
            // Every error for this tag is treated the same way; errorId and errorMessage are not
            // used.
            msg.what = MSG_UPDATE_FAIL;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 更新HealthData信息
     * 
     * @param myBloodPressure
     */
    private void updateData(final MyBloodPressure myBloodPressure) {
        // Logged-in users get a progress dialog and an upload whose reply returns to
        // RequestComplete or RequestError with the UPDATE_DATA tag. Otherwise the record stays
        // local only and the save is reported at once.
        if (LoginUtil.checkIsLogin(this)) {// 已登录
            showProgressDialog(true);
            // 更新HealthData信息
            WebApi.postUpdateSimpleData(myBloodPressure, this, UPDATE_DATA);
        } else {
            mHandler.obtainMessage(MSG_SAVE_SUCCESS).sendToTarget();
        }
    }

    @Override
    public void onTopbarRightTextViewSelected() {
        // 录入数据不合法时不跳转，避免解析空输入出错
        if (!checkInputFormat()) {
            return;
        }
        // This path does not store anything; it only hands the three validated values to the
        // detail screen, with heart rate under "pul", diastolic under "dia" and systolic under
        // "sys".
        Intent intent = new Intent(this, BloodPressureDataDetailActivity.class);
        intent.putExtra("pul", Integer.parseInt(mBloodPressureHeartET.getText().toString()));
        intent.putExtra("dia", Integer.parseInt(mBloodPressureLowET.getText().toString()));
        intent.putExtra("sys", Integer.parseInt(mBloodPressureHighET.getText().toString()));
        intent.putExtra("auto_test", true);
        startActivity(intent);
    }

}
