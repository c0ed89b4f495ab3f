/*
 * Shows the survey layout with only its top bar set up: background, title and back icon. The top
 * bar's left button and the system back button both finish the screen with the same slide
 * animation, so either way out looks alike.
 */
package com.zalvilix.app360;

import android.os.Bundle;

import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.widget.CustomTopBar;

/**
 * 健康调查
 *
 */

public class MainSurveyActivity extends BaseActivity implements CustomTopBar.OnTopbarLeftButtonListener
{
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_survey_activity);
		init();
	}
	
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	
	private void init()
	{	
		// Only the top bar is bound; the rest of the layout needs no code here.
		CustomTopBar topbar = (CustomTopBar)findViewById(R.id.surveyTopBar);
		topbar.setTopbarBackground(R.drawable.topbar_bk);
		topbar.setTopbarTitle(R.string.main_survey_title);
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setLeftButton(R.drawable.back_selector);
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
