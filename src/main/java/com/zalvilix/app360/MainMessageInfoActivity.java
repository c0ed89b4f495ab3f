/*
 * Shows the details of one message passed in the starting Intent's extras. The type, publish time,
 * topic and content fill four text views, with the time formatted as "yyyy-MM-dd HH:mm". The top
 * bar's left button and the system back button both close the screen with the same slide
 * animation.
 */
package com.zalvilix.app360;

import android.os.Bundle;
import android.widget.TextView;

import com.zalvilix.app360.widget.TopBar;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.utils.DateUtilBase;

import java.util.Date;

/**
 * 消息详细信息
 *
 */

public class MainMessageInfoActivity extends BaseActivity implements TopBar.OnTopbarLeftButtonListener
{ 

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_message_info);
		
		init();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	
	/**
	 * 初始化View界面资源
	 */
	private void init()
	{
		TopBar topbar = (TopBar)findViewById(R.id.messageInfoTopBar);
		
		topbar.setTopbarTitle(R.string.main_message_info_title);
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setLeftButton(R.drawable.back_selector);
		
		Bundle data = getIntent().getExtras();
		// Without extras, the four text views keep whatever the layout gives them.
		if(data != null)
		{
			String msgType = data.getString("msgType"); //消息类型
			// Holds milliseconds since the epoch, as new Date(long) expects; a missing key reads
			// as 0.
			long pubTime = data.getLong("pubTime");     //发布时间
			String topic = data.getString("topic"); 	//消息主题
			String content = data.getString("content"); //消息内容
			
			TextView msgTypeTextView = (TextView)findViewById(R.id.msgTypeTextView);
			TextView msgPubTimeTextView = (TextView)findViewById(R.id.msgPubTimeTextView);
			TextView msgTopicTextView = (TextView)findViewById(R.id.msgTopicTextView);
			TextView msgContentTextView = (TextView)findViewById(R.id.msgContentTextView);
			
			msgTypeTextView.setText(msgType);
			// The pattern keeps the time only to the minute, so seconds are dropped from the
			// display.
			msgPubTimeTextView.setText(DateUtilBase.stringFromDate(new Date(pubTime), "yyyy-MM-dd HH:mm"));
			msgTopicTextView.setText(topic);
			msgContentTextView.setText(content);
		}
	}
	
	
	@Override
	public void onTopbarLeftButtonSelected()
	{
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
	
	/**
	 * 返回符
	 */
	@Override
	public void onBackPressed() 
	{
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
	
	
}
