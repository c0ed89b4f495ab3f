/*
 * Shows the service protocol screen: the top bar gets the protocol title and a back button, a text
 * line shows 更新于 followed by today's date as yyyy/MM/dd, and a WebView loads protocol.html from
 * the app's assets. The top-bar button and the back key both close the screen with the same slide
 * animation.
 */
package com.zalvilix.app360;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalvilix.app360.widget.TopBar;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.utils.DateUtilBase;

import java.util.Date;

public class ProtocolActivity  extends BaseActivity implements TopBar.OnTopbarLeftButtonListener{
	private WebView thisWeb; 
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.protocol_activity);
        
        TopBar topBar = (TopBar) findViewById(R.id.protocolTopBar);
        topBar.setTopbarTitle(R.string.main_service_protocol);
        topBar.setLeftButton(R.drawable.back_selector);
        topBar.setOnTopbarLeftButtonListener(this);
        
        TextView protocolTv=(TextView) findViewById(R.id.protocol_textview);
        // The date is taken from the device clock at open time, not from the protocol page.
        protocolTv.setText("更新于"+DateUtilBase.stringFromDate(new Date(), "yyyy/MM/dd"));

        
        thisWeb=(WebView) findViewById(R.id.protocol_webview);
		// JavaScript is off, so scripts inside protocol.html do not run.
		thisWeb.getSettings().setJavaScriptEnabled(false);
		thisWeb.loadUrl("file:///android_asset/protocol.html");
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
