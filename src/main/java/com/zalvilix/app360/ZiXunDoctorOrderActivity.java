/*
 * Shows a doctor's info with no network request, in a DoctorInfoView built in mode 101 from data
 * passed in the extras. Only the top bar back button and the system back key are handled, and both
 * finish with the same slide animation.
 */
package com.zalvilix.app360;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.zalvilix.app360.data.net.DoctorInfo;
import com.zalvilix.app360.ui.view.DoctorInfoView;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.widget.CustomTopBar;

public class ZiXunDoctorOrderActivity extends BaseActivity implements
		CustomTopBar.OnTopbarLeftButtonListener {

	/**
	 * Set in onCreate and cleared in onDestroy; getInstance returns null when no instance is
	 * alive.
	 */
	private static ZiXunDoctorOrderActivity mInstance = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zixun_doctor_order);
		mInstance = this;
		init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mInstance = null;
	}

	public static ZiXunDoctorOrderActivity getInstance() {
		return mInstance;
	}

	/**
	 * 初始化
	 */
	private void init() {
		CustomTopBar mTopbar = (CustomTopBar) findViewById(R.id.zixunDoctorOrderTopBar);
		mTopbar.setTopbarBackground(R.drawable.topbar_bk);
		mTopbar.setTopbarTitle(R.string.zixun_doctor_info_order_title);
		mTopbar.setOnTopbarLeftButtonListener(this);
		mTopbar.setLeftButton(R.drawable.back_selector);

		// 获取传递的值
		Bundle bundle = this.getIntent().getExtras();
		// Without extras, the content layout stays empty.
		if (bundle != null) {
			// The doctor_info extra must hold a serialized DoctorInfo; any other type makes this
			// cast throw.
			DoctorInfo doctorInfo = (DoctorInfo) bundle
					.getSerializable("doctor_info");
			// getInt returns 0 when the extra is absent.
			int currentSelectPayTimes = bundle.getInt("currentSelectPayTimes");
			String doctorId = bundle.getString("doctor_id");
			DoctorInfoView infoView = new DoctorInfoView(
					ZiXunDoctorOrderActivity.this, doctorInfo,
					101);
			// Both doctorId and the pay-times count are set before initData is called.
			infoView.doctorId = doctorId;
			infoView.setCurrentSelectPayTimes(currentSelectPayTimes);
			infoView.initData();
			LinearLayout contentLayout = (LinearLayout) findViewById(R.id.doctorOrderContentLayout);
			contentLayout.addView(infoView);
		}
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
				com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	@Override
	public void onBackPressed() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
				com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

}
