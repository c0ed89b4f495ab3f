package com.zalvilix.app360;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360.widget.TopBar;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;

/**
 * 健康资料分析
 * 
 */
public class DataActivity extends BaseActivity implements View.OnClickListener ,TopBar.OnTopbarLeftButtonListener{

	/**
	 * The uid is appended straight after "uid=", so it must stay the last query parameter.
	 */
	private static final String DataMainUrl = "http://203.0.113.10:8080/app/pages/Vbloodsugar/healthdata.do?uid=";

	private WebView webView;// 显示网页资料
	
	private RelativeLayout rl;//网络异常显示布局
	
	private TextView tv;//重新加载
	
	private ProgressBar bar;
	
	/**
	 * Set by onReceivedError and cleared only by the reload click; while true, onPageFinished
	 * leaves the error panel up.
	 */
	private boolean isLoadFailed;
	
	/**
	 * URL of the last failed load, reused by the reload click.
	 */
	private String reloadUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_data);
		init();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		webView = (WebView) findViewById(R.id.webView_index_data);
		bar = (ProgressBar) findViewById(R.id.myDataProgressBar);
		rl = (RelativeLayout) findViewById(R.id.rl_index_data);
		tv = (TextView) findViewById(R.id.reload_url);
		tv.setOnClickListener(this);
		WebSettings webSettings = webView.getSettings();
		webSettings.setDomStorageEnabled(true);
		webSettings.setAppCacheEnabled(false);
		// No caching: every load, reloads included, goes to the network.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setDatabaseEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Markers are tested with contains in this order and the first match wins; the
				// native branches do not load the URL.
				if (url.contains("mobile://zhuyeBack")) {
					finish();
				}else if (url.contains("mobile://yinshiDetection")) {
					// 饮食设置
					Intent intent = new Intent(DataActivity.this,DietActivity.class);
					startActivity(intent);
				} else if (url.contains("mobile://yundongDetection")) {
					// 运动设置
					Intent intent = new Intent(DataActivity.this,MainPedoMeterActivity.class);
					startActivity(intent);
				} else if (url.contains("mobile://xinqingDetection")) {
					// 心情设置
					Intent intent = new Intent(DataActivity.this,MoodRecordActivity.class);
					startActivity(intent);
				} else if (url.contains("mobile://yongyaoDetection")) {
					// 用药设置
					Intent intent = new Intent(DataActivity.this,MainMedicineManageActivity.class);
					startActivity(intent);
				} else if (url.contains("mobile://xuetangDetection")) {
					// 血糖检测
					Intent intent = new Intent(DataActivity.this, BloodDetectionActivity.class);
					startActivity(intent);
				}  else if (url.contains("mobile://xueyaDetection")) {
					 //血压测量
					Intent intent = new Intent(DataActivity.this, MainBloodPressureActivity.class);
					startActivity(intent);
				} else if (url.contains("mobile://xuetongDetection")) {
					 //血通测量
					Intent intent = new Intent(DataActivity.this, AikeBloodActivity.class);
					// This screen alone is opened with an extra, "flag" set to 2.
					intent.putExtra("flag", 2);
					startActivity(intent);
				} else if (url.contains("mobile://xuezhiDetection")) {
					//血脂测量
					Intent intent = new Intent(DataActivity.this, RecordXueZhiActivity.class);
					startActivity(intent);
				} else if (url.contains("mobile://zhaoyishengDetection")) {
					// 私人医生
					Intent intent = new Intent(DataActivity.this, PrivateDoctorActivity.class);
					startActivity(intent);
				} else {
					view.loadUrl(url);
				}
				// Always true, so the WebView never follows a link by itself; unmatched URLs are
				// loaded explicitly in the last branch.
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Needed because onPageFinished still fires for the failed load and would
				// otherwise show the page again.
				isLoadFailed = true;
				reloadUrl=failingUrl;
				webView.setVisibility(View.GONE);
				bar.setVisibility(View.GONE);
				rl.setVisibility(View.VISIBLE);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (!isLoadFailed) {
					rl.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
				}
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar hides; below that it is shown again if hidden, so a later load
				// shows its progress too.
				if (newProgress == 100) {
					bar.setVisibility(View.GONE);
				} else {
					if (View.GONE == bar.getVisibility()) {
						bar.setVisibility(View.VISIBLE);
					}
					bar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		webView.loadUrl(DataMainUrl + LoginUtil.getLoginUid(this));
		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only key-down is handled: with history, Back returns to the previous page and is
				// consumed; otherwise returning false lets the activity handle it.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if ((keyCode == KeyEvent.KEYCODE_BACK)
							&& webView.canGoBack()) {
						webView.goBack(); // goBack()表示返回webView的上一页面
						return true;
					}
				}
				return false;
			}
		});

	}

	@Override
	public void onDestroy() {
		if (webView != null) {
			// Stops any load and destroys the WebView before the activity's own teardown.
			webView.stopLoading();
			webView.destroy();
		}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reload_url:
			// Cleared before loading so the next onPageFinished can show the page; with no failed
			// URL recorded, DataMainUrl is loaded instead.
			isLoadFailed = false;
			if(!TextUtils.isEmpty(reloadUrl)){
			    webView.loadUrl(reloadUrl);
			}else{
				webView.loadUrl(DataMainUrl);
			}
			bar.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onTopbarLeftButtonSelected() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
		
	}
}
