/*
 * Edits one profile field per visit, chosen by the "type" intent extra: name, province and city,
 * phone number in two steps, or password. onCreate shows the layout for that mode, and the top
 * bar's save text and both buttons all call initSaveApi. initSaveApi checks the input and starts a
 * WebApi request tagged with a string key. RequestComplete turns each key into a message for
 * mHandler, which on the main thread stores the new LoginInfo, returns the result to the caller,
 * or moves to the verification-code step. The type field is shared state: the handler changes 3 to
 * 4 once the server accepts a new number, and a countdown thread feeds mHandler until the resend
 * view is enabled again.
 */
package com.zalvilix.app360;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilix.app360.core.WebApi;
import com.zalvilix.app360.data.db.ChinaProvinceData;
import com.zalvilix.app360.data.net.JsonResult;
import com.zalvilix.app360.data.net.LoginInfo;
import com.zalvilix.app360.hx.hy.DemoHelper;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360.utils.ShareConfig;
import com.zalvilix.app360.widget.MyClearEditText;
import com.zalvilix.app360.widget.TopBar;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.utils.UtilityBase;
import com.zalvilix.lib.widget.MyDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/** 单一的修改个人信息页面 姓名、地区、手机号、密码 */
public class ChangeMineInfoActivity extends BaseActivity implements
		TopBar.OnTopbarLeftButtonListener, TopBar.OnTopbarRightTextViewListener,
		AsyncRequest, View.OnClickListener {
	/**
	 * Rows for province and city; a click on either opens a single-choice dialog that writes into
	 * the matching value TextView.
	 */
	private RelativeLayout proChangeLayout, cityChangeLayout;
	private TopBar tb;
	/**
	 * Keys handed to each WebApi call and passed back to RequestComplete, which uses them to tell
	 * which request finished.
	 */
	private static final String REQUEST_SAVE_USER_NAME = "request_save_user_name",
			REQUEST_SAVE_CITY = "request_save_city",
			REQUEST_SAVE_NUMBER = "request_save_number",
			REQUEST_CHANGE_NUMBER = "request_change_number",
			REQUEST_PSD = "request_psd";
	/**
	 * Each of the five *_SUCCESS codes is sent on every completed response, whatever its outcome;
	 * the handler reads res.code to decide between success and failure.
	 */
	private static final int MSG_SAVE_USER_NAME_SUCCESS = 100,
			MSG_DOCTOR_DETAIL_FAIL = 101, MSG_CHECK_NETWORK = 102,
			MSG_SAVE_CITY_SUCCESS = 103, MSG_SAVE_USER_NUMBER_SUCCESS = 104,
			MSG_CHANGE_USER_NUMBER_SUCCESS = 105, MSG_CHANGE_USER_PSD_SUCCESS = 106;
	public static final int MSG_GET_ATTENT_FAIL = 201;// 获取关注失败
	private MyClearEditText numberTV;
	private MyClearEditText nameTV,oldPassWord,newPassWord,againNewPassWord;
	private LoginInfo loginInfo;
	/**
	 * Countdown tick for the resend view; arg1 carries the seconds still left.
	 */
	private final int  MSG_UPDATE_TIME = 22;
	/**
	 * Volatile so the countdown thread sees the value that onDestroy writes on the main thread.
	 */
	private volatile boolean mCountdownStopped = false;
	private Button sureButton,nextButton;
	private LinearLayout linearLayoutArea,linearLayoutNameArea,linearLayoutNumber,linearLayoutPassWord;
	/**
	 * type is 1 for name, 2 for area, 3 for entering a new phone number, 4 for entering the
	 * verification code, and 5 for password. mCurrentSelectOfDialog is shared by the province and
	 * city dialogs.
	 */
	private int type = 0,mCurrentSelectOfDialog = 0, selectIndex = 0;
	private String changedName,oldName;
	private String[] mProvinceArray;
	private String[] mCityArray;
	private TextView cityValueTextView, proValueTextView, reCodeTv,textHint;
	private String oldProvince,changedProvince,oldCity,changedCity,oldNumber,changedNumber,oldPsw,newPsw,newPsw2;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_TIME:
				// arg1 runs from 120 down to 1, so at 5 the view shows "5" followed by the resend
				// suffix. At 1 that text is replaced at once by the get-code label and the view is
				// enabled again.
				int timeFlag = msg.arg1;
				reCodeTv.setText(timeFlag
						+ getResources().getString(R.string.register_double_send));
				if (timeFlag == 1) {
					reCodeTv.setEnabled(true);
					reCodeTv.setText(getResources().getString(
							R.string.getcode));
				}
				break;
			case MSG_SAVE_USER_NAME_SUCCESS://修改姓名
			case MSG_SAVE_CITY_SUCCESS://修改地区
			case MSG_SAVE_USER_NUMBER_SUCCESS://修改手机号
			case MSG_CHANGE_USER_NUMBER_SUCCESS://修改手机号
			case MSG_CHANGE_USER_PSD_SUCCESS://修改密码
				// msg.obj is the raw result passed to RequestComplete. If it is null, no branch
				// runs and nothing is shown.
				JsonResult res = (JsonResult)msg.obj;
				if (res!=null&&res.code == JsonResult.CODE_SUCCESS) {
					if (msg.what == MSG_SAVE_USER_NAME_SUCCESS) {
						UIHelper.showToast(ChangeMineInfoActivity.this, "修改成功！", Gravity.BOTTOM);
						// Saves the new name locally and returns it to the calling screen under
						// "changedName" with RESULT_OK.
						loginInfo.name = changedName;
						LoginUtil.saveLoginInfo(ChangeMineInfoActivity.this, loginInfo);
						Intent nameIntent = new Intent();
						nameIntent.putExtra("changedName", changedName);
						setResult(RESULT_OK, nameIntent);
						finish();
					}else if(msg.what == MSG_SAVE_CITY_SUCCESS){
						UIHelper.showToast(ChangeMineInfoActivity.this, "修改成功！", Gravity.BOTTOM);
						loginInfo.province = changedProvince;
						loginInfo.city = changedCity;
						LoginUtil.saveLoginInfo(ChangeMineInfoActivity.this, loginInfo);
						Intent areaIntent = new Intent();
						areaIntent.putExtra("changedProvince", changedProvince);
						areaIntent.putExtra("changedCity", changedCity);
						setResult(RESULT_OK, areaIntent);
						finish();
					}else if(msg.what == MSG_SAVE_USER_NUMBER_SUCCESS){
						// The server accepted the number, so the same edit text is reused for the
						// code. Setting type to 4 makes the next save call send the code, and the
						// countdown starts.
						numberTV.setText(null);
						numberTV.setHint("请输入验证码");
						nextButton.setText("完成");
						tb.setTopbarTitle("填写验证码");
						type = 4;
						restartSendClick();
						reCodeTv.setVisibility(View.VISIBLE);
						
					}else if(msg.what == MSG_CHANGE_USER_NUMBER_SUCCESS){
						UIHelper.showToast(ChangeMineInfoActivity.this, "修改成功！", Gravity.BOTTOM);
						loginInfo.loginPhoneNumber = changedNumber;
						LoginUtil.saveLoginInfo(ChangeMineInfoActivity.this, loginInfo);
						// After the number changes, the session in DemoHelper is ended, stored
						// login data and shared config are cleared, and AccountActivity opens with
						// isBack set to false.
						DemoHelper.getInstance().logout(false,null);
						LoginUtil.clearLoginInfo(ChangeMineInfoActivity.this);
						ShareConfig.clearShareConfig(ChangeMineInfoActivity.this);
						Intent intent = new Intent(ChangeMineInfoActivity.this, AccountActivity.class);
						intent.putExtra("isBack", false);
						startActivity(intent);
						ChangeMineInfoActivity.this.finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
								com.zalvilix.lib.R.anim.lib_push_left_right_out);
					}else if(msg.what == MSG_CHANGE_USER_PSD_SUCCESS){
						UIHelper.showToast(ChangeMineInfoActivity.this, "修改成功！", Gravity.BOTTOM);
						LoginUtil.clearLoginInfo(ChangeMineInfoActivity.this);
						ShareConfig.clearShareConfig(ChangeMineInfoActivity.this);
						Intent intent = new Intent(ChangeMineInfoActivity.this, AccountActivity.class);
						// Together these flags start AccountActivity in a new task with the old
						// task cleared, so the user must log in again.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						ChangeMineInfoActivity.this.finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
								com.zalvilix.lib.R.anim.lib_push_left_right_out);
					}
				} else if (res!=null&&res.code == 0) {
					if (msg.what == MSG_CHANGE_USER_PSD_SUCCESS) {
						if (res.msg.equals("pwd is wrong!")) {
							UIHelper.showToast(ChangeMineInfoActivity.this, "原密码错误！", Gravity.BOTTOM);
						}
					}else if(msg.what == MSG_SAVE_USER_NUMBER_SUCCESS){
						if (res.msg.equals("mobile has registered ")) {
							UIHelper.showToast(ChangeMineInfoActivity.this, "该手机号已经注册！", Gravity.BOTTOM);
						}
					}else if(msg.what == MSG_CHANGE_USER_NUMBER_SUCCESS){
						if (res.msg.equals("verifyCode is wrong")) {
							UIHelper.showToast(ChangeMineInfoActivity.this, "验证码错误！", Gravity.BOTTOM);
						}
					}else{
						UIHelper.showToast(ChangeMineInfoActivity.this, "修改失败！", Gravity.BOTTOM);
					}
				}
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_mine_info);
		loginInfo = LoginUtil.getLoginInfo(this);
		// Without the extra, type is 0. No branch below matches it, so the views stay as initView
		// left them.
		type = getIntent().getIntExtra("type", 0);
		initView();
		if(type == 1){
			tb.setTopbarTitle("姓名");
			linearLayoutNumber.setVisibility(View.GONE);
			linearLayoutNameArea.setVisibility(View.VISIBLE);
			nameTV.setVisibility(View.VISIBLE);
			linearLayoutArea.setVisibility(View.GONE);
			linearLayoutPassWord.setVisibility(View.GONE);
			oldName = loginInfo.name;
			nameTV.setText(oldName);
			
		}else if(type == 2){
			tb.setTopbarTitle("选择地区");
			linearLayoutNumber.setVisibility(View.GONE);
			linearLayoutNameArea.setVisibility(View.VISIBLE);
			nameTV.setVisibility(View.GONE);
			linearLayoutPassWord.setVisibility(View.GONE);
			linearLayoutArea.setVisibility(View.VISIBLE);
			oldProvince = loginInfo.province;
			proValueTextView.setText(oldProvince);
			oldCity = loginInfo.city;
			cityValueTextView.setText(oldCity);
		}else if(type == 3){
			tb.setTopbarTitle("验证手机号");
			oldNumber = loginInfo.loginPhoneNumber;
			linearLayoutNumber.setVisibility(View.VISIBLE);
			linearLayoutNameArea.setVisibility(View.GONE);
			linearLayoutPassWord.setVisibility(View.GONE);
			// The number and password modes hide the save text, because their own buttons submit.
			tb.setRightTextView(null);
		} else if (type == 5) {
			linearLayoutPassWord.setVisibility(View.VISIBLE);
			linearLayoutNameArea.setVisibility(View.GONE);
			linearLayoutNumber.setVisibility(View.GONE);
			linearLayoutArea.setVisibility(View.GONE);
			tb.setRightTextView(null);
			sureButton.setText("修改");
			tb.setTopbarTitle("修改密码");
		}
	}
	
	/**
	 * Must run after loginInfo is loaded, because it reads loginInfo.loginPhoneNumber for the
	 * hint.
	 */
	private void initView() {
		tb = (TopBar) findViewById(R.id.change_mine_info_topBar);
		tb.setLeftButton(R.drawable.back_selector);
		tb.setOnTopbarLeftButtonListener(this);
		tb.setOnTopbarRightTextViewListener(this);
		tb.setTopbarTitle("个人信息");
		tb.setRightTextView("保存");
		linearLayoutArea = (LinearLayout) findViewById(R.id.AreaChangeLinearLayout);
		nameTV = (MyClearEditText) findViewById(R.id.changeUserNameEdittext);
		proValueTextView = (TextView) findViewById(R.id.proValueChangeTextView);
		cityValueTextView = (TextView) findViewById(R.id.cityValueChangeTextView);
		linearLayoutNumber = (LinearLayout) findViewById(R.id.change_phone_number_layout);
		linearLayoutNameArea = (LinearLayout) findViewById(R.id.change_name_area_layout);
		textHint = (TextView) findViewById(R.id.text_hint);
		textHint.setText("更换手机号后，下次可使用新手机号登录。当前手机号码为："+loginInfo.loginPhoneNumber);
		numberTV = (MyClearEditText) findViewById(R.id.changeNumberEdittext);
		nextButton = (Button) findViewById(R.id.changeNumberButton);
		nextButton.setOnClickListener(this);
		linearLayoutPassWord = (LinearLayout) findViewById(R.id.change_pass_word_layout);
		sureButton = (Button) findViewById(R.id.change_pass_word_button);
		sureButton.setOnClickListener(this);
		oldPassWord = (MyClearEditText) findViewById(R.id.old_pass_word_edittext);
		newPassWord = (MyClearEditText) findViewById(R.id.change_pass_word_edittext);
		againNewPassWord = (MyClearEditText) findViewById(R.id.change_again_pass_word_edittext);
		proChangeLayout = (RelativeLayout) findViewById(R.id.proChangeLayout);
		cityChangeLayout = (RelativeLayout) findViewById(R.id.cityChangeLayout);
		proChangeLayout.setOnClickListener(this);
		cityChangeLayout.setOnClickListener(this);
		reCodeTv = (TextView) findViewById(R.id.reget_code_tv);
		reCodeTv.setOnClickListener(this);
	}

	@Override
	public void onTopbarRightTextViewSelected() {
		initSaveApi();
	}
	
	/**
	 * Picks a branch from type. Each branch checks its input, shows a progress dialog and starts
	 * one WebApi request; the answer comes back through RequestComplete or RequestError.
	 */
	private void initSaveApi(){
		if (type == 1) {
			changedName = nameTV.getText().toString().trim();
			if (TextUtils.isEmpty(changedName)) {
				UIHelper.showToast(this, "请输入姓名", Gravity.BOTTOM);
			} else {
				// If encoding throws, an empty string is sent. Java requires every platform to
				// support UTF-8, so the catch is not reached in practice.
				String nameEncode = "";
				try {
					nameEncode = URLEncoder.encode(changedName, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					LogUtilBase.LogD(
							"UnsupportedEncodingException",
							Log.getStackTraceString(e));
				}
				showProgressDialog(false);
				// One WebApi method serves both name and area changes; empty strings are passed
				// for the fields this mode does not edit.
				WebApi.getChangeNameAndArea(loginInfo.uid, nameEncode, "", "", this,
						REQUEST_SAVE_USER_NAME);
			}
		}else if(type == 2){
			changedProvince = proValueTextView.getText().toString().trim();
			changedCity = cityValueTextView.getText().toString().trim();
			String nameEncode = "", nameEncode1 = "";
			try {
				nameEncode = URLEncoder.encode(changedProvince, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				LogUtilBase.LogD(
						"UnsupportedEncodingException",
						Log.getStackTraceString(e));
			}
			try {
				nameEncode1 = URLEncoder.encode(changedCity, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				LogUtilBase.LogD(
						"UnsupportedEncodingException",
						Log.getStackTraceString(e));
			}
			showProgressDialog(false);
			WebApi.getChangeNameAndArea(loginInfo.uid, "", nameEncode, nameEncode1, this,
					REQUEST_SAVE_CITY);
		}else if(type == 3){
			changedNumber = numberTV.getText().toString().trim();
			if (TextUtils.isEmpty(changedNumber) || !UtilityBase.verifyPhoneNumber(changedNumber)) {
				UIHelper.showToast(this, "您输入的手机号码有误！", Gravity.BOTTOM);
			} else {
				// oldNumber now holds the new number, and the type 4 branch sends it with the
				// code. loginInfo.loginPhoneNumber keeps the current number until the change
				// succeeds.
				oldNumber = changedNumber;
				showProgressDialog(false);
				WebApi.getChangePhoneNumber(changedNumber, this,
						REQUEST_SAVE_NUMBER);
			}
		}else if(type == 4){
			String code = numberTV.getText().toString().trim();
			if (TextUtils.isEmpty(code)) {
				UIHelper.showToast(this, "请输入验证码！", Gravity.BOTTOM);
			}else{
				showProgressDialog(false);
				// Sends the number stored in the type 3 step together with the typed code.
				WebApi.getChangePhoneNumberAndCode(loginInfo.uid, oldNumber, code, this,
						REQUEST_CHANGE_NUMBER);
			}
		}else if(type == 5){
			oldPsw = oldPassWord.getText().toString().trim();
			newPsw = newPassWord.getText().toString().trim();
			newPsw2 = againNewPassWord.getText().toString().trim();
			if (TextUtils.isEmpty(oldPsw)) {
				UIHelper.showToast(this, "请输入原密码！", Gravity.BOTTOM);
			} else if (TextUtils.isEmpty(newPsw)) {
				UIHelper.showToast(this, "请输入新密码！", Gravity.BOTTOM);
			} else if (TextUtils.isEmpty(newPsw2)) {
				UIHelper.showToast(this, "请确认新密码！", Gravity.BOTTOM);
			} else if (!newPsw.equals(newPsw2)) {
				UIHelper.showToast(this, "新密码与确认密码不一致！", Gravity.BOTTOM);
			} else {
				showProgressDialog(false);
				WebApi.getChangePassWord(loginInfo.uid, oldPsw, newPsw, newPsw2, this,
						REQUEST_PSD);
			}
		}
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		finish();
	}

	@Override
	public void RequestComplete(Object key, Object result) {
		// The progress dialog is hidden before dispatch. The keys are distinct, so at most one of
		// the checks below sends a message.
		hideProgressDialog(true, false);
		if(key.equals(REQUEST_SAVE_USER_NAME)){
			mHandler.obtainMessage(MSG_SAVE_USER_NAME_SUCCESS, result).sendToTarget();
		}
		if(key.equals(REQUEST_SAVE_CITY)){
			mHandler.obtainMessage(MSG_SAVE_CITY_SUCCESS, result).sendToTarget();
		}
		if(key.equals(REQUEST_SAVE_NUMBER)){
			mHandler.obtainMessage(MSG_SAVE_USER_NUMBER_SUCCESS, result).sendToTarget();
		}
		if(key.equals(REQUEST_CHANGE_NUMBER)){
			mHandler.obtainMessage(MSG_CHANGE_USER_NUMBER_SUCCESS, result).sendToTarget();
		}
		if(key.equals(REQUEST_PSD)){
			mHandler.obtainMessage(MSG_CHANGE_USER_PSD_SUCCESS, result).sendToTarget();
		}
	}

	@Override
	public void RequestError(Object key, int code, String msg) {
		// Only the dialog is hidden. No toast appears, and type and the typed fields stay the
		// same, so the user can try again.
		hideProgressDialog(true, true);
	}
	
	/**
	 * The view stays disabled until the thread's last message (arg1 == 1) arrives about 120
	 * seconds later. The thread runs all 120 steps unless the screen is destroyed first.
	 */
	private void restartSendClick(){
		reCodeTv.setTextColor(getResources().getColor(
				R.color.color_textview_black));
		reCodeTv.setEnabled(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				int i = 120;
				while (i > 0 && !mCountdownStopped) {
					Message msg = new Message();
					msg.what = MSG_UPDATE_TIME;
					msg.arg1 = i;
					mHandler.sendMessage(msg);
					try {
						// If the sleep is interrupted, the trace is printed and the loop goes on,
						// so the next tick can come early.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					i--;
				}

			}
		}).start();
	}

	@Override
	public void onDestroy() {
		// Setting the flag stops the countdown loop at its next check, and removeMessages drops
		// ticks that are already queued, so no tick touches reCodeTv after the screen is gone.
		mCountdownStopped = true;
		mHandler.removeMessages(MSG_UPDATE_TIME);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.proChangeLayout:
			// The province names are rebuilt on every click, in the order ChinaProvinceData
			// returns them.
			ArrayList<ChinaProvinceData> proList = ChinaProvinceData.getProvinceList(this);
			mProvinceArray = new String[proList.size()];
			for (int i = 0; i < proList.size(); i++) {
				mProvinceArray[i] = proList.get(i).provinceName;
			}
			singleSelectDialog("请选择省份:", proValueTextView, mProvinceArray);
			// Each click adds another watcher. Whenever the province text changes to more than one
			// character, the city list is reloaded and the city is reset to its first entry; for
			// example, picking a new province shows that province's first city.
			proValueTextView.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (s.toString().length() > 1) {
						mCityArray = getCityArray(s.toString());
						cityValueTextView.setText(mCityArray[0]);
					}
				}
			});
			break;
		case R.id.cityChangeLayout:
			String proString = proValueTextView.getText().toString().trim();
			// A city can only be chosen after a province is set.
			if (StringUtilBase.stringIsEmpty(proString)) {
				UIHelper.showToast(this, "请先选择省份", Gravity.BOTTOM);
			} else {
				mCityArray = getCityArray(proString);
				// getCityArray returns null only when no city list has ever been loaded.
				if (mCityArray == null) {
					return;
				}
				singleSelectDialog("请选择城市:", cityValueTextView, mCityArray);
			}
			break;
		case R.id.reget_code_tv:
			showProgressDialog(false);
			// The resend reuses the number from the type 3 step and the same request key. On
			// success the handler again clears the field, keeps type 4 and restarts the countdown.
			WebApi.getChangePhoneNumber(changedNumber, this, REQUEST_SAVE_NUMBER);
			break;
		case R.id.changeNumberButton:
			// 修改手机号
			initSaveApi();
			break;
		case R.id.change_pass_word_button:
			initSaveApi();
			break;
		default:
			break;
		}
	}
	private void singleSelectDialog(String tittle, final TextView textView,
			final String selectArray[]) {
		MyDialog dialog = new MyDialog(this);
		dialog.setIcon(R.drawable.dialog_title_icon);// 默认图片
		// The dialog opens on the entry that matches the current text. With no match,
		// mCurrentSelectOfDialog keeps its previous value, which the province and city dialogs
		// share, or is 0 when that value is past the end of this list.
		String textValue = textView.getText().toString().trim();
		if (textValue != null && textValue.length() > 0) {
			for (int i = 0; i < selectArray.length; i++) {
				if (selectArray[i].equals(textValue)) {
					mCurrentSelectOfDialog = i;
					break;
				}
			}
		}
		if (mCurrentSelectOfDialog >= selectArray.length) {
			mCurrentSelectOfDialog = 0;
		}
		dialog.setTitle(tittle);
		dialog.setSingleChoiceItems(selectArray, mCurrentSelectOfDialog,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The choice is only remembered here; the positive button reads it when
						// tapped.
						mCurrentSelectOfDialog = which;
					}
				});
		dialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		dialog.setPositiveButton(com.selritia.device.R.string.ok,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Writes the chosen entry into the target view. For the province view this
						// fires the watchers added in onClick.
						String sexText = selectArray[mCurrentSelectOfDialog];
						textView.setText(sexText);
					}
				});
		dialog.create(null).show();
	}
	/**
	 * Fills mCityArray from the cities of the named province. With a null or empty list the
	 * previous mCityArray is returned unchanged, which may be null or another province's cities.
	 */
	private String[] getCityArray(String pro) {
		ArrayList<ChinaProvinceData> cityList = ChinaProvinceData.getCityListByProname(this, pro);
		if (cityList != null && cityList.size() > 0) {
			mCityArray = new String[cityList.size()];
			for (int i = 0; i < cityList.size(); i++) {
				mCityArray[i] = cityList.get(i).cityName;
			}
		}
		return mCityArray;
	}
}
