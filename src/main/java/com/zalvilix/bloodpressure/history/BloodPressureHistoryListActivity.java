/*
 * Shows one month of the logged-in user's blood pressure readings, grouped by day, with arrows
 * that step between January 1970 and the month current when the screen opened. manageData first
 * shows readings from the local store, then asks the network module for the same time range. It
 * redraws from the callback only if the same month is still selected. manageOriginData turns the
 * readings into one flat list in which day-number strings act as headers between reading objects;
 * the adapter and the item click handler both rely on that mix. A separate check over the last 90
 * days decides whether the statistics link in the top bar is shown.
 */
package com.zalvilix.bloodpressure.history;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zalvilix.app360.BaseMainActivity;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360.widget.TopBar;
import com.zalvilix.app360_2.R;
import com.zalvilix.bloodglucosehistorydata.DateSelectView;
import com.zalvilix.bloodglucosehistorydata.PublicTools;
import com.zalvilix.bloodpressure.activity.BloodPressureDataDetailActivity;
import com.zendelor.module.HealthDataModule;
import com.zendelor.module.network.DataNetWorkModule;

import enuo.device.model.BloodPressure;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class BloodPressureHistoryListActivity extends BaseMainActivity implements View.OnClickListener,
		DateSelectView.onButtonClickListener, TopBar.OnTopbarLeftButtonListener, TopBar.OnTopbarRightTextViewListener {
	private TopBar mTopBar = null;

	// 日期

	private DateSelectView mDateSelectView = null;

	private ListView pressureListView = null;
	private PressureDataListAdapter pressureListAdapter = null;
	private TextView mNoDataTextView = null;

	/**
	 * These defaults are replaced in onCreate by the current year and month, which also become the
	 * upper limit for the right arrow.
	 */
	private int mYear = 2016;
	private int mMonth = 1;
	private int mMaxYear = 2016;
	private int mMaxMonth = 1;
	private int mMinYear = 1970;
	private int mMinMonth = 1;
	private String mShowDateInfo = null;
	private List<BloodPressure> mOriginDataRsultList = null;
	/**
	 * Raw list holding String day keys and BloodPressure readings in display order; it is null
	 * while there is nothing to show.
	 */
	private ArrayList mDayList = null;

	private Context mContext = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.bloodpressure_history_list);
		mNoDataTextView = (TextView) findViewById(R.id.no_data_text);
		mTopBar = (TopBar) findViewById(R.id.TopBar);
		mTopBar.setTopbarTitle("血压历史数据");
		mTopBar.setRightTextView("统计");
		mTopBar.setLeftButton(R.drawable.back_icon);
        mTopBar.setOnTopbarLeftButtonListener(this);
		mTopBar.setOnTopbarRightTextViewListener(this);
		mTopBar.setRightTextViewVisibility(false);

		// DateSelectView

		// 日期

		mYear = PublicTools.getCurrentYear();
		mMonth = PublicTools.getCurrentMonth();
		mMaxMonth = mMonth;
		mMaxYear = mYear;
		mShowDateInfo = getShowDateInfo();
		mDateSelectView = (DateSelectView) findViewById(R.id.DateSelectView);
		mDateSelectView.setLeftButttonClickListener(this);
		mDateSelectView.setRightButttonClickListener(this);
		mDateSelectView.setShowText(mShowDateInfo);
		mDateSelectView.setRightButonEnableStyle(false);

		pressureListView = (ListView) findViewById(R.id.pressureDataListView);
		// The adapter starts with a null list and gets rows later through resetDataSource in
		// manageOriginData.
		pressureListAdapter = new PressureDataListAdapter(this, mDayList);
		pressureListView.setAdapter(pressureListAdapter);

		pressureListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Class dataClass = mDayList.get(position).getClass();
				// Day header rows are Strings and do nothing when tapped; only reading rows open
				// the detail screen, and they pass the reading as JSON.
				if (dataClass != String.class) {
					BloodPressure bloodPressure = (BloodPressure) mDayList.get(position);
					Intent intent = new Intent(BloodPressureHistoryListActivity.this, BloodPressureDataDetailActivity.class);
					String jsonData = JSON.toJSONString(bloodPressure);
					intent.putExtra("auto_test", false);
					intent.putExtra("jsondata", jsonData);
					startActivity(intent);
				}
			}
		});

		// The 90-day link check runs before the first month is loaded, and both use the same user
		// id.
		getBloodPressureDataWithDayRange(90);
		manageData();
	}

	private String getShowDateInfo() {
		return mYear + "-" + mMonth;
	}

	private void manageData() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		int tmpMonth;
		// Builds the first day of the month after the selected one. For example, 2016-5 gives
		// "2016-6-01", and 2016-12 rolls over to "2017-1-01"; the lenient date parser accepts the
		// one-digit month.
		if (mMonth == 12) {
			tmpMonth = 1;
		} else {
			tmpMonth = mMonth + 1;
		}
		int year;
		if (mMonth == 12) {
			year = mYear + 1;
		} else {
			year = mYear;
		}
		String monthStart = year + "-" + tmpMonth + "-01";
		try {
			final Map<String, String> timeResultInfo = PublicTools.getFirstday_Lastday_Month(dateFormat
					.parse(monthStart));
			String firstDay = timeResultInfo.get("first");
			String lastDay = timeResultInfo.get("last");
			final long startTS = PublicTools.getTimeStampWithTimeString(firstDay);
			final long endTS = PublicTools.getTimeStampWithTimeString(lastDay);
			// These capture the month this request is for, so that results arriving after the user
			// has moved to another month are dropped.
			final int reqYear = mYear;
			final int reqMonth = mMonth;
			// 加载当前的数据
			HealthDataModule healthDataModule = HealthDataModule.getInstance(this);
			List<BloodPressure> resultList = healthDataModule.queryPressureData(LoginUtil.getLoginUid(this), startTS, endTS);

			// An empty local result becomes null, which makes manageOriginData show the no-data
			// text.
			if (resultList.size() == 0) {// 本地数据库中没有要查询的数据
				mOriginDataRsultList = null;
			} else {
				mOriginDataRsultList = resultList;
				// The sort happens in place, so resultList itself is sorted and the callbacks
				// below reuse it in that order. The cast requires the store to return an
				// ArrayList.
				PublicTools.sortBloodPressureData((ArrayList<BloodPressure>) mOriginDataRsultList, false);
			}
			// Local readings appear right away; the network reply may replace them later.
			manageOriginData();

			DataNetWorkModule dataNetWorkModule = DataNetWorkModule.getInstance();
			String uid = LoginUtil.getLoginUid(this);
            Log.i("----------", "User id:"+uid);
            Log.i("----------", "ResultList:"+resultList.toString());
			dataNetWorkModule.getBloodPressure(uid, startTS, endTS, new DataNetWorkModule.BPResultCallback() {
				@Override
				public void onFailure(IOException e) {
                    Log.i("-=-=-", ""+e);
					// The UI update is posted to the main thread and checks first that the
					// requested month is still selected.
					runOnUiThread(new Runnable() {
						public void run() {
							if (reqYear != mYear || reqMonth != mMonth) {
								return;
							}
							// 服务器没有这个月的数据时，本地的读数（如还没传上去的）照样显示
							mOriginDataRsultList = resultList.size() == 0 ? null : resultList;
							manageOriginData();
						}
					});

				}

				@Override
				public void onResponse(List<BloodPressure> list) {
                    Log.i("result -", ""+list);
					List<BloodPressure> newList;
					// When the server returns readings, the local store is queried again for the
					// same range and that result is shown.
					if (list.size() > 0) {
						HealthDataModule localHealthDataModule = HealthDataModule.getInstance(mContext);
						newList = localHealthDataModule.queryPressureData(
								LoginUtil.getLoginUid(BloodPressureHistoryListActivity.this), startTS, endTS);
					} else {
						// An empty server reply falls back to the earlier local list, or null if
						// that list was empty too.
						newList = resultList.size() == 0 ? null : resultList;
					}
					final List<BloodPressure> shownList = newList;
					runOnUiThread(new Runnable() {
						public void run() {
							if (reqYear != mYear || reqMonth != mMonth) {
								return;
							}
							mOriginDataRsultList = shownList;
							manageOriginData();
						}
					});
				}
			});
		} catch (ParseException e) {
			// If the date cannot be parsed, no query is made and the no-data state is shown.
			e.printStackTrace();
			mOriginDataRsultList = null;
			manageOriginData();
		}

	}

	private void manageOriginData() {
		Log.i("处理数据了~", "" + mOriginDataRsultList);
		if (mOriginDataRsultList == null) {
			mDayList = null;
			pressureListAdapter.resetDataSource(mDayList);
			pressureListView.setVisibility(View.GONE);
			mNoDataTextView.setVisibility(View.VISIBLE);
		} else {

			pressureListView.setVisibility(View.VISIBLE);
			mNoDataTextView.setVisibility(View.GONE);
			BloodPressure firstData = mOriginDataRsultList.get(0);
			long firstDataTS = firstData.getCheckTimeFlag();
			String firstDataMonth = PublicTools.getDateStringInfo("MM", firstDataTS);
			// For example, a first reading dated in May gives "05", which parses to 5 and matches
			// mMonth 5. On a mismatch the method returns without touching the adapter, so the rows
			// already shown stay.
			if (mMonth != Integer.parseInt(firstDataMonth)) {
				return;
			}

			mDayList = new ArrayList();
			// A day key is added at the start and whenever the day differs from the previous
			// reading. For example, readings on days 3, 3 and 5 give ["3", r1, r2, "5", r3].
			// Readings from the same day are grouped only if they are next to each other, which
			// the earlier sort provides.
			for (int i = 0; i < mOriginDataRsultList.size(); i++) {
				BloodPressure bloodData = mOriginDataRsultList.get(i);
				long measureTS = bloodData.getCheckTimeFlag();
				int day = PublicTools.getDayOfDate(measureTS);
				String dayKey = Integer.toString(day);
				if (i == 0) {
					mDayList.add(dayKey);
					mDayList.add(bloodData);
				} else {
					BloodPressure preBloodData = mOriginDataRsultList.get(i - 1);
					long preMeasureTS = preBloodData.getCheckTimeFlag();
					int preDay = PublicTools.getDayOfDate(preMeasureTS);
					if (preDay == day) {
						mDayList.add(bloodData);
					} else {
						mDayList.add(dayKey);
						mDayList.add(bloodData);
					}
				}
			}
			pressureListAdapter.resetDataSource(mDayList);
		}

	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onBackPressed() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	@Override
	public void onLeftButtonClick() {
		// Stepping stops at January 1970; January wraps to December of the year before.
		if (mMonth == mMinMonth && mYear == mMinYear) {
			return;
		}

		if (mMonth == 1) {
			mMonth = 12;
			mYear--;
		} else {
			mMonth--;
		}
		mShowDateInfo = getShowDateInfo();
		mDateSelectView.setShowText(mShowDateInfo);
		pressureListView.setVisibility(View.VISIBLE);
		mNoDataTextView.setVisibility(View.GONE);
		// After stepping back, a later month always exists, so the right arrow is enabled.
		mDateSelectView.setRightButonEnableStyle(true);
		manageData();
	}

	@Override
	public void onRightButtonClick() {
		// The right arrow cannot go past the month that was current when the screen opened, and it
		// is disabled once that month is reached again.
		if (mMonth == mMaxMonth && mYear == mMaxYear) {
			return;
		}

		if (mMonth == 12) {
			mMonth = 1;
			mYear++;
		} else {
			mMonth++;
		}
		mShowDateInfo = getShowDateInfo();
		mDateSelectView.setShowText(mShowDateInfo);
		pressureListView.setVisibility(View.VISIBLE);
		mNoDataTextView.setVisibility(View.GONE);
		if (mMonth == mMaxMonth && mYear == mMaxYear) {
			mDateSelectView.setRightButonEnableStyle(false);
		} else {
			mDateSelectView.setRightButonEnableStyle(true);
		}
		manageData();
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	@Override
	public void onTopbarRightTextViewSelected() {
		Log.d("jiji", "进入趋势图");
		Intent summaryIntent = new Intent(this, BloodPressureStatisticsActivity.class);
		startActivityAnim(summaryIntent, com.zalvilix.lib.R.anim.lib_push_left_right_in,
				com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	/**
	 * Checks the period from the start of the day dayNumber days ago to the end of today. If any
	 * local readings exist, the statistics link is shown without a network call; otherwise the
	 * network reply decides, and a failure hides the link.
	 */
	private void getBloodPressureDataWithDayRange(int dayNumber) {
		Date theDate = PublicTools.getDayTimeBeforeDay(dayNumber);
		long startTS = PublicTools.getSpecficDateFirstTS(theDate);

		long currentTS = PublicTools.getCurrentTS();
		long endTS = PublicTools.getSpecficDateLastTS(new Date(currentTS));

		HealthDataModule healthDataModule = HealthDataModule.getInstance(this);
		List<BloodPressure> resultList = healthDataModule.queryPressureData(LoginUtil.getLoginUid(this), startTS, endTS);

		if (resultList.size() > 0) {
			mTopBar.setRightTextViewVisibility(true);
		} else {
			DataNetWorkModule dataNetWorkModule = DataNetWorkModule.getInstance();
			String uid = LoginUtil.getLoginUid(this);
			dataNetWorkModule.getBloodPressure(uid, startTS, endTS, new DataNetWorkModule.BPResultCallback() {
				@Override
				public void onFailure(IOException e) {
					runOnUiThread(new Runnable() {
						public void run() {
							mTopBar.setRightTextViewVisibility(false);
						}
					});

				}

				@Override
				public void onResponse(List<BloodPressure> list) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (list.size() > 0) {
								mTopBar.setRightTextViewVisibility(true);
							} else {
								mTopBar.setRightTextViewVisibility(false);
							}
						}
					});
				}
			});
		}

	}

}
