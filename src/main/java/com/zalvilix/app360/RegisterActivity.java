/*
 * Runs a three-step phone flow that either registers a new account or resets a lost password,
 * chosen by the "isRegister" extra. Each step checks its input and calls a WebApi method tagged
 * with one of six string keys. The AsyncRequest callbacks RequestComplete and RequestError map
 * that key to a message code and post it to the handler, which parses the JSON reply on the main
 * thread and moves the screen on through updateStepUI. Steps share state through fields:
 * phoneNumber from step one, uid from the reset-code reply, and the name and password kept for
 * saving once registration succeeds. A background countdown thread posts one tick per second while
 * the get-code text is disabled.
 */
package com.zalvilix.app360;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilix.app360.core.WebApi;
import com.zalvilix.app360.data.net.LoginInfo;
import com.zalvilix.app360.utils.AppConfig;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360.utils.ShareConfig;
import com.zalvilix.app360.widget.TopBar;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.AppManager;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.MD5UtilBase;
import com.zalvilix.lib.utils.Reachability;
import com.zalvilix.lib.utils.StringEncode;
import com.zalvilix.lib.utils.StringUtilBase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册及找回密码Activity
 * 
 */
public class RegisterActivity extends BaseActivity implements AsyncRequest,
View.OnFocusChangeListener ,TopBar.OnTopbarLeftButtonListener{
	/**
	 * Request tags passed to each WebApi call and handed back to RequestComplete or RequestError,
	 * which compare them with equals to tell which request finished.
	 */
	private final String APP_REGISTER_CODE = "app_register_code";// 注册验证码
	private final String APP_CHECK_REGISTER_CODE = "app_check_register_code";// 校验注册验证码
	private final String APP_REGISTER = "app_register";// 用户注册
	
	private final String APP_LOST_PASSWORD_CODE = "app_lost_password_code";// 忘记密码验证码
	private final String APP_LOST_PASSWORD_CHECK_CODE = "app_lost_password_check_code";// 校验忘记密码验证码
	private final String APP_LOST_PASSWORD = "app_lost_password";// 修改密码
	
	/**
	 * Handler message codes: each request tag maps to one success code and one failure code, and
	 * handleMessage groups its cases by these values.
	 */
	private final int MSG_APP_REGISTER_CODE_SUCCESS = 10;//注册验证码成功
	private final int MSG_APP_REGISTER_CODE_FAIL = 11;// 注册验证码失败
	private final int MSG_APP_CHECK_REGISTER_CODE_SUCCESS = 12;// 校验注册验证码成功
	private final int MSG_APP_CHECK_REGISTER_CODE_FAIL = 13;// 校验注册验证码失败
	private final int MSG_APP_REGISTER_SUCCESS = 14;// 注册成功
	private final int MSG_APP_REGISTER_FAIL = 15;//注册失败

	private final int MSG_APP_LOST_PWD_CODE_SUCCESS = 16;// 忘记密码验证码成功
	private final int MSG_APP_LOST_PWD_CODE_FAIL = 17;//忘记密码验证码失败
	private final int MSG_APP_LOST_PWD_CHECK_CODE_SUCCESS = 18;// 校验忘记密码验证码成功
	private final int MSG_APP_LOST_PWD_CHECK_CODE_FAIL = 19;//校验忘记密码验证码失败
	private final int MSG_APP_LOST_PWD_SUCCESS = 20;// 修改密码成功
	private final int MSG_APP_LOST_PWD_FAIL = 21;// 修改密码失败
	/**
	 * Posted once per second by the countdown thread, with the seconds left in arg1.
	 */
	private final int MSG_UPDATE_TIME = 22;// 更新倒计时

	private Button nextButton;
	private TextView step1TV;
	private CheckBox protocolCheckB;
	/**
	 * Kept so onDestroy can interrupt it; a new thread is started on every updateStepUI(1) call.
	 */
	private Thread countdownThread;
	/**
	 * Account id taken from the lost-password code reply and sent with the new password in step
	 * three; it stays empty during registration.
	 */
	private String uid = "";

	/**
	 * Picks registration or password reset for the whole activity; registration is the default
	 * when the intent has no extras.
	 */
	private boolean isRegister = true;
	/**
	 * Set only after step one's checks pass, then reused by the check-code request and shown as
	 * the fixed username during registration.
	 */
	private String phoneNumber = "" ;
	/**
	 * Filled in step three before the register request, so the handler can save them once the
	 * server accepts the account.
	 */
	private String currentUserName ;
	private String currentPwd ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// getBoolean returns false when the key is missing, so an extras bundle without this
			// key switches the screen to password reset.
			isRegister = bundle.getBoolean("isRegister");
		}
		init();
	}

	@Override
	public void onDestroy() {
		// Interrupting makes the thread's sleep throw and end the loop, and removing queued ticks
		// keeps them from touching step1TV after the activity is destroyed.
		if (countdownThread != null) {
			countdownThread.interrupt();
		}
		handler.removeMessages(MSG_UPDATE_TIME);
		super.onDestroy();
	}
	/**
	 * Binds the top bar and the click listeners, then shows step zero.
	 */
	private void init() {
		TopBar topbar = (TopBar) findViewById(R.id.registerTopBar);
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setLeftButton(R.drawable.back_selector);
		if (!isRegister) {
			topbar.setTopbarTitle(R.string.account_forget_pwd_title);
		} else {
			topbar.setTopbarTitle(R.string.account_register_title);
		}
		step1TV = (TextView) findViewById(R.id.register_step1_nexttext);
		step1TV.setOnClickListener(new MyViewOnclicklistener());
		Button step2Button = (Button) findViewById(R.id.register_step2_nextbutton);
		step2Button.setOnClickListener(new MyViewOnclicklistener());
		Button registerButton = (Button) findViewById(R.id.registerButton);
		registerButton.setOnClickListener(new MyViewOnclicklistener());
		updateStepUI(0);
	}

	/**
	 *  更新UI显示
	 */
	private void updateStepUI(int type) {
		// Views are looked up again on every call, and nextButton gets a new listener each time.
		// Type 0 shows phone and code entry, 1 starts the resend countdown after a code was sent,
		// 2 shows password entry, and 3 leaves for the profile screen after registering.
		LinearLayout stepOneLayout = (LinearLayout) findViewById(R.id.register_step1_layout);
		LinearLayout stepOneRLayout = (LinearLayout) findViewById(R.id.register_zhuce_layout);
		LinearLayout stepThreeLayout = (LinearLayout) findViewById(R.id.register_step3_layout);
		TextView nextHintText = (TextView) findViewById(R.id.forget_step2_nexthint);
		protocolCheckB = (CheckBox) findViewById(R.id.register_protocol_cb);
		// The protocol box is pre-checked only on the first display, so later calls keep whatever
		// the user chose.
		if (type == 0) {
			protocolCheckB.setChecked(true);
		}
		LinearLayout protocolLayout = (LinearLayout) findViewById(R.id.register_protocol_layout);
		TextView protocolText = (TextView) findViewById(R.id.register_protocol_text);
		protocolText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		protocolText.getPaint().setAntiAlias(true);
		protocolText.setOnClickListener(new MyViewOnclicklistener());
		nextButton = (Button) findViewById(R.id.register_step1_nextbutton);
		nextButton.setOnClickListener(new MyViewOnclicklistener());
		switch (type) {
			case 0:
				stepOneLayout.setVisibility(View.VISIBLE);
				stepOneRLayout.setVisibility(View.VISIBLE);
				stepThreeLayout.setVisibility(View.GONE);
				if (isRegister) {
					protocolCheckB.setVisibility(View.VISIBLE);
					protocolLayout.setVisibility(View.VISIBLE);
					nextButton.setText(R.string.button_register);
				} else {
					protocolLayout.setVisibility(View.GONE);
					nextButton.setText("设置密码");
				}
				break;
			case 1:
				stepThreeLayout.setVisibility(View.GONE);
				if (isRegister) {
					nextHintText.setVisibility(View.GONE);
				} else {
					nextHintText.setVisibility(View.VISIBLE);
				}

				// Type 1 leaves the step one layouts as they are and only starts the countdown.
				restartSendClick();
				break;
			case 2:
				stepOneLayout.setVisibility(View.GONE);
				stepOneRLayout.setVisibility(View.GONE);
				stepThreeLayout.setVisibility(View.VISIBLE);
				TopBar topbar = (TopBar) findViewById(R.id.registerTopBar);
				topbar.setOnTopbarLeftButtonListener(this);
				topbar.setLeftButton(R.drawable.back_selector);
				if (!isRegister) {
					topbar.setTopbarTitle(R.string.account_forget_pwd_title);
				} else {
					topbar.setTopbarTitle(R.string.account_setting_pwd_title);
				}
				Button registerButton = (Button) findViewById(R.id.registerButton);
				if (isRegister) {
					registerButton.setText(R.string.finish);
					EditText usernameEdittext = (EditText) findViewById(R.id.usernameEdittext);
					// The stored phone number becomes the username and cannot be edited. Step
					// three still reads this field for its byte check: an 11-digit number is 11
					// bytes, inside the 4 to 20 range.
					usernameEdittext.setText(phoneNumber);
					usernameEdittext.setEnabled(false);
				} else {
					// Reset mode hides the username field, and step three skips its username
					// checks when isRegister is false.
					findViewById(R.id.usernameEdittext).setVisibility(View.GONE);
					((EditText) findViewById(R.id.surePwdEdittext)).setHint(R.string.register_editext3_hint);
					registerButton.setText(R.string.finish);
				}
				break;
			case 3:
				stepOneLayout.setVisibility(View.GONE);
				stepOneRLayout.setVisibility(View.GONE);
				stepThreeLayout.setVisibility(View.GONE);
				// This screen is finished before the next one starts, using the same slide
				// animation pair as the rest of the class.
				finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
				Intent intent = new Intent(this, GoToCompleteInfoActivity.class);
				intent.putExtra("InfoType", "register");
				startActivityAnim(intent, com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
				break;
		}
	}

	/**
	 * 获取验证码倒计时，期间不可点击
	 */
	private void restartSendClick(){
		// Disables the get-code text so no second code can be asked for until the countdown ends.
		step1TV.setEnabled(false);
		step1TV.setTextColor(getResources().getColor(R.color.color_textview_black));
		countdownThread = new Thread(new Runnable() {
			public void run() {
				// Counts from 120 down to 1 with one message per second, so the wait lasts about
				// two minutes before the handler re-enables the text.
				for (int i = 120; i > 0; i--) {
					Message msg = new Message();
					msg.what=MSG_UPDATE_TIME;
					msg.arg1=i;
					handler.sendMessage(msg);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						// An interrupt from onDestroy ends the thread here.
						return;
					}
				}
			}
		});
		countdownThread.start();
	}
	
	/**
	 * 网络请求结果处理
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		// Runs on the thread that created the handler, here the main thread, so every view update
		// and toast triggered by a network callback goes through this method.
		@Override
		public void handleMessage(Message msg) {
			int toastMsgId = 0;//提示消息ID
			switch (msg.what) {
				case MSG_UPDATE_TIME:
					int time=msg.arg1;
					step1TV.setText(time+getResources().getString(R.string.register_double_send));
					// The loop never sends 0, so the tick carrying 1 is the one that restores the
					// text and makes it clickable again.
					if(time==1){
						step1TV.setEnabled(true);
						step1TV.setText(getResources().getString(R.string.getcode));
					}
					break;
				case MSG_APP_REGISTER_CODE_SUCCESS:
				case MSG_APP_LOST_PWD_CODE_SUCCESS:
				case MSG_APP_CHECK_REGISTER_CODE_SUCCESS:
				case MSG_APP_LOST_PWD_CHECK_CODE_SUCCESS:
				case MSG_APP_LOST_PWD_SUCCESS:
					// Replies for the code, check-code and password-change requests are parsed in
					// handlerContent, which also shows any toast and closes the progress dialog.
					handlerContent((String) msg.obj,msg.what);
					break;
				case MSG_APP_REGISTER_CODE_FAIL:// 注册验证码失败
				case MSG_APP_LOST_PWD_CHECK_CODE_FAIL:
				case MSG_APP_CHECK_REGISTER_CODE_FAIL:
				case MSG_APP_LOST_PWD_CODE_FAIL:
				case MSG_APP_REGISTER_FAIL:
				case MSG_APP_LOST_PWD_FAIL:
					// Registration and password-change failures get their own text, and every
					// code-related failure shares the send-failure text.
					if(msg.what==MSG_APP_REGISTER_FAIL){
						toastMsgId=R.string.register_fail_msg;
					}else if(msg.what==MSG_APP_LOST_PWD_FAIL){
						toastMsgId=R.string.forget_pwd_failed;
					}else {
						toastMsgId=R.string.register_send_code_fail;
					}
					UIHelper.showToast(RegisterActivity.this, toastMsgId, Gravity.BOTTOM);
					hideProgressDialog(false, false);
					break;
				case MSG_APP_REGISTER_SUCCESS:
					String result = (String) msg.obj;
					// The failure text is the default and is replaced only when data.msg matches a
					// known value. A missing key throws JSONException, and the default text stays.
					toastMsgId=R.string.register_fail_msg;
					LoginInfo loginInfo = null;
					try {
						JSONObject jsonObj = new JSONObject(result);
						// The reply needs a top-level msg of "ok" and a data object whose own msg
						// decides the outcome. Only an inner "ok" also reads id and name into a
						// LoginInfo.
						if (jsonObj.getString("msg").equalsIgnoreCase("ok")) {
							JSONObject dataObj = jsonObj.getJSONObject("data");
							String msgValue = dataObj.getString("msg");
							if(!StringUtilBase.stringIsEmpty(msgValue)){
								if(msgValue.equalsIgnoreCase("error1")){
									toastMsgId=R.string.register_fail_error1;
								}else if(msgValue.equalsIgnoreCase("error2")){
									toastMsgId=R.string.register_fail_error2;
								}else if(msgValue.equalsIgnoreCase("error3")){
									toastMsgId=R.string.register_fail_error3;
								}else if(msgValue.equalsIgnoreCase("error4")){
									toastMsgId=R.string.register_fail_error4;
								}else if(msgValue.equalsIgnoreCase("error5")){
									toastMsgId=R.string.register_fail_error5;
								}else if(msgValue.equalsIgnoreCase("ok")){
									toastMsgId=R.string.register_success_msg;
									loginInfo = new LoginInfo();
									loginInfo.loginPhoneNumber = phoneNumber;
									loginInfo.uid = dataObj.getString("id");
									loginInfo.loginUserName = dataObj.getString("name");
								}
							}
						}
					} catch (JSONException e) {
						LogUtilBase.LogD("JSONException", Log.getStackTraceString(e));
					}
					// Only a fully parsed success saves the login and moves to step 3; every other
					// outcome just shows the toast chosen above.
					if (loginInfo != null) {
						LoginUtil.saveLoginInfo(RegisterActivity.this, loginInfo);
						AppConfig.setConfig("appLoginName", currentUserName);
						// The encrypted password goes into AppConfig only when the
						// remember-password setting is on, while the ShareConfig calls below store
						// it in every case.
						if(AppConfig.getConfigBoolean("appLoginPasswordState", false)){
							String pwdEncode = StringEncode.encrypt(currentPwd);
							AppConfig.setConfig("loginPassword", pwdEncode);
						}
						//保存用户名和密码
						ShareConfig.setConfig(RegisterActivity.this, "yonghu", currentUserName);
						ShareConfig.setConfig(RegisterActivity.this, "userName", currentUserName);
						ShareConfig.setConfig(RegisterActivity.this, "mima", StringEncode.encrypt(currentPwd));
						// Step 3 finishes this screen and opens the info-completion screen with
						// InfoType "register".
						updateStepUI(3);
					}
					// Reached for both success and failure, so the toast and the dialog close
					// happen once either way.
					UIHelper.showToast(RegisterActivity.this, toastMsgId, Gravity.BOTTOM);
					hideProgressDialog(false, false);
					break;
				default:
					break;
			}
		}
	};
	/**
	 * 业务结果处理
	 * 
	 * @param result
	 *            接口处理结果数据
	 */
	public void handlerContent(String result,int msgWhat) {
		// Turns a reply into a step change or a toast id; a toast id of zero means no toast is
		// shown.
		int toastMsgId=0;//提示消息ID
		JSONObject jObject = null;
		String dataObject = "";
		String msgStr;
		// For an empty reply, the password change gets the reset-failure text and the code
		// requests share the send-failure text.
		if (result == null || result.length() == 0) {
			if(msgWhat == MSG_APP_LOST_PWD_SUCCESS){
				toastMsgId=R.string.forget_pwd_failed;
			}else {
				toastMsgId=R.string.register_send_code_fail;
			}
		} else {
			try {
				jObject = new JSONObject(result);
				// Reset replies and the register check-code reply carry their status as a JSON
				// string under "data", which is parsed a second time. The register code request
				// reads msg at the top level instead.
				if(msgWhat == MSG_APP_LOST_PWD_CODE_SUCCESS 
						|| msgWhat == MSG_APP_LOST_PWD_CHECK_CODE_SUCCESS
						|| msgWhat == MSG_APP_LOST_PWD_SUCCESS
						|| msgWhat == MSG_APP_CHECK_REGISTER_CODE_SUCCESS){// 忘记密码或注册验证
					dataObject = jObject.getString("data");
					jObject = new JSONObject(dataObject);
					msgStr = jObject.getString("msg");
					// The code treats "99" as success. The lost-password code reply also carries
					// uid, which appStep3Next needs later.
					if (msgStr.equalsIgnoreCase("99")) {// 请求成功
						if(msgWhat == MSG_APP_LOST_PWD_CODE_SUCCESS){
							uid = jObject.getString("uid");
							updateStepUI(1);
						}else if(msgWhat == MSG_APP_LOST_PWD_CHECK_CODE_SUCCESS 
								|| msgWhat == MSG_APP_CHECK_REGISTER_CODE_SUCCESS){
							updateStepUI(2);
						}else if(msgWhat == MSG_APP_LOST_PWD_SUCCESS){
							toastMsgId=R.string.forget_pwd_success;
							UIHelper.showToast(RegisterActivity.this, toastMsgId, Gravity.BOTTOM);
							hideProgressDialog(false, false);
							finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
							// Returns early because the activity is closing; the toast and dialog
							// were already handled just above.
							return;
						}
					} else if (msgStr.equalsIgnoreCase("error0")) {
						if(msgWhat == MSG_APP_LOST_PWD_SUCCESS){
							toastMsgId=R.string.forget_pwd_failed;
						}else if(msgWhat == MSG_APP_LOST_PWD_CODE_SUCCESS){
							toastMsgId=R.string.system_busy;
						}else if(msgWhat == MSG_APP_LOST_PWD_CHECK_CODE_SUCCESS){
							toastMsgId=R.string.register_code_error;
						}else if(msgWhat == MSG_APP_CHECK_REGISTER_CODE_SUCCESS){
							toastMsgId=R.string.register_code_error;
						}else {
							toastMsgId=R.string.dowith_error;
						}
					} else if (msgStr.equalsIgnoreCase("error1")) {
						if(msgWhat == MSG_APP_LOST_PWD_SUCCESS){
							toastMsgId=R.string.forget_pwd_failed;
						}else if(msgWhat == MSG_APP_LOST_PWD_CODE_SUCCESS){
							toastMsgId=R.string.null_phone;
						}else {
							toastMsgId=R.string.dowith_error;
						}
					} else if (msgStr.equalsIgnoreCase("error2")) {
						if(msgWhat == MSG_APP_LOST_PWD_SUCCESS){
							toastMsgId=R.string.forget_pwd_failed;
						}else if(msgWhat == MSG_APP_LOST_PWD_CODE_SUCCESS){
							toastMsgId=R.string.register_send_code_fail;
						}else {
							toastMsgId=R.string.dowith_error;
						}
					} else if (msgStr.equalsIgnoreCase("error3")) {// 验证码已过期
						if(msgWhat == MSG_APP_CHECK_REGISTER_CODE_SUCCESS){
							toastMsgId=R.string.register_code_overtime;
						}else {
							toastMsgId=R.string.dowith_error;
						}
					}
				}else {// 获取注册验证码
					msgStr = jObject.getString("msg");
					if (msgStr.equalsIgnoreCase("99")) {// 获取验证码成功
						if(msgWhat == MSG_APP_REGISTER_CODE_SUCCESS){
							updateStepUI(1);
						}
					} else if (msgStr.equalsIgnoreCase("error0")) {// 手机号已注册
						if(msgWhat == MSG_APP_REGISTER_CODE_SUCCESS){
							toastMsgId=R.string.register_repeat_phone;
						}else {
							toastMsgId=R.string.dowith_error;
						}
					} else if (msgStr.equalsIgnoreCase("error1")
							|| msgStr.equalsIgnoreCase("error2")
							|| msgStr.equalsIgnoreCase("error3")) {
						if(msgWhat == MSG_APP_REGISTER_CODE_SUCCESS){
							toastMsgId=R.string.register_system_busy;
						}else {
							toastMsgId=R.string.dowith_error;
						}
					}
				}
			} catch (JSONException e) {
				// Malformed JSON or a missing key lands here and shows the generic error text.
				e.printStackTrace();
				toastMsgId=R.string.dowith_error;
			}
		}
		if(toastMsgId>0){
			UIHelper.showToast(RegisterActivity.this, toastMsgId, Gravity.BOTTOM);
		}
		// The dialog is hidden on every path except the early return above, which hides it itself.
		hideProgressDialog(false, false);
	}

	/* 
	 * 用户注册--第一步 获取验证码
	 */
	private void appStep1Next() {
		// Checks the number before any request: it must be non-empty, exactly 11 characters after
		// trimming, and the network must be reachable. For example, 10 digits shows the length
		// hint.
		EditText phoneNumberEdittext = (EditText) findViewById(R.id.registerEdittext);
		String phoneNumberText = phoneNumberEdittext.getText().toString().trim();
		if (phoneNumberText == null || phoneNumberText.length() == 0) {
			UIHelper.showToast(RegisterActivity.this, R.string.account_register_phone_hint, Gravity.BOTTOM);
			return;
		}
		if (phoneNumberText.length() != 11) {
			UIHelper.showToast(RegisterActivity.this, R.string.register_phone_num_msg, Gravity.BOTTOM);
			return;
		}
		// The network check uses the activity that AppManager reports as current.
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			UIHelper.showToast(RegisterActivity.this,R.string.network_not, Gravity.BOTTOM);
			return;
		}
		// phoneNumber is stored only after every check passes, so a failed attempt keeps the
		// earlier value.
		phoneNumber = phoneNumberText;
		reSendCode();
	}
	
	/* 
	 * 发送验证码
	 */
	private void reSendCode() {
		// Sends to the number in phoneNumber, not the edit text, so appStep1Next must have run
		// first.
		if (isRegister) {// 注册验证码
			WebApi.getAppRegisterCode(phoneNumber, RegisterActivity.this,APP_REGISTER_CODE);
		} else {// 找回密码验证码
			WebApi.getAppLostPasswordCode(phoneNumber, RegisterActivity.this,APP_LOST_PASSWORD_CODE);
		}
	}
	
	/*
	 * 用户注册或验证码校验--第二步 下一步
	 */
	private void appStep2Next() {
		// The phone field is read only to check that it is non-empty; the request below sends the
		// stored phoneNumber.
		EditText phoneCodeEdittext = (EditText) findViewById(R.id.registerCodeEdittext);
		String phoneCodeText = phoneCodeEdittext.getText().toString().trim();
		EditText phoneNumberEdittext = (EditText) findViewById(R.id.registerEdittext);
		String phoneNumberText = phoneNumberEdittext.getText().toString().trim();
		if (phoneNumberText == null || phoneNumberText.length() == 0) {
			UIHelper.showToast(RegisterActivity.this, R.string.account_register_phone_hint, Gravity.BOTTOM);
			return;
		}
		if (phoneCodeText == null || phoneCodeText.length() == 0) {
			UIHelper.showToast(RegisterActivity.this, R.string.accout_register_code_hint, Gravity.BOTTOM);
			return;
		}
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			UIHelper.showToast(RegisterActivity.this,R.string.network_not, Gravity.BOTTOM);
			return;
		}
		// The protocol box blocks only registration, since its layout is hidden in reset mode.
		if(isRegister && !protocolCheckB.isChecked()){
			UIHelper.showToast(RegisterActivity.this, "请阅读《示例科技协议》!", Gravity.BOTTOM);
			return;
		}
		// The dialog is shown before the request, and the handler's hideProgressDialog closes it
		// on every reply.
		showProgressDialog(false);
		if (isRegister) {// 验证注册验证码
			WebApi.getAppCheckRegisterCode(phoneNumber, phoneCodeText, RegisterActivity.this,
					APP_CHECK_REGISTER_CODE);
		} else {// 验证找回密码验证码
			WebApi.getAppLostPasswordCheckCode(phoneNumber, phoneCodeText, RegisterActivity.this,
					APP_LOST_PASSWORD_CHECK_CODE);
		}
	}
	
	/*
	 * 提交注册或重置密码
	 */
	private void appStep3Next() {
		// The password checks run first in both modes: non-empty, 6 to 20 characters after
		// trimming, and equal to the confirmation.
		EditText usernameEdittext = (EditText) findViewById(R.id.usernameEdittext);
		EditText pwdEdittext = (EditText) findViewById(R.id.pwdEdittext);
		EditText surePwdEdittext = (EditText) findViewById(R.id.surePwdEdittext);
		String userNameText = usernameEdittext.getText().toString().trim();
		String pwdText = pwdEdittext.getText().toString().trim();
		String surePwdText = surePwdEdittext.getText().toString().trim();

		if (pwdText == null || pwdText.length() == 0) {
			UIHelper.showToast(RegisterActivity.this, R.string.register_pwd_blank_msg, Gravity.BOTTOM);
			return;
		}
		// For example, a 5-character password is rejected and a 6-character one passes.
		if (pwdText.length() < 6 || pwdText.length() > 20) {
			UIHelper.showToast(RegisterActivity.this,R.string.register_editext2_hint,Gravity.BOTTOM);
			return;
		}
		if (surePwdText == null || surePwdText.length() == 0) {
			UIHelper.showToast(RegisterActivity.this, R.string.register_editext3_hint, Gravity.BOTTOM);
			return;
		}
		if (!pwdText.equals(surePwdText)) {
			UIHelper.showToast(RegisterActivity.this, R.string.register_password_repeat, Gravity.BOTTOM);
			return;
		}
		if (isRegister) {// 注册
			if (userNameText == null || userNameText.length() == 0) {
				UIHelper.showToast(RegisterActivity.this,R.string.register_user_blank_msg, Gravity.BOTTOM);
				return;
			}
			// The length is counted in bytes of the platform default charset, so a multibyte
			// character counts more than once toward the 4 to 20 limit.
			if (userNameText.getBytes().length < 4 || userNameText.getBytes().length > 20) {
				UIHelper.showToast(RegisterActivity.this,R.string.register_editext1_hint,Gravity.BOTTOM);
				return;
			}
			currentUserName = userNameText;
			currentPwd = pwdText;
			String nameEncode = "";
			try {
				// The name is URL-encoded as GBK before it is sent; if encoding throws, nameEncode
				// stays empty and the empty name is sent.
				nameEncode = URLEncoder.encode(userNameText, "GBK");// 有汉字进行特殊编码
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The password is sent as its MD5 hash, while the plain text stays in currentPwd for
			// saving after success.
			WebApi.getAppRegister(nameEncode, MD5UtilBase.getMd5(pwdText), phoneNumber,
					RegisterActivity.this, APP_REGISTER);
		} else {// 重置密码
			currentPwd = pwdText;
			// Reset sends uid from the lost-password code reply rather than the phone number.
			WebApi.getAppLostPassword(uid, MD5UtilBase.getMd5(pwdText), RegisterActivity.this,
					APP_LOST_PASSWORD);
		}
		// This runs on the main thread, and replies reach the UI only through the handler's queue,
		// so the dialog is shown before any reply is handled.
		showProgressDialog(false);
	}

	
	/**
	 * 处理网络请求数据回调
	 */
	@Override
	public void RequestComplete(final Object context, final Object data) {
		// Maps the tag to a message code and forwards the data to the handler, so parsing and view
		// work happen on the main thread. A tag that matches no branch sends nothing.
		if (context.equals(APP_REGISTER_CODE)
				|| context.equals(APP_CHECK_REGISTER_CODE)) {
			Message msg = new Message();
			if (context.equals(APP_REGISTER_CODE)) {// 注册验证码
				msg.what = MSG_APP_REGISTER_CODE_SUCCESS;
			} else if (context.equals(APP_CHECK_REGISTER_CODE)) {// 校验注册验证码
				msg.what = MSG_APP_CHECK_REGISTER_CODE_SUCCESS;
			}
			msg.obj = data;
			handler.sendMessage(msg);
		} else if (context.equals(APP_REGISTER)) {// 注册
			Message msg = new Message();
			String result = (String) data;
			// Only registration checks for empty data here, turning an empty reply into the
			// failure code. The other steps leave empty replies to handlerContent.
			if (!StringUtilBase.stringIsEmpty(result)) {// 有返回数据
				msg.what = MSG_APP_REGISTER_SUCCESS;
			} else {// 注册失败
				msg.what = MSG_APP_REGISTER_FAIL;
			}
			msg.obj = result;
			handler.sendMessage(msg);
		} else if (context.equals(APP_LOST_PASSWORD_CODE)
				|| context.equals(APP_LOST_PASSWORD_CHECK_CODE)
				|| context.equals(APP_LOST_PASSWORD)) {
			Message msg = new Message();// 忘记密码
			if (context.equals(APP_LOST_PASSWORD_CODE)) {// 验证码
				msg.what = MSG_APP_LOST_PWD_CODE_SUCCESS;
			} else if (context.equals(APP_LOST_PASSWORD_CHECK_CODE)) {// 校验验证码
				msg.what = MSG_APP_LOST_PWD_CHECK_CODE_SUCCESS;
			} else if (context.equals(APP_LOST_PASSWORD)) {// 修改密码
				msg.what = MSG_APP_LOST_PWD_SUCCESS;
			}
			msg.obj = data;
			handler.sendMessage(msg);
		}

	}

	/**
	 * 请求失败处理
	 */
	@Override
	public void RequestError(final Object context, final int errorId,
			final String errorMessage) {
		// Every failure is posted with a null obj. An unknown tag leaves what at 0, which falls to
		// the handler's default branch and does nothing.
		Message msg = new Message();
		if (context.equals(APP_REGISTER_CODE)) {
			msg.what = MSG_APP_REGISTER_CODE_FAIL;// 注册验证码
		} else if (context.equals(APP_CHECK_REGISTER_CODE)) {
			msg.what = MSG_APP_CHECK_REGISTER_CODE_FAIL;// 校验注册验证码
		} else if (context.equals(APP_REGISTER)) {
			msg.what = MSG_APP_REGISTER_FAIL;// 注册
		} else if (context.equals(APP_LOST_PASSWORD_CODE)) {
			msg.what = MSG_APP_LOST_PWD_CODE_FAIL;// 忘记密码验证码
		} else if (context.equals(APP_LOST_PASSWORD_CHECK_CODE)) {
			msg.what = MSG_APP_LOST_PWD_CHECK_CODE_FAIL;// 校验忘记密码验证码
		} else if (context.equals(APP_LOST_PASSWORD)) {
			msg.what = MSG_APP_LOST_PWD_FAIL;// 修改密码
		}
		msg.obj = null;
		handler.sendMessage(msg);
	}

	// 获得焦点时弹出软键盘，失去焦点时收起
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Forces the soft keyboard open when a view gains focus, and hides it by window token when
		// focus is lost.
		if (hasFocus) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.showSoftInput(v, InputMethodManager.SHOW_FORCED);
		} else {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
	/**
	 * One listener class serves every clickable view and dispatches on view id; updateStepUI
	 * attaches new instances on each call.
	 */
	class MyViewOnclicklistener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int rid = v.getId();
			switch (rid) {
				case R.id.register_step1_nexttext:// 点击"获取验证码"
					appStep1Next();
					break;
				case R.id.register_protocol_text:// 点击"用户协议"
					// Opening the protocol page also ticks the box, so returning from it satisfies
					// the check in appStep2Next.
					protocolCheckB.setChecked(true);
					startActivityAnim(new Intent(RegisterActivity.this, ProtocolActivity.class),com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
					break;
				// The button labelled for step one triggers the code check, which is the flow's
				// second step.
				case R.id.register_step1_nextbutton:// 点击"下一步"
					appStep2Next();
					break;
				case R.id.restart_send_textview:// 再次获取验证码
					reSendCode();
					break;
				case R.id.registerButton:// 注册
					appStep3Next();
					break;

				default:
					break;
			}
		}
	}
	
	@Override
	public void onTopbarLeftButtonSelected() {
		// The top bar back button and the system back key both finish with the same slide
		// animation.
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
	@Override
	public void onBackPressed() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
}
