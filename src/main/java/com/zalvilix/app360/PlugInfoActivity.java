/*
 * Shows the SN passed in the launching intent's "sn" extra, or a retry message when it is missing
 * or empty; the top bar back button and system back both close the screen with a slide animation.
 */
package com.zalvilix.app360;

import android.os.Bundle;
import android.widget.TextView;

import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.widget.CustomTopBar;

public class PlugInfoActivity extends BaseActivity implements CustomTopBar.OnTopbarLeftButtonListener {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plug_info);
		
		TextView plugInfo = (TextView) findViewById(R.id.text_plug_info);
		
		Bundle bundle = this.getIntent().getExtras();
		// Missing extras count as a missing SN instead of being read.
		String sn = bundle != null ? bundle.getString("sn") : null;
		if (sn != null && !sn.equals("")) {
			plugInfo.setText(sn);
		} else {
			plugInfo.setText("获取SN号失败，请重试");
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onTopbarLeftButtonSelected() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
	
	@Override
	public void onBackPressed() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
}
