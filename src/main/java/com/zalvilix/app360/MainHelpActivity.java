/*
 * Help screen that shows a static layout under a top bar. The top bar's left button and the system
 * back key both close the screen with the same slide animation.
 */
package com.zalvilix.app360;

import android.os.Bundle;

import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.widget.CustomTopBar;

/**
 * 帮助
 */
public class MainHelpActivity extends BaseActivity implements CustomTopBar.OnTopbarLeftButtonListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_help_activity);
		init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void init() {
		CustomTopBar topbar = (CustomTopBar) findViewById(R.id.helpTopBar);
		// The background is set before the title and buttons. All values are resources.
		topbar.setTopbarBackground(R.drawable.topbar_bk);
		topbar.setTopbarTitle(R.string.main_help_title);
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setLeftButton(R.drawable.back_selector);
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		// Same animation pair as onBackPressed, so both ways out look the same.
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	@Override
	public void onBackPressed() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
}
