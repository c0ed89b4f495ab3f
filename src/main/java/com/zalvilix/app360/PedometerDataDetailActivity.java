/*
 * Shows one day's pedometer records in a paged list with pull-to-refresh. init reads the month and
 * day from the launching intent, labels the date view and starts a first load. Every load goes
 * through getDataByDb, which asks Limit for page mPageIndex of the date in the date view's center
 * title. Results reach the views as messages to mHandler: a full load replaces the list and the
 * adapter, while a footer load only refreshes the adapter after refreshOrMore has appended the
 * rows. The date view buttons and the header pull restart at page 1.
 */
package com.zalvilix.app360;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ListView;

import com.zalvilix.app360.adapter.PedometerDetailListAdapter;
import com.zalvilix.app360.data.db.MyPedometer;
import com.zalvilix.app360.data.model.Limit;
import com.zalvilix.app360.widget.CustomTopDateView;
import com.zalvilix.app360.widget.TopBar;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.utils.DateType;
import com.zalvilix.lib.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.Date;

public class PedometerDataDetailActivity extends BaseActivity implements
		CustomTopDateView.OnLeftButtonListener, CustomTopDateView.OnRightButtonListener,
		CustomTopDateView.OnCenterButtonListener, TopBar.OnTopbarLeftButtonListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private final static int MSG_PEDOMETER_DATA_DETAIL_SUCCESS = 100;
	private final static int MSG_PEDOMETER_DATA_MORE_SUCCESS = 200;

	/**
	 * 1-based page number sent to Limit; set back to 1 on every full reload and moved forward only
	 * while further pages keep returning rows.
	 */
	private int mPageIndex = 1;
	private CustomTopDateView dateView;
	private ListView listView;
	private PedometerDetailListAdapter mAdapter;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Rows shown so far; null until the first full load arrives, and replaced by each later full
	 * load.
	 */
	private ArrayList<MyPedometer> mPedometerList = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pedometerdata_detail_activity);

		init();
	}

	public void init() {
		TopBar topbar = (TopBar) this.findViewById(R.id.pedometerDetailTopBar);
		topbar.setTopbarTitle(R.string.pedometer_detail_title);
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setLeftButton(R.drawable.back_selector);

		mPullToRefreshView = (PullToRefreshView) this.findViewById(R.id.menu_pedometer_data_view_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		listView = (ListView) this.findViewById(R.id.pedometer_detail_listview);

		dateView = (CustomTopDateView) this.findViewById(R.id.pedometerDetail_dateView);
		dateView.setOnLeftButtonListener(this);
		dateView.setOnRightButtonListener(this);
		dateView.setOnCenterButtonListener(this);
		dateView.initCenterTitle(DateType.YEAR_MONTH_DAY);
		
		Bundle extras = this.getIntent().getExtras();
		String month = extras.getString("month");
		String day = extras.getString("day");
		
		Button centerButton = (Button)dateView.findViewById(R.id.topdateviewCenterButton);
		// The button text joins the "month" and "day" extras with a dash, so "05" and "12" show as
		// "05-12".
		centerButton.setText(month+"-"+day);
		

		updateData();
	}

	private void updateData() {
		// The query runs off the UI thread; only the message posted to mHandler touches the views.
		new Thread(new Runnable() {

			@Override
			public void run() {
				ArrayList<MyPedometer> myPedometerList = getDataByDb();
				mHandler.obtainMessage(MSG_PEDOMETER_DATA_DETAIL_SUCCESS, myPedometerList).sendToTarget();
			}
		}).start();
	}

	private ArrayList<MyPedometer> getDataByDb() {
		return Limit.getMyPedometerDetailData(this, dateView.getCenterTitle(), mPageIndex);
	}

	private void refreshOrMore(boolean refresh) {
		// Footer pull: fetch the next page. If it comes back null or empty, mPageIndex is stepped
		// back so the next pull asks for the same page again; for example, an empty page 3 leaves
		// the index at 2.
		if (!refresh) {
			mPageIndex++;
			ArrayList<MyPedometer> myPedometerList = getDataByDb();
			if (myPedometerList != null && myPedometerList.size() > 0) {
				for (int i = 0, size = myPedometerList.size(); i < size; i++) {
					// Rows are appended to mPedometerList, the list handed to the adapter, so the
					// handler only calls notifyDataSetChanged for this case.
					mPedometerList.add(myPedometerList.get(i));
				}
			} else {
				mPageIndex--;
			}
			mHandler.obtainMessage(MSG_PEDOMETER_DATA_MORE_SUCCESS, myPedometerList).sendToTarget();
		} else {
			// Header pull: start over from page 1 with a background full load.
			mPageIndex = 1;
			updateData();
		}
	}

	@SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PEDOMETER_DATA_MORE_SUCCESS:
				ArrayList<MyPedometer> pedometerList = (ArrayList<MyPedometer>) msg.obj;
				if (null != pedometerList && pedometerList.size() > 0) {
					mAdapter.notifyDataSetChanged();
				} else {
					UIHelper.showToast(PedometerDataDetailActivity.this, R.string.no_more_data, Gravity.BOTTOM);
				}
				mPullToRefreshView.onFooterRefreshComplete();
				break;
			case MSG_PEDOMETER_DATA_DETAIL_SUCCESS:
				ArrayList<MyPedometer> myPedometerList = (ArrayList<MyPedometer>) msg.obj;
				// A full load installs a new list and a new adapter, which also drops any rows
				// appended by earlier footer pulls.
				mPedometerList = myPedometerList;
				mAdapter = new PedometerDetailListAdapter(PedometerDataDetailActivity.this, mPedometerList);
				listView.setAdapter(mAdapter);
				if (myPedometerList == null || myPedometerList.size() == 0) {
					UIHelper.showToast(PedometerDataDetailActivity.this, R.string.no_data, Gravity.BOTTOM);
				}
				String labelText = new Date().toLocaleString();
				// The header label shows a fixed prefix followed by the current local time.
				mPullToRefreshView.onHeaderRefreshComplete("更新于:" + labelText);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCenterButtonSelected() {
		getPedometerData();
	}

	@Override
	public void onRightButtonSelected() {
		getPedometerData();
	}

	@Override
	public void onLeftButtonSelected() {
		getPedometerData();
	}

	/**
	 * Shared by all three date view buttons: resets paging, empties the current rows and reloads
	 * for whatever date the center title now shows, then posts the result as a full load.
	 */
	private void getPedometerData() {
		mPageIndex = 1;
		if (mPedometerList != null) {
			mPedometerList.clear();
		}
		ArrayList<MyPedometer> myPedometerList = getDataByDb();
		mHandler.obtainMessage(MSG_PEDOMETER_DATA_DETAIL_SUCCESS, myPedometerList).sendToTarget();
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		hideProgressDialog(false, false);
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	@Override
	public void onBackPressed() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		refreshOrMore(false);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		refreshOrMore(true);
	}

}
