/*
 * Shows one blood glucose reading, passed in as JSON, and compares it with nearby readings in the
 * same state. onCreate decodes the reading and fills the result, remark and prompt cards. It also
 * runs two range queries through getGlucoseDataWithDayRange: one for this week's same-state
 * average and one over about two months to find the neighbouring same-state reading. That helper
 * reads the local HealthDataModule first and asks DataNetWorkModule only when the local range is
 * empty. Results come back through RequestDataCompletion. The ask-doctor button sets a static flag
 * on IndexActivity before opening it.
 */
package com.zalvilix.bloodglucosehistorydata;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSON;
import com.zalvilix.app360.BaseMainActivity;
import com.zalvilix.app360.IndexActivity;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360_2.R;
import com.zendelor.module.HealthDataModule;
import com.zendelor.module.network.DataNetWorkModule;

import enuo.device.model.Glucose;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BloodGlucoseDataDetailActivity extends BaseMainActivity implements
        DataListTopBar.OnBarButtonClickListener {
    private DataListTopBar mTopBar = null;
    private ScrollView mMainScrollView = null;

    private BloodGlucoseDetailResultCard mResultCard = null;
    private BloodGlucoseDetailCommentCard mCommentCard = null;
    private BloodGlucoseDetailCommentCard mPromptInfoCard = null;
    private Button mAskDoctorButton = null;

    /**
     * The reading being shown. It is decoded once in onCreate, and both completion callbacks use
     * it to pick readings of the same state and to find its own entry by check time.
     */
    private Glucose mBloodData = null;

    /**
     * Raw sorted lists from the two range queries. They are assigned only inside the success
     * callbacks, so each stays null until its query succeeds.
     */
    private ArrayList<Glucose> mLastWeekDataInfo = null;
    private ArrayList<Glucose> mLastTwoMonthDataInfo = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bloodglucose_data_detail);
        // The extra holds the JSON that BloodGlucoseDataListActivity.openItemOnSelect writes with
        // fastjson. Parsing it gives a new Glucose object, so the later search for this reading in
        // the two-month list matches by check time rather than by reference.
        String bloodDataJson = getIntent().getStringExtra("bloodGlucoseData");
        mBloodData = JSON.parseObject(bloodDataJson, Glucose.class);

        mTopBar = (DataListTopBar) findViewById(R.id.TopBar);
        mTopBar.setShowText("血糖数据");
        mTopBar.setShowRightButton1(false);
        mTopBar.setShowRightButton2(false);
        mTopBar.setLeftButtonClickListener(this);

        mMainScrollView = (ScrollView) findViewById(R.id.MainScrollView);
        mResultCard = (BloodGlucoseDetailResultCard) findViewById(R.id.blood_glucose_detail_result_card);
        mCommentCard = (BloodGlucoseDetailCommentCard) findViewById(R.id.blood_glucose_detail_comment_card);
        mPromptInfoCard = (BloodGlucoseDetailCommentCard) findViewById(R.id.blood_glucose_detail_prompt_card);

        // The week range length comes from the measurement's day-of-week value minus one, with 0
        // turned into 7. For example, a day-of-week of 3 gives dayCount 2, and dayCount - 1 = 1 is
        // passed as the number of days to step back.
        long measureTS = mBloodData.getCheckTimeFlag();
        String measureTSStr = PublicTools.getDateStringInfo("yyyy-MM-dd HH:mm", measureTS);
        int dayOfWeek = PublicTools.getDayOfWeek(measureTS);
        int dayCount = dayOfWeek - 1;
        if (dayCount == 0) {
            dayCount = 7;
        }
        // With local data this callback runs synchronously, before the cards below are filled.
        // Otherwise it runs later from the network callback posted to the UI thread. A failure
        // leaves the week average unset.
        getGlucoseDataWithDayRange(dayCount-1, measureTS, new RequestDataCompletion() {
            @Override
            public void onSuccess(List<Glucose> list) {
                mLastWeekDataInfo = (ArrayList) list;
                double weekSumValue = 0, weekAverageValue = 0;
                int sameStateDataCount = 0;
                for (Glucose data : mLastWeekDataInfo) {
                    if (data.getState() == mBloodData.getState()) {
                        weekSumValue += data.getValue();
                        sameStateDataCount++;
                    }
                }
                // Only readings in the same state as the shown one are averaged, and the average
                // stays 0 when none match. For example, values 6.0 and 7.0 in that state give 6.5.
                if (sameStateDataCount > 0) {
                    weekAverageValue = weekSumValue / sameStateDataCount;
                }
                mResultCard.setLastWeekAverageResult(weekAverageValue);
            }

            @Override
            public void onFailure(IOException e) {

            }
        });
        // 30 * 2 - 1 = 59 is passed as the day offset, so this range reaches about two months back
        // from the measurement day.
        getGlucoseDataWithDayRange(30 * 2 - 1, measureTS, new RequestDataCompletion() {
            @Override
            public void onSuccess(List<Glucose> list) {
                mLastTwoMonthDataInfo = (ArrayList) list;
                ArrayList<Glucose> sameStateDataInfo = new ArrayList<Glucose>();
                Glucose lastData = null;
                double lastDataValue = 0;
                int lastDataState = 0;
                for (int i = 0; i < mLastTwoMonthDataInfo.size(); i++) {
                    Glucose data = mLastTwoMonthDataInfo.get(i);
                    if (data.getState() == mBloodData.getState()) {
                        sameStateDataInfo.add(data);
                    }
                }
                // Finds the shown reading in the filtered list by check time and takes the entry
                // right after it in sort order. If the reading is last in the list, or absent from
                // it, lastData stays null.
                for (int i = 0; i < sameStateDataInfo.size(); i++) {
                    Glucose data = sameStateDataInfo.get(i);
                    if (data.getCheckTimeFlag().longValue() == mBloodData.getCheckTimeFlag().longValue()) {
                        if (i < sameStateDataInfo.size() - 1) {
                            lastData = sameStateDataInfo.get(i + 1);
                        }
                        break;
                    }
                }
                // With no neighbouring reading, the card receives value 0 and state 0.
                if (lastData != null) {
                    lastDataValue = lastData.getValue();
                    lastDataState = lastData.getState();
                }
                mResultCard.setLastResult(lastDataValue, lastDataState);
            }

            @Override
            public void onFailure(IOException e) {

            }
        });
        // These cards depend only on the decoded reading, so they do not wait for either query.
        mCommentCard.setShowInfo("备注信息", mBloodData.getOtherContent());
        String promptInfo = PublicTools.getBloodGlucosePromptInfo(mBloodData.getValue(), mBloodData.getState());
        mPromptInfoCard.setShowInfo("温馨提示：", promptInfo);
        mResultCard.setMeasureResult(measureTSStr, mBloodData.getValue(), mBloodData.getState());

        mAskDoctorButton = (Button) findViewById(R.id.ask_doctor_button);
        mAskDoctorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BloodGlucoseDataDetailActivity.this, IndexActivity.class);
                // The static flag is set before startActivity so IndexActivity can read it when it
                // starts. finish() then closes this screen.
                IndexActivity.isPrivateDcotor = true;
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,com.zalvilix.lib.R.anim.lib_push_left_right_out);
    }

    @Override
    public void onBarLeftButtonClick() {
        finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,com.zalvilix.lib.R.anim.lib_push_left_right_out);
    }

    @Override
    public void onBarRightButton1Click() {

    }

    @Override
    public void onBarRightButton2Click() {

    }

    /**
     * Result channel for getGlucoseDataWithDayRange. onSuccess receives a list already passed
     * through PublicTools.sortBloodGlucoseData.
     */
    public interface RequestDataCompletion {
        void onSuccess(List<Glucose> list);

        void onFailure(IOException e);
    }

    /**
     * Builds a range from the start of the day dayNumber days before currentTS to the end of
     * currentTS's own day, then reads it from the local store. A non-empty local result is sorted
     * and delivered synchronously on the caller's thread. An empty one triggers a network request
     * for the same range, and its response or error is posted back with runOnUiThread so
     * completion code can touch views.
     */
    private void getGlucoseDataWithDayRange(int dayNumber, long currentTS, final RequestDataCompletion completion) {
        Date theDate = PublicTools.getDayTimeBeforeSpecificDay(dayNumber,currentTS);
        long startTS = PublicTools.getSpecficDateFirstTS(theDate);
        long endTS = PublicTools.getSpecficDateLastTS(new Date(currentTS));
        HealthDataModule healthDataModule = HealthDataModule.getInstance(this);
        List<Glucose> resultList = healthDataModule.queryGlucoseData(LoginUtil.getLoginUid(this),
                startTS,endTS);
        if (resultList.size() > 0) {
            PublicTools.sortBloodGlucoseData((ArrayList) resultList, false);
            completion.onSuccess(resultList);
        } else {
            // The server is asked only when the local range is empty, so a partly filled local
            // range is not supplemented from the network.
            DataNetWorkModule dataNetWorkModule = DataNetWorkModule.getInstance();
            String uid = LoginUtil.getLoginUid(this);
            dataNetWorkModule.getGlucoseData(uid,startTS,endTS,new
                    DataNetWorkModule.GlucoseResultCallback() {
                        @Override
                        public void onResponse(final List<Glucose> list) {
                            BloodGlucoseDataDetailActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    PublicTools.sortBloodGlucoseData((ArrayList) list, false);
                                    completion.onSuccess(list);
                                }
                            });
                        }

                        @Override
                        public void onFailure(final IOException e) {
                            BloodGlucoseDataDetailActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    completion.onFailure(e);
                                }
                            });
                        }
                    });
        }
    }
}
