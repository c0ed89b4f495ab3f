/*
 * Collects free-text feedback and sends it to the server for the logged-in user. A click on the
 * send button checks for non-empty trimmed text and a stored login uid, then shows a progress
 * dialog and starts an asynchronous WebApi request tagged REQUEST_FEEDBACK. Without a uid it opens
 * AccountActivity instead. The AsyncRequest callbacks match that tag and turn the outcome into a
 * message for the handler field, which hides the dialog, shows a toast and, on success only,
 * closes the screen.
 */
package com.zalvilix.app360;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.zalvilix.app360.core.WebApi;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360.widget.TopBar;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.DateUtilBase;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.utils.UtilityBase;

public class MainFeedbackActivity extends BaseActivity implements AsyncRequest, TopBar.OnTopbarLeftButtonListener
{
	/**
	 * Tag passed with the request and compared in both callbacks; replies carrying any other tag
	 * are ignored.
	 */
	private final String REQUEST_FEEDBACK = "request_feedback";  //意见反馈
	private final int MSG_FEED_SUCCES = 10;  //成功
	private final int MSG_FEED_FAIL = 11;  //失败
	
	private EditText feedbackEditText = null;
	
	@Override  
	public void onCreate(Bundle savedInstanceState) 
	{  
	    super.onCreate(savedInstanceState);  
	    setContentView(R.layout.main_feedback_activity);  
	    
	    init();
	}  
	
	@Override
	public void onDestroy()
	{
	    super.onDestroy();

	}
	
	private void init()
	{
	    TopBar topBar = (TopBar)findViewById(R.id.feedbackTopBar);
	    topBar.setTopbarTitle(R.string.main_feedback_title);
	    topBar.setLeftButton(R.drawable.back_selector);
	    topBar.setOnTopbarLeftButtonListener(this);
	    
	    Button feedbackButton = (Button)findViewById(R.id.feedback_button);
	    feedbackButton.setOnClickListener(new MyViewOnClickListener());
	    
	    feedbackEditText = (EditText)findViewById(R.id.feedback_edittext);
	    InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
	    inputMethodManager.showSoftInput(feedbackEditText, InputMethodManager.SHOW_FORCED);//强制显示
	}
	
    /* (非 Javadoc)  
    * <p>Title: RequestComplete</p>  
    * <p>Description: 异步请求完成监听</p>  
    * @param requestTag
    * @param response  
    * @see com.zalvilix.lib.core.AsyncRequest#RequestComplete(java.lang.Object, java.lang.Object)  
    */  
    @Override
    public void RequestComplete(Object requestTag, Object response)
    {
        if(requestTag.equals(REQUEST_FEEDBACK))
        {
            Message msg = new Message();
            // The response is taken as a String, and only the exact text ok counts as success, so
            // ok with extra spaces or different case is reported as a failure.
            String result = (String) response;
            if(result.equals("ok")){
            	msg.what = MSG_FEED_SUCCES;
            }else{
            	msg.what = MSG_FEED_FAIL;
            }
            // The result goes to the handler instead of touching views here; the handler was built
            // when the activity was constructed, so its messages are handled on the main thread.
            handler.sendMessage(msg);
        }
    }

    /* (非 Javadoc)  
    * <p>Title: RequestError</p>  
    * <p>Description: 异步请求出错</p>  
    * @param requestTag
    * @param errorCode
    * @param errorMessage  
    * @see com.zalvilix.lib.core.AsyncRequest#RequestError(java.lang.Object, int, java.lang.String)  
    */  
    @Override
    public void RequestError(Object requestTag, int errorCode, String errorMessage)
    {
        if(requestTag.equals(REQUEST_FEEDBACK))
        {
            // Every error code and message is folded into the same failure toast as a reply other
            // than ok.
            handler.sendEmptyMessage(MSG_FEED_FAIL);
        }
    }
    
    @Override
    public void onTopbarLeftButtonSelected() 
    {
        finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
    }
    
    @Override
    public void onBackPressed()
    {
        finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
    }

	class MyViewOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			int rid = v.getId();
			switch (rid) {
			case R.id.feedback_button:{
				String feedStr = feedbackEditText.getText().toString().trim();
				// Whitespace-only input is trimmed to empty above and rejected with a toast before
				// any login check or request.
				if (StringUtilBase.stringIsEmpty(feedStr)) {
					UIHelper.showToast(MainFeedbackActivity.this, R.string.feedback_edittext, Gravity.BOTTOM);
					return;
				}
				String uid = LoginUtil.getLoginUid(MainFeedbackActivity.this);
				// A non-empty uid is treated as logged in; the request then carries the uid, the
				// current time in whole seconds (12,999 ms becomes 12) and the text after utf-8
				// encoding.
				if(!StringUtilBase.stringIsEmpty(uid)){
					showProgressDialog(false);
					//当前时间（秒）
					long time = DateUtilBase.getNowTimeInMillis()/1000;
					feedStr = UtilityBase.getDataEncode(feedStr, "utf-8");
					WebApi.getMyFeedBackResult(MainFeedbackActivity.this, uid, time, feedStr, REQUEST_FEEDBACK);
				}else{
					//未登陆，需要跳转到登陆界面
					Intent intent = new Intent(MainFeedbackActivity.this, AccountActivity.class);
					startActivity(intent);
				}
				
			}	
				break;

			default:
				break;
			}
		}
		
	}

	/**
	 * Codes other than the two feedback ones are ignored. Success leaves the screen with the same
	 * slide animation as the back button, while failure keeps the typed text so the user can send
	 * again.
	 */
	public @SuppressLint("HandlerLeak") Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case MSG_FEED_SUCCES:
				hideProgressDialog(false, false);
				UIHelper.showToast(MainFeedbackActivity.this, R.string.feedback_success, Gravity.BOTTOM);
				finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
				break;
			case MSG_FEED_FAIL:
				hideProgressDialog(false, false);
				UIHelper.showToast(MainFeedbackActivity.this, R.string.feedback_fail, Gravity.BOTTOM);
				break;
			}
		}
	};
	
}
