/*
 * Lets the user pick an automatic-update option and start an immediate data update. The choice is
 * stored in AppConfig under "appUpdateState" as an index into the update_select string array. init
 * shows the stored choice. The single-choice dialog opened from updateLayout edits
 * currentSelectUpdate and saves it only on the positive button. The update button either asks
 * IndexActivity to update now or, with no login, opens AccountActivity.
 */
package com.zalvilix.app360;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilix.app360.utils.AppConfig;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360.widget.TopBar;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.widget.MyDialog;

//程序自动更新/立刻更新
public class MainUpdateActivity extends BaseActivity implements TopBar.OnTopbarLeftButtonListener{

	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever no screen is
	 * alive.
	 */
	public static MainUpdateActivity instance;
	private TextView updateValueTextView = null;
	/**
	 * Pending choice in the open dialog; it reaches AppConfig only when the positive button is
	 * pressed.
	 */
	private int currentSelectUpdate = 0;
	private String[] updateArray = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_update_activity);
		instance = this;
		init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		instance = null;
	}
	public static MainUpdateActivity getInstance(){
		return instance;
	}

	private void init() {

		TopBar topBar = (TopBar) findViewById(R.id.updateTopBar);
		topBar.setTopbarTitle(R.string.main_update_title);
		topBar.setLeftButton(R.drawable.back_selector);
		topBar.setOnTopbarLeftButtonListener(this);

		RelativeLayout updateLayout = (RelativeLayout) findViewById(R.id.updateLayout);
		updateLayout.setOnClickListener(new MyViewOnClickListener());
		Button updateButton = (Button) findViewById(R.id.updateButton);
		updateButton.setOnClickListener(new MyViewOnClickListener());
		
		updateValueTextView = (TextView) findViewById(R.id.updateValueTextView);
		updateArray = getResources().getStringArray(R.array.update_select);
		
		// The stored index is used directly as an array position, so it must lie within
		// update_select; 0 is used when nothing was saved.
		int index = AppConfig.getConfigInt("appUpdateState", 0);
		String updateValue = updateArray[index];
		updateValueTextView.setText(updateValue);
		
	}


	@Override
	public void onTopbarLeftButtonSelected() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	//单击返回键，结束这个Activity，跳到上一个界面
	@Override
	public void onBackPressed() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	class MyViewOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			int rid = v.getId();
			switch (rid) {
			case R.id.updateLayout:{
				int index = AppConfig.getConfigInt("appUpdateState", 0);
				// 默认选中项为当前保存的设置
				currentSelectUpdate = index;
				// Because currentSelectUpdate was just reset to the saved index, confirming
				// without a tap saves the same value. A choice left over from an earlier cancelled
				// dialog is also discarded.
				new MyDialog(MainUpdateActivity.this)
				.setTitle(R.string.update_select_title)
				.setIcon(R.drawable.dialog_title_icon)
				.setSingleChoiceItems(updateArray, index, 
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						currentSelectUpdate = which;
					}
				}
						)
						.setNegativeButton(R.string.cancel, 
								new View.OnClickListener() {
							// Cancel leaves the saved setting unchanged.
							@Override
							public void onClick(View arg0) {
							}
						})
						.setPositiveButton(com.selritia.device.R.string.ok,
								new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								String updateValue = updateArray[currentSelectUpdate];
								updateValueTextView.setText(updateValue);
								AppConfig.setConfig("appUpdateState",  currentSelectUpdate);
							}
						})
						.create(null)
						.show();
			}
			break;
			case R.id.updateButton:{
				// Without a login no update starts and the account screen opens instead. When
				// logged in but IndexActivity has no live instance, the tap does nothing.
				boolean isLogin = LoginUtil.checkIsLogin(MainUpdateActivity.this);
				if (isLogin) {
					IndexActivity mainActivity = IndexActivity.getInstance();
					if (mainActivity != null) {
						mainActivity.checkIfUpdateData(true);
					}
				}
				else{
					Intent intent = new Intent(MainUpdateActivity.this, AccountActivity.class);
					MainUpdateActivity.this.startActivity(intent);
				}
			}
			break;
			}
		}
	}

}
