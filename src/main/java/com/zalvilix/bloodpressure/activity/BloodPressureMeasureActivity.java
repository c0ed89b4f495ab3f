package com.zalvilix.bloodpressure.activity;

import android.os.Bundle;

import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;

/*****
 * 血压测量的activity
 */
public class BloodPressureMeasureActivity extends BaseActivity{


	/**
	 * Only inflates activity_bloodpressure; everything shown comes from that layout.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bloodpressure);
	}
}
