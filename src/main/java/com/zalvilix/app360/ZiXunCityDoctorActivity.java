/*
 * Shows a list of cities to choose a doctor from. onCreate sets up the top bar, shows a progress
 * dialog and starts one asynchronous city request, whose result arrives through the AsyncRequest
 * callbacks. Both callbacks only forward a message to the handler. The handler fills the list view
 * with a ZixunCityListAdapter or shows a toast, and hides the dialog either way.
 */
package com.zalvilix.app360;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import com.zalvilix.app360.adapter.ZixunCityListAdapter;
import com.zalvilix.app360.core.WebApi;
import com.zalvilix.app360.data.net.DoctorCity;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.widget.CustomTopBar;

import java.util.ArrayList;

/**
 * 选择城市
 */
public class ZiXunCityDoctorActivity extends BaseActivity implements
		AsyncRequest, CustomTopBar.OnTopbarLeftButtonListener {
	// 获取城市的接口返回消息
	public static final int MSG_GET_LIST_SUCCESS = 100;
	public static final int MSG_GET_LIST_FAIL = 101;
	
	/**
	 * Tag that marks the city request in the callbacks; RequestComplete and RequestError ignore
	 * any other tag.
	 */
	private static final String REQUEST_HOSPITAL_LIST = "request_hospital_list";

	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null once this activity has
	 * been destroyed.
	 */
	private static ZiXunCityDoctorActivity mInstance = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zixun_city_doctor);
		mInstance = this;
		init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mInstance = null;
	}

	public static ZiXunCityDoctorActivity getInstance() {
		return mInstance;
	}

	/**
	 * 初始化
	 */
	private void init() {
		CustomTopBar mTopbar = (CustomTopBar) findViewById(R.id.zixunCityDoctorTopBar);
		mTopbar.setTopbarBackground(R.drawable.topbar_bk);
		mTopbar.setTopbarTitle(R.string.zixun_doctor_select_city_title);
		mTopbar.setOnTopbarLeftButtonListener(this);
		mTopbar.setLeftButton(R.drawable.back_selector);

		// Both of the handler's outcome branches hide this dialog again.
		showProgressDialog(false);
		WebApi.getZixunSelectDoctorCitys(this, REQUEST_HOSPITAL_LIST);
	}
	
	/**
	 * Public with a single View parameter so it can act as a click handler; it opens
	 * CaptureActivity with no extras.
	 */
	public void saoyisaoClick(View view){
		Intent intent = new Intent(ZiXunCityDoctorActivity.this, CaptureActivity.class);
		startActivity(intent);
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
		// The tag is matched with equals against the same string constant that was passed to the
		// WebApi call.
		if (object.equals(REQUEST_HOSPITAL_LIST)) {
			// Posting through the handler moves the UI work onto the thread that created the
			// handler. That is the main thread, because the activity and its fields are built
			// there.
			Message msg = new Message();
			msg.what = MSG_GET_LIST_SUCCESS;
			msg.obj = data;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void RequestError(Object object, int errorId, String errorMessage) {
		if (object.equals(REQUEST_HOSPITAL_LIST)) {
			handler.sendEmptyMessage(MSG_GET_LIST_FAIL);
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GET_LIST_SUCCESS: {
				@SuppressWarnings("unchecked")
				ArrayList<DoctorCity> cityList = (ArrayList<DoctorCity>) msg.obj;
				// A null list and an empty list both lead to the no-data toast, and the list view
				// is left without an adapter.
				if (cityList != null && cityList.size() > 0) {
					ListView dataListView = (ListView) findViewById(R.id.zixunCityDoctorListView);
					dataListView.setAdapter(new ZixunCityListAdapter(
							ZiXunCityDoctorActivity.this, cityList));
				} else {
					UIHelper.showToast(ZiXunCityDoctorActivity.this,
							R.string.no_data, Gravity.BOTTOM);
				}
				// Runs after both branches, so a successful response that carries no data also
				// clears the dialog.
				hideProgressDialog(false, false);
				break;
			}
			case MSG_GET_LIST_FAIL:
				UIHelper.showToast(ZiXunCityDoctorActivity.this,
						R.string.check_network_msg, Gravity.BOTTOM);
				hideProgressDialog(false, false);
				break;
			default:
				break;
			}
		}
	};
}
