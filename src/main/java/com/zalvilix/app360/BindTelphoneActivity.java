/*
 * Shows the phone number bound to the logged-in user and lets the user change it through
 * ChangeMineInfoActivity, opened for a result with type 3. A successful change updates the
 * displayed number. Leaving by the top-bar button or Back always returns RESULT_OK, with
 * changedNumber set to the new number or the original one, so the caller always receives a number.
 */
package com.zalvilix.app360;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalvilix.app360.data.net.LoginInfo;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360.widget.TopBar;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;

/**
 * 绑定该用户的手机号码
 * 
 */
public class BindTelphoneActivity extends BaseActivity implements TopBar.OnTopbarLeftButtonListener, View.OnClickListener {
	/**
	 * Request code matched in onActivityResult to recognise the change-number result.
	 */
	private final static int BACK_NUM = 1001;
	private TextView tel;
	private LoginInfo loginInfo;
	/**
	 * Stays null until a change returns a non-empty number; it decides which number is handed back
	 * on exit.
	 */
	private String changedNum;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_tel);
		init();
	}

	private void init() {
		TopBar topBar = (TopBar) findViewById(R.id.bindinfoTopBar);
		topBar.setTopbarTitle("绑定手机号");
		topBar.setLeftButton(R.drawable.back_selector);
		topBar.setOnTopbarLeftButtonListener(this);
		tel = (TextView) findViewById(R.id.tel_tv);

		// Kept in a field because the original number is returned on exit when nothing was
		// changed.
		loginInfo = LoginUtil.getLoginInfo(this);
		tel.setText("已绑定手机号：" + loginInfo.loginPhoneNumber);
		// 点击更改按钮
		findViewById(R.id.changeButton).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.changeButton:
			Intent changePhone = new Intent(this, ChangeMineInfoActivity.class);
			changePhone.putExtra("type", 3); // 是哪一个需要修改的类型
			startActivityForResult(changePhone, BACK_NUM);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed changes are ignored. A RESULT_OK reply is expected to carry data
		// with changedNumber, and an empty value leaves the display unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case BACK_NUM:// 修改手机成功得到修改之后的手机号
				changedNum = data.getStringExtra("changedNumber");
				if (!TextUtils.isEmpty(changedNum)) {
					tel.setText("已绑定手机号：" + changedNum);
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		Intent numIntent = new Intent();
		// The same result is built in onBackPressed, so both exits report identically.
		if (TextUtils.isEmpty(changedNum)) {
			numIntent.putExtra("changedNumber", loginInfo.loginPhoneNumber);
		} else {
			numIntent.putExtra("changedNumber", changedNum);
		}
		setResult(RESULT_OK, numIntent);
		finish();
	}

	@Override
	public void onBackPressed() {
		Intent numIntent = new Intent();
		if (TextUtils.isEmpty(changedNum)) {
			numIntent.putExtra("changedNumber", loginInfo.loginPhoneNumber);
		} else {
			numIntent.putExtra("changedNumber", changedNum);
		}
		setResult(RESULT_OK, numIntent);
		finish();
	}

}
