/*
 * Shows blood pressure statistics for the logged-in user over the last week, month or three
 * months, chosen from a dialog. onCreate wires the views and the date filter, issues a 90-day
 * network request, then loads the week range through requestData(0). requestData passes a day
 * count to getBloodPressureDataWithDayRange, which sets mStartTS and mEndTS, reads the local store
 * and falls back to the network when that is empty. The result is kept in the field for its range
 * and is drawn on the summary, trends and analysis cards only while that range is still the one
 * selected in mFilterDateRange.
 */
package com.zalvilix.bloodpressure.history;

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
import com.zalvilix.bloodglucosehistorydata.DataListTopBar;
import com.zalvilix.bloodglucosehistorydata.PublicTools;
import com.zalvilix.lib.widget.MyDialog;
import com.zendelor.module.HealthDataModule;
import com.zendelor.module.network.DataNetWorkModule;

import enuo.device.model.BloodPressure;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 血压统计图表主界面
 * */
public class BloodPressureStatisticsActivity extends BaseMainActivity implements DataListTopBar.OnBarButtonClickListener,HistoryDataStatisticsDateFilterOneView.DateFilterOneOnClickListener{
    /**
     * Views bound once in onCreate; every later method assumes these are non-null.
     */
    private DataListTopBar mTopBar = null;
    private HistoryDataStatisticsDateFilterOneView mDateFilterView = null;
    private ScrollView mMainScrollView = null;
    private BloodPressureSummaryCard mSummaryCard = null;
    private BloodPressureAnalysisCard mAnalysisCard1 = null;
    private BloodPressureAnalysisCard mAnalysisCard2 = null;
    private BloodPressureTrendsCard mTrendsCard = null;
    
    /**
     * Range labels whose indexes 0, 1 and 2 are the same numbers requestData takes as its type and
     * the dialog returns as a list position.
     */
    private ArrayList<String> mDateRangeSelectDataSource = null;
    private String mFilterDateRange = null;
    /**
     * One result list per range, filled by requestData's success callback; nothing in this class
     * reads them back, so each selection makes a new request.
     */
    private List<BloodPressure> mOneWeekData = null;
    private List<BloodPressure> mOneMonthData = null;
    private List<BloodPressure> mThreeMonthData = null;
    
    /**
     * Start of the first day and end of today for the most recent getBloodPressureDataWithDayRange
     * call; the callbacks in requestData read them when they run, not when the request was made.
     */
    private long mStartTS = 0;
    private long mEndTS = 0;
    private int mMaxHighBP = 0;
    /**
     * 9999 sits above any real reading so the first value compared replaces it; configAnalysisCard
     * resets all four extremes before each pass.
     */
    private int mMinHighBP = 9999;
    /**
     * Averages are overwritten only when the list is non-empty; for an empty list
     * configAnalysisCard shows blanks and never displays them.
     */
    private int mAverageHighBP = 0;
    private int mMaxLowBP = 0;
    private int mMinLowBP = 9999;
    private int mAverageLowBP = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_bloodpressure_statistic);
        
        mTopBar = (DataListTopBar)findViewById(R.id.topBar);
        mMainScrollView = (ScrollView)findViewById(R.id.mainScrollView);
        mSummaryCard = (BloodPressureSummaryCard)findViewById(R.id.summaryCard);
        mAnalysisCard1 = (BloodPressureAnalysisCard)findViewById(R.id.analysisCard1);
        mAnalysisCard2 = (BloodPressureAnalysisCard)findViewById(R.id.analysisCard2);
        mTrendsCard = (BloodPressureTrendsCard)findViewById(R.id.trendsCard);
        mDateFilterView = (HistoryDataStatisticsDateFilterOneView)findViewById(R.id.dateFilterView);
        mDateFilterView.setDateFilterButtonOnClickListener(this);
        
        mDateRangeSelectDataSource = new ArrayList<>();
        mDateRangeSelectDataSource.add("近一周");
        mDateRangeSelectDataSource.add("近一个月");
        mDateRangeSelectDataSource.add("近三个月");
        // The first label is selected by default, which matches the requestData(0) call at the end
        // of onCreate.
        mFilterDateRange = mDateRangeSelectDataSource.get(0);
        mDateFilterView.setDateFilterShowText(mFilterDateRange);
        
        mTopBar.setShowText("血压统计图表");
        mTopBar.setShowRightButton1(false);
        mTopBar.setShowRightButton2(false);
        mTopBar.setLeftButtonClickListener(this);
        
        // Requests 90 days, the widest range, from the network before the local week query below.
        requestBloodPressureDataWithDayRangeFromCloud(89);
        requestData(0);
    }
    
    /**
     * 0:一周
     * 1:一月
     * 2:三月
     * */
    private void requestData(int type){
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
            
        default:
            break;
        }
        this.getBloodPressureDataWithDayRange(dayNumber, new RequestDataCompletion() {
            
            @Override
            public void onSuccess(List<BloodPressure> dataReponse) {
                // The result is stored for its range even when the user has since picked another
                // range.
                switch (type) {
                case 0:
                    mOneWeekData = dataReponse;
                    break;
                case 1:
                    mOneMonthData = dataReponse;
                    break;
                case 2:
                    mThreeMonthData = dataReponse;
                    break;
                    
                default:
                    break;
                }
                // Drops a response for a range that is no longer selected. Example: the user
                // switches to 近一个月 while the week request is still pending; the week list is saved
                // in mOneWeekData but the cards keep the month data.
                if (!mDateRangeSelectDataSource.get(type).equals(mFilterDateRange)) {
                    return;
                }
                
                List<BloodPressure> dataSource = dataReponse;
                
                // All three cards get the same list and the same mStartTS and mEndTS, so their
                // date ranges match.
                mSummaryCard.setBloodPressureInfo(mStartTS, mEndTS, dataSource);
                mTrendsCard.setDataSource(dataSource, type, mStartTS, mEndTS);
                configAnalysisCard(dataReponse);
            }
            
            @Override
            public void onFailure(IOException e) {
                if (!mDateRangeSelectDataSource.get(type).equals(mFilterDateRange)) {
                    return;
                }
                // On failure the cards are filled with an empty list so no numbers from the
                // previous range stay on screen.
                List<BloodPressure> emptyList = new ArrayList<BloodPressure>();
                mSummaryCard.setBloodPressureInfo(mStartTS, mEndTS, emptyList);
                mTrendsCard.setDataSource(emptyList, type, mStartTS, mEndTS);
                configAnalysisCard(emptyList);
                Toast.makeText(BloodPressureStatisticsActivity.this, "数据获取失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    /**
     * Callback pair for getBloodPressureDataWithDayRange; both methods are called on the UI
     * thread.
     */
    public interface RequestDataCompletion{
        void onSuccess(List<BloodPressure> dataReponse);
        void onFailure(IOException e);
    }
    
    /**
     * Reads local data first; when rows exist, completion.onSuccess runs synchronously before this
     * method returns. Otherwise it asks the network, and each network callback is posted to the UI
     * thread. A non-empty response leads to a second local query, and an empty response is
     * reported as success with an empty list rather than as a failure.
     */
    private void getBloodPressureDataWithDayRange(int dayNumber,final RequestDataCompletion completion){
        Date theDate = PublicTools.getDayTimeBeforeDay(dayNumber);
        mStartTS = PublicTools.getSpecficDateFirstTS(theDate);
        long curruntTS = PublicTools.getCurrentTS();
        mEndTS = PublicTools.getSpecficDateLastTS(new Date(curruntTS));
        // Final copies for the network callback, because mStartTS and mEndTS can be overwritten by
        // another request before the response arrives.
        final long startTS = mStartTS;
        final long endTS = mEndTS;
        final HealthDataModule healthDataModule = HealthDataModule.getInstance(this);
        List<BloodPressure> resultList = healthDataModule.queryPressureData(LoginUtil.getLoginUid(this), mStartTS, mEndTS);
        if (resultList.size() > 0) {
            // The cast requires queryPressureData to return an ArrayList; the list is sorted with
            // the flag false before it reaches the caller.
            PublicTools.sortBloodPressureData((ArrayList<BloodPressure>) resultList, false);
            completion.onSuccess(resultList);
        }else{
            DataNetWorkModule.getInstance().getBloodPressure(LoginUtil.getLoginUid(this), mStartTS, mEndTS, new DataNetWorkModule.BPResultCallback() {

                @Override
                public void onFailure(final IOException e) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            completion.onFailure(e);
                        }
                    });
                }

                @Override
                public void onResponse(List<BloodPressure> respose) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (respose.size() > 0) {
                                // Uses the local store again, not the response list, with the
                                // captured bounds so the query covers the range this request asked
                                // for.
                                List<BloodPressure> resultList = healthDataModule.queryPressureData(LoginUtil.getLoginUid(BloodPressureStatisticsActivity.this), startTS, endTS);
                                PublicTools.sortBloodPressureData((ArrayList<BloodPressure>) resultList, false);
                                completion.onSuccess(resultList);
                            }else {
                                completion.onSuccess(new ArrayList<BloodPressure>());
                            }
                        }
                    });
                }
        
        });
        }
    }
    
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private void requestBloodPressureDataWithDayRangeFromCloud(int dayNumber){
        Date theDate = PublicTools.getDayTimeBeforeDay(dayNumber);
        long startTS = PublicTools.getSpecficDateFirstTS(theDate);
        long curruntTS = PublicTools.getCurrentTS();
        long endTS = PublicTools.getSpecficDateLastTS(new Date(curruntTS));
        DataNetWorkModule.getInstance().getBloodPressure(LoginUtil.getLoginUid(this), startTS, endTS, new DataNetWorkModule.BPResultCallback() {

            @Override
            public void onFailure(final IOException e) {
            }

            @Override
            public void onResponse(List<BloodPressure> respose) {
            }
    
    });
    }
    
    /**
     * Recomputes the highest, lowest and average systolic and diastolic values in one pass over
     * the list. Averages are truncated by the int cast: highs of 120 and 131 give 125.5, which is
     * shown as 125.
     */
    private void configAnalysisCard(List<BloodPressure> datalist){
        // 每次按当前数据重新统计
        mMaxHighBP = 0;
        mMinHighBP = 9999;
        mMaxLowBP = 0;
        mMinLowBP = 9999;
        int lowBP = 0;
        int highBP = 0;
        int sumLowBP = 0;
        int sumHighBP = 0;
        for (int i = 0; i < datalist.size(); i++) {
            BloodPressure data = datalist.get(i);
            lowBP = data.getBloodPressureLow();
            if (mMaxLowBP < lowBP) {
                mMaxLowBP = lowBP;
            }
            if (mMinLowBP > lowBP) {
                mMinLowBP = lowBP;
            }
            sumLowBP += lowBP;
            
            highBP = data.getBloodPressureHigh();
            if (mMaxHighBP < highBP) {
                mMaxHighBP = highBP;
            }
            if (mMinHighBP > highBP) {
                mMinHighBP = highBP;
            }
            sumHighBP += highBP;
        }
        // Skipping the division on an empty list avoids dividing by zero.
        if (datalist.size()>0) {
            float aveLowValue = (float)sumLowBP/(float)datalist.size();
            float aveHighValue = (float)sumHighBP/datalist.size();
            mAverageLowBP = (int)aveLowValue;
            mAverageHighBP = (int)aveHighValue;
        }
        
        // LinkedHashMap keeps insertion order, so the rows appear as highest, lowest, then
        // average.
        LinkedHashMap<String,List<String>> analysisDataSource1 = new LinkedHashMap<>();
        ArrayList<String> highBPInfo1 = new ArrayList<>();
        ArrayList<String> highBPInfo2 = new ArrayList<>();
        ArrayList<String> highBPInfo3 = new ArrayList<>();
        LinkedHashMap<String,List<String>> analysisDataSource2 = new LinkedHashMap<>();
        ArrayList<String> lowBPInfo1 = new ArrayList<>();
        ArrayList<String> lowBPInfo2 = new ArrayList<>();
        ArrayList<String> lowBPInfo3 = new ArrayList<>();

        if (datalist != null && datalist.size() != 0) {
        	highBPInfo1.add(mMaxHighBP+"");
        	highBPInfo2.add(mMinHighBP+"");
        	highBPInfo3.add(mAverageHighBP+"");
        	lowBPInfo1.add(mMaxLowBP+"");
        	lowBPInfo2.add(mMinLowBP+"");
        	lowBPInfo3.add(mAverageLowBP+"");
        }
        else
        {
        	// An empty list shows blank cells instead of the 0 and 9999 sentinels.
        	highBPInfo1.add("");
        	highBPInfo2.add("");
        	highBPInfo3.add("");
        	lowBPInfo1.add("");
        	lowBPInfo2.add("");
        	lowBPInfo3.add("");
        }
        
        analysisDataSource1.put("最高值", highBPInfo1);
        analysisDataSource1.put("最低值", highBPInfo2);
        analysisDataSource1.put("平均值", highBPInfo3);
        analysisDataSource2.put("最高值", lowBPInfo1);
        analysisDataSource2.put("最低值", lowBPInfo2);
        analysisDataSource2.put("平均值", lowBPInfo3);
        mAnalysisCard1.setDataSource("高压（mmHg）", analysisDataSource1);
        mAnalysisCard2.setDataSource("低压（mmHg）", analysisDataSource2);
    }
    
    @Override
    public void onBackPressed() {
        // Back uses the same exit animation as the title bar's left button.
        this.finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
    }
    
    //点击标题栏左侧按钮
    @Override
    public void onBarLeftButtonClick() {
        this.finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
    }

    //点击标题栏右侧按钮1
    @Override
    public void onBarRightButton1Click() {
    }

    //点击标题栏右侧按钮2
    @Override
    public void onBarRightButton2Click() {        
    }
    
    //点击时间筛选按钮
    @Override
    public void dateFilterButtonOnClick() {
        // Lists the three range labels in a dialog. The picked position doubles as the requestData
        // type, and mFilterDateRange is set before the request so its response passes the
        // selected-range check.
        ListView dateRangeSelectListView = new ListView(this);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_item, R.id.list_item_tv, mDateRangeSelectDataSource);
        dateRangeSelectListView.setAdapter(adapter);
        final MyDialog dialog = new MyDialog(this).addView(dateRangeSelectListView);
        dialog.create(null).show();
        dateRangeSelectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String dateRange = mDateRangeSelectDataSource.get(position);
                mDateFilterView.setDateFilterShowText(dateRange);
                mFilterDateRange = dateRange;
                dialog.dismiss();
                requestData(position);
            }
        });
    }


}
