/*
 * Lists the doctors of one hospital. init reads hospitalId from the extras and starts an
 * asynchronous doctor-list request tagged REQUEST_DOCTOR_LIST, with a progress dialog shown. The
 * AsyncRequest callbacks turn the result into a handler message. handleMessage then fills a
 * BounceListView with a ZixunCityDoctorListAdapter, shows a no-data toast, or just hides the
 * dialog on error.
 */
package com.zalvilix.app360;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;

import com.zalvilix.app360.adapter.ZixunCityDoctorListAdapter;
import com.zalvilix.app360.core.WebApi;
import com.zalvilix.app360.data.net.DoctorListItem;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.widget.BounceListView;
import com.zalvilix.lib.widget.CustomTopBar;

import java.util.ArrayList;

/**
 * 医生列表
 */
public class ZiXunDoctorListActivity extends BaseActivity implements
		AsyncRequest, CustomTopBar.OnTopbarLeftButtonListener {
	// 返回消息
	public static final int MSG_GET_LIST_SUCCESS = 100;
	/**
	 * Posted for any error of the list request.
	 */
	public static final int MSG_CHECK_NETWORK = 200;
	
	/**
	 * Tag that marks the list request; other tags are ignored by both callbacks.
	 */
	private static final String REQUEST_DOCTOR_LIST = "request_doctor_list";

	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null after destruction.
	 */
	private static ZiXunDoctorListActivity mInstance = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zixun_doctor_list);
		mInstance = this;
		init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mInstance = null;
	}

	public static ZiXunDoctorListActivity getInstance() {
		return mInstance;
	}

	/**
	 * 初始化
	 */
	private void init() {
		CustomTopBar mTopbar = (CustomTopBar) findViewById(R.id.zixunDoctorListTopBar);
		mTopbar.setTopbarBackground(R.drawable.topbar_bk);
		mTopbar.setTopbarTitle(R.string.zixun_doctor_list_title);
		mTopbar.setOnTopbarLeftButtonListener(this);
		mTopbar.setLeftButton(R.drawable.back_selector);
		// 获取传递的值
		Bundle bundle = this.getIntent().getExtras();
		// Without extras, no request is made and no dialog is shown, leaving the list empty.
		if (bundle != null) {
			// getString returns null when the hospitalId extra is absent, and that value is sent
			// as is.
			String hospitalId = bundle.getString("hospitalId");
			String uid = LoginUtil.getLoginUid(this);
			showProgressDialog(false);
			// 获取医生列表
			WebApi.getZixunCityDoctorList(hospitalId, uid, this,
					REQUEST_DOCTOR_LIST);
		}
	}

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
		if (object.equals(REQUEST_DOCTOR_LIST)) {
			// Posting through the handler runs the list update on the main thread, where the
			// handler was created.
			Message msg = new Message();
			msg.obj = data;
			msg.what = MSG_GET_LIST_SUCCESS;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void RequestError(Object object, int errorId, String errorMessage) {
		if (object.equals(REQUEST_DOCTOR_LIST)) {
			handler.sendEmptyMessage(MSG_CHECK_NETWORK);
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GET_LIST_SUCCESS: {
				@SuppressWarnings("unchecked")
				ArrayList<DoctorListItem> doctorList =(ArrayList<DoctorListItem>) msg.obj;
				// A null list and an empty list both produce the no-data toast instead of an
				// adapter.
				if (doctorList != null && doctorList.size() > 0) {
					BounceListView listView = (BounceListView) findViewById(R.id.zixunDoctorListView);
					listView.setAdapter(new ZixunCityDoctorListAdapter(
							ZiXunDoctorListActivity.this, doctorList));
				} else {
					UIHelper.showToast(ZiXunDoctorListActivity.this,
							R.string.no_data, Gravity.BOTTOM);
				}
				// Runs after both branches so the dialog is always cleared on a response.
				hideProgressDialog(false, false);
				break;
			}
			case MSG_CHECK_NETWORK:
				// Unlike the success branch, this passes true as the second argument and shows no
				// toast of its own.
				hideProgressDialog(false, true);
				break;
			default:
				break;
			}
		}
	};
}
