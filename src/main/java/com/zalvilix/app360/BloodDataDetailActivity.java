/*
 * Shows the detail of one blood glucose reading chosen on another screen. init reads the reading's
 * identifiers from the launching intent, shows a progress dialog and starts an asynchronous WebApi
 * request tagged REQUEST_BLOOD_DETAIL. The AsyncRequest callbacks turn the result into a success
 * or failure Message for the handler, and only the handler touches the views. updateData then
 * fills the detail fields, and the refer button it shows leads to IndexActivity.
 */
package com.zalvilix.app360;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilix.app360.core.WebApi;
import com.zalvilix.app360.data.net.BloodDetail;
import com.zalvilix.app360.widget.TopBar;
import com.zalvilix.lib.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.DateUtilBase;
import com.zalvilix.lib.utils.StringUtilBase;

import java.util.Date;

public class BloodDataDetailActivity extends BaseActivity implements AsyncRequest, TopBar.OnTopbarLeftButtonListener{
	/**
	 * Tag passed with the request; the callbacks compare against it so they ignore results of
	 * other requests.
	 */
	private final String REQUEST_BLOOD_DETAIL = "request_blood_detail";
	
	private final int MSG_DETAIL_SUCCES = 10;
	private final int MSG_DETAIL_FAIL = 11;

	/**
	 * Test time in milliseconds from the intent extras; it is sent to the server in seconds and
	 * shown as a date.
	 */
	private long testTime = 0;
	/**
	 * State code from the extras, forwarded unchanged to the detail request.
	 */
	private int bloodState = 0;
	private long bloodTimeFlag =0;
	
	// 主数据
	private RelativeLayout mainLayout = null;

	/**
	 * Returns the flag read from the extras, or 0 before init runs or when the intent has no
	 * extras.
	 */
	public long getBloodTimeFlag() {
		return bloodTimeFlag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.zalvilix.app360_2.R.layout.blood_data_detail_activity);
		// init needs the layout set just above, because it looks up views by id.
		init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 初始化各个控件注册监听器
	 * 
	 */
	public void init() {
		TopBar dataTopbar = (TopBar) findViewById(com.zalvilix.app360_2.R.id.dataDetailTopBar);
		dataTopbar.setTopbarTitle(com.zalvilix.app360_2.R.string.main_data_info_title);
		dataTopbar.setLeftButton(com.zalvilix.app360_2.R.drawable.back_selector);
		dataTopbar.setOnTopbarLeftButtonListener(this);
		
		mainLayout = (RelativeLayout) findViewById(com.zalvilix.app360_2.R.id.mainLayout);
		
		String uid = "";
		Bundle bundle = getIntent().getExtras();
		// Without extras, uid stays the empty string and the three numbers stay 0, but the request
		// is still sent.
		if(bundle!=null) {
			bloodTimeFlag = bundle.getLong("blood_timeFlag");
			uid = bundle.getString("blood_uid");
			testTime = bundle.getLong("blood_time");
			bloodState = bundle.getInt("blood_state");
		}

		Button referButton = (Button) findViewById(com.zalvilix.app360_2.R.id.blood_refer_button);
		
		// The listener is attached before data arrives; updateData later decides whether the
		// button is visible.
		referButton.setOnClickListener(referButtonListener);
		
		showProgressDialog(false);
		// Both timestamps are divided by 1000 to turn milliseconds into seconds, so 1500000000123
		// is sent as 1500000000.
		WebApi.getMyBloodDetail(this, uid, bloodTimeFlag/1000, testTime/1000, bloodState, REQUEST_BLOOD_DETAIL);
	}

	/**
	 * 更新血糖仪详情
	 * @param bloodDetail
	 */
	private void updateData(BloodDetail bloodDetail) {
		TextView textTestTime = null;        // 检测时间
		TextView textTestResult = null;    // 血糖值
		TextView textTestConsult = null;   // 参考值
		TextView textTestLast = null;      // 上次检测
		TextView textTestWeekave = null;   // 本周平均值
		TextView textTestHint = null;      // 提示信息
		TextView textTestRemark = null;    // 备注
		TextView textTestFeedbackInfo = null;  // 随访信息
		TextView textTestState = null;           // 检测点
		Button referButton = null;          // 转诊按钮
		
		textTestTime = (TextView) findViewById(com.zalvilix.app360_2.R.id.text_blood_testtime);
		textTestResult = (TextView) findViewById(com.zalvilix.app360_2.R.id.text_blood_testresult);
		textTestConsult = (TextView) findViewById(com.zalvilix.app360_2.R.id.text_blood_testconsult);
		textTestLast = (TextView) findViewById(com.zalvilix.app360_2.R.id.text_blood_testlast);
		textTestWeekave = (TextView) findViewById(com.zalvilix.app360_2.R.id.text_blood_testweekave);
		textTestHint = (TextView) findViewById(com.zalvilix.app360_2.R.id.text_blood_testhint);
		textTestRemark = (TextView) findViewById(com.zalvilix.app360_2.R.id.text_blood_testremark);
		textTestFeedbackInfo = (TextView) findViewById(com.zalvilix.app360_2.R.id.text_blood_feedback_info);
		textTestState = (TextView) findViewById(com.zalvilix.app360_2.R.id.text_testState);
		referButton = (Button) findViewById(com.zalvilix.app360_2.R.id.blood_refer_button);

		// The date comes from the millisecond value in the intent, not from the server response.
		String dateStr = DateUtilBase.stringFromDate(new Date(testTime),
				"yyyy-MM-dd HH:mm");
		textTestTime.setText(dateStr);
		textTestResult.setText(String.valueOf(bloodDetail.value + "mmol/L"));
		textTestRemark.setText(bloodDetail.remark);
		// An empty or missing feedback text is replaced by the placeholder "无" so the field is
		// never left blank.
		if (!StringUtilBase.stringIsEmpty(bloodDetail.feedbackInfo))
			textTestFeedbackInfo.setText(bloodDetail.feedbackInfo);
		else
			textTestFeedbackInfo.setText("无");
		textTestConsult.setText(bloodDetail.valueRange + "mmol/L");
		textTestLast.setText(String.valueOf(bloodDetail.lastTime));
		textTestWeekave.setText(String.valueOf(bloodDetail.lastAvg));
		textTestHint.setText(bloodDetail.message);
		// Codes 1 to 8 pick the time-of-day label; any other code leaves the label's previous text
		// in place.
		switch (bloodDetail.state) {
		case 1:
			textTestState.setText(com.zalvilix.app360_2.R.string.blood_evening);
			break;
		case 2:
			textTestState.setText(com.zalvilix.app360_2.R.string.blood_before_breakfirst);
			break;
		case 3:
			textTestState.setText(com.zalvilix.app360_2.R.string.blood_after_breakfirst);
			break;
		case 4:
			textTestState.setText(com.zalvilix.app360_2.R.string.blood_before_lunch);
			break;
		case 5:
			textTestState.setText(com.zalvilix.app360_2.R.string.blood_after_lunch);
			break;
		case 6:
			textTestState.setText(com.zalvilix.app360_2.R.string.blood_before_dinner);
			break;
		case 7:
			textTestState.setText(com.zalvilix.app360_2.R.string.blood_after_dinner);
			break;
		case 8:
			textTestState.setText(com.zalvilix.app360_2.R.string.blood_before_dawn);
			break;
		default:
			break;
		}
		
		// Only an alarm status of exactly 1 shows the refer button; every other value hides it and
		// frees its layout space.
		if(bloodDetail.alermStatus==1)
		{
			referButton.setVisibility(View.VISIBLE);
		}
		else
		{
			referButton.setVisibility(View.GONE);
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DETAIL_FAIL:
				// On failure the whole detail area is hidden, so empty fields are never shown.
				mainLayout.setVisibility(View.GONE);
				hideProgressDialog(false, false);
				UIHelper.showToast(BloodDataDetailActivity.this,
						com.zalvilix.app360_2.R.string.blood_data_detial_fail, Gravity.BOTTOM);
				break;
			case MSG_DETAIL_SUCCES:
				// The success path always closes the progress dialog, even if no detail object
				// came with the message.
				mainLayout.setVisibility(View.VISIBLE);
				final BloodDetail bloodDetail = (BloodDetail) msg.obj;
				if(bloodDetail!=null)
				{
				updateData(bloodDetail);
				}
				hideProgressDialog(false, false);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void RequestComplete(Object object, Object data) {
		
		Message msg = null;
		if (object.equals(REQUEST_BLOOD_DETAIL)) {
			msg = new Message();
			final BloodDetail bloodDetail = (BloodDetail) data;
			// A null result counts as a failure, so the handler never gets a success message
			// without data.
			if(bloodDetail!=null)
				msg.what = MSG_DETAIL_SUCCES;
			else
				msg.what = MSG_DETAIL_FAIL;
			msg.obj = bloodDetail;
			handler.sendMessage(msg);
		}
		
	}

	@Override
	public void RequestError(Object object, int errorId, String errorMessage) {
		
		if (object.equals(REQUEST_BLOOD_DETAIL)) {
			// Errors for this tag take the same failure path as a null result, and the error code
			// and text are not shown.
			handler.sendEmptyMessage(MSG_DETAIL_FAIL);
		}
		
	}
	
	
	/**
	 * 转诊按钮监听器
	 */
	View.OnClickListener referButtonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			Intent intent = new Intent(BloodDataDetailActivity.this, IndexActivity.class);
			// The extra tells IndexActivity that it was opened from this detail screen.
			intent.putExtra("isBloodDetail", true);
			
			startActivityAnim(intent, R.anim.lib_push_left_right_in, R.anim.lib_push_left_right_out);
			
		}
	};


	@Override
	public void onTopbarLeftButtonSelected() {
		finishActivityAnim(R.anim.lib_push_left_right_in,
				R.anim.lib_push_left_right_out);
	}
	
	@Override
	public void onBackPressed() {
		
		// Back uses the same animated finish as the top bar button instead of the default activity
		// close.
		finishActivityAnim(R.anim.lib_push_left_right_in,
				R.anim.lib_push_left_right_out);
		
	}
}
