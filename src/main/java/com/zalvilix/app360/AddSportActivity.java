/*
 * Lets the user type a free-text sport entry beside a list of today's pedometer records.
 * Committing saves the entry locally through MyPedometer first. Only when the user is logged in
 * does it show a progress dialog and upload the entry through WebApi under the UPDATE_DATA tag.
 * The reply comes back to RequestComplete or RequestError, which mark the local record as
 * submitted when they can and post success or failure to the handler. That handler shows a toast,
 * hides the dialog and, on success, closes the screen.
 */
package com.zalvilix.app360;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalvilix.app360.adapter.PedometerDetailListAdapter;
import com.zalvilix.app360.core.WebApi;
import com.zalvilix.app360.data.db.MyPedometer;
import com.zalvilix.app360.data.net.JsonResult;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.DateUtilBase;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.widget.BounceListView;
import com.zalvilix.lib.widget.CustomTopBar;

import java.util.Date;

import org.json.JSONObject;

/**
 * @ClassName: AddSportActivity
 * @Description: (添加运动记录界面)
 */
public class AddSportActivity extends BaseActivity implements AsyncRequest,CustomTopBar.OnTopbarLeftButtonListener{
	private PedometerDetailListAdapter adapter;//运动详情的Adapter
	
	/**
	 * Server result code that counts as an accepted upload; any other code is treated as failure.
	 */
	private final int CODE_UPDATE_SUCCESS = 1;
	private final String UPDATE_DATA = "update_data";
	public final int MSG_UPDATE_SUCCESS = 100;
	public final int MSG_UPDATE_FAIL = 101;
	/**
	 * Runs the UI side of an upload reply. Success shows a toast, hides the progress dialog and
	 * finishes with the slide animation; failure shows a toast and hides the dialog but keeps the
	 * screen open.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg){
			switch(msg.what){
			case MSG_UPDATE_SUCCESS:
				UIHelper.showToast(AddSportActivity.this, R.string.app_update_data_success, Gravity.BOTTOM);
				hideProgressDialog(false,false);
				finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
				break;
			case MSG_UPDATE_FAIL:
				UIHelper.showToast(AddSportActivity.this, R.string.app_update_data_fail, Gravity.BOTTOM);
				hideProgressDialog(false,false);
				break;
			}
		}
	};
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_sport_activity);
		init();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	/**
	 * @Description: (初始化界面)
	 */
	public void init(){
		CustomTopBar topbar = (CustomTopBar) findViewById(R.id.addSportTopBar);
        topbar.setTopbarBackground(R.drawable.topbar_bk);
        topbar.setTopbarTitle(R.string.commit＿add_title);
        topbar.setOnTopbarLeftButtonListener(this);
        topbar.setLeftButton(R.drawable.back_selector);
		BounceListView listView = (BounceListView)findViewById(R.id.add_sport_listview);
		// Today's date is formatted as yyyy-MM-dd and given to the list query, so only records for
		// the current day are listed.
		adapter = new PedometerDetailListAdapter(this,
				MyPedometer.getMyPedomterTodayDataList(AddSportActivity.this,
						DateUtilBase.stringFromDate(new Date(System.currentTimeMillis()), "yyyy-MM-dd")));
		listView.setAdapter(adapter);
		//添加点击事件
         Button addSportButton = (Button)findViewById(R.id.commit_add_sport_button);
         addSportButton.setOnClickListener(new MyViewOnclicklistener());
	}

	
	@Override
	public void onTopbarLeftButtonSelected() {
		// 点击返回按钮，结束当前Activity
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
	
	@Override
	public void onBackPressed() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
	
	@Override
	public void RequestComplete(Object object, Object data) {
		if (object.equals(UPDATE_DATA)) {
			JsonResult result = (JsonResult) data;
			// A null result is reported as a failure, so the progress dialog shown before the upload
			// is closed.
			if (result != null) {
				int code = result.code;
				Message msg = new Message();
				// Success needs both code 1 and a true return from marking the local record. If
				// result.data is not a JSONObject, or its timeFlag is missing or not numeric, the
				// exception is logged and pedometerFlag stays false, so the reply counts as a
				// failure.
				if (code == CODE_UPDATE_SUCCESS) {
					boolean pedometerFlag = false;
					try{
						// The timeFlag read from the reply is the value
						// updatePedometerSimpleUpdateState receives to pick the local record it
						// marks.
						long timeFlag = ((JSONObject) result.data).getLong("timeFlag");
						//将更新状态改为已经提交
						pedometerFlag = MyPedometer.updatePedometerSimpleUpdateState(AddSportActivity.this,timeFlag);
						LogUtilBase.LogD("pedometerFlag", String.valueOf(pedometerFlag));
					}catch(Exception e){
						LogUtilBase.LogD("Exception", Log.getStackTraceString(e));
					}
					if(pedometerFlag){
						//更改显示状态
						msg.what = MSG_UPDATE_SUCCESS;
					}else{
						msg.what = MSG_UPDATE_FAIL;
					}
				} else {
					msg.what = MSG_UPDATE_FAIL;
				}
				// arg1 carries the server code on both success and failure messages.
				msg.arg1 = code;
				handler.sendMessage(msg);
			} else {
				handler.sendEmptyMessage(MSG_UPDATE_FAIL);
			}
		}
	}

	@Override
	public void RequestError(Object object, int errorId, String errorMessage) {
		// Any network error for this tag shows the same failure toast and hides the dialog.
		if (object.equals(UPDATE_DATA)) {
			Message msg = new Message();
			msg.what = MSG_UPDATE_FAIL;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * 类描述：(监听点击事件)
	 */
	class MyViewOnclicklistener implements View.OnClickListener{
		@Override
	    public void onClick(View v){
	        int rid = v.getId();
	        switch (rid){
	        //添加运动记录
	        case R.id.commit_add_sport_button:
	        	EditText addEditText = (EditText)findViewById(R.id.commit_addSport_editText);
	        	String content = addEditText.getText().toString().trim();
	            // The text is trimmed before this check, so blank or whitespace-only input is
	            // rejected with a prompt.
	            if(StringUtilBase.stringIsEmpty(content)){
	            	UIHelper.showToast(AddSportActivity.this, R.string.addsport_input_content, Gravity.BOTTOM);
	            }else{
	            	MyPedometer myPedometer = new MyPedometer();
	            	myPedometer.uid = LoginUtil.getLoginUid(AddSportActivity.this);
	            	// updateState and both timestamps are set on the one object that is both
	            	// inserted locally and uploaded, so both carry the same timeFlag.
	            	myPedometer.updateState = 10;
	    			myPedometer.otherContent = content;
	    			myPedometer.startTime = System.currentTimeMillis();
	    			myPedometer.timeFlag = System.currentTimeMillis();
	    			//将运动另存为新的数据
	    			MyPedometer.insertMyPedometerRecorder(AddSportActivity.this, myPedometer);
	    			// When the user is not logged in, the entry stays only in local storage, no
	    			// dialog is shown and the screen stays open.
	    			if(LoginUtil.checkIsLogin(AddSportActivity.this)){
	    				//登陆后更新数据
	    				showProgressDialog(false);
	    				WebApi.postUpdateSimpleData(myPedometer,
                                AddSportActivity.this, UPDATE_DATA);
	    			}
	            }
	            break;
	        }
		}
	}
}
