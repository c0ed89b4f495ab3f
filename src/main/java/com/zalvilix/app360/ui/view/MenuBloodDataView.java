/*
 * Shows one month of blood readings as a pull-to-refresh list below a month picker, and keeps a
 * local database copy of each month. Each load goes through mHandler. A month is fetched from the
 * server only while its per-month AppConfig flag is still true; after that it is read from the
 * database on a background thread. Server callbacks write rows to the database, then read a page
 * back and post the result to the handler. mPageIndex, mRequestMonth and mBloodList are shared
 * between the handler, the callbacks and the pull listeners.
 */
package com.zalvilix.app360.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilix.app360.BloodCodeInputActivity;
import com.zalvilix.app360.MainActivity;
import com.zalvilix.app360.adapter.BloodDataAdapter;
import com.zalvilix.app360.core.WebApi;
import com.zalvilix.app360.data.db.MyBlood;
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

public class MenuBloodDataView extends LinearLayout implements
		CustomTopDateView.OnLeftButtonListener,
		CustomTopDateView.OnRightButtonListener,
		CustomTopDateView.OnCenterButtonListener, AsyncRequest,
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	private static final int MSG_GET_BLOOD_SUCCESS = 100;
	private static final int MSG_GET_BLOOD_MORE_SUCCESS = 200;
	private static final int MSG_CHECK_NETWORK = 300;
	private static final int MSG_GET_BLOOD_MORE_DISMISS = 400;
	/**
	 * Triggers the load decision (server or database) rather than reporting a result.
	 */
	private static final int MSG_GET_BLOOD_DATA_DELAY = 500;

	/**
	 * Request tags are compared with equals in RequestComplete and RequestError to tell a full
	 * load from a next-page load.
	 */
	private static final String REQUEST_GET_BLOOD = "request_get_blood";
	private static final String REQUEST_GET_BLOOD_MORE = "request_get_blood_more";

	private MainActivity mActivity = null;
	private CustomTopDateView dateView = null;
	private ListView dataListView = null;
	private PullToRefreshView mPullToRefreshView;// 刷新控件
	/**
	 * Page last read from the database. It is reset to 1 by a full load and raised by one on each
	 * getDataByDb(true) call.
	 */
	private int mPageIndex = 1;// 当前页
	/**
	 * Month captured when a full server request is sent, so its callback deletes rows and clears
	 * the flag for that month even if the picker has moved since.
	 */
	private String mRequestMonth = null;
	/**
	 * Backs the adapter. After a full load it is padded with blank MyBlood rows up to 20, and more
	 * pages are appended to it.
	 */
	public ArrayList<MyBlood> mBloodList = new ArrayList<MyBlood>();
	private BloodDataAdapter bloodDataAdapter = null;
	/**
	 * Controls the empty-result toast. It is set back to true after each empty load, so setting it
	 * false silences only the next one.
	 */
	public boolean isShowNoData = true;

	public MenuBloodDataView(Context context) {

		super(context);

		// The context must be a MainActivity, or this cast throws ClassCastException.
		this.mActivity = (MainActivity) context;

		LayoutInflater.from(context).inflate(R.layout.menu_blood_data_view,
				this, true);
		init();
	}

	public MenuBloodDataView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.mActivity = (MainActivity) context;

		LayoutInflater.from(context).inflate(R.layout.menu_blood_data_view,
				this, true);
		init();
	}

	private void init() {
		dateView = (CustomTopDateView) findViewById(R.id.bloodData_dateView);
		dateView.setOnLeftButtonListener(this);
		dateView.setOnRightButtonListener(this);
		dateView.setOnCenterButtonListener(this);
		// The centre title holds a year-month, and later code appends "-01" to it to build the
		// request dates.
		dateView.initCenterTitle(DateType.YEAR_MONTH);

		TextView dateTextView = (TextView) findViewById(R.id.data_title_list_item_date_text);
		TextView testResult1TextView = (TextView) findViewById(R.id.data_title_list_item_test_result_1_text);
		TextView testResult2TextView = (TextView) findViewById(R.id.data_title_list_item_test_result_2_text);
		TextView testResult3TextView = (TextView) findViewById(R.id.data_title_list_item_test_result_3_text);
		TextView testResult4TextView = (TextView) findViewById(R.id.data_title_list_item_test_result_4_text);
		TextView testResult5TextView = (TextView) findViewById(R.id.data_title_list_item_test_result_5_text);

		dateTextView.setText(getString(R.string.blood_date) + "\n"
				+ getString(R.string.blood_time));
		testResult1TextView.setText(getString(R.string.blood_before_dawn));

		testResult2TextView
				.setText(getString(R.string.blood_breakfast)
						+ "\n"
						+ (getString(R.string.blood_before) + "    " + getString(R.string.blood_after)));
		testResult3TextView
				.setText(getString(R.string.blood_lunch)
						+ "\n"
						+ (getString(R.string.blood_before) + "    " + getString(R.string.blood_after)));
		testResult4TextView
				.setText(getString(R.string.blood_dinner)
						+ "\n"
						+ (getString(R.string.blood_before) + "    " + getString(R.string.blood_after)));
		testResult5TextView.setText(getString(R.string.blood_evening));

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.menu_blood_data_view_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(MenuBloodDataView.this);
		mPullToRefreshView.setOnFooterRefreshListener(MenuBloodDataView.this);

		dataListView = (ListView) findViewById(R.id.graphs2_data_list);
	}

	/**
	 * Both branches go through the handler, so the load runs on the handler's thread after current
	 * work finishes. The progress variant waits 1000 ms.
	 */
	public void initData(boolean ifNeedProgress) {

		if (ifNeedProgress) {

			mActivity.showProgressDialog(false);
			mHandler.sendEmptyMessageDelayed(MSG_GET_BLOOD_DATA_DELAY, 1000);

		} else
			mHandler.sendEmptyMessageDelayed(MSG_GET_BLOOD_DATA_DELAY, 0);
	}

	/**
	 * A no-argument Handler binds to the looper of the thread that builds the view, so list and
	 * adapter changes are made there.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_GET_BLOOD_SUCCESS:

				// A non-empty result replaces the list reference; an empty one clears the existing
				// list or creates a new one.
				ArrayList<MyBlood> bloodList = (ArrayList<MyBlood>) msg.obj;

				int data_num = 0;
				if (bloodList != null && bloodList.size() > 0) {

					data_num = bloodList.size();
					mBloodList = bloodList;
				} else {

					if (mBloodList != null && mBloodList.size() > 0) {
						mBloodList.clear();
					} else
						mBloodList = new ArrayList<MyBlood>();

					if (isShowNoData)
						UIHelper.showToast(mActivity, R.string.no_data,
								Gravity.CENTER);

					isShowNoData = true;
				}

				// Pads to 20 rows. For example, 7 rows get 13 blank MyBlood entries, while 25 rows
				// get none.
				if (data_num < 20) {

					int limit = 20 - data_num;

					for (int i = 0; i < limit; i++) {

						mBloodList.add(new MyBlood());
					}
				}

				bloodDataAdapter = new BloodDataAdapter(mActivity,
						mBloodList);
				dataListView.setAdapter(bloodDataAdapter);

				String dateString = new Date().toLocaleString();
				mPullToRefreshView.onHeaderRefreshComplete("更新于:"
						+ dateString);

				mActivity.hideProgressDialog(false, false);

				break;

			// The new rows were already appended to mBloodList by the callback, so this case only
			// refreshes the adapter.
			case MSG_GET_BLOOD_MORE_SUCCESS:

				ArrayList<MyBlood> dataList = (ArrayList<MyBlood>) msg.obj;
				if (dataList != null && dataList.size() > 0) {

					bloodDataAdapter.notifyDataSetChanged();
				} else
					UIHelper.showToast(mActivity, R.string.no_more_data,
							Gravity.BOTTOM);

				mPullToRefreshView.onFooterRefreshComplete();
				mActivity.hideProgressDialog(false, false);

				break;

			// Sent after a failed request only when a user id exists.
			case MSG_CHECK_NETWORK:

				mPullToRefreshView.onFooterRefreshComplete();

				UIHelper.showToast(mActivity, R.string.check_network_msg,
						Gravity.BOTTOM);
				break;

			case MSG_GET_BLOOD_MORE_DISMISS:

				mPullToRefreshView.onFooterRefreshComplete();

				break;

			// The page is reset first. The server is asked only when a user id exists and this
			// month's flag, which defaults to true, has not yet been cleared.
			case MSG_GET_BLOOD_DATA_DELAY:

				String uid = LoginUtil.getLoginUid(mActivity);

				mPageIndex = 1;

				boolean isFirstGetData = AppConfig.getConfigBoolean(
						getBloodKey(), true);

				if (!StringUtilBase.stringIsEmpty(uid) && isFirstGetData) {

					// The request range runs from "-01" on the shown month to "-01" on the title
					// returned by opeCenterTitle(1).
					mRequestMonth = dateView.getCenterTitle();
					WebApi.getBloodData(MenuBloodDataView.this,
							REQUEST_GET_BLOOD, uid,
							dateView.getCenterTitle() + "-01",
							dateView.opeCenterTitle(1) + "-01", mPageIndex);
				} else {

					// The database read runs off the handler thread, and its result comes back as
					// a success message.
					new Thread(new Runnable() {
						@Override
						public void run() {

							mHandler.obtainMessage(MSG_GET_BLOOD_SUCCESS,
									getDataByDb(false)).sendToTarget();
						}
					}).start();
				}

				break;
			}
		}
	};

	/**
	 * 缓存或一次网络判断的key
	 */
	public String getBloodKey() {

		// The same format string is used in RequestComplete with mRequestMonth, so both must stay
		// in step for the flag to be found again.
		return String.format("getBloodDataFirst%s", dateView.getCenterTitle());
	}

	/**
	 * Changes mPageIndex before querying, then reads that page for the month shown now.
	 */
	private ArrayList<MyBlood> getDataByDb(boolean isMore) {

		if (isMore) {

			mPageIndex += 1;
		} else
			mPageIndex = 1;

		return Limit.getMyBloodData(mActivity, dateView.getCenterTitle(),
				mPageIndex);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void RequestComplete(Object requestTag, Object data) {

		ArrayList<MyBlood> bloodList = (ArrayList<MyBlood>) data;

		if (requestTag.equals(REQUEST_GET_BLOOD)) {

			// Replaces the month's stored rows. An empty response leaves the month with no local
			// rows, yet the flag is still cleared.
			MyBlood.deleteMyBloodList(mActivity, mRequestMonth);

			if (bloodList != null && bloodList.size() > 0)
				MyBlood.insertMyBloodList(mActivity, bloodList);

			// 不需要每次进来都去http
			AppConfig.setConfig(
					String.format("getBloodDataFirst%s", mRequestMonth), false);

			// The shown rows come from the paged database query, not straight from the server
			// list.
			ArrayList<MyBlood> dataList = getDataByDb(false);
			mHandler.obtainMessage(MSG_GET_BLOOD_SUCCESS, dataList)
					.sendToTarget();

		} else if (requestTag.equals(REQUEST_GET_BLOOD_MORE)) {

			// Next-page rows are inserted without deleting anything first.
			if (bloodList != null && bloodList.size() > 0)
				MyBlood.insertMyBloodList(mActivity, bloodList);

			// Passing true advances mPageIndex by one; the error path in RequestError steps it
			// back when no local rows stood for the page. It goes back to 1 on a full reload.
			ArrayList<MyBlood> dataMoreList = getDataByDb(true);
			if (dataMoreList != null && dataMoreList.size() > 0) {

				int size = dataMoreList.size();
				for (int i = 0; i < size; i++) {
					mBloodList.add(dataMoreList.get(i));
				}
			}
			mHandler.obtainMessage(MSG_GET_BLOOD_MORE_SUCCESS, dataMoreList)
					.sendToTarget();
		}
	}

	@Override
	public void RequestError(Object requestTag, int errorId, String errorMessage) {

		if (requestTag.equals(REQUEST_GET_BLOOD)) {

			// A failed full load falls back to whatever the database holds for the month.
			ArrayList<MyBlood> myBloodList = getDataByDb(false);
			mHandler.obtainMessage(MSG_GET_BLOOD_SUCCESS, myBloodList)
					.sendToTarget();

			if (!StringUtilBase.stringIsEmpty(LoginUtil.getLoginUid(mActivity)))
				mHandler.obtainMessage(MSG_CHECK_NETWORK).sendToTarget();
		} else if (requestTag.equals(REQUEST_GET_BLOOD_MORE)) {

			// The page is advanced here as well, so local rows can still be shown when the server
			// fails.
			ArrayList<MyBlood> myBloodList = getDataByDb(true);
			if (myBloodList != null && myBloodList.size() > 0) {

				for (int i = 0; i < myBloodList.size(); i++) {
					mBloodList.add(myBloodList.get(i));
				}
			} else {
				// Nothing shown for this page, so the next pull asks the server for it again.
				mPageIndex -= 1;
			}

			mHandler.obtainMessage(MSG_GET_BLOOD_MORE_SUCCESS, myBloodList)
					.sendToTarget();
			if (!StringUtilBase.stringIsEmpty(LoginUtil.getLoginUid(mActivity)))
				mHandler.obtainMessage(MSG_CHECK_NETWORK).sendToTarget();
		}
	}

	/**
	 * 刷新或加载更多
	 */
	private void refershOrMore(boolean isRefresh) {

		// A refresh always asks the server for page 1, bypassing the month flag. A next-page pull
		// asks for mPageIndex + 1, but mPageIndex itself moves only in the callback. For example,
		// after a full load (index 1), page 2 is requested and the callback raises the index to 2.
		String uid = LoginUtil.getLoginUid(mActivity);

		int page = 1;
		if (!isRefresh) {

			page = mPageIndex + 1;

			if (!StringUtilBase.stringIsEmpty(uid))
				WebApi
						.getBloodData(this, REQUEST_GET_BLOOD_MORE, uid,
								dateView.getCenterTitle() + "-01", dateView
										.opeCenterTitle(1)
										+ "-01", page);
			else
				RequestError(REQUEST_GET_BLOOD_MORE, 0, "");
		} else {

			if (!StringUtilBase.stringIsEmpty(uid)) {
				mRequestMonth = dateView.getCenterTitle();
				WebApi.getBloodData(this, REQUEST_GET_BLOOD, uid, dateView
						.getCenterTitle()
						+ "-01", dateView.opeCenterTitle(1) + "-01", page);
			} else
				RequestError(REQUEST_GET_BLOOD, 0, "");
		}
	}

	/**
	 * For the noDataButton id, opens BloodCodeInputActivity with the library's left-right push
	 * animations.
	 */
	class MyViewOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int rid = v.getId();
			switch (rid) {
			case R.id.noDataButton: {

				Intent intent = new Intent(mActivity,
						BloodCodeInputActivity.class);
				mActivity.startActivityAnim(intent,
						com.zalvilix.lib.R.anim.lib_push_left_right_in,
						com.zalvilix.lib.R.anim.lib_push_left_right_out);
			}
				break;
			default:
				break;
			}
		}
	}

	private String getString(int id) {
		return mActivity.getResources().getString(id);
	}

	/**
	 * All three date-bar buttons reload with a progress dialog. The picker's new month is used
	 * because the title is read when the load runs.
	 */
	@Override
	public void onCenterButtonSelected() {

		initData(true);
	}

	@Override
	public void onRightButtonSelected() {

		initData(true);
	}

	@Override
	public void onLeftButtonSelected() {

		initData(true);
	}

	/**
	 * 血糖数据分享
	 */
	public void bloodShare() {

		String fname = SdLocal.getCacheImageFolder() + "/shareData.png";

		Bitmap bitmap = ImageUtilBase.takeScreenShot(MainActivity
				.getCurrentInstance());// 截图

		if (bitmap != null) {

			// 图片拼接
			Bitmap markBitmap = ImageUtilBase.getBitmapByResId(mActivity,
					R.drawable.blood_data_mark_image);
			Bitmap bit = ImageUtilBase.createPrintBitmap(bitmap, markBitmap,
					null);

			if (!StringUtilBase.stringIsEmpty(fname)) {
				File file = new File(fname);
				if (file.exists())
					file.delete();
			}

			ImageUtilBase.SaveImage(bit, fname, 75);
		}

		String shareName = getResources().getString(R.string.blood_share);
		String shareInfo = getResources().getString(
				R.string.blood_share_my_data)
				+ Utils.apkDownloadUrl;

		String imgPath = SdLocal.getCacheImageFolder() + "/shareIcon.png";

		// The share text uses Utils.apkDownloadUrl, while the separate link argument uses
		// Const.APK_DOWNLOAD_URL.
		String apkDownloadUrl = Const.APK_DOWNLOAD_URL;

		ShareLib.Share(mActivity, shareName, shareInfo, fname, imgPath,
				apkDownloadUrl, 1);
	}

	/**
	 * A footer pull loads the next page.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {

		refershOrMore(false);
	}

	/**
	 * A header pull reloads page 1 from the server.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

		refershOrMore(true);
	}

}
