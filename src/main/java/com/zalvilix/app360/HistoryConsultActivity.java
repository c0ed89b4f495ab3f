/*
 * Lists the doctors the logged-in user has consulted and opens a chat with the one tapped.
 * getHistoryDoctor sends the user id to WebApi. RequestComplete passes the result to mHandler,
 * which stores it in listData and builds the rows in showData, or shows the empty layout, which
 * retries the request when tapped. A tap on a row opens ChatActivity at once if the chat client is
 * logged in; otherwise loginEMChat logs in first, while a one-second timer ticks through mHandler
 * and gives up after five ticks. isClick, timeLine and task are shared between these paths and are
 * reset whenever a login attempt ends.
 */
package com.zalvilix.app360;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilix.app360.adapter.CommonObjectAdapter;
import com.zalvilix.app360.core.WebApi;
import com.zalvilix.app360.data.db.HistoryDoctor;
import com.zalvilix.app360.hx.hy.ChatActivity;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360.utils.ShareConfig;
import com.zalvilix.app360.widget.TopBar;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.StringUtilBase;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HistoryConsultActivity extends BaseActivity implements TopBar.OnTopbarLeftButtonListener, AsyncRequest {

	/**
	 * 历史咨询页面，调用获取历史咨询医师接口
	 */
	private static final String REQUEST_HISTORY_DOCTOR = "request_history_doctor";
	/**
	 * 请求历史咨询医师接口成功
	 */
	private static final int MSG_HISTORY_DOCTOR_SUCCESS = 0x64;
	/**
	 * 登陆聊天服务器计时
	 */
	private static final int MSG_TIMER_NETWORK = 0x12c;

	/**
	 * Replaced as a whole by mHandler with the request result; showData and goIntent cast each
	 * element to HistoryDoctor.
	 */
	private ArrayList<Object> listData = new ArrayList<Object>();

	private ListView mListView;
	
	/**
	 * A new adapter is built on every successful load.
	 */
	private CommonObjectAdapter commonClientAdapter;
	/**
	 * 无历史医师时显示的layout
	 */
	private LinearLayout mLayoutHistoryDoct;

	protected ImageLoader imageLoader; // 图片加载器
	protected DisplayImageOptions options; // 图片加载配置
	
	/**
	 * Each login attempt creates a new task on the same timer; timeLine counts its one-second
	 * ticks and is reset to 0 on success, on an early error or at the fifth tick.
	 */
	private TimerTask task;
	private Timer timer = new Timer();
	private int timeLine;
	
	/** 防止登陆过程中重复点击*/
	private boolean isClick = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_consult);
		init();
	}

	private void init() {
		TopBar topBar = (TopBar) findViewById(R.id.historyConsultTopBar);
		topBar.setTopbarTitle("历史咨询");
		topBar.setLeftButton(R.drawable.back_selector);
		topBar.setOnTopbarLeftButtonListener(this);
		/*初始化图片*/
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().cacheInMemory().build();
		// Uses the library's default configuration built from this activity.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		
		mListView = (ListView) findViewById(R.id.listview_history_consult_list);
		mLayoutHistoryDoct = (LinearLayout) findViewById(R.id.layout_history_doctor_nor);
		// The empty-state layout doubles as a retry button.
		mLayoutHistoryDoct.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getHistoryDoctor();
			}
		});
		getHistoryDoctor();
	}

	/**
	 * 获取历史咨询医师
	 */
	private void getHistoryDoctor() {
		// Hidden again in RequestComplete or RequestError.
		showProgressDialog(false);
		WebApi.getHistoryDoctorList(LoginUtil.getLoginUid(this), this, REQUEST_HISTORY_DOCTOR);
	}
	
	/**
	 * 显示历史医师信息
	 */
	private void showData(){
		// listData is null when the request returned a null result, and that case also shows the
		// empty layout.
		if (listData != null && listData.size() > 0) {
			mLayoutHistoryDoct.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			commonClientAdapter = new CommonObjectAdapter(listData);
			commonClientAdapter.setCommonAdapterCallBack(new CommonObjectAdapter.CommonAdapterCallBack() {
				
				@Override
				public View getItemView(List<Object> list, int position, View convertView, ViewGroup parent) {
					HistoryDoctor historyDoctor = (HistoryDoctor) list.get(position);
					ViewHolder holder = null;
					if(convertView == null){
						convertView = LayoutInflater.from(HistoryConsultActivity.this).inflate(R.layout.activity_history_consult_doctor_item, null);
						holder = new ViewHolder();
						holder.headImage = (ImageView) convertView.findViewById(R.id.history_consult_doctor_imageview);
						holder.nameTV = (TextView) convertView.findViewById(R.id.history_consult_doctor_name_textview);
						holder.titleTV = (TextView) convertView.findViewById(R.id.history_consult_doctor_profession_textview);
						holder.messageTV = (TextView) convertView.findViewById(R.id.history_consult_doctor_message_textview);
						holder.timeTV = (TextView) convertView.findViewById(R.id.history_consult_time_textview);
						convertView.setTag(holder);
					}else{
						holder = (ViewHolder) convertView.getTag();
					}
					// Only service types "1" and "4" set a badge background; other values clear
					// the row's background.
					if (historyDoctor.servicetype.equals("1")) {
						holder.headImage.setBackgroundResource(R.drawable.sr_ico);
					}else if(historyDoctor.servicetype.equals("4")){
						holder.headImage.setBackgroundResource(R.drawable.img_ico);
					}else {
						holder.headImage.setBackgroundResource(0);
					}
					if (!StringUtilBase.stringIsEmpty(historyDoctor.headImagePath)) {
						imageLoader.displayImage(historyDoctor.headImagePath, holder.headImage);
					}else {
						holder.headImage.setImageResource(R.drawable.doc_img);
					}
					holder.nameTV.setText(historyDoctor.name);
					holder.messageTV.setText(historyDoctor.message);
					holder.titleTV.setText(historyDoctor.title);
					holder.timeTV.setText(historyDoctor.replytime);
					return convertView;
				}
				class ViewHolder{
					ImageView headImage;
					TextView nameTV;
					TextView messageTV;
					TextView titleTV;
					TextView timeTV;
				}
			});
			mListView.setAdapter(commonClientAdapter);
			
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Without an earlier chat login, the first tap starts a login; later taps are
					// ignored until isClick is set back to true.
					if (!EMClient.getInstance().isLoggedInBefore()){
						if (isClick) {
							isClick = false;
							loginEMChat(position);
						}
					}else {
						goIntent(position);
					}
				}
			});
			
		} else {
			mLayoutHistoryDoct.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Logs in to the chat server as the user id plus "_user", then opens the chat for the row at
	 * position. A login still running after five ticks is ended by mHandler.
	 */
	private void loginEMChat(final int position){
		showProgressDialog(false);
		task = new TimerTask() { 
			 @Override 
			 public void run() { 
			     Message mTime = new Message();
			     mTime.what = MSG_TIMER_NETWORK;
			     // Posted to mHandler so the count and any UI changes run on the handler's thread,
			     // not the timer thread.
			     mHandler.sendMessage(mTime); 
			 } 
		};
		timeLine = 0;
		// First tick after one second, then one each second.
		timer.schedule(task, 1000, 1000);	
		/*登陆聊天服务器*/
		EMClient.getInstance().login(LoginUtil.getLoginUid(this) + "_user",
				"CHAT_PASSWORD_PLACEHOLDER", new EMCallBack() {//回调

					@Override
					public void onSuccess() {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Stops the ticks so the five-tick timeout cannot fire after a
								// successful login.
								task.cancel();
								timeLine = 0;
								isClick = true;
								EMClient.getInstance().groupManager().loadAllGroups();
								EMClient.getInstance().chatManager().loadAllConversations();
								LogUtilBase.LogD("main", "登陆聊天服务器成功！");
								hideProgressDialog(false, false);
								goIntent(position);
							}
						});

					}

					@Override
					public void onProgress(int progress, String status) {

					}

					@Override
					public void onError(int code, String message) {
						LogUtilBase.LogD("main", "登陆聊天服务器失败！");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// An error is handled here only between the first and fifth ticks;
								// for example, an error at 2.5 s (timeLine 2) resets at once and
								// shows the toast, but one at 0.5 s (timeLine 0) leaves the dialog
								// up until mHandler's fifth tick.
								if (timeLine > 0 && timeLine < 5) {
									hideProgressDialog(false, false);
									task.cancel();
									timeLine = 0;
									isClick = true;
									UIHelper.showToast(HistoryConsultActivity.this, R.string.em_chat_login_fail, Gravity.BOTTOM);
								}
							}
						});
					}
				});
	}
	
	/**
	 * The chat peer id is the doctor id plus "_doct". "isPri" is written only for service types
	 * "1" and "4", so any other type keeps whatever value was stored before.
	 */
	private void goIntent(int position){
		HistoryDoctor historyDoctor = (HistoryDoctor) listData.get(position);
		Intent intent = new Intent(HistoryConsultActivity.this, ChatActivity.class);
		ShareConfig.setConfig(HistoryConsultActivity.this, "myDoct", false);
		intent.putExtra("userName", historyDoctor.name);
		intent.putExtra("userId", historyDoctor.docId + "_doct");
		intent.putExtra("isevaluate", historyDoctor.isevaluate);
		intent.putExtra("mDocHeadPath", historyDoctor.headImagePath);
		intent.putExtra("mUserHeadPath", LoginUtil.getLoginInfo(HistoryConsultActivity.this).userIconImageUrl);
		if (historyDoctor.servicetype.equals("1")) {
			ShareConfig.setConfig(HistoryConsultActivity.this, "isPri", true);
		}else if (historyDoctor.servicetype.equals("4")) {
			ShareConfig.setConfig(HistoryConsultActivity.this, "isPri", false);
		}
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops any pending ticks so mHandler gets none after the screen is gone; the timer cannot
		// schedule tasks after this.
		timer.cancel();
	}	
	
	@Override
	public void onBackPressed() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_HISTORY_DOCTOR_SUCCESS:
				// Unchecked cast; the request result must be an ArrayList of HistoryDoctor or
				// null.
				listData = (ArrayList<Object>) msg.obj;
				showData();
				break;
			case MSG_TIMER_NETWORK:
				timeLine++;
				// The fifth tick comes about five seconds after the login started.
				if (timeLine == 5) {
					task.cancel();
					timeLine = 0;
					isClick = true;
					hideProgressDialog(false, false);
					/*判断是否登陆聊天服务器成功*/
					if (!EMClient.getInstance().isLoggedInBefore()) {
						UIHelper.showToast(HistoryConsultActivity.this, R.string.em_chat_login_fail, Gravity.BOTTOM);
					}
				}
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void RequestComplete(Object action, Object result) {
		// Results for any other action tag are ignored, and the dialog stays up for them.
		if (action.equals(REQUEST_HISTORY_DOCTOR)) {
			hideProgressDialog(false, false);
			mHandler.obtainMessage(MSG_HISTORY_DOCTOR_SUCCESS, result).sendToTarget();
		}
	}

	@Override
	public void RequestError(Object action, int errorCode, String error) {
		// Called for every action; listData and the views are left unchanged.
		hideProgressDialog(false, true);
	}
}
