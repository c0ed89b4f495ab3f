/*
 * Shows the blood-pressure help menu. onCreate wires two rows to this activity's onClick. onClick
 * maps the tapped row to an int extra "type" of 0 or 1 and opens
 * BloodPressure_DeviceHelpDetailActivity with a left-right slide. The top-bar back button and the
 * system back key both finish the screen with that same slide.
 */
package com.zalvilix.bloodpressure.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalvilix.app360.widget.TopBar;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;

/**
 * 血压计使用帮助：选择设备，打开该设备的帮助详情(BloodPressure_DeviceHelpDetailActivity，"type" 0 血压计、1 胖高仪)
 */
public class BloodPressure_DeviceHelpActivity extends BaseActivity implements View.OnClickListener,
		TopBar.OnTopbarLeftButtonListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bloodpressure_device_help);

		TopBar topbar = (TopBar) findViewById(R.id.bloodPressureDeviceHelpTopBar);
		topbar.setTopbarTitle(R.string.bloodPressure_device_help_title);
		topbar.setLeftButton(R.drawable.back_icon);
		topbar.setOnTopbarLeftButtonListener(this);

		findViewById(R.id.bloodpressure_help_maibobo_layout).setOnClickListener(this);
		findViewById(R.id.bloodpressure_help_pangao_layout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int type;
		switch (v.getId()) {
		case R.id.bloodpressure_help_maibobo_layout:// 血压计
			type = 0;
			break;
		case R.id.bloodpressure_help_pangao_layout:// 胖高仪
			type = 1;
			break;
		// A click from any view other than the two rows returns early, so no detail screen is
		// started without a type.
		default:
			return;
		}
		Intent intent = new Intent(this, BloodPressure_DeviceHelpDetailActivity.class);
		intent.putExtra("type", type);
		startActivityAnim(intent, com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so the custom slide closes the screen instead of the
		// default transition.
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
}
