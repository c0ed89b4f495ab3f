/*
 * Shows the consultation message thread with one doctor and lets the user post into it. onCreate
 * reads the doctor, hospital and service details from the intent extras, then init wires the views
 * and asks WebApi for the first page. Every WebApi reply comes back through RequestComplete or
 * RequestError, tagged with one of the request-name strings, and is forwarded as a numbered
 * message to the handler, which updates the list views. Once the first full load succeeds, a Timer
 * polls for new messages every minute until onDestroy stops it. The time of the newest shown
 * message is kept in AppConfig under "appViewInfoZixunChat" and filters later batches.
 */
package com.zalvilix.app360;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalvilix.app360.adapter.ZixunCommentListAdapter;
import com.zalvilix.app360.core.Setting;
import com.zalvilix.app360.core.WebApi;
import com.zalvilix.app360.data.net.JsonResult;
import com.zalvilix.app360.data.net.LoginInfo;
import com.zalvilix.app360.data.net.ZixunComment;
import com.zalvilix.app360.service.AppService;
import com.zalvilix.app360.utils.AppConfig;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360.widget.TopBar;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.EmojiFilter;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.OnMyFocusChangeListener;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.utils.UtilityBase;
import com.zalvilix.lib.widget.DynamicListView;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class BloodZixunActivity extends BaseActivity implements AsyncRequest,
		DynamicListView.DynamicListViewListener, TopBar.OnTopbarLeftButtonListener {
	
	/**
	 * Set in onCreate and cleared in onDestroy; other screens reach the open thread through
	 * getInstance, and the handler starts polling only while this still points to the activity.
	 */
	private static BloodZixunActivity mInstance = null;
	
    public static final int ACTION_ADD_IMAGES = 100;
    public static final int ACTION_ADD_CAMERA = 101;
    
	/**
	 * Tags passed to WebApi with each request and compared in RequestComplete and RequestError to
	 * route the reply; REQUEST_COMMENT_LIST_NEW has no branch in RequestError, so a failed poll
	 * sends no message and simply waits for the next tick.
	 */
	private String REQUEST_COMMENT_LIST = "request_comment_list";
	private String REQUEST_COMMENT_LIST_TOP_MORE = "request_comment_list_top_more";
	private String REQUEST_COMMENT_LIST_BOTTOM_MORE = "request_comment_list_bottom_more";
	private String REQUEST_SUBMIT_LIUYAN = "request_submit_liuyan";
	private String REQUEST_COMMENT_LIST_NEW = "request_comment_list_new";

	private String mDoctorId;
	
	private String mHospitalId;
	
	private int mServiceType;
	
	private String mUid;

	/**
	 * Handler message codes, one success/fail pair per request kind; 40 only redraws after rows
	 * were appended.
	 */
	private final int MSG_COMMENT_LIST_SUCCESS = 10;
	private final int MSG_COMMENT_LIST_FAIL = 11;
	
	private final int MSG_COMMENT_LIST_TOP_MORE_SUCCESS = 20;
	private final int MSG_COMMENT_LIST_TOP_MORE_FAIL = 21;
	
	private final int MSG_COMMENT_LIST_BOTTOM_MORE_SUCCESS = 30;
	private final int MSG_COMMENT_LIST_BOTTOM_MORE_FAIL = 31;
	
	private final int MSG_COMMENT_LIST_UPDATE_SUCCESS = 40;
	
	private final int MSG_SUBMIT_LIUYAN_SUCCESS = 50;
	private final int MSG_SUBMIT_LIUYAN_FAIL = 51;

	/**
	 * Highest page loaded by pulling at the top; reset to 1 by a full load and raised only when a
	 * top load returns rows. Example: after a full load mPage is 1, a pull asks for page 2, and if
	 * that returns rows mPage becomes 2 so the next pull asks for page 3.
	 */
	private int mPage = 1;
	private DynamicListView mRefreshListView = null;
	
	private ZixunCommentListAdapter mCommentListAdapter = null;
	/**
	 * The list object the adapter displays; replaced by each full load, otherwise grown in place,
	 * so notifyDataSetChanged is enough to redraw. It stays null until the first full load
	 * succeeds.
	 */
	private LinkedList<ZixunComment> mCommentList = null;
	
	EditText mLiuyanContentEditText;
	
	private boolean mIsFreeDoctor ;
	
	private String mDoctorName;
	private String mHospitalName;
	
	/**
	 * Poll period in milliseconds: 60 * 1000 = 60000, one minute.
	 */
	private static final int ASK_NOTIFICATION_TIME = 60 * 1000;
	
	private Timer mRefreshDataTimer = null;
	
	/**
	 * Read from the "blood_time" extra and only handed out through getBloodTime.
	 */
	private long mBloodTime = 0;

	public long getBloodTime() {
		return mBloodTime;
	}
	
	public static BloodZixunActivity getInstance() {
		return mInstance;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blood_zixun_activity);
		
		// Set before init so the instance check in the handler passes when the first load returns.
		mInstance = this;
		
		//处理传过来的数据
		Bundle bundle = getIntent().getExtras();
		// Without extras the ids stay null and mServiceType stays 0, and the requests are still
		// sent with those values.
		if (bundle != null) {
			mBloodTime = bundle.getLong("blood_time");
			mDoctorId = bundle.getString("doctorId");
			mServiceType = bundle.getInt("serviceType");
			mHospitalName = bundle.getString("hospitalName");
			mDoctorName = bundle.getString("doctorName");
			mHospitalId = bundle.getString("hospitalId");
			mIsFreeDoctor = bundle.getBoolean("isFreeDoctor");
		}
		
		mUid = LoginUtil.getLoginUid(this);
		
		
		init();
	}
	
	@Override 
	public void onPause() {
		super.onPause();
		
		mLiuyanContentEditText.clearFocus();
	}
	
	@Override 
	public void onDestroy() {
		super.onDestroy();
		
		mInstance = null;
		
		// Stops polling so the TimerTask no longer calls WebApi once the screen is gone, then asks
		// MainActivity, if one exists, to refresh its consultation count.
		stopRefreshTimer();
		
		MainActivity mainOne = MainActivity.getCurrentInstance();
		if (mainOne != null) {
			mainOne.showHideZixunNum();
		}

	}

	private void init() {
		TopBar topBar = (TopBar) findViewById(R.id.bloodZixunTopBar);
		topBar.setTopbarTitle(mDoctorName);
		topBar.setLeftButton(R.drawable.back_selector);
		topBar.setOnTopbarLeftButtonListener(this);

		mRefreshListView = (DynamicListView) findViewById(R.id.liuyan_listview);  
		
		mRefreshListView.setOnRefreshListener(this);
		mRefreshListView.setOnMoreListener(this);
		mRefreshListView.setRefreshMoreData();
		

		// 获取留言内容控件
		mLiuyanContentEditText = (EditText) findViewById(R.id.liuyanEdittext);
		// 留言编辑控件焦点变化
		mLiuyanContentEditText.setOnFocusChangeListener(new OnMyFocusChangeListener(this));
		// 设置不让输入特殊字符的输入框
		mLiuyanContentEditText.setFilters(new InputFilter[] { new EmojiFilter() });
		
		// 留言提交按钮 
		Button submitLiuyanBtn = (Button) findViewById(R.id.submitLiuyanBtn);
		submitLiuyanBtn.setOnClickListener((new MyViewOnClickListener()));
		
		
		// Full reload with a progress dialog; the poll timer is started only after this succeeds.
		requestAllComment(false);
	
		AppService one = AppService.getInstance();
		if (one != null) {
			one.deleteNotification();
		}
	}
	
    /**
     * The null check keeps repeated full loads from stacking timers; the first run is immediate
     * (delay 0), then every minute, on the Timer's own thread rather than the main thread.
     */
    private void startRefreshTimer() {
    	
    	if (mRefreshDataTimer == null) {
    		mRefreshDataTimer = new Timer();
    		mRefreshDataTimer.schedule(
    				new TimerTask() {
    		            public void run() {
    		            	
    		            	requestNewComment(REQUEST_COMMENT_LIST_NEW);
    		            }
    		        }, 0,  ASK_NOTIFICATION_TIME);
    	}
    	
    }
    
    /**
     * cancel stops future runs, purge drops the cancelled task, and clearing the field lets
     * startRefreshTimer create a new timer later.
     */
    private void stopRefreshTimer() {
    	
    	if (mRefreshDataTimer != null) {
    		mRefreshDataTimer.cancel();
    		mRefreshDataTimer.purge();
    		mRefreshDataTimer = null;
    	}
    	
    }
	
	// 发起留言列表请求
	private void requestAllComment(boolean isTop) {
		// isTop false means a full reload of page 1 with a progress dialog; true means a pull at
		// the top, asking for page mPage + 1 with no dialog, and its rows are later put in front.
		String url = REQUEST_COMMENT_LIST;
		// 起点页码
		int page = 1;
		
		if (isTop) {
			url = REQUEST_COMMENT_LIST_TOP_MORE;
			
			// 起始页做修改
			page = mPage + 1;
		}
		else {
			this.showProgressDialog(false);
		}
		
		
		WebApi.getZixunDoctorCommentList(this, mUid, mServiceType,
				mDoctorId, 0, page, mHospitalId, url);
	}
	
	/**
	 * Always asks for page 1 with 1 as the fifth argument, under the caller's tag: the poll uses
	 * REQUEST_COMMENT_LIST_NEW, a pull at the bottom uses REQUEST_COMMENT_LIST_BOTTOM_MORE, and
	 * both replies go through addLastDataList.
	 */
	private void requestNewComment(String url) {
		// 起点页码
		int page = 1;
		
		
		WebApi.getZixunDoctorCommentList(this, mUid, mServiceType,
				mDoctorId, 1, page, mHospitalId, url);
	}
	
	/**
	 * Walks the batch backwards, putting each row at the head, so the batch keeps its order ahead
	 * of existing rows: existing [C], batch [A, B] gives [B, C], then [A, B, C].
	 */
	public void addFirstDataList(LinkedList<ZixunComment> dataList) {
		
		if (dataList == null || dataList.size() == 0)
			return;
		
		for (int i = dataList.size() - 1; i >= 0; i--) {
			ZixunComment one = dataList.get(i);
			// 添加到队列头
			mCommentList.addFirst(one);
		}
		
	}
	
	public void addLastDataSimple(ZixunComment dataItem) {
		if (dataItem == null || mCommentList == null)
			return;
		
		mCommentList.addLast(dataItem);
	}
	
	/**
	 * A row counts as shown when some row has the same time and equal content, with null content
	 * matching only null; a linear scan of the whole list per call.
	 */
	private boolean isCommentShown(ZixunComment item) {
		for (ZixunComment c : mCommentList) {
			if (c.time == item.time
					&& (c.content == null ? item.content == null : c.content.equals(item.content))) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Appends only rows newer than the stored time and not yet shown, then stores the time of the
	 * list's last row even if nothing was added. Example: stored 1000, batch times 900, 1000,
	 * 1200: only 1200 is appended (the comparison is strict), and 1200 is stored.
	 */
	public void addLastDataList(LinkedList<ZixunComment> dataList) {
		if (dataList != null && dataList.size() > 0) {
			long lastTime = AppConfig.getConfigLong("appViewInfoZixunChat", 0);
			
			ZixunComment one;
			for (int i = 0; i < dataList.size(); i++) {
				
				if (lastTime < dataList.get(i).time && !isCommentShown(dataList.get(i))) {
					one = dataList.get(i);
					// 添加到队列尾
					mCommentList.addLast(one);
				}
			}
		}
		
		// 最后时间点
		if (mCommentList != null && !mCommentList.isEmpty()) {
			AppConfig.setConfig("appViewInfoZixunChat", mCommentList.getLast().time);
		}
	}
	
	/**
	 * Top, bottom and poll batches are merged into mCommentList here, before the handler redraws;
	 * full-load and submit results are passed on unchanged.
	 */
	@Override
	public void RequestComplete(Object sender, Object object) {
		if (sender.equals(REQUEST_COMMENT_LIST)) {
			Message msg = new Message();
			msg.what = MSG_COMMENT_LIST_SUCCESS;
			msg.obj = object;
			handler.sendMessage(msg);
		} else if (sender.equals(REQUEST_COMMENT_LIST_TOP_MORE)) {
			
			// The handler later checks the size of this same batch to choose between redrawing and
			// the no-more-data toast.
			LinkedList<ZixunComment> dataList = (LinkedList<ZixunComment>) object;
			addFirstDataList(dataList);
			
			Message msg = new Message();
			msg.what = MSG_COMMENT_LIST_TOP_MORE_SUCCESS;
			msg.obj = object;
			handler.sendMessage(msg);
		} else if (sender.equals(REQUEST_COMMENT_LIST_BOTTOM_MORE)) {
			
			LinkedList<ZixunComment> dataList = (LinkedList<ZixunComment>) object;
			addLastDataList(dataList);
			
			Message msg = handler.obtainMessage();
			msg.what = MSG_COMMENT_LIST_BOTTOM_MORE_SUCCESS;
			msg.obj = object;
			handler.sendMessage(msg);
		} else if (sender.equals(REQUEST_COMMENT_LIST_NEW)) {
			// 添加到尾部
			LinkedList<ZixunComment> dataList = (LinkedList<ZixunComment>) object;
			addLastDataList(dataList);
			
			handler.sendEmptyMessage(MSG_COMMENT_LIST_UPDATE_SUCCESS);
			
		} else if (sender.equals(REQUEST_SUBMIT_LIUYAN)) {
			Message msg = new Message();
			msg.what = MSG_SUBMIT_LIUYAN_SUCCESS;
			msg.obj = object;
			handler.sendMessage(msg);
		}
		
	}

	@Override
	public void RequestError(Object sender, int errorCode, String errorMsg) {
		if (sender.equals(REQUEST_COMMENT_LIST)) {
			
			handler.sendEmptyMessage(MSG_COMMENT_LIST_FAIL);
		} else if (sender.equals(REQUEST_COMMENT_LIST_TOP_MORE)) {
			handler.sendEmptyMessage(MSG_COMMENT_LIST_TOP_MORE_FAIL);
		} else if (sender.equals(REQUEST_COMMENT_LIST_BOTTOM_MORE)) {
			handler.sendEmptyMessage(MSG_COMMENT_LIST_BOTTOM_MORE_FAIL);
		} else if (sender.equals(REQUEST_SUBMIT_LIUYAN)) {
			handler.sendEmptyMessage(MSG_SUBMIT_LIUYAN_FAIL);
		}
	}

	/**
	 * A pull at the top loads an older page in front; a pull at the bottom fetches page 1 and
	 * appends what is new. Always returns false.
	 */
	@Override
	public boolean onRefreshOrMore(DynamicListView lisetview, boolean isRefresh) {
		
		if (isRefresh) {
			requestAllComment(isRefresh);
		} else {
			
			requestNewComment(REQUEST_COMMENT_LIST_BOTTOM_MORE);
		}
		return false;
	}
	
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_COMMENT_LIST_SUCCESS:
				// 刷新评论
				mCommentList = (LinkedList<ZixunComment>) msg.obj;
				
				if (mCommentList == null) {
					mCommentList = new LinkedList<ZixunComment>();
				}
				else if (!mCommentList.isEmpty()) {
					//最后消息时间点
					AppConfig.setConfig("appViewInfoZixunChat", mCommentList.getLast().time);
				}

				mCommentListAdapter = new ZixunCommentListAdapter(
						BloodZixunActivity.this, mCommentList);
				mRefreshListView.setAdapter(mCommentListAdapter);
				// 修改起始页为1
				mPage = 1;
				// Jumps to the last row and keeps the list pinned to the bottom as rows arrive.
				mRefreshListView.setSelection(mRefreshListView.getCount()-1);
				mRefreshListView.setTranscriptMode(DynamicListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				// 普罗罩层结束
				hideProgressDialog(false, false);
				// After onDestroy mInstance is null, so a late reply cannot restart polling for a
				// closed screen.
				if (mInstance == BloodZixunActivity.this) {
					startRefreshTimer();
				}

				break;
			case MSG_COMMENT_LIST_FAIL:
				
				// 普罗罩层结束
				hideProgressDialog(false, false);
				UIHelper.showToast(mInstance, R.string.check_network_msg,
						Gravity.BOTTOM);
				break;
			case MSG_COMMENT_LIST_TOP_MORE_SUCCESS:
				LinkedList<ZixunComment> moreDate = (LinkedList<ZixunComment>) msg.obj;
				// 刷新评论
				if (moreDate != null && moreDate.size() > 0) {
					mCommentListAdapter.notifyDataSetChanged();
					// 跳到列表中新天加数据的位，以顶部为base，条目的数量后的位置，加起点序列值
					
					mRefreshListView.setSelection(moreDate.size()-1);

					mPage++;
				} else {

					UIHelper.showToast(mInstance, R.string.no_more_data,
							Gravity.BOTTOM);
				}
				
				// Normal transcript mode stops the list from jumping back to the bottom after
				// loading older rows.
				mRefreshListView.setTranscriptMode(DynamicListView.TRANSCRIPT_MODE_NORMAL);
				
				mRefreshListView.doneRefresh();
				break;
			case MSG_COMMENT_LIST_TOP_MORE_FAIL:
				
				mRefreshListView.doneRefresh();
				UIHelper.showToast(mInstance, R.string.check_network_msg,
						Gravity.BOTTOM);
				break;
				
			case MSG_COMMENT_LIST_BOTTOM_MORE_SUCCESS:
				
				LinkedList<ZixunComment> moreBottomDate = (LinkedList<ZixunComment>) msg.obj;
				// 刷新评论
				if (moreBottomDate != null && moreBottomDate.size() > 0) {
					// The check is on the raw batch, so a non-empty batch redraws even if
					// addLastDataList filtered out every row.
					mCommentListAdapter.notifyDataSetChanged();
					// 跳到列表中更新位
					mRefreshListView.setSelection(mCommentList.size()-1);
					
					mRefreshListView.setTranscriptMode(DynamicListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				} else {

					UIHelper.showToast(mInstance, R.string.no_more_data,
							17);
				}
				mRefreshListView.doneMore();
				
				break;
				
			case MSG_COMMENT_LIST_BOTTOM_MORE_FAIL:
				
				mRefreshListView.doneMore();
				UIHelper.showToast(mInstance, R.string.check_network_msg,
						17);
				break;
				
			case MSG_COMMENT_LIST_UPDATE_SUCCESS:
				
				// mCommentList is non-null only after a full load, which also builds the adapter,
				// so the adapter exists here.
				if (mCommentList != null && mCommentList.size() > 0) {
					mCommentListAdapter.notifyDataSetChanged();
					// 跳到列表中更新位
					mRefreshListView.setSelection(mCommentList.size()-1);
					
					mRefreshListView.setTranscriptMode(DynamicListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					
				}
				
				break;

			case MSG_SUBMIT_LIUYAN_SUCCESS:
				JsonResult json = (JsonResult) msg.obj;
				// Other result codes are ignored, so nothing shows for a rejected post.
				if (json != null && json.code == JsonResult.CODE_SUCCESS) {
					
					String message = "";
					long dateline = 0;
					
					// If the reply lacks message or dateline, the defaults "" and 0 stay and the
					// row is still added.
					try {
						
						JSONObject obj2 = (JSONObject) json.data;
						
						message = obj2.getString("message");
						dateline = obj2.getLong("dateline")*1000;
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					

					// Builds the row from local login data so the posted message shows at once
					// without a reload; type is set to 0.
					LoginInfo userInfo = LoginUtil.getLoginInfo(BloodZixunActivity.getInstance());
					ZixunComment newOne = new ZixunComment();
					newOne.uid = mUid;
					newOne.type = 0;
					newOne.name = userInfo.name;
					
					newOne.content = message;
					newOne.time = dateline;
					newOne.headImageUrl = userInfo.userIconImageUrl;

					
					// The stored seen-time is left as it is, so earlier unseen replies still pass;
					// addLastDataList skips the server copy of this message.
					
					addLastDataSimple(newOne);
					handler.sendEmptyMessage(MSG_COMMENT_LIST_UPDATE_SUCCESS);
				}

				break;
			case MSG_SUBMIT_LIUYAN_FAIL:
				UIHelper.showToast(BloodZixunActivity.this, R.string.submit_fail, Gravity.BOTTOM);
				break;
			}
		}
	};
	
	@Override
	public void onTopbarLeftButtonSelected() {
		// 点击取消编辑框焦点
		mLiuyanContentEditText.clearFocus();
		this.backOperate();
	}
	
	/**
	 * <p>
	 * 监听后退按钮
	 * </p>
	 */
	@Override
	public void onBackPressed() {
		this.backOperate();
	}
	
	/**
	 * In the free-doctor flow it also finishes the doctor info, doctor list and city screens when
	 * they exist, so going back skips past them; then it closes with a slide animation.
	 */
	private void backOperate(){
		
		if (mIsFreeDoctor) {
			ZiXunDoctorInfoActivity oneInstance = ZiXunDoctorInfoActivity.getInstance();
			if (oneInstance != null) {
				oneInstance.finish();
			}
			
			ZiXunDoctorListActivity two = ZiXunDoctorListActivity.getInstance();
			if (two != null) {
				two.finish();
			}
			
			ZiXunCityDoctorActivity three = ZiXunCityDoctorActivity.getInstance();
			if (three != null) {
				three.finish();
			}
		}
		
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
	
	/**
	 * <p>
	 * 监听（提交留言）按钮点击
	 * </p>
	 * 
	 */
	class MyViewOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			int rid = v.getId();
			switch (rid) {
			// 提交留言
			case R.id.submitLiuyanBtn:
				// Empty input only shows a prompt; otherwise the box is cleared before sending, so
				// the text is gone even if the post fails.
				String text = mLiuyanContentEditText.getText().toString().trim();
				
				if (StringUtilBase.stringIsEmpty(text)) {
					UIHelper.showToast(BloodZixunActivity.this,
							R.string.input_liuyan, Gravity.BOTTOM);
				} else {
					mLiuyanContentEditText.setText("");
					JSONObject data = new JSONObject();
					try {
						data.put("uid", LoginUtil.getLoginUid(BloodZixunActivity.this));
						data.put("message", text);
						data.put("timeFlag", System.currentTimeMillis());
						data.put("servicetype", mServiceType);
						data.put("doctid", mDoctorId);
						data.put("hospitalid", mHospitalId);
						
						// datatype is 1 when UtilityBase.isPlug is true, else 0.
						if (UtilityBase.isPlug()) {
							// 在线咨询  1
							data.put("datatype", 1);
						}
						else {
							// 在线咨询  0
							data.put("datatype", 0);
						}
						
					} catch (Exception e) {
						LogUtilBase.LogD("Exception", Log.getStackTraceString(e));
					}
					Setting.getSubmitLiuYanUrl();
	                // The reply is routed back through RequestComplete or RequestError under
	                // REQUEST_SUBMIT_LIUYAN.
	                WebApi.postDataReturnJson(Setting.getSubmitLiuYanUrl(), data.toString(), BloodZixunActivity.this, REQUEST_SUBMIT_LIUYAN);
				}

				break;
			default:
				break;
			}
		}
	}
	
}
