/*
 * Lets a logged-in user send a free question to doctors when the server allows it. init asks the
 * server for the free-consultation status first; a status of "1" shows the question input, and any
 * other value shows a find-doctor option and makes the input unfocusable. Submitting sends the
 * UTF-8 encoded text. A reply of "ok" saves the question locally under the returned message id,
 * broadcasts the change and closes the screen. Both network callbacks post to one handler, which
 * hides the progress dialog and updates the views.
 */
package com.zalvilix.app360;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.zalvilix.app360.core.WebApi;
import com.zalvilix.app360.data.db.ChatMessage;
import com.zalvilix.app360.data.net.JsonResult;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360.widget.TopBar;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.utils.UtilityBase;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class FreeZixunActivity extends BaseActivity implements TopBar.OnTopbarLeftButtonListener, AsyncRequest {
    //提交咨询
	private final String REQUEST_FREEZIXUN = "request_freezixun";
	/**
	 * Handler codes for the submit reply; the count query uses 12 and 13, so the four codes never
	 * clash.
	 */
	private final int MSG_FREEZIXUN_SUCCES = 10;
	private final int MSG_FREEZIXUN_FAIL = 11;

	private final String REQUEST_FREEZIXUN_NUM = "request_freezixun_num";
	private final int MSG_FREEZIXUN_NUM_SUCCES = 12;
	private final int MSG_FREEZIXUN_NUM_FAIL = 13;

	private EditText freezixunEditText = null;
	private String status;// "1" 时可直接提交咨询，否则显示去找医生

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_free_zixun);

		init();
	}

	private void init() {
		TopBar topbar = (TopBar) findViewById(R.id.freeZixunTopBar);
		topbar.setTopbarTitle("免费咨询");
		topbar.setLeftButton(R.drawable.back_selector);
		topbar.setOnTopbarLeftButtonListener(this);

		Button freezixunButton = (Button) findViewById(R.id.freezixun_button);
		freezixunButton.setOnClickListener(new MyViewOnClickListener());
		
		findViewById(R.id.go_to_find_doctor).setOnClickListener(new MyViewOnClickListener());

		freezixunEditText = (EditText) findViewById(R.id.freezixun_edittext);
		// 免费咨询次数
		showProgressDialog(false);
		// The status is asked for only once, in init, so the layout choice is not refreshed on
		// resume.
		WebApi.getFreeZixunNum(this, LoginUtil.getLoginUid(this), REQUEST_FREEZIXUN_NUM);
	}

	@Override
	public void RequestComplete(Object tag, Object returnObj) {
		// Tags route each reply to its own handler code; the reply object travels as the message
		// payload.
		if (tag.equals(REQUEST_FREEZIXUN)) {
			handler.obtainMessage(MSG_FREEZIXUN_SUCCES, returnObj).sendToTarget();
		}else if (tag.equals(REQUEST_FREEZIXUN_NUM)) {
			handler.obtainMessage(MSG_FREEZIXUN_NUM_SUCCES, returnObj).sendToTarget();
		}
	}

	@Override
	public void RequestError(Object tag, int errorCode, String msg) {
		if (tag.equals(REQUEST_FREEZIXUN)) {
			handler.sendEmptyMessage(MSG_FREEZIXUN_FAIL);
		} else if (tag.equals(REQUEST_FREEZIXUN_NUM)) {
			handler.sendEmptyMessage(MSG_FREEZIXUN_NUM_FAIL);
		}
	}

	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_FREEZIXUN_SUCCES:
				hideProgressDialog(false, false);

				JsonResult result = (JsonResult) msg.obj;
				// Only a msg of exactly "ok" counts as success; anything else, including null,
				// shows the failure toast and keeps the typed text so the user can retry.
				if (result.msg != null && result.msg.equals("ok")) {
					JSONObject data = (JSONObject) result.data;

					// 保存自己一方的聊天内容
					try {
						ChatMessage message = new ChatMessage();
						message.uid = LoginUtil.getLoginUid(FreeZixunActivity.this);
						// The question is read here, before setText(null) below clears the field;
						// clearing first would save an empty question.
						message.question = freezixunEditText.getText().toString().trim();
						// If "mid" is missing, the JSONException skips saving the message, but the
						// toast, the broadcast and the finish still run.
						message.mid = "" + data.getInt("mid");
						message.time = System.currentTimeMillis();

						// 把消息发表到数据库
						ChatMessage.insertMessage(FreeZixunActivity.this, message);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					freezixunEditText.setText(null);
					UIHelper.showToast(FreeZixunActivity.this, R.string.feedback_success, Gravity.BOTTOM);

					// 通知用户列表更改聊天记录
					LocalBroadcastManager.getInstance(FreeZixunActivity.this).sendBroadcast(
							new Intent("com.msg.free.zixun.sucess"));

					// The screen closes only after a successful submit; failures leave it open.
					finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);

				} else {
					UIHelper.showToast(FreeZixunActivity.this, R.string.feedback_fail, Gravity.BOTTOM);
				}

				break;
			case MSG_FREEZIXUN_FAIL:
				hideProgressDialog(false, false);
				UIHelper.showToast(FreeZixunActivity.this, R.string.feedback_fail, Gravity.BOTTOM);
				break;
			case MSG_FREEZIXUN_NUM_SUCCES:// 在线免费咨询次数
				hideProgressDialog(false, false);
				JsonResult freeZixunNumResult = (JsonResult) msg.obj;
				// A reply other than "ok" hides the dialog and leaves both layouts as the layout
				// file set them.
				if (freeZixunNumResult.msg != null && freeZixunNumResult.msg.equals("ok")) {
					JSONObject freeZixunNumObject = (JSONObject) freeZixunNumResult.data;

					try {
						status = freeZixunNumObject.getString("status");
						// Any status other than "1" shows the find-doctor layout and stops focus
						// on the input, so no question can be typed.
						if (status.equals("1")) {
							findViewById(R.id.go_to_find_doctor_rl).setVisibility(View.GONE);
							findViewById(R.id.go_to_find_doctor_ll).setVisibility(View.VISIBLE);
							
							
							freezixunEditText.setFocusable(true);
							freezixunEditText.setFocusableInTouchMode(true);
							freezixunEditText.requestFocus();
							
						} else {
							// "去找医生"
							findViewById(R.id.go_to_find_doctor_rl).setVisibility(View.VISIBLE);
							findViewById(R.id.go_to_find_doctor_ll).setVisibility(View.GONE);
							
							freezixunEditText.setFocusable(false);
							freezixunEditText.setFocusableInTouchMode(false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						UIHelper.showToast(FreeZixunActivity.this, "数据解析异常", Gravity.BOTTOM);
					}
				}

				break;
			case MSG_FREEZIXUN_NUM_FAIL:// 在线免费咨询次数失败
				hideProgressDialog(false, false);
				// A failed status request shows a toast and leaves both layouts unchanged.
				UIHelper.showToast(FreeZixunActivity.this, R.string.msg_load_is_null, Gravity.BOTTOM);
				break;
			}

		}
	};

	/**
	 * Handles both the find-doctor button and the submit button; init gives each of them its own
	 * instance.
	 */
	class MyViewOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			int rid = view.getId();
			switch (rid) {
			case R.id.go_to_find_doctor:// 去找医生
				Intent intent = new Intent(FreeZixunActivity.this, PrivateDoctorActivity.class);
				startActivity(intent);
				break;
			// 提交按钮
			case R.id.freezixun_button:
				String freeStr = freezixunEditText.getText().toString().trim();
				// Text that is empty after trimming shows a hint toast and sends nothing.
				if (StringUtilBase.stringIsEmpty(freeStr)) {
					UIHelper.showToast(FreeZixunActivity.this, R.string.freezixun_edittext, Gravity.BOTTOM);
					return;
				}
				
				String uid = LoginUtil.getLoginUid(FreeZixunActivity.this);
				// Without a logged-in uid, no request is made; the login screen opens and the
				// typed text stays.
				if (!StringUtilBase.stringIsEmpty(uid)) {
					showProgressDialog(false);
					// Only the sent copy is encoded; the field keeps the raw text, which the
					// success branch saves.
					WebApi.getFreeZixunResult(FreeZixunActivity.this, uid, UtilityBase.getDataEncode(freeStr, "utf-8"),
							REQUEST_FREEZIXUN);

				} else {
					// The intent declared in the earlier case is in scope for the whole switch
					// block, so it is reassigned here, not redeclared.
					intent = new Intent(FreeZixunActivity.this, AccountActivity.class);
					startActivity(intent);
				}
				break;
			}
		}

	}

	@Override
	public void onTopbarLeftButtonSelected() {
		// The keyboard is hidden only when a view has focus, because that view's window token is
		// needed for the call.
		if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED
				&& getCurrentFocus() != null) {
			// 隐藏软键盘
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	@Override
	public void onBackPressed() {
		if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED
				&& getCurrentFocus() != null) {
			// 隐藏软键盘
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	// 关闭软键盘
	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen always hides the keyboard through the input field's token, whether or
		// not the field has focus.
		closeInputMethod();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void closeInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(freezixunEditText.getWindowToken(), 0);
	}

}
