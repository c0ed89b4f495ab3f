/*
 * Runs the sign-in screen. It prefills the last account and, when remembering is on, the decrypted
 * saved password. On login it sends the account, URL-encoded as GBK, and the MD5 of the password
 * to the login API. When the reply parses, it saves the session, local settings, shared settings
 * and the saved-accounts table, then leaves. RequestComplete and RequestError only forward to the
 * handler, so parsing the reply, saving and UI updates run in handleMessage. currentAccount and
 * currentPwd are set just before the request and read by saveLogin when the reply arrives, so they
 * describe the request in flight.
 */
package com.zalvilix.app360;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvilix.app360.adapter.LoginAccountMoreAdapter;
import com.zalvilix.app360.core.JsonParser;
import com.zalvilix.app360.core.WebApi;
import com.zalvilix.app360.data.db.LoginAccounts;
import com.zalvilix.app360.data.net.JsonResult;
import com.zalvilix.app360.data.net.LoginInfo;
import com.zalvilix.app360.utils.AppConfig;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360.utils.ShareConfig;
import com.zalvilix.app360.widget.TopBar;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.MD5UtilBase;
import com.zalvilix.lib.utils.StringEncode;
import com.zalvilix.lib.utils.StringUtilBase;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 登录Activity<br/>
 * Intent参数：<br/>
 * "isBack"(默认true)：返回键及登录成功后回到打开本界面的界面；false时都进入首页。<br/>
 * "refresh"(默认false)：退出登录后重新显示，登录成功后重新进入首页。<br/>
 * 以startActivityForResult打开时，返回键和登录成功都以RESULT_OK返回。
 */
public class AccountActivity extends BaseActivity implements AsyncRequest, TopBar.OnTopbarLeftButtonListener,
		TopBar.OnTopbarRightTextViewListener {
	/**
	 * Tag sent with the login request and checked in both callbacks, so replies tagged for
	 * anything else are ignored.
	 */
	private final String APP_LOGIN = "app_login";// 登录

	/**
	 * Success only means a reply arrived; the handler decides whether the credentials were
	 * accepted.
	 */
	private final int MSG_APP_LOGIN_SUCCESS = 10;// 登录返回
	private final int MSG_APP_LOGIN_FAIL = 11;// 登录请求失败

	/** 当前打开的登录界面，未打开时为null */
	private static AccountActivity instance = null;

	/** 帐号输入框 */
	public EditText mAccountsEditText;
	/** 密码输入框 */
	public EditText mPassEditText;
	/** 已保存帐号的下拉按钮 */
	public ImageButton mNameMoreImgBtn;
	/** 记住密码 */
	public CheckBox savePwdCheckBox;
	/** 已保存帐号的适配器 */
	public LoginAccountMoreAdapter mAccountAdapter;
	/** 已保存帐号的下拉框 */
	public PopupWindow mPop;

	/**
	 * Row that the saved-accounts popup is anchored below and whose width it copies.
	 */
	private View mAccountLayout;
	/**
	 * Both flags are read from the Intent in onCreate, and together with the caller and task state
	 * they decide whether leaving opens IndexActivity.
	 */
	private boolean isBack = true;
	private boolean isRefresh = false;
	/** 正在登录的帐号和密码，登录成功后保存 */
	private String currentAccount;
	private String currentPwd;

	/**
	 * Returns the login screen currently created, or null after its onDestroy.
	 */
	public static AccountActivity getInstance() {
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_login_activity);
		instance = this;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The defaults apply both when the extra is absent and when the Intent has no extras
			// at all.
			isBack = bundle.getBoolean("isBack", true);
			isRefresh = bundle.getBoolean("refresh", false);
		}
		init();
	}

	@Override
	public void onDestroy() {
		// The popup is dismissed first so its window is not left attached to an activity that is
		// going away.
		dismissPopWindow();
		// Clear the static reference only if it still points here; if a newer login screen was
		// created in the meantime, the older one's destroy must not null out the live one.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	private void init() {
		TopBar topbar = (TopBar) findViewById(R.id.accountLoginTopBar);
		topbar.setTopbarTitle(R.string.account_login_title);
		topbar.setLeftButton(R.drawable.back_selector);
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setRightTextView(R.string.account_register_title);
		topbar.setOnTopbarRightTextViewListener(this);

		mAccountLayout = findViewById(R.id.accountLoginNameLayout);
		mAccountsEditText = (EditText) findViewById(R.id.accountLoginNameEditText);
		mPassEditText = (EditText) findViewById(R.id.accountLoginPwdEditText);
		mNameMoreImgBtn = (ImageButton) findViewById(R.id.accountLoginNameMoreImgBtn);
		savePwdCheckBox = (CheckBox) findViewById(R.id.accountLoginSavePwdCheckBox);
		Button loginButton = (Button) findViewById(R.id.accountLoginButton);
		TextView forgetPwdText = (TextView) findViewById(R.id.accountLoginForgetPwdTextView);

		MyViewOnclicklistener listener = new MyViewOnclicklistener();
		mNameMoreImgBtn.setOnClickListener(listener);
		loginButton.setOnClickListener(listener);
		forgetPwdText.setOnClickListener(listener);

		// 上次登录的帐号，记住密码时一并填入密码
		boolean savePwd = AppConfig.getConfigBoolean("appLoginPasswordState", true);
		// Remember-password counts as on when the setting has never been written.
		savePwdCheckBox.setChecked(savePwd);
		mAccountsEditText.setText(AppConfig.getConfigString("appLoginName", ""));
		if (savePwd) {
			// The stored password is kept encrypted with StringEncode and is decrypted only to
			// fill the field.
			mPassEditText.setText(StringEncode.decrypt(AppConfig.getConfigString("loginPassword", "")));
		}
		savePwdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Written as soon as the box changes, not only at login, so unchecking wipes the
				// stored password even if the user never signs in again.
				AppConfig.setConfig("appLoginPasswordState", isChecked);
				// 不再记住密码时清除已保存的密码
				if (!isChecked) {
					AppConfig.setConfig("loginPassword", "");
				}
			}
		});

		mAccountAdapter = new LoginAccountMoreAdapter(this);
		// The dropdown button appears only when at least one account is saved; INVISIBLE keeps its
		// space in the layout.
		mNameMoreImgBtn.setVisibility(mAccountAdapter.getCount() > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 显示已保存帐号的下拉框
	 */
	private void showPopWindow() {
		// The popup is built once and reused, and its width is taken from the account row at the
		// first show.
		if (mPop == null) {
			ListView listView = new ListView(this);
			listView.setAdapter(mAccountAdapter);
			// Focusable, a background drawable and outside-touchable together let a tap outside
			// the list or Back close the popup.
			mPop = new PopupWindow(listView, mAccountLayout.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
			mPop.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
			mPop.setOutsideTouchable(true);
		}
		mPop.showAsDropDown(mAccountLayout);
	}

	/**
	 * 关闭已保存帐号的下拉框
	 */
	public void dismissPopWindow() {
		// Does nothing when the popup was never built or is already hidden.
		if (mPop != null && mPop.isShowing()) {
			mPop.dismiss();
		}
	}

	/**
	 * 登录
	 */
	private void appLogin() {
		// Both fields are trimmed, so leading or trailing spaces in the password are dropped
		// before hashing and saving.
		String account = mAccountsEditText.getText().toString().trim();
		String pwd = mPassEditText.getText().toString().trim();
		if (account.length() == 0) {
			UIHelper.showToast(this, R.string.account_login_name_hint, Gravity.BOTTOM);
			return;
		}
		if (pwd.length() == 0) {
			UIHelper.showToast(this, R.string.account_login_pwd_hint, Gravity.BOTTOM);
			return;
		}
		// Kept in plain form because saveLogin runs later, when the reply arrives.
		currentAccount = account;
		currentPwd = pwd;
		// If GBK is unsupported, the raw account is sent unchanged.
		String accountEncode = account;
		try {
			accountEncode = URLEncoder.encode(account, "GBK");// 有汉字进行特殊编码，同注册
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		showProgressDialog(false);
		// Only the MD5 of the password is sent; the reply comes back through RequestComplete or
		// RequestError tagged APP_LOGIN.
		WebApi.getAppLogin(accountEncode, MD5UtilBase.getMd5(pwd), this, APP_LOGIN);
	}

	/**
	 * 保存登录信息：登录信息、上次登录帐号、记住的密码、帐号列表
	 */
	private void saveLogin(LoginInfo loginInfo) {
		// When the reply has no user name, the typed account is used, so the shared settings below
		// always get a name.
		if (StringUtilBase.stringIsEmpty(loginInfo.loginUserName)) {
			loginInfo.loginUserName = currentAccount;
		}
		LoginUtil.saveLoginInfo(this, loginInfo);
		// The checkbox state at the moment of the reply decides whether the password is kept.
		boolean savePwd = savePwdCheckBox.isChecked();
		String pwdEncode = StringEncode.encrypt(currentPwd);
		AppConfig.setConfig("appLoginName", currentAccount);
		AppConfig.setConfig("appLoginPasswordState", savePwd);
		AppConfig.setConfig("loginPassword", savePwd ? pwdEncode : "");
		// 保存用户名和密码（商城登录用）
		ShareConfig.setConfig(this, "yonghu", loginInfo.loginUserName);
		ShareConfig.setConfig(this, "userName", loginInfo.loginUserName);
		// The encrypted password goes to the shared settings whether or not remember is checked.
		ShareConfig.setConfig(this, "mima", pwdEncode);

		// Lookup is by the typed account: a new account is inserted with its uid, while an
		// existing row only has its stored password updated.
		LoginAccounts account = LoginAccounts.getLoginAccount(this, currentAccount);
		if (account == null) {
			account = new LoginAccounts();
			account.account = currentAccount;
			account.password = savePwd ? pwdEncode : "";
			account.uid = loginInfo.uid;
			LoginAccounts.insertAccount(this, account);
		} else {
			LoginAccounts.updateAccount(this, account.id, savePwd ? pwdEncode : "");
		}
	}

	/**
	 * 登录成功后离开本界面
	 */
	private void leaveAfterLogin() {
		// When opened for a result, RESULT_OK goes back to the caller and the home screen is not
		// started.
		if (getCallingActivity() != null) {
			setResult(RESULT_OK);
		} else if (!isBack || isRefresh || isTaskRoot()) {
			// 首页重新创建以显示新登录的用户
			Intent intent = new Intent(this, IndexActivity.class);
			// Reached when isBack is false, refresh was asked for, or there is no screen below
			// this one to return to; CLEAR_TOP brings an existing IndexActivity forward and drops
			// the screens above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	/**
	 * 未登录离开本界面
	 */
	private void goBack() {
		dismissPopWindow();
		if (getCallingActivity() != null) {
			// A caller using startActivityForResult gets RESULT_OK even though no login happened,
			// so it has to check the login state itself.
			setResult(RESULT_OK);
		} else if (!isBack) {
			Intent intent = new Intent(this, IndexActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	/**
	 * 网络请求结果处理
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Runs on the main thread. A login counts only when the code is CODE_SUCCESS, the data is
		// a JSONObject and JsonParser returns a LoginInfo; otherwise the failure toast is shown
		// and the screen stays open for another try.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_APP_LOGIN_SUCCESS:
				hideProgressDialog(false, false);
				JsonResult result = (JsonResult) msg.obj;
				LoginInfo loginInfo = null;
				if (result != null && result.code == JsonResult.CODE_SUCCESS && result.data instanceof JSONObject) {
					loginInfo = JsonParser.parseAppLogin((JSONObject) result.data);
				}
				if (loginInfo == null) {
					// 帐号或密码错误
					UIHelper.showToast(AccountActivity.this, R.string.account_login_fail, Gravity.BOTTOM);
					break;
				}
				// Saving happens before leaving, so the next screen already sees the new login.
				saveLogin(loginInfo);
				UIHelper.showToast(AccountActivity.this, R.string.account_login_success, Gravity.BOTTOM);
				leaveAfterLogin();
				break;
			case MSG_APP_LOGIN_FAIL:
				hideProgressDialog(false, true);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void RequestComplete(Object context, Object data) {
		// Passes the raw reply to the handler, which does all parsing, saving and UI work.
		if (APP_LOGIN.equals(context)) {
			handler.obtainMessage(MSG_APP_LOGIN_SUCCESS, data).sendToTarget();
		}
	}

	@Override
	public void RequestError(Object context, int code, String url) {
		// The error code and URL are not used; any error for this tag just hides the progress
		// dialog.
		if (APP_LOGIN.equals(context)) {
			handler.sendEmptyMessage(MSG_APP_LOGIN_FAIL);
		}
	}

	class MyViewOnclicklistener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The button toggles the popup, closing it if it is shown.
			case R.id.accountLoginNameMoreImgBtn:// 已保存帐号
				if (mPop != null && mPop.isShowing()) {
					dismissPopWindow();
				} else if (mAccountAdapter.getCount() > 0) {
					showPopWindow();
				}
				break;
			case R.id.accountLoginButton:// 登录
				// The dropdown is closed first so it does not stay over the screen during the
				// request.
				dismissPopWindow();
				appLogin();
				break;
			case R.id.accountLoginForgetPwdTextView:// 忘记密码
				// The forgot-password link opens RegisterActivity with isRegister false, while the
				// top-bar register text opens it with true.
				startRegister(false);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 注册或找回密码
	 */
	private void startRegister(boolean isRegister) {
		dismissPopWindow();
		Intent intent = new Intent(this, RegisterActivity.class);
		intent.putExtra("isRegister", isRegister);
		startActivityAnim(intent, com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	@Override
	public void onTopbarRightTextViewSelected() {
		startRegister(true);
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		// The top-bar button and Back both go through goBack, so the result and home-screen rules
		// are the same.
		goBack();
	}

	@Override
	public void onBackPressed() {
		goBack();
	}
}
