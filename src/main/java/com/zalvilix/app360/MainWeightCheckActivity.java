/*
 * Shows the weight check screen. The top bar's left button and the system back key both close it
 * with a left-right slide animation, and an add button opens AddWeightActivity.
 */
package com.zalvilix.app360;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.widget.CustomTopBar;

public class MainWeightCheckActivity extends BaseActivity implements CustomTopBar.OnTopbarLeftButtonListener{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_weight_check_activity);
		init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void init() {
		
		CustomTopBar topbar = (CustomTopBar) findViewById(R.id.weightTopBar);
		topbar.setTopbarBackground(R.drawable.topbar_bk);
		topbar.setTopbarTitle(R.string.main_weight_title);
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setLeftButton(R.drawable.back_selector);
		// The listener's switch handles only the button_addWeight id, so it is attached only to
		// that button.
		findViewById(R.id.button_addWeight).setOnClickListener(new MyViewOnclicklistener());
		
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	class MyViewOnclicklistener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			int rid = v.getId();
			switch (rid) {
			case R.id.button_addWeight:
				// Started without an animation or a result request, so this screen stays beneath
				// AddWeightActivity and gets nothing back from it.
				startActivity(new Intent(MainWeightCheckActivity.this, AddWeightActivity.class));
				break;
			}
		}
	}
	
	//单击返回键，结束这个Activity，跳到上一个界面
	@Override
	public void onBackPressed() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

}
