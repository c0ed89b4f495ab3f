/*
 * Shows one week or month blood report, whose type and time range arrive as the intent extras
 * "reporttype", "starttime" and "endtime". init reads them and calls getReportDetail, which asks
 * WebApi for the report under the key APP_BLOOD_REPORTDETAIL and shows a progress dialog. The
 * request callbacks only post a message to handler. handler either renders the returned HTML body
 * in the WebView or swaps the WebView for a refresh button. That button restores the WebView and
 * requests the report again.
 */
package com.zalvilix.app360;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.zalvilix.app360.core.WebApi;
import com.zalvilix.app360.data.net.BloodReportDetail;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.widget.CustomTopBar;

/**
 * 血糖的周报以及月报详细
 */
public class BloodReportDetailActivity extends BaseActivity implements CustomTopBar.OnTopbarLeftButtonListener,AsyncRequest {
	
	private WebView webView;
	
	private BloodReportDetail bloodReportDetail;
	
	//是否全屏标记,默认不全屏
	private boolean isFullScreen;
	
	private long startTime;
	private long endTime;
	private int reportType;
	
	//双击事件监听器
	private GestureDetector gestureDetector;
	
	//获取成功时候
	private final int GET_REPORT_SUCCESS = 1;
	private final int GET_REPORT_FAIL = 2;
	
	/**
	 * This key is passed to WebApi and compared in RequestComplete to recognise this request's
	 * result.
	 */
	private final String APP_BLOOD_REPORTDETAIL = "app_blood_reportdetail";
	
	private ImageButton refreshButton;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blood_reportdetail_activity);
		init();
	}

	public void init() {
		CustomTopBar topbar = (CustomTopBar)findViewById(R.id.bloodReportDetailTopBar);
		topbar.setTopbarBackground(R.drawable.topbar_bk);
		topbar.setTopbarTitle(R.string.report_title);
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setLeftButton(R.drawable.back_selector);
		
		Bundle bundle = getIntent().getExtras();
		startTime = bundle.getLong("starttime");
		endTime = bundle.getLong("endtime");
		reportType = bundle.getInt("reporttype");
		
		webView = (WebView)findViewById(R.id.reports_detail_webview);
	
		webView.getSettings().setJavaScriptEnabled(false);
		
		refreshButton = (ImageButton)findViewById(R.id.refresh);
		refreshButton.setOnClickListener(RefreshButtonClickListener);
		getReportDetail();
	}
	
	
	private void regOnDoubleEvent(){
		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener(){

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Each double tap flips isFullScreen, then sets or clears FLAG_FULLSCREEN and
				// FLAG_LAYOUT_NO_LIMITS to match, so the window state follows the flag.
				isFullScreen = !isFullScreen;
				//退出全屏
				if(!isFullScreen){
				    WindowManager.LayoutParams attrs = getWindow().getAttributes();
				    attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
				    BloodReportDetailActivity.this.getWindow().setAttributes(attrs);
				    BloodReportDetailActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
				}else{
				    WindowManager.LayoutParams attrs = getWindow().getAttributes();
				    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
				    BloodReportDetailActivity.this.getWindow().setAttributes(attrs);
				    BloodReportDetailActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);					
				}				
				
				return true;
			}			
		});
	}
	
	
	public void getReportDetail(){
		WebApi.getBloodReportDetail(this,APP_BLOOD_REPORTDETAIL,LoginUtil.getLoginUid(this),reportType,startTime,endTime);
		// handler hides this dialog on both success and failure.
		showProgressDialog(false);
	}

	@Override
	public void RequestComplete(Object methodName, Object resultData) {
		// This key's result is cast to BloodReportDetail. A null result still reaches handler,
		// which shows the no-data toast.
		if(methodName.equals(APP_BLOOD_REPORTDETAIL)){
			BloodReportDetail brd = (BloodReportDetail)resultData;
			Message message = new Message();
			message.what = GET_REPORT_SUCCESS;
			message.obj = brd;
			// Posting to handler moves the UI work onto the thread the handler was created on, the
			// one that constructed the activity.
			handler.sendMessage(message);
		}
	}

	@Override
	public void RequestError(Object methodName, int errCode, String errMsg) {
		// Errors for any request key lead to the failure branch, since methodName is not checked.
		Message message = new Message();
		message.what = GET_REPORT_FAIL;
		handler.sendMessage(message);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_REPORT_SUCCESS:
				bloodReportDetail = (BloodReportDetail)msg.obj;
				if(bloodReportDetail != null){
					// Width and height attributes are stripped from img tags; for example, <img
					// src=a width=300 height=200> becomes <img src=a>.
					String html = bloodReportDetail.getBody().replaceAll("(<img[^>]*?)\\s+width\\s*=\\s*[^\\s>]+", "$1").
												replaceAll("(<img[^>]*?)\\s+height\\s*=\\s*[^\\s>]+", "$1");
					html = html + "<div style='margin-bottom: 80px'/>";//底部留出空白
					// The page loads as UTF-8 HTML with no base URL.
					webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
				}else{
					UIHelper.showToast(getApplicationContext(), R.string.no_data, Gravity.CENTER);
				}
				hideProgressDialog(false, false);
				break;
			case GET_REPORT_FAIL:
				hideProgressDialog(false, false);	
				// On failure the WebView is hidden and the refresh button shown.
				// RefreshButtonClickListener reverses both before retrying.
				webView.setVisibility(WebView.GONE);
				refreshButton.setVisibility(ImageButton.VISIBLE);
				break;
			}
		}

	};

	private View.OnClickListener RefreshButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			webView.setVisibility(WebView.VISIBLE);
			refreshButton.setVisibility(ImageButton.GONE);
			getReportDetail();
		}
	};
	

	@Override
	public void onTopbarLeftButtonSelected() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	@Override
	public void onBackPressed() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
	
}
