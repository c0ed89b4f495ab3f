/*
 * Log screen with a top bar and a date bar set to year-month-day. The top bar's right button opens
 * a time picker dialog. The left button and the system back key both close the screen with a slide
 * animation.
 */
package com.zalvilix.app360;

import android.os.Bundle;
import android.view.View;

import com.zalvilix.app360.widget.CustomTopDateView;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.utils.DateType;
import com.zalvilix.lib.widget.CustomTopBar;
import com.zalvilix.lib.widget.MyDialog;

import java.util.Date;

/**
 * 越变越美日志记录
 */

public class MainLogActivity extends BaseActivity implements CustomTopDateView.OnLeftButtonListener,
		CustomTopDateView.OnRightButtonListener, CustomTopDateView.OnCenterButtonListener,
		CustomTopBar.OnTopbarRightButtonListener, CustomTopBar.OnTopbarLeftButtonListener {
	/**
	 * Kept as a field so the date bar can be used after init.
	 */
	private CustomTopDateView customTopDateView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_log_activity);
		init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void init() {
		CustomTopBar topbar = (CustomTopBar) findViewById(R.id.logTopBar);
		topbar.setTopbarTitle(R.string.main_log_title);
		topbar.setOnTopbarRightButtonListener(this);
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setLeftButton(R.drawable.back_selector);

		customTopDateView = (CustomTopDateView) findViewById(R.id.logTopDateView);
		customTopDateView.setOnLeftButtonListener(this);
		customTopDateView.setOnRightButtonListener(this);
		customTopDateView.setOnCenterButtonListener(this);
		// Sets the date bar to year-month-day before any of its buttons can be pressed.
		customTopDateView.initCenterTitle(DateType.YEAR_MONTH_DAY);
	}

	@Override
	public void onLeftButtonSelected() {

	}

	@Override
	public void onRightButtonSelected() {

	}

	@Override
	public void onCenterButtonSelected() {

	}

	/**
	 * Opens a time picker preset to the current time. The ok label comes from the com.selritia.device
	 * resources, and the cancel label from this app's own.
	 */
	@Override
	public void onTopbarRightButtonSelected() {
		// Each setter returns the dialog, so the whole dialog is built in one chain. The picker
		// starts at the current time.
		MyDialog dialog = new MyDialog(this).setTitle(R.string.select_time_title)
				.setTimePicker(new Date(System.currentTimeMillis()))
				.setNegativeButton(R.string.cancel, new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				}).setPositiveButton(com.selritia.device.R.string.ok, new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
		// The dialog is created with a null argument and then shown right away. No reference to it
		// is kept after this.
		dialog.create(null).show();
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		// Same animation pair as onBackPressed.
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	@Override
	public void onBackPressed() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
}
