/*
 * Shown after registration: the complete-info button opens AccountInfoActivity with this screen's
 * incoming extras and leaves this screen on the back stack. The top bar's skip text opens
 * IndexActivity and finishes this screen.
 */
package com.zalvilix.app360;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalvilix.app360.widget.TopBar;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;

public class GoToCompleteInfoActivity extends BaseActivity implements TopBar.OnTopbarRightTextViewListener, View.OnClickListener{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_success_activity);
		initView();
	}
	
	/*
	 * 初始化UI
	 */
	private void initView(){
		
		TopBar topbar = (TopBar) findViewById(R.id.registinfoTopBar);
		topbar.setTopbarTitle(R.string.regist_info_complete);
		//右边文字
		topbar.setRightTextView("跳过");
		topbar.setOnTopbarRightTextViewListener(this);
		
		findViewById(R.id.register_success).setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.register_success://完善资料
			Intent intent = new Intent(this,AccountInfoActivity.class);
			// Copies every extra of the launching intent, so the info screen gets the same data
			// this screen received.
			intent.putExtras(getIntent());
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onTopbarRightTextViewSelected() {
		Intent intent = new Intent(this,IndexActivity.class);
		startActivity(intent);
		// Finishing after skipping keeps back navigation from returning to this screen.
		finish();
	}
}
