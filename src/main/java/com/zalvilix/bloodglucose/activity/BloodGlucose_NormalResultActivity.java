/*
 * Shows one blood glucose reading, lets the user tag when it was taken and add a remark, and saves
 * it when the screen is left. init reads the value and its metadata from the launching intent,
 * cuts the value to one decimal and calls getBloodGlucoseTypeContent. That call stores the chosen
 * state in mTestState, colours the value and fills the verdict and advice texts from fixed value
 * bands. The state can be changed through the list dialog from showState, which goes back through
 * the same method. The two buttons and the back key each start a SaveDataTask that stores and
 * posts the reading, then finish with a result code.
 */
package com.zalvilix.bloodglucose.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilix.app360.data.db.MyBlood;
import com.zalvilix.app360.utils.Const;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360.utils.SdLocal;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.utils.DateUtilBase;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.widget.MyDialog;
import com.zalvilix.util.TimeTypeUtils;
import com.zendelor.module.HealthDataConst;
import com.zendelor.module.HealthDataModule;
import com.zendelor.module.network.BaseNetWorkModule;
import com.zendelor.module.network.DataNetWorkModule;

import enuo.device.model.Glucose;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import lib.nurse.share.utils.ShareLib;

/**
 * One click handler serves the time-type label, both buttons and the share icon, told apart by
 * view id in onClick.
 */
public class BloodGlucose_NormalResultActivity extends Activity implements View.OnClickListener {
	public static final String TAG = "bsbuddy_blood_result";
    private final String UPDATE_DATA = "update_data";
    /**
     * The reading, cut to one decimal in init; the display, the band choice, the share text and
     * the saved record all read this same value.
     */
    private double tempDouble;
    private TextView tv_result_show;
    private TextView tv_result_show_content;
    private TextView tv_result_time_type;
    private TextView tv_prompt_content;
    private EditText et_remark;
    private int mTestType;
    private int mDatatype;
    /**
     * Current time-of-day state; it starts from the intent and is overwritten each time
     * getBloodGlucoseTypeContent runs, so a save after the dialog uses the newly picked state.
     */
    private int mTestState;
    private int mTestCode;
    private String mDeviceName;

    
    /**
     * Labels for the time-type dialog, filled once by TimeTypeUtils.getList in init; a list
     * position maps back to a state through its label text.
     */
    private ArrayList<String> mList = new ArrayList<String>();
    
    private MyBlood myBlood;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bloodglucose_normal_result);
        tv_result_time_type = (TextView) findViewById(R.id.tv_result_time_type);
        tv_result_show = (TextView) findViewById(R.id.tv_result_show);
        tv_result_show_content = (TextView) findViewById(R.id.tv_result_show_content);
        et_remark = (EditText) findViewById(R.id.ed_remark);
        tv_prompt_content = (TextView) findViewById(R.id.tv_prompt_content);
        tv_result_time_type.setOnClickListener(this);
        findViewById(R.id.btn_call).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.iv_share).setOnClickListener(this);
        init();
    }
    
    private void init() {
        // Each extra has a fallback, so a bare intent still yields type 1, code 0, state 2 and a
        // value of 1.1.
        mTestType = getIntent().getIntExtra("type", 1);
        mTestCode = getIntent().getIntExtra("code", 0);
        mDatatype = getIntent().getIntExtra("dataType", HealthDataConst.EnuoDeviceDataTypeAike);
        mDeviceName = getIntent().getStringExtra("deviceName");
        mTestState = getIntent().getIntExtra("state", 2);
        // The float default 1.1f widens to about 1.1000000238 as a double; the next line trims it
        // back to 1.1.
        tempDouble = getIntent().getDoubleExtra("tempDouble", 1.1f);
        // Truncates toward zero instead of rounding: 5.67 times 10 is about 56.7, the int cast
        // gives 56, and dividing by 10.0 gives 5.6.
        tempDouble = ((int)(tempDouble*10))/10.0;
        tv_result_show.setText(String.valueOf(tempDouble));
        // Must run after tempDouble is set, because the band is picked from that value; the
        // default state 2 falls into the fasting branch.
        getBloodGlucoseTypeContent(mTestState);
        TimeTypeUtils.getList(mList);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_result_time_type:
                showState();
                break;
            case R.id.btn_call:
                // Both buttons save the reading and finish; only the result code differs, 102 here
                // and 101 for cancel, so the caller can tell which was pressed.
                upLoadData();
                setResult(102);
                finish();
                break;
            case R.id.btn_cancel:
                upLoadData();
                setResult(101);
                finish();
                break;
            case R.id.iv_share:
            	// The share text joins the shown time-type label, the value in mmol/L, a string
            	// resource and the download address constant.
            	String shareTitle = getResources().getString(R.string.blood_share);
            	String shareContent = String.format("我今天的%s血糖值：%smmol/L，用示例健康APP监控血糖就是方便又放心。",
            			tv_result_time_type.getText().toString().trim(),
            					String.valueOf(tempDouble));
            	shareContent += getResources().getString(R.string.blood_share_my_data);
            	shareContent += Const.SCAN_CODE_DOWNLOAD_URL;
            	// The share image is read from shareIcon.png in the local cache image folder.
            	String shareImageUrl = SdLocal.getCacheImageFolder()+"/shareIcon.png";
            	String shareJumpUrl = Const.APK_DOWNLOAD_URL;
            	ShareLib.Share(this, shareTitle, shareContent, null, shareImageUrl, shareJumpUrl, 1);
            	break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back behaves like the cancel button: it saves the reading and finishes with result 101
        // before the default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            upLoadData();
            setResult(101);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The screen is kept on only while the activity is in the foreground; onPause clears the
        // flag again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Hides any keyboard the remark field opened, so it does not stay up once the activity
        // leaves the foreground.
        closeInputMethod();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void upLoadData() {
    	// The remark is trimmed and read here on the UI thread, before the task starts, so the
    	// task never touches the EditText.
    	String otherContent = et_remark.getText().toString().trim();
        new SaveDataTask(tempDouble,otherContent).execute();
    }

    /**
     * Builds a Glucose record off the UI thread, inserts it into the local health store and posts
     * it over the network; its result is only logged.
     */
    private class SaveDataTask extends AsyncTask<Void, Void, Object[]> {

        private double mDoubleResult = 0.0;
        private String mOtherContent = "";
        
        /**
         * Only the value and the remark are fixed at creation; code, type, state and data type are
         * read from the activity fields when doInBackground runs.
         */
        public SaveDataTask(double tempDouble, String otherContent) {
            super();
            mDoubleResult = tempDouble;
            mOtherContent = otherContent;
        }

        @Override
        protected void onPostExecute(Object[] obj) {
            LogUtilBase.LogD(TAG, "save task on post");
        }

        @Override
        protected Object[] doInBackground(Void... params) {
            LogUtilBase.LogD(TAG, "save task on background mDoubleResult"+mDoubleResult);
            Object[] results = new Object[1];
            // Timestamps are cut to whole seconds: 1700000123456 ms becomes 1700000123000.
            long mTime = Calendar.getInstance().getTimeInMillis();
            String mDate = DateUtilBase.stringFromDate(new Date(System.currentTimeMillis()),
                    "yyyy-MM-dd");
            Glucose glucose = new Glucose(null);
            glucose.setCode(mTestCode);
            // Time and check flag share the one Calendar reading; the time flag below comes from a
            // second clock read and can fall in a different second.
            glucose.setTime(mTime / 1000 * 1000);
            glucose.setCheckTimeFlag(mTime / 1000 * 1000);
            glucose.setType(mTestType);
            glucose.setValue(mDoubleResult);
            glucose.setState(mTestState);
            glucose.setUid(LoginUtil.getLoginUid(BloodGlucose_NormalResultActivity.this));
            // Temperature, update state and test type are fixed constants here, not values from
            // the intent.
            glucose.setTemperature(23.0);
            glucose.setUpdateState(10);
            glucose.setDateStr(mDate);
            glucose.setTimeFlag(System.currentTimeMillis() / 1000 * 1000);
            glucose.setTestType(0);
            glucose.setDataType(mDatatype);
            // An empty or blank remark leaves the record's other content field as the Glucose
            // constructor set it.
            if(!TextUtils.isEmpty(mOtherContent)) {
            	glucose.setOtherContent(mOtherContent);
            }
            // Locking on the class object means two save tasks in this process cannot run their
            // insert and post pair at the same time.
            synchronized (BloodGlucose_NormalResultActivity.class) {
            	HealthDataModule.getInstance(null).insertGlucoseData(glucose);
                // Both callbacks are empty, so success or failure of the post changes nothing on
                // screen or in the stored record.
                DataNetWorkModule.getInstance().postGlucoseData(glucose, new BaseNetWorkModule.ResultCallback() {
					
					@Override
					public void onResponse(String response) {
					}
					
					@Override
					public void onFailure(IOException e) {
					}
				});
            }
            // The array holds one null slot; onPostExecute ignores it.
            return results;
        }

    }

    /**
     * Shows mList in a ListView inside a MyDialog; picking an entry reapplies the band display for
     * that state and closes the dialog.
     */
    private void showState() {
    	ListView listView = new ListView(BloodGlucose_NormalResultActivity.this);
    	final ArrayAdapter<String> adapter = new ArrayAdapter<String>(BloodGlucose_NormalResultActivity.this, R.layout.list_item,
    			R.id.list_item_tv, mList);
    	listView.setAdapter(adapter);
    	MyDialog dialog = new MyDialog(this).addView(listView);
    	dialog.create(null).show();
    	// The listener is set after show, which is fine since no click can be delivered before
    	// this method returns on the UI thread.
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    			// The label text is turned back into a state number, so the label order in mList
    			// need not match the state numbers.
    			String key = mList.get(position);
    			getBloodGlucoseTypeContent(TimeTypeUtils.getSelectState(key));
    			dialog.dismiss();
    		}
    	});
    }

    /**
     * Records the state and sets label, value colour, verdict and advice from the band the value
     * falls in; a value or state that matches no band leaves the colour and texts as they were.
     */
    private void getBloodGlucoseTypeContent(int state){
        mTestState = state;
        tv_result_time_type.setText(TimeTypeUtils.getSelectState(state));
        // States 2, 4 and 6 share the fasting bands; yellow below 4.4, blue up to 7.0, red above.
        if (state == 2 ||
        		state == 4 ||
        		state == 6
        		) {//空腹
            // Values below 1.1 match none of these bands, so colour and texts keep whatever they
            // held before.
            if (tempDouble >= 1.1 && tempDouble < 2.0) {
                tv_result_show.setTextColor(getResources().getColor(R.color.color_yellow_c4));
                tv_result_show_content.setText(getResources()
                        .getString(R.string.bloodGlucose_result_nomal_eat_before_low_more));
                tv_prompt_content.setText(getResources()
                        .getString(R.string.bloodGlucose_result_nomal_eat_before_low_more_content));
            } else if (tempDouble >= 2.0 && tempDouble < 2.8) {
                tv_result_show.setTextColor(getResources().getColor(R.color.color_yellow_c4));
                tv_result_show_content.setText(getResources()
                        .getString(R.string.bloodGlucose_result_nomal_eat_before_low_little));
                tv_prompt_content.setText(getResources()
                        .getString(R.string.bloodGlucose_result_nomal_eat_before_low_little_content));
            } else if (tempDouble >= 2.8 && tempDouble < 4.4) {
                tv_result_show.setTextColor(getResources().getColor(R.color.color_yellow_c4));
                tv_result_show_content.setText(getResources()
                        .getString(R.string.bloodGlucose_result_nomal_eat_before_low));
                tv_prompt_content.setText(getResources()
                        .getString(R.string.bloodGlucose_result_nomal_eat_before_low_content));
            } else if (tempDouble >= 4.4 && tempDouble <= 6.1) {
                tv_result_show.setTextColor(getResources().getColor(R.color.color_blue_3e));
                tv_result_show_content.setText(getResources()
                        .getString(R.string.bloodGlucose_result_nomal_eat_before_normal));
                tv_prompt_content.setText(getResources()
                        .getString(R.string.bloodGlucose_result_nomal_eat_before_normal_content));
            } else if (tempDouble > 6.1 && tempDouble <= 7.0) {
                tv_result_show.setTextColor(getResources().getColor(R.color.color_blue_3e));
                tv_result_show_content.setText(getResources()
                        .getString(R.string.bloodGlucose_result_nomal_eat_before_good));
                tv_prompt_content.setText(getResources()
                        .getString(R.string.bloodGlucose_result_nomal_eat_before_good_content));
            } else if (tempDouble > 7.0) {
                tv_result_show.setTextColor(getResources().getColor(R.color.color_red_59));
                tv_result_show_content.setText(getResources()
                        .getString(R.string.bloodGlucose_result_nomal_eat_before_high));
                tv_prompt_content.setText(getResources()
                        .getString(R.string.bloodGlucose_result_nomal_eat_before_high_content));
            }
        } else if (state == 3 || 
        		state == 5 ||
        		state == 7) {//饭后
            // States 3, 5 and 7 share the after-meal bands; anything up to 4.4 is low, and values
            // above 33.3 match no band.
            if (tempDouble <= 4.4) {
                tv_result_show.setTextColor(getResources().getColor(R.color.color_yellow_c4));
                tv_result_show_content.setText(getResources()
                        .getString(R.string.bloodGlucose_result_nomal_eat_after_low));
                tv_prompt_content.setText(getResources()
                        .getString(R.string.bloodGlucose_result_nomal_eat_after_low_content));
            } else if (tempDouble > 4.4 && tempDouble <= 8.0) {
                tv_result_show.setTextColor(getResources().getColor(R.color.color_blue_3e));
                tv_result_show_content.setText(getResources()
                        .getString(R.string.bloodGlucose_result_nomal_eat_after_normal));
                tv_prompt_content.setText(getResources()
                        .getString(R.string.bloodGlucose_result_nomal_eat_after_normal_content));
            } else if (tempDouble > 8.0 && tempDouble <= 10.0) {
                tv_result_show.setTextColor(getResources().getColor(R.color.color_blue_3e));
                tv_result_show_content.setText(getResources()
                        .getString(R.string.bloodGlucose_result_nomal_eat_after_good));
                tv_prompt_content.setText(getResources()
                        .getString(R.string.bloodGlucose_result_nomal_eat_after_good_content));
            } else if (tempDouble > 10.0 && tempDouble < 16.6) {
                tv_result_show.setTextColor(getResources().getColor(R.color.color_red_59));
                tv_result_show_content.setText(getResources()
                        .getString(R.string.bloodGlucose_result_nomal_eat_after_high));
                tv_prompt_content.setText(getResources()
                        .getString(R.string.bloodGlucose_result_nomal_eat_after_high_content));
            } else if (tempDouble >= 16.6 && tempDouble <= 32.0) {
                tv_result_show.setTextColor(getResources().getColor(R.color.color_red_59));
                tv_result_show_content.setText(getResources()
                        .getString(R.string.bloodGlucose_result_nomal_eat_after_high_little));
                tv_prompt_content.setText(getResources()
                        .getString(R.string.bloodGlucose_result_nomal_eat_after_high_little_content));
            } else if (tempDouble > 32.0 && tempDouble <= 33.3) {
                tv_result_show.setTextColor(getResources().getColor(R.color.color_red_59));
                tv_result_show_content.setText(getResources()
                        .getString(R.string.bloodGlucose_result_nomal_eat_after_high_more));
                tv_prompt_content.setText(getResources()
                        .getString(R.string.bloodGlucose_result_nomal_eat_after_high_more_content));
            }
        } else if (state == 1) {
            // State 1 uses the same limits as the fasting branch above 4.4, but anything below 4.4
            // counts as low with no lower cut-off.
            if (tempDouble < 4.4) {
                tv_result_show.setTextColor(getResources().getColor(R.color.color_yellow_c4));
                tv_result_show_content.setText(getResources().getString(
                        R.string.bloodGlucose_result_nomal_sleep_low));
                tv_prompt_content.setText(getResources().getString(
                        R.string.bloodGlucose_result_nomal_sleep_low_content));
            } else if (tempDouble >= 4.4 && tempDouble <= 6.1) {
                tv_result_show.setTextColor(getResources().getColor(R.color.color_blue_3e));
                tv_result_show_content.setText(getResources().getString(
                        R.string.bloodGlucose_result_nomal_sleep_normal));
                tv_prompt_content.setText(getResources().getString(
                        R.string.bloodGlucose_result_nomal_sleep_normal_content));
            } else if (tempDouble > 6.1 && tempDouble <= 7.0) {
                tv_result_show.setTextColor(getResources().getColor(R.color.color_blue_3e));
                tv_result_show_content.setText(getResources().getString(
                        R.string.bloodGlucose_result_nomal_sleep_good));
                tv_prompt_content.setText(getResources().getString(
                        R.string.bloodGlucose_result_nomal_sleep_good_content));
            } else if (tempDouble > 7.0) {
                tv_result_show.setTextColor(getResources().getColor(R.color.color_red_59));
                tv_result_show_content.setText(getResources().getString(
                        R.string.bloodGlucose_result_nomal_sleep_high));
                tv_prompt_content.setText(getResources().getString(
                        R.string.bloodGlucose_result_nomal_sleep_high_content));
            }
        } else if (state == 8) {
            // State 8 has the same four bands as state 1, with its own texts.
            if (tempDouble < 4.4) {
                tv_result_show.setTextColor(getResources().getColor(R.color.color_yellow_c4));
                tv_result_show_content.setText(getResources().getString(
                        R.string.bloodGlucose_result_nomal_morning_low));
                tv_prompt_content.setText(getResources().getString(
                        R.string.bloodGlucose_result_nomal_morning_low_content));
            } else if (tempDouble >= 4.4 && tempDouble <= 6.1) {
                tv_result_show.setTextColor(getResources().getColor(R.color.color_blue_3e));
                tv_result_show_content.setText(getResources().getString(
                        R.string.bloodGlucose_result_nomal_morning_normal));
                tv_prompt_content.setText(getResources().getString(
                        R.string.bloodGlucose_result_nomal_morning_normal_content));
            } else if (tempDouble > 6.1 && tempDouble <= 7.0) {
                tv_result_show.setTextColor(getResources().getColor(R.color.color_blue_3e));
                tv_result_show_content.setText(getResources().getString(
                        R.string.bloodGlucose_result_nomal_morning_good));
                tv_prompt_content.setText(getResources().getString(
                        R.string.bloodGlucose_result_nomal_morning_good_content));
            } else if (tempDouble > 7.0) {
                tv_result_show.setTextColor(getResources().getColor(R.color.color_red_59));
                tv_result_show_content.setText(getResources().getString(
                        R.string.bloodGlucose_result_nomal_morning_high));
                tv_prompt_content.setText(getResources().getString(
                        R.string.bloodGlucose_result_nomal_morning_high_content));
            }
        }
    }
    
    /**
     * 关闭输入框键盘
     */
    private void closeInputMethod() {
        InputMethodManager imm =
                (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The token of any view in this window works here; the result view is used only because it
        // is always present.
        imm.hideSoftInputFromWindow(tv_result_show.getWindowToken(), 0);
    }
}
