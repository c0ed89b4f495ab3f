/*
 * Shows the glucose-meter help menu. onCreate wires three rows to this activity's onClick. onClick
 * maps the tapped row to an int extra "type" of 0, 1 or 2 and opens
 * BloodGlucose_DeviceDetailActivity with a left-right slide. The top-bar back button and the
 * system back key both finish the screen with that same slide.
 */
package com.zalvilix.bloodglucose.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalvilix.app360.widget.TopBar;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;

/**
 * 血糖仪使用帮助：选择血糖仪，打开该设备的帮助详情(BloodGlucose_DeviceDetailActivity，"type" 0/1/2)
 */
public class BloodGlucose_DeviceHelpActivity extends BaseActivity implements View.OnClickListener,
		TopBar.OnTopbarLeftButtonListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bloodglucose_device_help);

		TopBar topbar = (TopBar) findViewById(R.id.bloodGlucoseDeviceHelpTopBar);
		topbar.setTopbarTitle(R.string.bloodGlucose_device_help_title);
		topbar.setLeftButton(R.drawable.back_icon);
		// The activity is its own back-button listener, so a tap on the top-bar arrow lands in
		// onTopbarLeftButtonSelected.
		topbar.setOnTopbarLeftButtonListener(this);

		findViewById(R.id.bloodglucose_help_yiyou_layout).setOnClickListener(this);
		findViewById(R.id.bloodglucose_help_haoqingsong_layout).setOnClickListener(this);
		findViewById(R.id.bloodglucose_help_audio_layout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int type;
		switch (v.getId()) {
		case R.id.bloodglucose_help_yiyou_layout:// 怡悠蓝牙血糖仪
			type = 0;
			break;
		case R.id.bloodglucose_help_haoqingsong_layout:// 好轻松蓝牙血糖仪
			type = 1;
			break;
		case R.id.bloodglucose_help_audio_layout:// 音频血糖仪
			type = 2;
			break;
		// A click from any other view returns before an Intent is built, so nothing opens without
		// a valid type.
		default:
			return;
		}
		Intent intent = new Intent(this, BloodGlucose_DeviceDetailActivity.class);
		// The receiving screen gets the user's choice only through this "type" extra, so the key
		// and the numbers here must match what it reads.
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
