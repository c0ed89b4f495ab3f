/*
 * Shows the doctors the logged-in user can consult, fetched from the server each time the screen
 * resumes. request shows a progress dialog and calls WebApi with the REQUEST_DOCTOR_LIST tag. The
 * AsyncRequest callbacks turn the outcome into handler messages, and handleMessage fills the
 * BounceListView or shows a toast, then hides the dialog. If init finds no login, AccountActivity
 * is started for a result, and the screen closes if it returns RESULT_OK still without a login.
 */
package com.zalvilix.app360;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;

import com.zalvilix.app360.adapter.ZixunDoctorHaveListAdapter;
import com.zalvilix.app360.core.WebApi;
import com.zalvilix.app360.data.net.DoctorHaveList;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.widget.BounceListView;
import com.zalvilix.lib.widget.CustomTopBar;

import java.util.ArrayList;

/**
 * 咨询界面选择那个医生进行咨询
 */
public class MainZixunListActivity extends BaseActivity implements
		CustomTopBar.OnTopbarLeftButtonListener, CustomTopBar.OnTopbarRightButtonListener, AsyncRequest {
	
	//管理网络数据请求的ID
	private static final String REQUEST_DOCTOR_LIST = "request_doctor_list";
	
	/**
	 * Message codes for handler: MSG_GET_LIST_SUCCESS carries the list in obj, and
	 * MSG_CHECK_NETWORK marks a failed request.
	 */
	public static final int MSG_CHECK_NETWORK = 300;
	public static final int MSG_GET_LIST_SUCCESS = 100;
	/**
	 * Request code for the login screen started from init, checked again in onActivityResult.
	 */
	public static final int REQUEST_CODE_BACK = 1000;
	/**
	 * Static, so it points at the top bar of the most recently created instance until that
	 * instance is destroyed.
	 */
	public static CustomTopBar mTopBar;

	/**
	 * Created while the activity is built, so handleMessage runs on that thread's looper whatever
	 * thread calls RequestComplete or RequestError.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 获取数据成功
			case MSG_GET_LIST_SUCCESS: {
				@SuppressWarnings("unchecked")
				ArrayList<DoctorHaveList> doctorHaveList = (ArrayList<DoctorHaveList>) msg.obj;
				// A null or empty list leaves any earlier adapter in place and only shows the
				// no-data toast.
				if (doctorHaveList != null && doctorHaveList.size() > 0) {
					BounceListView listView = (BounceListView) MainZixunListActivity.this
							.findViewById(R.id.zixunListView);
					listView.setAdapter(new ZixunDoctorHaveListAdapter(
							MainZixunListActivity.this, doctorHaveList));
				} else {
					UIHelper.showToast(MainZixunListActivity.this,
							R.string.no_data, Gravity.BOTTOM);
				}
				hideProgressDialog(false,false);
				break;
			}
			// 获取列表失败
			case MSG_CHECK_NETWORK: {
				hideProgressDialog(false,true);
				break;
			}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_zixun_list_activity);
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the list is fetched again each time the user comes back to this
		// screen.
		request();
	}

	@Override
	public void onDestroy() {
		// Cleared only if it still points at this instance's top bar, so a newer instance's
		// reference survives this one being destroyed.
		if (mTopBar == findViewById(R.id.zixunListTopBar)) {
			mTopBar = null;
		}
		super.onDestroy();
		// 转到首页的时候，如果mainActivity不存在，就重启一下程序
		MainActivity mainActivity = MainActivity.getCurrentInstance();
		if (mainActivity == null) {
			Intent intent = new Intent(MainZixunListActivity.this,
					AppStartActivity.class);
			startActivityAnim(intent, com.zalvilix.lib.R.anim.lib_push_left_right_in,
					com.zalvilix.lib.R.anim.lib_push_left_right_out);
		}

	}

	private void init() {

		mTopBar = (CustomTopBar) findViewById(R.id.zixunListTopBar);
		mTopBar.setTopbarBackground(R.drawable.topbar_bk);
		mTopBar.setTopbarTitle(R.string.main_zixun_title);
		mTopBar.setRightButton(R.drawable.select_doctor_selector);
		mTopBar.setLeftButton(R.drawable.back_selector);
		mTopBar.setOnTopbarLeftButtonListener(this);
		mTopBar.setOnTopbarRightButtonListener(this);

		// The check runs once, in onCreate; onActivityResult decides whether the screen stays open
		// after the login screen returns.
		if (!LoginUtil.checkIsLogin(this)) {
			Intent intent = new Intent(this, AccountActivity.class);
			startActivityForResult(intent, REQUEST_CODE_BACK);
			LogUtilBase.LogE("ABC", "hhhhhahahhahahhaha222");
		}

	}

	private void request() {
		showProgressDialog(false);
		WebApi.getZixunDoctorList(this, LoginUtil.getLoginUid(this),
				REQUEST_DOCTOR_LIST);
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
				com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	// 单击返回键，结束这个Activity，跳到上一个界面
	@Override
	public void onBackPressed() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
				com.zalvilix.lib.R.anim.lib_push_left_right_out);

	}

	@Override
	public void RequestComplete(Object object, Object data) {
		// Callbacks carrying any other tag are ignored; the tag matched is the one passed in
		// request.
		if (object.equals(REQUEST_DOCTOR_LIST)) {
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

	// 点击按键，进入城市选择界面
	@Override
	public void onTopbarRightButtonSelected() {
		// Unlike init, this opens the login screen without a result request, so returning from it
		// never closes this screen; onResume then fetches the list again.
		boolean isLogin = LoginUtil.checkIsLogin(this);
		if (isLogin) {
			Intent intent = new Intent(this, ZiXunCityDoctorActivity.class);
			startActivityAnim(intent, com.zalvilix.lib.R.anim.lib_push_left_right_in,
					com.zalvilix.lib.R.anim.lib_push_left_right_out);
		} else {
			Intent intent = new Intent(this, AccountActivity.class);
			startActivityAnim(intent, com.zalvilix.lib.R.anim.lib_push_left_right_in,
					com.zalvilix.lib.R.anim.lib_push_left_right_out);
			LogUtilBase.LogE("ABC", "hhhhhahahhahahhaha");
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//判断结果码
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_BACK) {
			// 对返回值进行处理
			if (!LoginUtil.checkIsLogin(this)) {
				// Reached only when the login screen returns RESULT_OK yet no login is stored;
				// other result codes leave this screen open.
				finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
						com.zalvilix.lib.R.anim.lib_push_left_right_out);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
