/*
 * Shows one month of blood pressure readings in a pull-to-refresh list, with a month picker at the
 * top. A load starts as a delayed handler message. If the user is logged in and this month has
 * never been fetched, going by an AppConfig flag keyed by the month, it calls WebApi; otherwise it
 * reads the first page from the local database on a worker thread. Web results arrive in
 * RequestComplete or RequestError, which store or read rows through MyBloodPressure and Limit.
 * Both then post the rows to mHandler, whose handleMessage updates the adapter, the
 * pull-to-refresh state and the progress dialog. mPageIndex and mRequestMonth are shared between
 * the request path and these callbacks, and bloodPressureShare saves a watermarked screenshot and
 * hands it to ShareLib.
 */
package com.zalvilix.app360.ui.view;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zalvilix.app360.MainActivity;
import com.zalvilix.app360.adapter.BloodPressureDataAdapter;
import com.zalvilix.app360.core.WebApi;
import com.zalvilix.app360.data.db.MyBloodPressure;
import com.zalvilix.app360.data.model.Limit;
import com.zalvilix.app360.utils.AppConfig;
import com.zalvilix.app360.utils.Const;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360.utils.SdLocal;
import com.zalvilix.app360.utils.Utils;
import com.zalvilix.app360.widget.CustomTopDateView;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.DateType;
import com.zalvilix.lib.utils.ImageUtilBase;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.widget.PullToRefreshView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import lib.nurse.share.utils.ShareLib;

/**
 * 查看血压数据界面
 * 
 */
@SuppressLint("ViewConstructor")
public class MenuBloodPressureDataView extends LinearLayout implements
		CustomTopDateView.OnCenterButtonListener,
		CustomTopDateView.OnLeftButtonListener,
		CustomTopDateView.OnRightButtonListener, AsyncRequest,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	/**
	 * Tag passed to WebApi; the callbacks compare it with equals to tell first-page loads apart
	 * from loads tagged "request_get_blood_pressure_more".
	 */
	private static final String REQUEST_GET_BLOOD_PRESSURE = "request_get_blood_pressure"; // 血压数据
	/**
	 * Message codes for mHandler; they only need to differ from one another within this handler.
	 */
	private static final int MSG_GET_BLOOD_PRESSURE_SUCCESS = 101;
	private static final int MSG_GET_BLOOD_PRESSURE_MORE_SUCCESS = 102;
	private static final int MSG_GET_BLOOD_PRESSURE_MORE_DISMISS = 104; // 隐藏血压数据进度条
	/**
	 * Posted by initData; its case picks between a web fetch and a database read.
	 */
	private static final int MSG_GET_BLOOD_PRESSURE_DELAY = 200;// 延迟加载血压数据
	
	private static final int MSG_CHECK_NETWORK = 103;
	
	private MainActivity mActivity;
	
	private ListView mListView; 
	private CustomTopDateView mDateView;
	private PullToRefreshView mPullToRefreshView; // 分页加载控件
	/**
	 * On a first-page success the whole list is replaced and wrapped in a new adapter; later pages
	 * are appended to it in place.
	 */
	public ArrayList<MyBloodPressure> mBloodPressureList = new ArrayList<MyBloodPressure>(); // 血压数据列表
	private BloodPressureDataAdapter mAdapter;

	/**
	 * 1-based page used for database reads; getBloodPressureDataByDb resets it to 1 or increments
	 * it.
	 */
	private int mPageIndex = 1; // 当前页数
	/**
	 * Month title captured when a first-page request is sent, so RequestComplete deletes and flags
	 * the month that was asked for even if the title has changed since.
	 */
	private String mRequestMonth = null;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GET_BLOOD_PRESSURE_SUCCESS:

				// obj is the list produced by getBloodPressureDataByDb and may be null; a null or
				// empty list still replaces the shown data after the toast.
				ArrayList<MyBloodPressure> bloodPressureList = (ArrayList<MyBloodPressure>) msg.obj;

				if (bloodPressureList == null || bloodPressureList.size() == 0) {
					UIHelper.showToast(mActivity, R.string.no_data, Gravity.CENTER);
				}

				mBloodPressureList = bloodPressureList;
				mAdapter = new BloodPressureDataAdapter(mActivity,
						mBloodPressureList);
				mListView.setAdapter(mAdapter);
				
				// The header refresh label is "更新于:" followed by the current local time.
				String updateDate = new Date().toLocaleString();
				mPullToRefreshView.onHeaderRefreshComplete("更新于:" + updateDate);
				mActivity.hideProgressDialog(false, false);
								
				break;
			// For a page load the callbacks have already appended rows to mBloodPressureList
			// before posting, so only a notify is needed here.
			case MSG_GET_BLOOD_PRESSURE_MORE_SUCCESS:

				ArrayList<MyBloodPressure> bloodPressureListMore = (ArrayList<MyBloodPressure>) msg.obj;

				if (bloodPressureListMore != null
						&& bloodPressureListMore.size() > 0) {					
					mAdapter.notifyDataSetChanged();
				} else {
					UIHelper.showToast(mActivity, R.string.no_more_data, Gravity.BOTTOM);
				}
				
				mPullToRefreshView.onFooterRefreshComplete();
				mActivity.hideProgressDialog(false, false);
				break;
			case MSG_GET_BLOOD_PRESSURE_MORE_DISMISS:
				mPullToRefreshView.onFooterRefreshComplete();

				break;
			// Sent from RequestError only when a login uid is present, so a logged-out user does
			// not get the network toast.
			case MSG_CHECK_NETWORK:
				mPullToRefreshView.onFooterRefreshComplete();
				UIHelper.showToast(mActivity, R.string.check_network_msg, Gravity.BOTTOM);
				break;
			case MSG_GET_BLOOD_PRESSURE_DELAY:
				String uid = LoginUtil.getLoginUid(mActivity);
				
				//初次加载数据
				mPageIndex = 1;
				// The default of true treats a month with no stored flag as never fetched;
				// RequestComplete writes false under the same key.
				boolean isFirstGetData = AppConfig.getConfigBoolean(
						getBloodPressureKey(), true);
				//第一次在后台获取数据
				if (!StringUtilBase.stringIsEmpty(uid) && isFirstGetData) {					
					mRequestMonth = mDateView.getCenterTitle();
					// The date range runs from the center title plus "-01" to opeCenterTitle(1)
					// plus "-01", always starting at page 1.
					WebApi.getBloodPressureData(MenuBloodPressureDataView.this,
							REQUEST_GET_BLOOD_PRESSURE, uid,
							mDateView.getCenterTitle() + "-01",
							mDateView.opeCenterTitle(1) + "-01", mPageIndex);
				} else {
					// The database is read off the UI thread and the rows come back through the
					// handler; mPageIndex is also reset on this thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							// 从数据库中取第一页
							ArrayList<MyBloodPressure> list = getBloodPressureDataByDb(false);
							mHandler.obtainMessage(
									MSG_GET_BLOOD_PRESSURE_SUCCESS, list).sendToTarget();
						}
					}).start();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The layout must be inflated into this view before initView, because initView looks up its
	 * children by id.
	 */
	public MenuBloodPressureDataView(MainActivity context) {
		super(context);
		mActivity = context;
		LayoutInflater.from(context).inflate(
				R.layout.menu_blood_pressure_data_view, this, true);
		initView();
	}

	public MenuBloodPressureDataView(MainActivity context, AttributeSet attrs) {
		super(context, attrs);
		mActivity = context;
		LayoutInflater.from(context).inflate(
				R.layout.menu_blood_pressure_data_view, this, true);
		initView();
	}

	/**
	 * 初始化控件
	 * 
	 */
	private void initView() {

		mDateView = (CustomTopDateView) this
				.findViewById(R.id.bloodPressureData_dateView);
		mDateView.setOnLeftButtonListener(this);
		mDateView.setOnRightButtonListener(this);
		mDateView.setOnCenterButtonListener(this);
		// The year-month center title is the month string used in the config keys, the request
		// dates and the database queries.
		mDateView.initCenterTitle(DateType.YEAR_MONTH);

		mPullToRefreshView = (PullToRefreshView) this
				.findViewById(R.id.menu_blood_pressure_data_view_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		
		mListView = (ListView) this.findViewById(R.id.blood_pressure_data_list);

	}
	/**
	 * 初始化数据
	 *@param ifNeedProgress 是否需要显示进度指示器
	 *
	 */
	public void initData(boolean ifNeedProgress) {
		// With a progress dialog the load is delayed by 1000 ms; without one it is still posted
		// through the handler queue rather than run inline.
		if (ifNeedProgress) {
			mActivity.showProgressDialog(true);
			mHandler.sendEmptyMessageDelayed(MSG_GET_BLOOD_PRESSURE_DELAY, 1000);
		} else {
			mHandler.sendEmptyMessageDelayed(MSG_GET_BLOOD_PRESSURE_DELAY, 0);
		}
	}

	/**
	 * 获取血压数据标识
	 * 
	 */
	public String getBloodPressureKey() {
		// A month title T gives the key "getBloodPressureDataFirst" followed by T; RequestComplete
		// builds the same string from mRequestMonth, so the two formats must stay in step.
		return String.format("getBloodPressureDataFirst%s",
				mDateView.getCenterTitle());
	}

	/**
	 * 从数据库获取血压数据（isMore为true时取下一页，否则取第一页）
	 * 
	 */
	private ArrayList<MyBloodPressure> getBloodPressureDataByDb(boolean isMore) {
		// This changes mPageIndex as a side effect, and both the worker thread and the request
		// callbacks call it.
		if (isMore) {
			mPageIndex++;
		} else {
			mPageIndex = 1;
		}
		return Limit.getMyBloodPressureData(mActivity, mDateView.getCenterTitle(),mPageIndex);
	}

	@Override
	public void RequestComplete(Object object, Object data) {
		// The cast is done before the tag check; both request tags deliver a list or null.
		ArrayList<MyBloodPressure> bloodPressureList = (ArrayList<MyBloodPressure>) data;
		
		if (object.equals(REQUEST_GET_BLOOD_PRESSURE)) {
			// 删除所请求月份的数据
			MyBloodPressure.deleteMyBloodPressureList(mActivity,
					mRequestMonth);

			// 保存血压数据到数据库
			if (bloodPressureList != null && bloodPressureList.size() > 0) {
				// The month was deleted first even when the response is empty, so a month the
				// server returns no rows for is cleared locally.
				MyBloodPressure.insertMyBloodPressureList(mActivity,bloodPressureList);
			}
			
			//设置已经请求过数据
			AppConfig.setConfig(
					String.format("getBloodPressureDataFirst%s", mRequestMonth), false);

			// The first page is read back from the database instead of showing the response
			// directly, so the screen reflects the stored rows.
			ArrayList<MyBloodPressure> dataList = getBloodPressureDataByDb(false);
			mHandler.obtainMessage(MSG_GET_BLOOD_PRESSURE_SUCCESS, dataList)
					.sendToTarget();

		} else if (object.equals("request_get_blood_pressure_more")) {
			// 保存血压数据到数据库
			if (bloodPressureList != null && bloodPressureList.size() > 0) {
				MyBloodPressure.insertMyBloodPressureList(mActivity,bloodPressureList);
			}

			// The page index advances here, after the response is stored, and on a failure only
			// when local rows stand for the page. A request that never completes does not skip a
			// page.
			ArrayList<MyBloodPressure> dataMoreList = getBloodPressureDataByDb(true);
			// Rows are appended here, before the message is handled, so the adapter's shared list
			// already holds them when notifyDataSetChanged runs.
			if (dataMoreList != null && dataMoreList.size() > 0) {
				int size = dataMoreList.size();
				for (int i = 0; i < size; i++) {
					mBloodPressureList.add(dataMoreList.get(i));
				}
			}

			mHandler.obtainMessage(MSG_GET_BLOOD_PRESSURE_MORE_SUCCESS, dataMoreList).sendToTarget();
		}
	}
	
	@Override
	public void RequestError(Object object, int errorId, String errorMessage) {
		
		// Not-logged-in calls from refershOrMore also land here with errorId 0, so the local data
		// is still shown.
		if (object.equals(REQUEST_GET_BLOOD_PRESSURE)) {

			// 获取本地数据
			ArrayList<MyBloodPressure> myBloodPressureList = getBloodPressureDataByDb(false);
			mHandler.obtainMessage(MSG_GET_BLOOD_PRESSURE_SUCCESS, myBloodPressureList).sendToTarget();
			// 网络异常提示
			if (!StringUtilBase.stringIsEmpty(LoginUtil.getLoginUid(mActivity))) {
				mHandler.obtainMessage(MSG_CHECK_NETWORK).sendToTarget();
			}						
		} else if (object.equals("request_get_blood_pressure_more")) {
			// 获取本地数据
			ArrayList<MyBloodPressure> myBloodPressureList = getBloodPressureDataByDb(true);
			if (myBloodPressureList != null) {
				int size = myBloodPressureList.size();
				if (size > 0) {
					for (int i = 0; i < size; i++) {
						mBloodPressureList.add(myBloodPressureList.get(i));
					}
				}
			}
			// For example, if mPageIndex is 2, the read above makes it 3; when that page is empty
			// it drops back to 2.
			if (myBloodPressureList == null || myBloodPressureList.isEmpty()) {
				// Nothing shown for this page, so the next pull asks the server for it again.
				mPageIndex--;
			}

			mHandler.obtainMessage(MSG_GET_BLOOD_PRESSURE_MORE_SUCCESS, myBloodPressureList).sendToTarget();
			// 网络异常提示
			if (!StringUtilBase.stringIsEmpty(LoginUtil.getLoginUid(mActivity))) {
				mHandler.obtainMessage(MSG_CHECK_NETWORK).sendToTarget();
			}			
		}		
	}

	/**
	 * 刷新和分页
	 * 
	 */
	private void refershOrMore(boolean isRefresh) {
	String uid = LoginUtil.getLoginUid(mActivity);
	int page = 1;
	if (!isRefresh) {
		// The requested page is one past the current one. For example, with mPageIndex at 1 it
		// asks for page 2, and the callback's increment then reads page 2 from the database.
		page = mPageIndex + 1;
		if (!StringUtilBase.stringIsEmpty(uid)) {
			WebApi.getBloodPressureData(MenuBloodPressureDataView.this,
					"request_get_blood_pressure_more", uid,
					mDateView.getCenterTitle() + "-01",
					mDateView.opeCenterTitle(1) + "-01", page);
		} else {
			/**
			 * 用户未登录
			 */
			RequestError("request_get_blood_pressure_more", 0, "");
		}
	} else {// 下拉刷新
		// A pull-down refresh ignores the first-fetch flag and always requests page 1 of the
		// current month.
		if (!StringUtilBase.stringIsEmpty(uid)) {
			mRequestMonth = mDateView.getCenterTitle();
			WebApi.getBloodPressureData(MenuBloodPressureDataView.this,
					"request_get_blood_pressure", uid,
					mDateView.getCenterTitle() + "-01",
					mDateView.opeCenterTitle(1) + "-01", page);
		} else {
			/**
			 * 用户未登录
			 */
			RequestError("request_get_blood_pressure", 0, "");
		}
	}
}

	@Override
	public void onCenterButtonSelected() {
		// Each top-bar button reloads whatever month the center title now holds, with a progress
		// dialog.
		initData(true);
	}

	@Override
	public void onLeftButtonSelected() {
		initData(true);
	}

	@Override
	public void onRightButtonSelected() {
		initData(true);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		refershOrMore(false);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		refershOrMore(true);
	}
	
	/**
	 * 血压界面分享方法
	 */
	public void bloodPressureShare() {

		// A fixed file name, so each share overwrites the previous image.
		String fname = SdLocal.getCacheImageFolder() + "/"
				+ "shareBloodPressureData.png";

		// 获取截图
		Bitmap bitmap = ImageUtilBase
				.takeScreenShot(MainActivity.getCurrentInstance());
		// When the screenshot is null no image is written, but the share below still runs with the
		// same path.
		if (bitmap != null) {
			// 添加水印
			Bitmap markBitmap = ImageUtilBase.getBitmapByResId(mActivity,
					R.drawable.blood_data_mark_image);
			Bitmap bit = ImageUtilBase.createPrintBitmap(bitmap, markBitmap,
					null);
			// 存储分享图片
			if (!StringUtilBase.stringIsEmpty(fname)) {
				File file = new File(fname);
				if (file.exists()) {
					file.delete();
				}
			}
			// The watermarked bitmap is saved at quality 75 to the path that is passed to
			// ShareLib.
			ImageUtilBase.SaveImage(bit, fname, 75);
		}
		String shareName = getResources().getString(R.string.blood_share);
		String shareInfo = getResources()
				.getString(R.string.blood_share_my_data)
				+ Utils.apkDownloadUrl;
		String imgPath = SdLocal.getCacheImageFolder() + "/shareIcon.png";
		String apkDownloadUrl = Const.APK_DOWNLOAD_URL;
		ShareLib.Share(mActivity, shareName, shareInfo, fname, imgPath,
				apkDownloadUrl, 1);
	}
}
