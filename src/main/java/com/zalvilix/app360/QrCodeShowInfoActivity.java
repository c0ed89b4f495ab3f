/*
 * Shows the text passed in the codeMsg intent extra under a top bar titled with enuo_code_back.
 * Leaving by the top-bar button or the back key first starts CaptureActivity and then finishes
 * this screen with the slide animation, so the user lands on a new scan screen rather than simply
 * returning.
 */
package com.zalvilix.app360;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.widget.CustomTopBar;

/**
 * 显示二维码信息
 */
public class QrCodeShowInfoActivity extends BaseActivity implements
		CustomTopBar.OnTopbarLeftButtonListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcodeshowinfo_activity);
		init();
	}

	private void init() {
		CustomTopBar topbar = (CustomTopBar) findViewById(R.id.qrcodeshowTopBar);
		topbar.setTopbarBackground(R.drawable.topbar_bk);
		topbar.setTopbarTitle(R.string.enuo_code_back);
		topbar.setLeftButton(R.drawable.back_selector);
		topbar.setOnTopbarLeftButtonListener(this);

		// A missing extra gives null, which the TextView shows as empty text.
		String codeMsg = getIntent().getStringExtra("codeMsg");
		TextView codeShow = (TextView)findViewById(R.id.qrcodeshow_textview);
		codeShow.setText(codeMsg);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// CaptureActivity is started before finishing, so the scan screen opens again whichever
		// way the user leaves.
		startActivity(new Intent(this, CaptureActivity.class));
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
				com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		startActivity(new Intent(this, CaptureActivity.class));
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
				com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
}
