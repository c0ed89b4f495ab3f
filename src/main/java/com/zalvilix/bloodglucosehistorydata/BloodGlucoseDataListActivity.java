/*
 * Lists one month of blood glucose readings grouped by day and lets the user step between months,
 * from 1970-1 up to the month current at creation. manageData reads the month's range from the
 * local HealthDataModule and draws it at once through manageOriginData. It then asks
 * DataNetWorkModule for the same range and redraws on the UI thread when the reply arrives.
 * manageOriginData turns mOriginDataRsultList into a day-keyed map plus an ordered day list for
 * DataListAdapter, or shows the no-data text. Picking a reading sends it as JSON to the detail
 * screen, and a separate 90-day query decides whether the statistics entry in the top bar is
 * shown.
 */
package com.zalvilix.bloodglucosehistorydata;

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
import com.zendelor.module.HealthDataModule;
import com.zendelor.module.network.DataNetWorkModule;

import enuo.device.model.Glucose;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BloodGlucoseDataListActivity extends BaseMainActivity implements View.OnClickListener,
        DateSelectView.onButtonClickListener, TopBar.OnTopbarLeftButtonListener, TopBar.OnTopbarRightTextViewListener,
        DataListAdapter.OpenItemOnSelect {
    private String TAG = "BlOOD_GLUCOSE_DATA_LIST";

    private TopBar mTopBar = null;
    private DateSelectView mDateSelectView = null;
    private ListView mListView = null;
    private DataListAdapter mListAdapter = null;
    private BloodGlucoseDataListHeaderView mHeaderView = null;
    private TextView mNoDataTextView = null;

    /**
     * These are placeholders until onCreate sets mYear and mMonth, and the upper bound, to the
     * current month. The lower bound 1970-1 is where onLeftButtonClick stops.
     */
    private int mYear = 2016, mMonth = 1, mMaxYear = 2016, mMaxMonth = 1,
            mMinYear = 1970, mMinMonth = 1;
    private String mShowDateInfo = null;
    /**
     * Readings for the selected month as last loaded. manageOriginData treats null as the empty
     * state.
     */
    private List<Glucose> mOriginDataRsultList = null;
    /**
     * Maps a day-of-month string to that day's readings. It is paired with mDayList, which keeps
     * each day once in first-seen order, and the two are always handed to the adapter together.
     */
    private HashMap<String, ArrayList> mDataSource = null;
    private ArrayList<Integer> mDayList = null;

    private Context mContext = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_bloodglucose_datalist);
        mTopBar = (TopBar) findViewById(R.id.TopBar);
        mTopBar.setTopbarTitle("血糖历史数据");
        mTopBar.setRightTextView("统计");
        mTopBar.setLeftButton(R.drawable.back_icon);
        mTopBar.setOnTopbarLeftButtonListener(this);
        mTopBar.setOnTopbarRightTextViewListener(this);
        // The statistics entry stays hidden until the 90-day query below finds data.
        mTopBar.setRightTextViewVisibility(false);

        mYear = PublicTools.getCurrentYear();
        mMonth = PublicTools.getCurrentMonth();
        mMaxMonth = mMonth;
        mMaxYear = mYear;
        mShowDateInfo = getShowDateInfo();
        mDateSelectView = (DateSelectView) findViewById(R.id.DateSelectView);
        mDateSelectView.setLeftButttonClickListener(this);
        mDateSelectView.setRightButttonClickListener(this);
        mDateSelectView.setShowText(mShowDateInfo);
        // The screen opens on the maximum month, so the forward button starts disabled.
        mDateSelectView.setRightButonEnableStyle(false);

        mListView = (ListView) findViewById(R.id.DataListView);
        mNoDataTextView = (TextView) findViewById(R.id.no_data_text);
        mHeaderView = (BloodGlucoseDataListHeaderView) findViewById(R.id.
                BloodGlucoseDataListHeaderView);
        // The adapter starts with null lists; manageOriginData supplies real ones later through
        // resetDataSource.
        mListAdapter = new DataListAdapter(this, mDataSource, mDayList);
        mListView.setAdapter(mListAdapter);
        mListAdapter.setOpenItemOnSelected(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on the row that is already open only logs. A tap on any other row asks the
                // adapter to open it.
                if (mListAdapter.getCurrentOpenIndex() == position) {
                    Log.d("jiji - ","打开了~");
                    BloodGlucoseDataListOpenItemView viewNew = (BloodGlucoseDataListOpenItemView) view;
                } else {
                    mListAdapter.openSelectedItem(position);
                }
            }
        });

        // 30 * 3 = 90 days back; this check only controls the statistics entry and is independent
        // of the month shown.
        getGlucoseDataWithDayRange(30 * 3);

        manageData();
    }

    /**
     * Label text such as 2016-3; the month is not zero-padded.
     */
    private String getShowDateInfo() {
        return mYear + "-" + mMonth;
    }

    private void manageData() {
        // The date string is built for the month after mMonth, wrapping December into January of
        // the next year. For example, 2016-12 gives 2017-1-01. The first and last strings
        // PublicTools derives from it become the query bounds startTS and endTS.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String str;
        int tmpMonth;
        if (mMonth == 12) {
            tmpMonth = 1;
        } else {
            tmpMonth = mMonth + 1;
        }
        int tmpYear;
        if (mMonth == 12) {
            tmpYear = mYear + 1;
        } else {
            tmpYear = mYear;
        }
        str = "" + tmpYear + "-" + tmpMonth + "-01";
        try {
            Map<String, String> timeResultInfo = PublicTools.getFirstday_Lastday_Month
                    (dateFormat.parse(str));
            String firstDay = timeResultInfo.get("first");
            String lastDay = timeResultInfo.get("last");
            long startTS = PublicTools.getTimeStampWithTimeString(firstDay);
            long endTS = PublicTools.getTimeStampWithTimeString(lastDay);
            String uid = LoginUtil.getLoginUid(this);
            List<Glucose> resultList = HealthDataModule.getInstance(this).queryGlucoseData(uid,
                    startTS,endTS);
            Log.i("-=-=-=-=-=-=-=-=-=-=-=","User id:"+uid);
            Log.i("-=-=-=-=-=-=-=-=-=-=-=","ResultList:"+resultList.toString());
            DataNetWorkModule dataNetWorkModule = DataNetWorkModule.getInstance();
            if (resultList.size() == 0) {
                mOriginDataRsultList = null;
            } else {
                mOriginDataRsultList = resultList;
            }
            // Drawing the local result right away means the list does not wait for the network;
            // the callback below redraws once the server answers.
            manageOriginData();
            // onResponse reads the database on the callback's own thread. Only the field update
            // and manageOriginData are posted to the UI thread.
            final int reqYear = mYear, reqMonth = mMonth;
            DataNetWorkModule.GlucoseResultCallback localCallBack = new DataNetWorkModule.GlucoseResultCallback() {
                @Override
                public void onResponse(List<Glucose> list) {
                    Log.i("result -",""+list);
                    final List<Glucose> dataList;
                    // 服务器有数据时，重新查询本地数据库
                    if (list.size() > 0) {
                        // A non-empty server reply is followed by a fresh local query, so the
                        // drawn data comes from the local store rather than from list itself.
                        HealthDataModule localHealthDataModule =
                                HealthDataModule.getInstance(mContext);
                        dataList = localHealthDataModule.queryGlucoseData
                                (uid, startTS,endTS);
                    } else {
                        // 服务器没有这个月的数据时，本地的读数（如还没传上去的）照样显示
                        dataList = resultList.size() == 0 ? null : resultList;
                    }
                    BloodGlucoseDataListActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null result for a month the user has already left is dropped, so
                            // it cannot clear the newer month's list. Non-null results pass
                            // through, and manageOriginData's month check decides whether they are
                            // drawn.
                            if (dataList == null && (reqYear != mYear || reqMonth != mMonth)) {
                                return;
                            }
                            mOriginDataRsultList = dataList;
                            manageOriginData();
                        }
                    });
                }

                @Override
                public void onFailure(IOException e) {
                    Log.i("-=-=-",""+e);
                    BloodGlucoseDataListActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On failure the earlier local result is redrawn, and an empty one
                            // follows the same stale-month rule.
                            if (resultList.size() == 0 && (reqYear != mYear || reqMonth != mMonth)) {
                                return;
                            }
                            mOriginDataRsultList = resultList.size() == 0 ? null : resultList;
                            manageOriginData();
                        }
                    });
                }
            };
            dataNetWorkModule.getGlucoseData(uid,startTS,endTS, localCallBack);
        } catch (ParseException e) {
            e.printStackTrace();
            mOriginDataRsultList = null;
            manageOriginData();
        }
    }

    /**
     * Null clears the adapter and shows the no-data text. Otherwise the day map is rebuilt only
     * when the first reading's month, taken as MM and compared as a number, equals mMonth. When it
     * does not, the adapter keeps what it showed before.
     */
    private void manageOriginData() {
        Log.i("处理数据了~",""+mOriginDataRsultList);
        if (mOriginDataRsultList == null) {
            mDayList = null;
            mDataSource = null;
            mListAdapter.resetDataSource(null, null);
            mListView.setVisibility(View.GONE);
            mNoDataTextView.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            mNoDataTextView.setVisibility(View.GONE);
            Glucose firstGlucoseData = mOriginDataRsultList.get(0);
            long firstDataTS = firstGlucoseData.getCheckTimeFlag();
            String firstDataMonth = PublicTools.getDateStringInfo("MM", firstDataTS);
            if (mMonth == Integer.parseInt(firstDataMonth)) {
                HashMap<String, ArrayList> map = new HashMap<String, ArrayList>();
                ArrayList<Integer> dayList = new ArrayList<Integer>();
                // Readings are bucketed by day of month in list order, so both the row order and
                // each day's reading order follow mOriginDataRsultList.
                for (int i1 = 0; i1 < mOriginDataRsultList.size(); i1++) {
                    Glucose bloodData = mOriginDataRsultList.get(i1);
                    long measureTS = bloodData.getCheckTimeFlag();
                    int day = PublicTools.getDayOfDate(measureTS);
                    String dayKey = Integer.toString(day);

                    ArrayList<Glucose> dayDataList;
                    if (map.containsKey(dayKey)) {
                        dayDataList = map.get(dayKey);
                        // This branch is reached only when an earlier reading had the same day
                        // key, so i1 is at least 1 and i1 - 1 is a valid index. A reading whose
                        // check time equals the one just before it is skipped, so only adjacent
                        // duplicates are dropped. For example, times t, t, u on one day store t
                        // and u.
                        Glucose lastData = mOriginDataRsultList.get(i1 - 1);
                        if (lastData.getCheckTimeFlag().longValue() ==
                                bloodData.getCheckTimeFlag().longValue()) {
                            continue;
                        }
                    } else {
                        dayDataList = new ArrayList<Glucose>();
                        map.put(dayKey, dayDataList);
                        dayList.add(day);
                    }
                    dayDataList.add(bloodData);
                }
                mDayList = dayList;
                mDataSource = map;
                mListAdapter.resetDataSource(mDataSource, mDayList);
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {
        finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
                com.zalvilix.lib.R.anim.lib_push_left_right_out);
    }

    @Override
    public void onLeftButtonClick() {
        // At the 1970-1 lower bound nothing happens. Otherwise the month steps back, wrapping
        // January to December of the previous year. The forward button is enabled because the new
        // month is below the maximum.
        if (mMonth == mMinMonth && mYear == mMinYear) {

        } else {
            if (mMonth == 1) {
                mMonth = 12;
                mYear -= 1;
            } else {
                mMonth -= 1;
            }
            mShowDateInfo = getShowDateInfo();
            mDateSelectView.setShowText(mShowDateInfo);
            // The list is made visible before loading; manageOriginData hides it again if the
            // month has no data.
            mListView.setVisibility(View.VISIBLE);
            mNoDataTextView.setVisibility(View.GONE);
            mDateSelectView.setRightButonEnableStyle(true);
            manageData();
        }
    }

    @Override
    public void onRightButtonClick() {
        // Stepping forward stops at the month captured in onCreate. The forward button is disabled
        // on reaching it, for example when moving from 2016-11 to a maximum of 2016-12.
        if (mMonth == mMaxMonth && mYear == mMaxYear) {

        } else {
            if (mMonth == 12) {
                mMonth = 1;
                mYear += 1;
            } else {
                mMonth += 1;
            }
            mShowDateInfo = getShowDateInfo();
            mDateSelectView.setShowText(mShowDateInfo);
            mListView.setVisibility(View.VISIBLE);
            mNoDataTextView.setVisibility(View.GONE);
            if (mMonth == mMaxMonth && mYear == mMaxYear) {
                mDateSelectView.setRightButonEnableStyle(false);
            } else {
                mDateSelectView.setRightButonEnableStyle(true);
            }
            manageData();
        }
    }

    @Override
    public void onTopbarLeftButtonSelected() {
        finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
                com.zalvilix.lib.R.anim.lib_push_left_right_out);
    }

    @Override
    public void onTopbarRightTextViewSelected() {
        Log.d("jiji","进入趋势图");
        Intent summaryIntent = new Intent(this, BloodGlucoseDataStatisticsActivity.class);
        startActivityAnim(summaryIntent,com.zalvilix.lib.R.anim.lib_push_left_right_in,
                com.zalvilix.lib.R.anim.lib_push_left_right_out);
    }

    /**
     * Serialises the picked reading with fastjson into the bloodGlucoseData extra, which is the
     * key BloodGlucoseDataDetailActivity parses in onCreate.
     */
    @Override
    public void openItemOnSelect(Glucose bloodData) {
        Log.d("00000000", "openItemOnSelect: " + bloodData);
        Intent detailDataIntent = new Intent(this,BloodGlucoseDataDetailActivity.class);
        String bloodDataJson = JSON.toJSONString(bloodData);
        detailDataIntent.putExtra("bloodGlucoseData",bloodDataJson);
        startActivityAnim(detailDataIntent,com.zalvilix.lib.R.anim.lib_push_left_right_in,
                com.zalvilix.lib.R.anim.lib_push_left_right_out);
    }

    /**
     * Queries the range from dayNumber days back to the end of today only to toggle the statistics
     * entry. Local data shows the entry at once; otherwise the server reply decides, and a failed
     * request hides it. The readings themselves are not stored.
     */
    private void getGlucoseDataWithDayRange(int dayNumber) {
        Date theDate = PublicTools.getDayTimeBeforeDay(dayNumber);
        long startTS = PublicTools.getSpecficDateFirstTS(theDate);
        long currentTS = PublicTools.getCurrentTS();
        long endTS = PublicTools.getSpecficDateLastTS(new Date(currentTS));
        String uid = LoginUtil.getLoginUid(this);
        HealthDataModule healthDataModule = HealthDataModule.getInstance(this);
        List<Glucose> resultList = healthDataModule.queryGlucoseData(uid,
                startTS,endTS);
        if (resultList.size() > 0) {
            mTopBar.setRightTextViewVisibility(true);
        } else {
            DataNetWorkModule dataNetWorkModule = DataNetWorkModule.getInstance();
            dataNetWorkModule.getGlucoseData(uid,startTS,endTS,new
                    DataNetWorkModule.GlucoseResultCallback() {
                        @Override
                        public void onResponse(final List<Glucose> list) {
                            BloodGlucoseDataListActivity.this.runOnUiThread(new Runnable() {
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

                        @Override
                        public void onFailure(final IOException e) {
                            BloodGlucoseDataListActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mTopBar.setRightTextViewVisibility(false);
                                }
                            });
                        }
                    });
        }
    }
}
