/*
 * Settings screen with two rows: one opens SettingShortcutActivity, and the other asks for
 * confirmation and then clears the cache. On confirmation a progress dialog is shown and handler
 * is passed to Utils.cleanCacheFile. The handler's MSG_CLEAN_CACHE_SUCCESS case hides that dialog
 * and shows a success toast. The top bar's left button and the system back button both finish the
 * screen with the slide animation.
 */
package com.zalvilix.app360;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalvilix.app360.utils.Utils;
import com.zalvilix.app360.widget.TopBar;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.widget.MyDialog;

/** 
 * 应用设置界面
 * 
 */

public class MainSettingsActivity extends BaseActivity implements AsyncRequest, TopBar.OnTopbarLeftButtonListener
{
	
	/**
	 * Public, and matched in handleMessage; the default case ignores any other what value.
	 */
	public static final int MSG_CLEAN_CACHE_SUCCESS = 12; //清除缓存完成
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_settings_activity);
		init();
	}
	
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	/**
	 * 初始化资源
	 */
	private void init()
	{	
		TopBar topBar = (TopBar)findViewById(R.id.settingsTopBar);
		topBar.setTopbarTitle(R.string.main_setting_title);
		topBar.setLeftButton(R.drawable.back_selector);
		topBar.setOnTopbarLeftButtonListener(this);
		
		RelativeLayout shotcutLayout = (RelativeLayout)findViewById(R.id.shortcutLayout);
		RelativeLayout cleanCacheLayout = (RelativeLayout)findViewById(R.id.cleanCacheLayout);
		
		// Each row gets its own listener instance, and onClick tells the rows apart by view id.
		shotcutLayout.setOnClickListener(new MyViewOnClickListener());
		cleanCacheLayout.setOnClickListener(new MyViewOnClickListener());
	}
	
	
	@Override
	public void RequestComplete(Object object, Object data)
	{
		
	}
	
	
	@Override
	public void RequestError(Object object, int errorId, String errorMessage)
	{

	}
	
	
	/**
	 * Public so it can be passed to Utils.cleanCacheFile. It is created on the main thread, so the
	 * dialog and toast calls in handleMessage run there.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case MSG_CLEAN_CACHE_SUCCESS:
					// Closes the progress dialog that was shown when the clean was confirmed.
					hideProgressDialog(false, false);
					UIHelper.showToast(MainSettingsActivity.this, R.string.clean_cache_success, Gravity.BOTTOM);
					break;
				default:
					break;
			}
		}
	};
	
	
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
	
	
	//layout的单击事件类
	class MyViewOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			int rid = v.getId();
			
			switch(rid)
			{
				case R.id.shortcutLayout:
					Intent intent = new Intent(MainSettingsActivity.this, SettingShortcutActivity.class);
					// Opens with the same slide animation pair that these screens use when
					// leaving.
					startActivityAnim(intent, com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
					break;
				case R.id.cleanCacheLayout:
					
					new MyDialog(MainSettingsActivity.this)
				    	.setTitle(R.string.dialog_toast_title)
						.setMessage(R.string.setting_clean_cache_msg)
						.setIcon(R.drawable.dialog_title_icon)
						.setPositiveButton(com.selritia.device.R.string.ok, new View.OnClickListener() {
							public void onClick(View arg0) {
								// The dialog is shown before the clean starts, and only
								// MSG_CLEAN_CACHE_SUCCESS hides it.
								showProgressDialog(false);
								Utils.cleanCacheFile(handler);
							}
						})
						.setNegativeButton(R.string.cancel, new View.OnClickListener(){
							// Cancel runs no code here, so no cache is cleared.
							public void onClick(View v) {}
						}).create(null).show();
					
					break;
				default:
					break;
			}
		}
	}
	
	
}
