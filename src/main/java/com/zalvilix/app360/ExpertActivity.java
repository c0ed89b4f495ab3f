/*
 * Shows the signed-in user's list of doctors fetched from the server, and fetches it again each
 * time the screen resumes. init sets up the top bar and opens the login screen if no user is
 * logged in. request shows a progress dialog and starts the WebApi call under a string tag. The
 * AsyncRequest callbacks match that tag and pass the outcome to the handler, which hides the
 * dialog and either fills the list or shows the empty-state layout.
 */
package com.zalvilix.app360;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zalvilix.app360.adapter.ZixunDoctorHaveListAdapter;
import com.zalvilix.app360.core.WebApi;
import com.zalvilix.app360.data.net.DoctorHaveList;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360.widget.TopBar;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.core.AsyncRequest;

import java.util.ArrayList;

public class ExpertActivity extends BaseActivity implements TopBar.OnTopbarLeftButtonListener, AsyncRequest {

	/**
	 * Request code that onActivityResult matches: an OK result with this code closes the screen if
	 * the user is still not logged in.
	 */
	public static final int REQUEST_CODE_BACK = 1000;
	/**
	 * Tag passed to WebApi and compared in both callbacks, so only replies to the doctor-list
	 * request are handled here.
	 */
	private static final String REQUEST_DOCTOR_LIST = "request_doctor_list";
	public static final int MSG_GET_LIST_SUCCESS = 100;
	public static final int MSG_CHECK_NETWORK=300;
	/**
	 * Empty-state layout; it is always shown or hidden opposite to the list view.
	 */
	private RelativeLayout rll_no_data;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_expert);
		init();
	}

	private void init() {
		TopBar topbar = (TopBar) findViewById(R.id.expertTopBar);
		topbar.setTopbarTitle("专家诊所");
		topbar.setLeftButton(R.drawable.back_selector);
		topbar.setOnTopbarLeftButtonListener(this);

		rll_no_data = (RelativeLayout) findViewById(R.id.expert_layout_no_data);

		// 判断是否登录
		if (!LoginUtil.checkIsLogin(ExpertActivity.this)) {
			// The login screen opens on top of this one, which stays alive; when the user comes
			// back, onResume asks for the list again.
			Intent intent = new Intent(this, AccountActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Requesting on every resume keeps the list current after returning from login or any
		// other screen.
		request();
	}

	private void request() {
		// The dialog opened here is closed by the handler on both the success and the error
		// message.
		showProgressDialog(false);
		String uid = LoginUtil.getLoginUid(ExpertActivity.this);
		WebApi.getZixunDoctorList(ExpertActivity.this, uid, REQUEST_DOCTOR_LIST);
	}

	@Override
	public void RequestComplete(final Object tag, final Object returnObj) {
		if (tag.equals(REQUEST_DOCTOR_LIST)) {
			// The callback only posts a message, so all view changes happen inside the handler on
			// the main thread that created it.
			Message msg = new Message();
			msg.obj = returnObj;
			msg.what = MSG_GET_LIST_SUCCESS;
			handler.sendMessage(msg);

		} 
	}

	@Override
	public void RequestError(final Object tag, final int errorCode, final String msg) {
		if (tag.equals(REQUEST_DOCTOR_LIST)) {
			handler.sendEmptyMessage(MSG_CHECK_NETWORK);

		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GET_LIST_SUCCESS:
				hideProgressDialog(false, false);
				@SuppressWarnings("unchecked")
				ArrayList<DoctorHaveList> doctorHaveList = (ArrayList<DoctorHaveList>) msg.obj;
				// A null reply and an empty list both fall to the else branch, so the user sees
				// the no-data layout in place of an empty list.
				if (doctorHaveList != null && doctorHaveList.size() > 0) {
					ListView listView = ((ListView) findViewById(R.id.listview_my_expert_list));
					rll_no_data.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					listView.setAdapter(new ZixunDoctorHaveListAdapter(ExpertActivity.this, doctorHaveList));
				}else{
					rll_no_data.setVisibility(View.VISIBLE);
					findViewById(R.id.listview_my_expert_list).setVisibility(View.GONE);
				}
				break;
			case MSG_CHECK_NETWORK:
				// On error only the dialog is hidden; the list and the empty layout keep whatever
				// visibility they had before.
				hideProgressDialog(false, true);
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_BACK:
				if (!LoginUtil.checkIsLogin(ExpertActivity.this)) {
					finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back closes the screen with the same slide animation as the top-bar button.
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
		return;
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
		return;
	}
}
