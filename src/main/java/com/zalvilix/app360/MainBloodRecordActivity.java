/*
 * Runs a screen for entering one blood glucose reading. The user picks a date, a time, a value and
 * a meal-period state, and each picker dialog writes its result into the matching view. Saving
 * reads those views back, joins the date and time into epoch milliseconds and starts SaveDataTask.
 * That task either flags a duplicate time or stores a new MyBlood row and passes it to updateData.
 * updateData uploads through WebApi when logged in, or reports a local save. The WebApi callbacks
 * and updateData turn outcomes into messages for the main-thread handler, which shows a toast and
 * in most cases closes the screen.
 */
package com.zalvilix.app360;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zalvilix.app360.core.WebApi;
import com.zalvilix.app360.data.db.MyBlood;
import com.zalvilix.app360.data.net.JsonResult;
import com.zalvilix.app360.receiver.ReminderReceiver;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360.widget.CoverFlow;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.ui.wheel.WheelView;
import com.zalvilix.lib.utils.DateType;
import com.zalvilix.lib.utils.DateUtilBase;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.widget.CustomTopBar;
import com.zalvilix.lib.widget.MyDialog;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 血糖录入
 *
 */
public class MainBloodRecordActivity extends BaseActivity implements
        AsyncRequest, CustomTopBar.OnTopbarLeftButtonListener {
    private static final String TAG = "MainBloodRecordActivity";
    private CoverFlow mGalleryCheckTime;
    private TextView mBloodCheckDateTextView;
    private TextView mBloodCheckTimeTextView;
    private Button mBloodValueBtn;
    /**
     * Labels for the check-time gallery, filled in init from the string array with its first
     * element dropped; gallery position i shows element i+1 of that array.
     */
    private List<String> mCheckTimeEntrys;
    /**
     * Translates a state value (1 to 8) into a gallery position. It is the inverse of
     * mCheckTimePosToValue, so the two maps must be changed together.
     */
    private SparseIntArray mCheckTimeVaulesToPos;
    /**
     * Translates the selected gallery position back into the state value that is stored as
     * MyBlood.state when saving.
     */
    private SparseIntArray mCheckTimePosToValue;
    /**
     * Task id passed to WebApi.postUpdateSimpleData; both request callbacks compare against it and
     * ignore any other id.
     */
    private final String UPDATE_DATA = "update_data";
    /**
     * Message codes for the handler. They are chosen from the upload result, a duplicate time, or
     * a save made while not logged in.
     */
    public final int MSG_UPDATE_SUCCESS = 100;
    public final int MSG_UPDATE_FAIL = 200;
    public final int MSG_UPDATE_DATA = 300;
    public final int MSG_SAVE_SUCCESS = 400;
    /**
     * State values; the same numbers appear as literals in the two maps, getCurrentCheckTimeState
     * and setTestReportAlarm.
     */
    private final int TYPE_TAB_BEFORE_BREAKFAST_SELECTED = 2;
    private final int TYPE_TAB_AFTER_BREAKFAST_SELECTED = 3;
    private final int TYPE_TAB_BEFORE_LUNCH_SELECTED = 4;
    private final int TYPE_TAB_AFTER_LUNCH_SELECTED = 5;
    private final int TYPE_TAB_BEFORE_DINNER_SELECTED = 6;
    private final int TYPE_TAB_AFTER_DINNER_SELECTED = 7;
    private final int TYPE_TAB_EVENING_SELECTED = 1;
    private final int TYPE_TAB_BEFORE_DAWN_SELECTED = 8;

    /**
     * One click handler, created once per view in init, that branches on the view id.
     */
    private class MyOnClickListener implements View.OnClickListener {
        @SuppressLint("SimpleDateFormat")
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.blood_record_date:
                    showBloodRecordDatePicker();
                    break;
                case R.id.blood_record_time:
                    showBloodRecordTimePicker();
                    break;
                case R.id.blood_record_value:
                    String bloodValue = mBloodValueBtn.getText().toString().trim();
                    showBloodValuePicker(bloodValue);
                    break;
                case R.id.bloodRecordSaveButton:
                    String bloodValuestr = mBloodValueBtn.getText().toString().trim();
                    // An empty value button means no value has been picked yet, so a toast is
                    // shown and nothing is saved.
                    if (StringUtilBase.stringIsEmpty(bloodValuestr)) {
                        UIHelper.showToast(MainBloodRecordActivity.this, R.string.blood_record_select_value_info, Gravity.BOTTOM);
                    } else {
                        // The date view holds yyyy-MM-dd and the time view holds HH:mm, so joining
                        // them with a space matches the parse pattern below. For example, 08:05 on
                        // the shown date parses to that minute in the device time zone.
                        String bloodCheckTime = mBloodCheckDateTextView.getText().toString().trim() + " " + mBloodCheckTimeTextView.getText().toString().trim();
                        String bloodCheckDate = mBloodCheckDateTextView.getText().toString().trim();
                        try {
                            SimpleDateFormat parse = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            Date date = parse.parse(bloodCheckTime);
                            long bloodTime = date.getTime();
                            // The button text always comes from the value picker as digits, a dot
                            // and one digit, such as 5.6, so parseDouble reads it directly.
                            SaveDataTask task = new SaveDataTask(Double.parseDouble(bloodValuestr), bloodCheckDate, bloodTime);
                            task.execute();
                        } catch (ParseException e) {
                            e.printStackTrace();
                            LogUtilBase.LogD(TAG,"parse bloodTime error");
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Builds and stores a reading off the main thread. Its result array is unused; outcomes travel
     * to the handler as messages instead.
     */
    private class SaveDataTask extends AsyncTask<Void, Void, Object[]> {
        private double mDoubleResult = (double) 0.0f;
        private long mTime = 0;
        private String mDate = "";

        public SaveDataTask(double tempDouble, String date, long time) {
            this.mDoubleResult = tempDouble;
            this.mTime = time;
            this.mDate = date;
        }

        @Override
        protected Object[] doInBackground(Void... params) {
            LogUtilBase.LogD(TAG, "save task on background mDoubleResult" + mDoubleResult);

            // All fields except value, time, state, uid, dateStr and timeFlag are fixed numbers
            // for every reading entered here.
            MyBlood myBlood = new MyBlood();
            myBlood.code = 15;
            myBlood.time = mTime;
            myBlood.type = 1;
            myBlood.value = mDoubleResult;
            // Reads the gallery's selected position at run time and maps it to a state value.
            // Position 0 becomes state 8.
            myBlood.state = mCheckTimePosToValue.get(mGalleryCheckTime.getSelectedItemPosition());
            myBlood.uid = LoginUtil.getLoginUid(MainBloodRecordActivity.this);
            myBlood.temperature = 23.0d;
            myBlood.updateState = 10;
            myBlood.dateStr = mDate;
            // For a new record, timeFlag is the save moment. RequestComplete later uses the
            // server-echoed timeFlag to find this row again.
            myBlood.timeFlag = System.currentTimeMillis();
            myBlood.testType = 1;
            // A record with the same measurement time already counts as present. Its timeFlag is
            // copied into the new object, but nothing is written to the database and nothing is
            // uploaded; only the handler toast follows.
            if (MyBlood.getMyBloodDataByTime(MainBloodRecordActivity.this, mTime)) {
                myBlood.timeFlag = (MyBlood.getMyBloodByTime(MainBloodRecordActivity.this, mTime)).timeFlag;
                handler.obtainMessage(MSG_UPDATE_DATA, myBlood).sendToTarget();
            } else {
                // The row is inserted before the upload attempt, so it is kept locally whatever
                // the network result.
                MyBlood.insertMyBloodRecorder(MainBloodRecordActivity.this, myBlood);
                updateData(myBlood);
            }
            return new Object[]{null};
        }

        @Override
        protected void onPostExecute(Object[] obj) {
            LogUtilBase.LogD(TAG, "save task on post");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_blood_record_activity);
        init();
    }

    /**
     * Wires the top bar and the pickers, fills the gallery, and preselects the meal period
     * matching the current hour.
     */
    private void init() {
        CustomTopBar topBar = (CustomTopBar) findViewById(R.id.bloodRecordTopBar);
        topBar.setTopbarBackground(R.drawable.topbar_bk);
        topBar.setTopbarTitle(R.string.nurse_blood_record);
        topBar.setOnTopbarLeftButtonListener(this);
        topBar.setLeftButton(R.drawable.back_selector);
        mBloodCheckDateTextView = (TextView) findViewById(R.id.blood_record_date);
        mBloodCheckDateTextView.setText(DateUtilBase.stringFromDate(Calendar.getInstance().getTime(), "yyyy-MM-dd"));
        mBloodCheckDateTextView.setOnClickListener(new MyOnClickListener());
        mBloodCheckTimeTextView = (TextView) findViewById(R.id.blood_record_time);
        mBloodCheckTimeTextView.setText(DateUtilBase.stringFromDate(
                Calendar.getInstance().getTime(), "HH:mm"));
        mBloodCheckTimeTextView.setOnClickListener(new MyOnClickListener());
        mBloodValueBtn = (Button) findViewById(R.id.blood_record_value);
        mBloodValueBtn.setOnClickListener(new MyOnClickListener());

        Button saveBtn = (Button) findViewById(R.id.bloodRecordSaveButton);
        saveBtn.setOnClickListener(new MyOnClickListener());

        mCheckTimeEntrys = new ArrayList<String>();
        String[] timeTable = getResources().getStringArray(R.array.test_state_time_table);
        // The loop starts at 1, skipping the array's first element, so gallery positions start at
        // the second entry.
        for (int i = 1; i < timeTable.length; i++) {
            mCheckTimeEntrys.add(timeTable[i]);
        }
        mGalleryCheckTime = (CoverFlow) findViewById(R.id.gallery_check_time);
        mGalleryCheckTime.setAdapter(new GalleryCheckTimeAdapter(this));
        // check time state value -> gallery entry position
        mCheckTimeVaulesToPos = new SparseIntArray();
        mCheckTimeVaulesToPos.put(1, 7); // evening
        mCheckTimeVaulesToPos.put(2, 1);
        mCheckTimeVaulesToPos.put(3, 2);
        mCheckTimeVaulesToPos.put(4, 3);
        mCheckTimeVaulesToPos.put(5, 4);
        mCheckTimeVaulesToPos.put(6, 5);
        mCheckTimeVaulesToPos.put(7, 6);
        mCheckTimeVaulesToPos.put(8, 0); // before dawn
        // gallery entry position -> check time state value
        mCheckTimePosToValue = new SparseIntArray();
        mCheckTimePosToValue.put(0, 8); // before dawn
        mCheckTimePosToValue.put(1, 2);
        mCheckTimePosToValue.put(2, 3);
        mCheckTimePosToValue.put(3, 4);
        mCheckTimePosToValue.put(4, 5);
        mCheckTimePosToValue.put(5, 6);
        mCheckTimePosToValue.put(6, 7);
        mCheckTimePosToValue.put(7, 1); // evening
        // Initial selection, for example at hour 10: getCurrentCheckTimeState gives 3, and
        // mCheckTimeVaulesToPos maps 3 to position 2.
        mGalleryCheckTime.setSelection(mCheckTimeVaulesToPos.get(getCurrentCheckTimeState(Calendar.getInstance().get(Calendar.HOUR_OF_DAY))));
    }

    /**
     * 显示选择血糖录入时间
     */
    private void showBloodRecordTimePicker() {
        // The dialog opens at the time currently shown.
        Date date = DateUtilBase.dateFromString(mBloodCheckTimeTextView.getText().toString().trim(), "HH:mm");
        new MyDialog(this).setTitle(R.string.select_date_title)
                .setIcon(R.drawable.dialog_title_icon)
                .setTimePicker(date)
                .setNegativeButton(R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                    }
                })
                .setPositiveButton(com.selritia.device.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WheelView wv_hour = (WheelView) v.findViewById(R.id.hour);
                        WheelView wv_minute = (WheelView) v.findViewById(R.id.minute);
                        String parten = "00";
                        DecimalFormat decimal = new DecimalFormat(parten);
                        // Wheel items are taken as hour and minute numbers and zero-padded, so
                        // hour 7 and minute 5 give 07:05, the HH:mm form the save step parses.
                        String text = decimal.format(wv_hour.getCurrentItem()) + ":" + decimal.format(wv_minute.getCurrentItem());
                        mBloodCheckTimeTextView.setText(text);

                        // Changing the time also moves the gallery to that hour's meal period; the
                        // user can still override it afterwards.
                        mGalleryCheckTime.setSelection(mCheckTimeVaulesToPos.get(getCurrentCheckTimeState(wv_hour.getCurrentItem())));
                    }
                }).create(null).show();
    }

    /**
     * 显示选择血糖值
     * @param bloodValue
     */
    private void showBloodValuePicker(String bloodValue) {
        // The left wheel covers 1 to 40 and item index = integer part − 1, so the default index 4
        // preselects 5; the right wheel is the single decimal digit 0 to 9.
        int leftCurrentIndex = 4;
        int rightCurrentIndex = 0;
        if (!StringUtilBase.stringIsEmpty(bloodValue)) {
            String[] indexArr = bloodValue.split("\\.");
            // Reopening with 5.6 splits into 5 and 6, giving left index 4 and right index 6. The
            // text always contains a dot because it only comes from this dialog.
            leftCurrentIndex = Integer.parseInt(indexArr[0]) - 1;
            rightCurrentIndex = Integer.parseInt(indexArr[1]);
        }
        new MyDialog(this).setTitle(R.string.blood_record_select_value_title)
                .setIcon(R.drawable.dialog_title_icon)
                .setDoubleSelectPicker(leftCurrentIndex, rightCurrentIndex,
                        new int[]{1, 40},
                        new int[]{0, 9},
                        ".", "")
                .setNegativeButton(R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                    }
                })
                .setPositiveButton(com.selritia.device.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WheelView wv_int = (WheelView) v.findViewById(R.id.leftSelectPicker);
                        WheelView wv_dec = (WheelView) v.findViewById(R.id.rightSelectPicker);
                        // Reverses the index offset: left item 4 and right item 6 produce 5.6. The
                        // string always contains a dot, so the empty check never takes the toast
                        // branch.
                        String text = wv_int.getCurrentItem() + 1 + "." + wv_dec.getCurrentItem();
                        if (StringUtilBase.stringIsEmpty(text)) {
                            UIHelper.showToast(MainBloodRecordActivity.this, R.string.blood_record_select_value_info, Gravity.BOTTOM);
                        } else {
                            mBloodValueBtn.setText(text);
                        }
                    }
                }).create(null).show();

    }

    /**
     * 显示选择血糖录入日期
     */
    private void showBloodRecordDatePicker() {
        // The dialog opens at the date currently shown.
        Date date = DateUtilBase.dateFromString(mBloodCheckDateTextView.getText().toString().trim(), "yyyy-MM-dd");
        new MyDialog(this).setTitle(R.string.select_date_title)
                .setIcon(R.drawable.dialog_title_icon)
                .setDateTimePicker(date, DateType.YEAR_MONTH_DAY)
                .setNegativeButton(R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                    }
                })
                .setPositiveButton(com.selritia.device.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WheelView wv_year = (WheelView) v.findViewById(R.id.year);
                        WheelView wv_month = (WheelView) v.findViewById(R.id.month);
                        WheelView wv_day = (WheelView) v.findViewById(R.id.day);
                        String text;
                        String parten = "00";
                        DecimalFormat decimal = new DecimalFormat(parten);
                        // Year items count from 1900 and month and day items from 0, so month item
                        // 0 becomes 01 and day item 8 becomes 09.
                        text = wv_year.getCurrentItem() + 1900 + "-" + decimal.format(wv_month.getCurrentItem() + 1) + "-" + decimal.format(wv_day.getCurrentItem() + 1);
                        Date date = DateUtilBase.dateFromString(text, "yyyy-MM-dd");
                        Date currentDate = new Date(System.currentTimeMillis());
                        // A date later than now is refused with a toast and the shown date stays
                        // the same. Today's date parses to midnight, which is never after now, so
                        // it is accepted.
                        if (date.after(currentDate)) {
                            UIHelper.showToast(MainBloodRecordActivity.this, R.string.blood_record_after_date, Gravity.BOTTOM);
                        } else {
                            mBloodCheckDateTextView.setText(text);
                        }
                    }
                }).create(null).show();

    }

    /**
     * Maps an hour of the day to the check time state value.
     * @param hour
     * @return
     */
    private int getCurrentCheckTimeState(int hour) {
        // The bounds are checked in rising order, so each branch covers a half-open hour range.
        // For example, hours 12 to 16 give 5, hour 17 gives 6, and hours 22 and 23 give 1.
        int ret = 8; // before dawn
        if (hour < 6) {
            ret = 8; // before dawn
        } else if (hour < 9) {
            ret = 2; // before breakfast
        } else if (hour < 11) {
            ret = 3; // after breakfast
        } else if (hour < 12) {
            ret = 4; // before lunch
        } else if (hour < 17) {
            ret = 5; // after lunch
        }else if (hour < 18) {
            ret = 6; // before dinner
        } else if (hour < 22) {
            ret = 7; // after dinner
        } else {
            ret = 1; // evening
        }
        return ret;
    }

    /**
     * Uploads the record when logged in, otherwise only reports the local save.
     * @param myBlood
     */
    private void updateData(MyBlood myBlood) {
        // Runs on the SaveDataTask background thread. When logged in, the result arrives later
        // through RequestComplete or RequestError.
        if (LoginUtil.checkIsLogin(this)) {
            showProgressDialog(true);
            WebApi.postUpdateSimpleData(myBlood, this, UPDATE_DATA);
        } else {
            // Without a login, the record stays local only, and the screen closes with a
            // save-success toast.
            handler.obtainMessage(MSG_SAVE_SUCCESS).sendToTarget();
        }
    }

    /**
     * Schedules a reminder broadcast about the test result five seconds from now.
     * @param uid
     * @param testTime
     * @param testNote
     * @param testValue
     * @param timeFlag
     */
    @SuppressWarnings("unused")
    private void setTestReportAlarm(Context context, String uid, long testTime, int testNote, double testValue, long timeFlag) {
        // Builds a text from the state label, the value with an mmol/l unit, and a detail hint;
        // state 0 or an unknown state adds no label, so the text starts with a comma.
        String message = "";
        switch (testNote) {
            case 0:
                break;
            case 1:
                message = message + getString(R.string.blood_evening);
                break;
            case 2:
                message = message + getString(R.string.blood_before_breakfirst);
                break;
            case 3:
                message = message + getString(R.string.blood_after_breakfirst);
                break;
            case 4:
                message = message + getString(R.string.blood_before_lunch);
                break;
            case 5:
                message = message + getString(R.string.blood_after_lunch);
                break;
            case 6:
                message = message + getString(R.string.blood_before_dinner);
                break;
            case 7:
                message = message + getString(R.string.blood_after_dinner);
                break;
            case 8:
                message = message + getString(R.string.blood_before_dawn);
                break;
            default:
                break;
        }
        message = message + "," + testValue + "mmol/l," + getString(R.string.blood_notify_view_detail);

        Calendar cal = Calendar.getInstance();
        Log.d(TAG, "setTestReportAlarm testTime:" + testTime);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, ReminderReceiver.class);
        intent.putExtra("uid", uid);
        intent.putExtra("testTime", testTime);
        intent.putExtra("message", message);
        intent.putExtra("testType", testNote);
        intent.putExtra("vaule", testValue);
        intent.putExtra("blood_timeFlag", timeFlag);
        // The action contains testTime, so intents for different test times do not match each
        // other. Their PendingIntents are therefore kept apart instead of replacing one another,
        // even though all use request code 0.
        String sendReminderAction = "bloodDetail_" + testTime;
        intent.setAction(sendReminderAction);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        // The alarm fires five seconds after this call, not at testTime. RTC_WAKEUP lets it wake
        // the device.
        cal.add(Calendar.SECOND, 5);


        alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
    }

    /**
     * Runs on the main thread and turns background and network outcomes into toasts and the
     * screen's closing.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_SUCCESS:
                    UIHelper.showToast(MainBloodRecordActivity.this, R.string.app_update_data_success,
                            Gravity.BOTTOM);
                    hideProgressDialog(false, false);
                    finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
                            com.zalvilix.lib.R.anim.lib_push_left_right_out);
                    break;
                // An upload failure still shows save_success, because SaveDataTask has already
                // inserted the row before uploading.
                case MSG_UPDATE_FAIL:
                    UIHelper.showToast(MainBloodRecordActivity.this, R.string.save_success,
                            Gravity.BOTTOM);
                    hideProgressDialog(false, false);
                    finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
                            com.zalvilix.lib.R.anim.lib_push_left_right_out);
                    break;
                // The duplicate-time case: it only shows a toast and leaves the screen open, so
                // the user can change the time and save again.
                case MSG_UPDATE_DATA:
                    UIHelper.showToast(MainBloodRecordActivity.this, R.string.blood_record_update_toast,
                            Gravity.BOTTOM);
                    break;
                case MSG_SAVE_SUCCESS:
                    UIHelper.showToast(MainBloodRecordActivity.this, R.string.save_success,
                            Gravity.BOTTOM);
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
     * Feeds mCheckTimeEntrys to the gallery; positions match the keys of mCheckTimePosToValue.
     */
    public class GalleryCheckTimeAdapter extends BaseAdapter {
        private Context myContext;

        private GalleryCheckTimeAdapter(Context context) {
            this.myContext = context;
        }

        @Override
        public int getCount() {
            return mCheckTimeEntrys.size();
        }

        @Override
        public Object getItem(int position) {
            // The item is its own position, and SaveDataTask relies only on the selected position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = (TextView) convertView;
            // Recycled views keep the text size set here when they were created; only the text is
            // reset on each call.
            if (convertView == null) {
                textView = new TextView(myContext);
                textView.setTextSize(28);
            }

            textView.setText(mCheckTimeEntrys.get(position));

            return textView;
        }
    }

    /**
     * A success code alone is not enough. The local row must also be marked as uploaded, using the
     * timeFlag in the response data, before MSG_UPDATE_SUCCESS is sent.
     */
    @Override
    public void RequestComplete(Object taskId, Object data) {
        LogUtilBase.LogD(TAG, " RequestComplete");
        if (taskId.equals(UPDATE_DATA)) {
            JsonResult result = (JsonResult) data;
            Message msg = new Message();
            if (result != null && result.code == JsonResult.CODE_SUCCESS) {
                boolean bloodFlag = false;
                try {
                    // A missing or non-object data field throws here, is logged, and leaves
                    // bloodFlag false, which leads to MSG_UPDATE_FAIL.
                    long timeFlag = ((JSONObject) result.data).getLong("timeFlag");
                    bloodFlag = MyBlood.updateMyBloodSimpleUpdateState(this, timeFlag);
                    LogUtilBase.LogD("bloodFlag", String.valueOf(bloodFlag));
                } catch (Exception e) {
                    LogUtilBase.LogD("Exception", Log.getStackTraceString(e));
                }
                if (bloodFlag) {
                    msg.what = MSG_UPDATE_SUCCESS;
                } else {
                    msg.what = MSG_UPDATE_FAIL;
                }
            } else {
                msg.what = MSG_UPDATE_FAIL;
            }
            handler.sendMessage(msg);
        }
    }

    /**
     * Any network error for the upload task ends like a failed upload: the row stays local and the
     * screen closes.
     */
    @Override
    public void RequestError(Object taskId, int status, String msg) {
        LogUtilBase.LogD(TAG, " RequestError");
        if (taskId.equals(UPDATE_DATA)) {
            Message result = new Message();
            result.what = MSG_UPDATE_FAIL;
            handler.sendMessage(result);
        }
    }

    /**
     * Both the top-bar back button and the system back key close with the same slide animation,
     * without saving.
     */
    @Override
    public void onTopbarLeftButtonSelected() {
        finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
                com.zalvilix.lib.R.anim.lib_push_left_right_out);
    }

    @Override
    public void onBackPressed() {
        finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
                com.zalvilix.lib.R.anim.lib_push_left_right_out);
    }
}
