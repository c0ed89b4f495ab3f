/*
 * Shows blood glucose statistics for a chosen date range (last week, month or three months) and
 * time-of-day filter. onCreate builds both filter lists, starts a 90-day network fetch whose
 * callbacks do nothing, and loads the one-week range. requestData turns a range index into a day
 * count. getGlucoseDataWithDayRange sets the shared mStartTS/mEndTS, reads the local store and
 * asks the network only when that read is empty. The completion then fills the summary, trends and
 * analysis cards. The shared range fields both label the cards and let a late network reply be
 * dropped once a newer request has changed the range.
 */
package com.zalvilix.bloodglucosehistorydata;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.zalvilix.app360.BaseMainActivity;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.widget.MyDialog;
import com.zalvilix.util.TimeTypeUtils;
import com.zendelor.module.HealthDataModule;
import com.zendelor.module.network.DataNetWorkModule;

import enuo.device.model.Glucose;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @className BloodGlucoseDataStatisticsActivity
 * @description 血糖历史数据统计界面
 */
public class BloodGlucoseDataStatisticsActivity extends BaseMainActivity implements DataListTopBar.OnBarButtonClickListener,
    HistoryDataStatisticsDateFilterView.DateFilterOnClickListener  {

  private DataListTopBar mTopBar = null;											// 顶部导航条
  private HistoryDataStatisticsDateFilterView mDateFilterView = null;					// 日期筛选视图
  private ScrollView mMainScrollView = null;									// 主界面ScrollView 包含血糖Summary/Trends/Analysis Card
  private BloodGlucoseSummaryCard mSummaryCard = null;							// 血糖Summary Card
  private BloodGlucoseTrendsCard mTrendsCard = null;							// 血糖Trends View
  private BloodGlucoseAnalysisCard mDataAnalysisCard = null;					// 血糖数据分析Card

  private ArrayList<String> mStateSelectDataSource = null;						// 时间段筛选列表数据源
  private ArrayList<String> mDateRangeSelectDataSource = null;					// 日期范围筛选列表数据源
  private String mFilterState = null;											// 时间段筛选状态
  private String mFilterDateRange = null;										// 日期范围筛选
  private List<Glucose> mOneWeekData = null;									// 一周血糖数据
  private List<Glucose> mOneMonthData = null;									// 一个月血糖数据
  private List<Glucose> mThreeMonthData = null;									// 三个月血糖数据
  /**
   * mStartTS and mEndTS are rewritten by every getGlucoseDataWithDayRange call. The cards read
   * them, and network callbacks compare them with their own copies to spot replies for an older
   * range.
   */
  private long mStartTS = 0;																						// 开始日期
  private long mEndTS = 0;																							// 结束日期

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_bloodglucose_statistic);

    // TopBar
    mTopBar = (DataListTopBar)this.findViewById(R.id.topBar);
    mMainScrollView = (ScrollView)findViewById(R.id.mainScrollView);

    mDateFilterView = (HistoryDataStatisticsDateFilterView)findViewById(R.id.dateFilterView);
    mDateFilterView.setDateFilterButtonOnClickListener(this);
    mDateFilterView.setTimeFilterButtonOnClickListener(this);

    // 时间段筛选条目
    mStateSelectDataSource = new ArrayList<>();
    // The all-periods label is at index 0. The analysis card is shown only while this exact string
    // object is the selected filter.
    mStateSelectDataSource.add("全部时段");
    TimeTypeUtils.getList(mStateSelectDataSource);
    mFilterState = mStateSelectDataSource.get(0);

    // 日期范围筛选条目
    mDateRangeSelectDataSource = new ArrayList<String>();
    // The order matters because a tapped position is passed as the type to requestData. Positions
    // 0, 1 and 2 map to 6, 29 and 89 days back.
    mDateRangeSelectDataSource.add("近一周");
    mDateRangeSelectDataSource.add("近一个月");
    mDateRangeSelectDataSource.add("近三个月");
    mFilterDateRange = mDateRangeSelectDataSource.get(0);

    mDateFilterView.setDateFilterShowText(mFilterDateRange);
    mDateFilterView.setTimeFilterShowText(mFilterState);

    // 顶部导航条标题
    mTopBar.setShowText("血糖历史数据");
    mTopBar.setShowRightButton1(false);
    mTopBar.setShowRightButton2(false);
    mTopBar.setLeftButtonClickListener(this);

    // 血糖卡片信息
    mSummaryCard = (BloodGlucoseSummaryCard)findViewById(R.id.summaryCard);
    mTrendsCard = (BloodGlucoseTrendsCard)findViewById(R.id.trendsCard);
    mDataAnalysisCard = (BloodGlucoseAnalysisCard)findViewById(R.id.dataAnalysisCard);
    // Asks the network for the 90-day range, but both callbacks are empty, so nothing in this
    // class uses the reply.
    requestGlucoseDataWithDayRangeFromCloud(89);
    // Loads the one-week range, which matches the default date label set above.
    requestData(0);
  }


  /**
   * Turns type 0/1/2 into 6/29/89 days back. Today counts as a day, so 6 covers seven days. Any
   * other type leaves 0, which means today only, and onSuccess then stores the list in none of the
   * cache fields.
   */
  private void requestData(final int type) {
    int dayNumber = 0;
    switch (type) {
      case 0:
        dayNumber = 6;
        break;
      case 1:
        dayNumber = 29;
        break;
      case 2:
        dayNumber = 89;
        break;
    }

    // The completion runs at once when the local store has records. Otherwise it runs later, on
    // the UI thread, after the network replies.
    getGlucoseDataWithDayRange(dayNumber, new RequestDataCompletion() {
      @Override
      public void onFailure(IOException error) {
        // 本地没有这段的数据、网络也失败：卡片按这段的空数据显示
        onSuccess(new ArrayList<Glucose>());
        Toast.makeText(BloodGlucoseDataStatisticsActivity.this, "获取血糖数据失败", Toast.LENGTH_SHORT).show();
      }

      @Override
      public void onSuccess(List<Glucose> resultList) {
        switch (type) {
          case 0:
            mOneWeekData = resultList;
            break;
          case 1:
            mOneMonthData = resultList;
            break;
          case 2:
            mThreeMonthData = resultList;
            break;
        }

        // 获取时间段
        int selectState = TimeTypeUtils.getSelectState(mFilterState);
        mSummaryCard.setGlucoseInfo(mStartTS, mEndTS, resultList, selectState);
        mTrendsCard.setDataSource(resultList, type, selectState, mStartTS, mEndTS);

        // The reference comparison works because mFilterState is only ever set to an element of
        // mStateSelectDataSource, so picking the all-periods item yields that same object. Only in
        // that case is the analysis card filled and shown.
        if (mFilterState == mStateSelectDataSource.get(0)) {

          mDataAnalysisCard.setDataSource(resultList);
          mDataAnalysisCard.setVisibility(View.VISIBLE);
        }
        else {
          mDataAnalysisCard.setVisibility(View.GONE);
        }
      }
    });
  }

  /**
   * The range runs from the first timestamp of the day dayNumber days ago to the last timestamp of
   * today. For example, 6 spans six days before today through the end of today. The shared fields
   * are set before any query so that callbacks can check them later.
   */
  private void getGlucoseDataWithDayRange(int dayNumber, final RequestDataCompletion completion) {
    Date theDate = PublicTools.getDayTimeBeforeDay(dayNumber);

    mStartTS = PublicTools.getSpecficDateFirstTS(theDate);
    long currentTS = PublicTools.getCurrentTS();
    mEndTS = PublicTools.getSpecficDateLastTS(new Date(currentTS));

    final HealthDataModule healthDataModule = HealthDataModule.getInstance(this);
    List<Glucose> resultList = healthDataModule.queryGlucoseData(LoginUtil.getLoginUid(this), mStartTS, mEndTS);


    // Any local record counts as a hit, so the network is tried only when the whole range is empty
    // locally.
    if (resultList.size() > 0) {
      PublicTools.sortBloodGlucoseData((ArrayList)resultList, false);
      completion.onSuccess(resultList);
    }
    else {
      DataNetWorkModule dataNetWorkModule = DataNetWorkModule.getInstance();
      String uid = LoginUtil.getLoginUid(this);
      // These copies of this request's range let the callbacks tell whether a later request has
      // since replaced mStartTS/mEndTS.
      final long startTS = mStartTS;
      final long endTS = mEndTS;
      dataNetWorkModule.getGlucoseData(uid, mStartTS, mEndTS, new DataNetWorkModule.GlucoseResultCallback() {
        @Override
        public void onFailure(final IOException error) {
          // Both network callbacks move to the UI thread before they read the shared range or
          // touch the cards.
          BloodGlucoseDataStatisticsActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              // A failure for an outdated range is dropped quietly, with no empty redraw and no
              // toast.
              if (startTS != mStartTS || endTS != mEndTS) {
                return;
              }
              completion.onFailure(error);
            }
          });
        }

        @Override
        public void onResponse(final List<Glucose> glucoseList) {
          BloodGlucoseDataStatisticsActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              // The response is used only for its size. The list shown is read again from the
              // local store using the range of this request, and is dropped if a newer range is set.
              if (startTS != mStartTS || endTS != mEndTS) {
                return;
              }
              if (glucoseList.size() > 0) {
                List<Glucose> localResultList =
                    healthDataModule.queryGlucoseData(LoginUtil.getLoginUid(BloodGlucoseDataStatisticsActivity.this),
                        startTS, endTS);
                PublicTools.sortBloodGlucoseData((ArrayList)localResultList, false);
                completion.onSuccess(localResultList);
              }
              else {
                // An empty reply gives an empty list without reading the store again.
                completion.onSuccess(new ArrayList<Glucose>());
              }
            }
          });
        }
      });
    }
  }

  /**
   * Builds the same 90-day range as getGlucoseDataWithDayRange, but in locals. mStartTS/mEndTS
   * stay untouched, so this fetch never marks a running request as outdated.
   */
  private void requestGlucoseDataWithDayRangeFromCloud(int dayNumber) {
    Date theDate = PublicTools.getDayTimeBeforeDay(dayNumber);

    long startTS = PublicTools.getSpecficDateFirstTS(theDate);
       long currentTS = PublicTools.getCurrentTS();
    long endTS = PublicTools.getSpecficDateLastTS(new Date(currentTS));

    DataNetWorkModule dataNetWorkModule = DataNetWorkModule.getInstance();
    String uid = LoginUtil.getLoginUid(this);
    dataNetWorkModule.getGlucoseData(uid, startTS, endTS, new DataNetWorkModule.GlucoseResultCallback() {
      @Override
      public void onFailure(IOException error) {

      }

      @Override
      public void onResponse(List<Glucose> glucoseList) {

      }
    });
  }

  /**
   * onFailure is reached only when the local read is empty, the network fails and the request's
   * range is still current.
   */
  public interface RequestDataCompletion {
    public void onSuccess(List<Glucose> resultList);
    public void onFailure(IOException error);
  }

  @Override
  public void onBackPressed() {
    // 覆盖按下Back键时的默认行为，带动画关闭界面
    finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
  }

  //-----------------------------------------------------------------------------------------------
  // TopBar Listener
  //-----------------------------------------------------------------------------------------------
  @Override
  public void onBarLeftButtonClick() {
    // Uses the same closing animation as the back key.
    finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
  }

  @Override
  public void onBarRightButton1Click() {

  }

  @Override
  public void onBarRightButton2Click() {}


  //-----------------------------------------------------------------------------------------------
  // Date Filter View Lisetener
  //-----------------------------------------------------------------------------------------------
  @Override
  public void dateFilterButtonOnClick() {
    // Shows the date-range labels in a list inside a dialog. The dialog is closed when the user
    // picks an item.
    final ListView dateRangeSelectListView = new ListView(this);
    final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
        this,
        R.layout.list_item,
        R.id.list_item_tv,
        mDateRangeSelectDataSource);
    dateRangeSelectListView.setAdapter(adapter);
    MyDialog dialog = new MyDialog(this).addView(dateRangeSelectListView);
    final MyDialog dialog1 = dialog;
    dialog.create(null).show();
    // The click listener is attached after show. That is fine, because taps can only arrive after
    // the dialog is visible.
    dateRangeSelectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        String dateRange = mDateRangeSelectDataSource.get(i);
        mDateFilterView.setDateFilterShowText(dateRange);
        mFilterDateRange = dateRange;
        dialog1.dismiss();
        // The tapped position goes straight to requestData as the type, so the label order must
        // match its switch.
        requestData(i);
      }
    });
  }

  @Override
  public void timeFilterButtonOnClick() {
    final ListView stateSelectListView = new ListView(this);
    final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
        this,
        R.layout.list_item,
        R.id.list_item_tv,
        mStateSelectDataSource);
    stateSelectListView.setAdapter(adapter);
    MyDialog dialog = new MyDialog(this).addView(stateSelectListView);
    final MyDialog dialog1 = dialog;
    dialog.create(null).show();
    stateSelectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        String state = mStateSelectDataSource.get(i);
        mDateFilterView.setTimeFilterShowText(state);
        mFilterState = state;
        dialog1.dismiss();

        // The current range index is recovered from its label. That label is always an element of
        // the list, so the index is 0 to 2, and the same range is reloaded with the new time
        // filter.
        int dayRangeIndex = mDateRangeSelectDataSource.indexOf(mFilterDateRange);
        requestData(dayRangeIndex);
      }
    });
  }
}
