/*
 * Shows the address passed in the "codeUrl" intent extra in a BroswerView under a top bar with a
 * back button. Both back routes, the system key and the top-bar button, start CaptureActivity
 * again and then finish this screen with a slide animation.
 */
package com.zalvilix.app360;

import android.content.Intent;
import android.os.Bundle;

import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.widget.BroswerView;
import com.zalvilix.lib.widget.CustomTopBar;

public class BroswerActivity extends BaseActivity implements CustomTopBar.OnTopbarLeftButtonListener {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.broswer_activity);
		
		init();
	}

	private void init() {
		CustomTopBar topbar = (CustomTopBar) findViewById(R.id.broswerTopBar);
		topbar.setTopbarBackground(R.drawable.topbar_bk);
		topbar.setTopbarTitle(R.string.enuo_code_back);
		topbar.setLeftButton(R.drawable.back_selector);
		topbar.setOnTopbarLeftButtonListener(this);
		// Null when the extra is absent; the value goes to the view without a check.
		String codeUrl = this.getIntent().getStringExtra("codeUrl");
		BroswerView broswerView = (BroswerView) findViewById(R.id.broswer_broswerview);
		broswerView.showWebViewData(codeUrl);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}
	
	@Override
	public void onBackPressed() {
        // Returns to the capture screen by starting it anew rather than relying on the back stack,
        // then closes this one.
        Intent backIntent = new Intent(BroswerActivity.this, CaptureActivity.class);   
        startActivity(backIntent); 
		
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	@Override
	public void onTopbarLeftButtonSelected() {
        Intent backIntent = new Intent(BroswerActivity.this, CaptureActivity.class);   
        startActivity(backIntent); 
		
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
	
}
