/*
 * Shows one doctor's details, lets the user follow or unfollow the doctor, and opens a chat. init
 * reads doctorId, fromBloodZixun and serviceType from the extras and requests the doctor info.
 * RequestComplete and RequestError turn each of the three request tags into a handler message, and
 * handleMessage makes every UI change. mAttent holds the follow value the next top-bar tap will
 * send, not the current one. Before opening a chat, the code logs into the EMClient service when
 * no earlier login exists, racing a one-second Timer that gives up after five ticks.
 */
package com.zalvilix.app360;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.zalvilix.app360.core.WebApi;
import com.zalvilix.app360.data.net.DoctorInfo;
import com.zalvilix.app360.data.net.JsonResult;
import com.zalvilix.app360.hx.hy.ChatActivity;
import com.zalvilix.app360.ui.view.DoctorInfoView;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.widget.CustomTopBar;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 医生详情
 */
public class ZiXunDoctorInfoActivity extends BaseActivity implements
		CustomTopBar.OnTopbarLeftButtonListener, CustomTopBar.OnTopbarRightButtonListener, AsyncRequest {
	private static final String REQUEST_DOCTOR_INFO = "request_doctor_info";
	private static final String REQUEST_DOCTOR_ATTENT = "request_doctor_attent";
	/**
	 * A completion under this tag reaches the MSG_GET_DOCTOR_SUCCESS branch, which either logs in
	 * to chat or opens the chat screen directly.
	 */
	public static final String REQUEST_DOCTOR = "request_doctor";

	// 获取医生详情返回消息
	public static final int MSG_GET_INFO_SUCCESS = 100;
	public static final int MSG_GET_INFO_FAIL = 101;
	// 关注返回消息
	public static final int MSG_GET_ATTENT_SUCCESS = 200;
	public static final int MSG_GET_ATTENT_FAIL = 201;
	
	private static final int MSG_GET_DOCTOR_SUCCESS = 300;
	private static final int MSG_CHECK_NETWORK = 301;
	
	/**
	 * Posted once a second by the login TimerTask; the fifth one ends the wait for the chat login.
	 */
	private static final int MSG_TIMER_NETWORK = 305;

	private static ZiXunDoctorInfoActivity mInstance = null;

	/**
	 * Stays empty when the activity starts without extras, and in that case no info request is
	 * made.
	 */
	private String doctorId = "";
	private DoctorInfo doctorInfo;
	private CustomTopBar mTopbar;
	/**
	 * Holds the value to send on the next follow tap. When info loads as ATTENT_YES, this becomes
	 * ATTENT_NO, and each successful toggle flips it again.
	 */
	private int mAttent;
	// 是否是慢病资讯进入
	private boolean fromBloodZixun;
	// 服务类型
	private int mServiceType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zixun_doctor_info);
		mInstance = this;
		init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the Timer so no more ticks post MSG_TIMER_NETWORK to a destroyed activity; a
		// cancelled Timer cannot schedule tasks again.
		timer.cancel();
		mInstance = null;
	}

	public static ZiXunDoctorInfoActivity getInstance() {
		return mInstance;
	}

	/**
	 * 初始化
	 */
	private void init() {
		// 获取传递的值
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			doctorId = bundle.getString("doctorId");
			// getBoolean and getInt return false and 0 when the extra is absent.
			fromBloodZixun = bundle.getBoolean("fromBloodZixun");
			mServiceType = bundle.getInt("serviceType");
			showProgressDialog(false);
			// Sends mServiceType along with the ids; the reply is routed by REQUEST_DOCTOR_INFO
			// into MSG_GET_INFO_SUCCESS or MSG_GET_INFO_FAIL.
			WebApi.getZixunDoctorInfo(doctorId, LoginUtil.getLoginUid(this),
					mServiceType, this, REQUEST_DOCTOR_INFO);
		}

		mTopbar = (CustomTopBar) findViewById(R.id.zixunDoctorInfoTopBar);
		mTopbar.setTopbarBackground(R.drawable.topbar_bk);
		mTopbar.setOnTopbarLeftButtonListener(this);
		mTopbar.setLeftButton(R.drawable.back_selector);
		// Only the listener is set here. The right button image is chosen later in
		// MSG_GET_INFO_SUCCESS, once the follow state is known.
		mTopbar.setOnTopbarRightButtonListener(this);		
	}
	
	/**
	 * Counts one-second ticks since the current login attempt began. It is reset to 0 on success,
	 * on an error counted by onError, and on timeout.
	 */
	private int timeLine;
	private TimerTask task;
	/**
	 * One Timer serves the activity's whole life. Each login attempt schedules a fresh TimerTask
	 * on it, because a cancelled TimerTask cannot be scheduled again.
	 */
	private Timer timer = new Timer();
	// 登录点是否可点击
	private boolean isClick = true;
	/**
	 * Starts a chat login alongside a timeout task. Whichever path finishes first cancels the
	 * task, resets timeLine and sets isClick back to true, so a later tap can retry.
	 */
	private void loginEMChat() {
		showProgressDialog(false);
		task = new TimerTask() {
			@Override
			public void run() {
				Message mTime = new Message();
				mTime.what = MSG_TIMER_NETWORK;
				handler.sendMessage(mTime);
			}
		};
		timeLine = 0;
		// The first tick comes after one second and then one every second, so the timeout branch
		// fires about five seconds after this call.
		timer.schedule(task, 1000, 1000);
		// The chat account name is the login uid with "_user" appended. Each callback moves to the
		// UI thread with runOnUiThread before touching the task, the counters or the views.
		EMClient.getInstance().login(LoginUtil.getLoginUid(this) + "_user",
				"123456", new EMCallBack() {
					@Override
					public void onSuccess() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								task.cancel();
								timeLine = 0;
								isClick = true;
								// 加载所有会话到内存
								EMClient.getInstance().groupManager()
										.loadAllGroups();
								EMClient.getInstance().chatManager()
										.loadAllConversations();
								LogUtilBase.LogD("main", "登陆聊天服务器成功！");
								hideProgressDialog(false, false);
								// Called only after the groups and conversations have been loaded,
								// so the chat screen starts with them in memory.
								goChat();
							}
						});
					}

					@Override
					public void onProgress(int progress, String status) {

					}

					@Override
					public void onError(int code, final String message) {
						LogUtilBase.LogD("main", "登陆聊天服务器失败！");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Only an error that arrives after the first tick and before the
								// fifth resets state and shows a toast. For example, an error at
								// timeLine 0 does nothing here, and the failure toast then comes
								// from the fifth timer tick.
								if (timeLine > 0 && timeLine < 5) {
									hideProgressDialog(false, false);
									task.cancel();
									timeLine = 0;
									isClick = true;
									UIHelper.showToast(ZiXunDoctorInfoActivity.this,
											R.string.em_chat_login_fail, Gravity.BOTTOM);
								}
							}
						});
					}
				});
	}

	/**
	 * Builds the ChatActivity intent from doctorInfo and the login info, so it must run only after
	 * MSG_GET_INFO_SUCCESS has stored a non-null doctorInfo. serviceType is fixed at 1, and userId
	 * repeats doctorId.
	 */
	private void goChat() {
		Intent intent = new Intent(this,ChatActivity.class);
		intent.putExtra("doctorId", doctorId);
		intent.putExtra("serviceType", 1);
		intent.putExtra("hospitalName", doctorInfo.hospitalName);
		intent.putExtra("hospitalId", doctorInfo.hospitalId);
		intent.putExtra("doctorName", doctorInfo.doctName); 
		intent.putExtra("isFreeDoctor", true); 
		intent.putExtra("userName", doctorInfo.doctName); 
		intent.putExtra("userId", doctorId); 
		intent.putExtra("mDocHeadPath", doctorInfo.head);
		intent.putExtra("mUserHeadPath", LoginUtil.getLoginInfo(this).userIconImageUrl);
		startActivity(intent);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GET_INFO_SUCCESS: {
				doctorInfo = (DoctorInfo) msg.obj;
				if (doctorInfo != null) {
					mTopbar.setTopbarTitle(doctorInfo.doctName);
					// 判断是否关注了医生
					mAttent = doctorInfo.attent;
					// Trace: the server reports ATTENT_YES, so the button shows cancel-follow and
					// mAttent becomes ATTENT_NO, the value a tap will send. Any other value leaves
					// mAttent as received and sets no right button.
					if (mAttent == DoctorInfo.ATTENT_YES) {
						mTopbar.setRightButton(R.drawable.doctor_cancel_attention_selector);
						mAttent = DoctorInfo.ATTENT_NO;
					} else if (mAttent == DoctorInfo.ATTENT_NO) {
						mTopbar.setRightButton(R.drawable.doctor_attention_selector);
						mAttent = DoctorInfo.ATTENT_YES;
					}
					// Passed to DoctorInfoView as its mode: 102 when the screen was opened with
					// fromBloodZixun true, otherwise 100.
					int type = 100;
					if(fromBloodZixun){
						type = 102;
					}
					DoctorInfoView infoView = new DoctorInfoView(
							ZiXunDoctorInfoActivity.this, doctorInfo,
							type);
					// doctorId is set before initData is called.
					infoView.doctorId = doctorId;
					infoView.initData();
					LinearLayout contentLayout = (LinearLayout) findViewById(R.id.doctorInfoContentLayout);
					// Each successful info message adds another view to this layout.
					contentLayout.addView(infoView);
				} else {
					UIHelper.showToast(ZiXunDoctorInfoActivity.this,
							R.string.no_data, Gravity.BOTTOM);
				}
				hideProgressDialog(false, false);
				break;
			}
			case MSG_GET_INFO_FAIL:
				UIHelper.showToast(ZiXunDoctorInfoActivity.this,
						R.string.check_network_msg, Gravity.BOTTOM);
				hideProgressDialog(false, false);
				break;
			case MSG_GET_ATTENT_SUCCESS: {
				JsonResult res = (JsonResult) msg.obj;
				// The button flips only on a non-null result with the success code. Any other
				// result just hides the dialog, with no toast.
				if (res != null && res.code == JsonResult.CODE_SUCCESS) {
					// 切换关注和取消关注
					if (mAttent == DoctorInfo.ATTENT_YES) {
						mTopbar.setRightButton(R.drawable.doctor_cancel_attention_selector);
						mAttent = DoctorInfo.ATTENT_NO;
					} else if (mAttent == DoctorInfo.ATTENT_NO) {
						mTopbar.setRightButton(R.drawable.doctor_attention_selector);
						mAttent = DoctorInfo.ATTENT_YES;
					}
				}
				hideProgressDialog(false, false);
				break;
			}
			case MSG_GET_ATTENT_FAIL:
				UIHelper.showToast(ZiXunDoctorInfoActivity.this,
						R.string.check_network_msg, Gravity.BOTTOM);
				hideProgressDialog(false, false);
				break;
			case MSG_GET_DOCTOR_SUCCESS:{
				JsonResult res = (JsonResult) msg.obj;
				if (res != null && res.code == JsonResult.CODE_SUCCESS) {
					// 请求成功
					// 登录聊天服务器
					if(!EMClient.getInstance().isLoggedInBefore()){
						// isClick blocks a second login attempt while one is still pending.
						if (isClick) {
							isClick = false;
							loginEMChat();
						}
					}else{
						goChat();
					}
				} else {
					// 请求失败
					UIHelper.showToast(ZiXunDoctorInfoActivity.this,
							R.string.check_network_msg, Gravity.BOTTOM);
				}
				break;

			}
			case MSG_CHECK_NETWORK:
				UIHelper.showToast(ZiXunDoctorInfoActivity.this,
						R.string.check_network_msg, Gravity.BOTTOM);
				break;
			case MSG_TIMER_NETWORK:
				// On the fifth tick, the wait ends and state is reset. The failure toast is shown
				// only if EMClient still reports no earlier login.
				timeLine++;
				if (timeLine == 5) {
					task.cancel();
					timeLine = 0;
					isClick = true;
					hideProgressDialog(false, false);
					if (!EMClient.getInstance().isLoggedInBefore()) {
						UIHelper.showToast(ZiXunDoctorInfoActivity.this,
								R.string.em_chat_login_fail,
								Gravity.BOTTOM);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onTopbarLeftButtonSelected() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
				com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	@Override
	public void onBackPressed() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
				com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	@Override
	public void RequestComplete(Object object, Object data) {
		if (object.equals(REQUEST_DOCTOR_INFO)) {
			Message msg = new Message();
			msg.obj = data;
			msg.what = MSG_GET_INFO_SUCCESS;
			handler.sendMessage(msg);
		} else if (object.equals(REQUEST_DOCTOR_ATTENT)) {
			Message msg = handler.obtainMessage(MSG_GET_ATTENT_SUCCESS, data);
			msg.sendToTarget();
		}else if(object.equals(REQUEST_DOCTOR)){
			Message msg = handler.obtainMessage(MSG_GET_DOCTOR_SUCCESS, data);
			msg.sendToTarget();
		}
	}

	@Override
	public void RequestError(Object object, int errorId, String errorMessage) {
		if (object.equals(REQUEST_DOCTOR_INFO)) {
			handler.sendEmptyMessage(MSG_GET_INFO_FAIL);
		} else if (object.equals(REQUEST_DOCTOR_ATTENT)) {
			handler.obtainMessage(MSG_GET_ATTENT_FAIL).sendToTarget();
		}else if(object.equals(REQUEST_DOCTOR)){
			handler.obtainMessage(MSG_CHECK_NETWORK).sendToTarget();
		}
	}

	@Override
	public void onTopbarRightButtonSelected() {
		// Sends mAttent, the value already flipped when info loaded or after the last successful
		// toggle. If info never loaded, it is still the field default of 0.
		showProgressDialog(false);
		WebApi.getZixunDoctorAttentInfo(doctorId,
				LoginUtil.getLoginUid(this), mAttent, this,
				REQUEST_DOCTOR_ATTENT);
	}

}
