/*
 * Draws a summary card for a list of blood pressure readings: the date range, the number of
 * readings, a sector view of counts and a table of status rows. setBloodPressureInfo stores the
 * list and formats the header, setTimeFilterType sorts each reading into one of six status lists
 * using BloodPressurePublicDataTools.getBloodPressureState, and configUI turns the list sizes into
 * the sector view and the table. Only statuses with at least one reading get a table row, built
 * through manageAnalysisViewInfo. The four row lists are parallel, so the same index in each
 * belongs to the same status.
 */
package com.zalvilix.bloodpressure.history;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilix.app360_2.R;
import com.zalvilix.bloodglucosehistorydata.BloodGlucoseInfoDataAnalysisView;
import com.zalvilix.bloodglucosehistorydata.PublicTools;

import enuo.device.model.BloodPressure;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 血压统计图表汇总卡片
 * */
public class BloodPressureSummaryCard extends RelativeLayout{

    private TextView mDateRangeTextView = null;
    private TextView mMeasureCountTextView = null;
    private BloodPressureSummaryInfoCardMeasureInfoView mSectorView = null;
    private BloodGlucoseInfoDataAnalysisView mBPInfoAnalysisView = null;
    /**
     * Holds the caller's list itself, not a copy; every count and percentage below is taken from
     * it.
     */
    private List<BloodPressure> mOriginDataSource = null;
    /**
     * One list per status code from 1 to 6, rebuilt each time setTimeFilterType runs.
     */
    private List<BloodPressure> mLowDataSource = null; 
    private List<BloodPressure> mPerfectDataSource = null; 
    private List<BloodPressure> mNormalDataSource = null; 
    private List<BloodPressure> mAttentionDataSource = null; 
    private List<BloodPressure> mSeeDoctorDataSource = null; 
    private List<BloodPressure> mDangerousDataSource = null; 
    /**
     * Colors requested with the same codes 1 to 6 that getBloodPressureState returns, so each
     * status gets its own color.
     */
    private int mLowColor = 0;
    private int mPerfectColor = 0;
    private int mNormalColor = 0;
    private int mAttentionColor = 0;
    private int mSeeDoctorColor = 0;
    private int mDangerousColor = 0;
    /**
     * Parallel table columns, recreated on every configUI call and filled in the same order by
     * manageAnalysisViewInfo.
     */
    private ArrayList<String> mAnalysisColorList = null;
    private ArrayList<String> mAnalysisPromptList = null;
    private ArrayList<String> mAnalysisPercentList = null;
    private ArrayList<String> mAnalysisMeasureCountList = null;
    
    public BloodPressureSummaryCard(Context context) {
        super(context);
        init(context);
    }
    public BloodPressureSummaryCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    /**
     * Inflates the card layout into this view, so the findViewById calls and the color lookups
     * must follow the inflate.
     */
    void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.bloodpressure_info_summary_card, this);
        mDateRangeTextView = (TextView)findViewById(R.id.dateRangeTextView);
        mMeasureCountTextView = (TextView)findViewById(R.id.measureCountTextView);
        mSectorView = (BloodPressureSummaryInfoCardMeasureInfoView)findViewById(R.id.measureInfoSectorView);
        mBPInfoAnalysisView = (BloodGlucoseInfoDataAnalysisView)findViewById(R.id.dataAnalysisView);
        mLowColor = BloodPressurePublicDataTools.getBloodPressureShowColor(1, context);
        mPerfectColor = BloodPressurePublicDataTools.getBloodPressureShowColor(2, context);
        mNormalColor = BloodPressurePublicDataTools.getBloodPressureShowColor(3, context);
        mAttentionColor = BloodPressurePublicDataTools.getBloodPressureShowColor(4, context);
        mSeeDoctorColor = BloodPressurePublicDataTools.getBloodPressureShowColor(5, context);
        mDangerousColor = BloodPressurePublicDataTools.getBloodPressureShowColor(6, context);
    }
    
    /**
     * 设置血压值 以及 起始时间和终止时间
     * @param startTS - 起始时间
     * @param endTS - 终止时间
     * @param dateSource - 血压数据
     * */
    public void setBloodPressureInfo(long startTS,long endTS,List<BloodPressure> dateSource){
        mOriginDataSource = dateSource;
        String format = "yyyy.MM.dd";
        String startDateText = PublicTools.getDateStringInfo(format, startTS);
        String endDateText = PublicTools.getDateStringInfo(format, endTS);
        mDateRangeTextView.setText(startDateText+"至"+endDateText);
        mMeasureCountTextView.setText("您共测量"+mOriginDataSource.size()+"次血压");
        this.setTimeFilterType();
    }
    //根据时间区间，重新配置占比控件和分析控件
    public void setTimeFilterType(){
        mLowDataSource = new ArrayList<>();
        mPerfectDataSource = new ArrayList<>();
        mNormalDataSource = new ArrayList<>();
        mAttentionDataSource = new ArrayList<>();
        mSeeDoctorDataSource = new ArrayList<>();
        mDangerousDataSource = new ArrayList<>();
        int highBP = 0;
        int lowBP = 0;
        int bpState = 0;
        BloodPressure singleBPData = null;
        for (int i = 0; i < mOriginDataSource.size(); i++) {
            singleBPData = mOriginDataSource.get(i);
            highBP = singleBPData.getBloodPressureHigh();
            lowBP = singleBPData.getBloodPressureLow();
            bpState = BloodPressurePublicDataTools.getBloodPressureState(highBP, lowBP);
            switch (bpState) {
            case 1:
                mLowDataSource.add(singleBPData);
                break;
            case 2:
                mPerfectDataSource.add(singleBPData);
                break;
            case 3:
                mNormalDataSource.add(singleBPData);
                break;
            case 4:
                mAttentionDataSource.add(singleBPData);
                break;
            case 5:
                mSeeDoctorDataSource.add(singleBPData);
                break;
            case 6:
                mDangerousDataSource.add(singleBPData);
                break;
                
            default:
                break;
            }
        }
        
        configUI();
    }
    
    /**
     * 根据时间筛选后的数据，重新配置UI
     * */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private void configUI(){
        // The null checks report 0 for lists that have not been built yet.
        int allDataCount = mOriginDataSource==null?0:mOriginDataSource.size();
        int lowDataCount = mLowDataSource==null?0:mLowDataSource.size();
        int perfectDataCount = mPerfectDataSource==null?0:mPerfectDataSource.size();
        int normalDataCount = mNormalDataSource==null?0:mNormalDataSource.size();
        int attenTionDataCount = mAttentionDataSource==null?0:mAttentionDataSource.size();
        int seeDoctorDataCount = mSeeDoctorDataSource==null?0:mSeeDoctorDataSource.size();
        int dangerousDataCount = mDangerousDataSource==null?0:mDangerousDataSource.size();
        
        // The sector view gets the total and all six counts, including counts of zero.
        mSectorView.setShowInfo(allDataCount, lowDataCount, perfectDataCount, normalDataCount, attenTionDataCount, seeDoctorDataCount, dangerousDataCount);
        
        mAnalysisColorList = new ArrayList<>();
        mAnalysisPromptList = new ArrayList<>();
        mAnalysisPercentList = new ArrayList<>();
        mAnalysisMeasureCountList = new ArrayList<>();
        float calNumber = 0;
        
        // Each percentage is the status count over the total times 100; 3 of 8 readings gives
        // 37.5. A row exists only when its count is above zero, which also means the total is
        // above zero, so the division is never by zero.
        if (lowDataCount > 0) {
            calNumber = (float)lowDataCount/(float)allDataCount*100;
            this.manageAnalysisViewInfo(mLowColor, "低血压", calNumber, lowDataCount);
        }
        if (perfectDataCount > 0) {
            calNumber = (float)perfectDataCount/(float)allDataCount*100;
            this.manageAnalysisViewInfo(mPerfectColor, "理想", calNumber, perfectDataCount);
        }
        if (normalDataCount > 0) {
            calNumber = (float)normalDataCount/(float)allDataCount*100;
            this.manageAnalysisViewInfo(mNormalColor, "正常", calNumber, normalDataCount);
        }
        if (attenTionDataCount > 0) {
            calNumber = (float)attenTionDataCount/(float)allDataCount*100;
            this.manageAnalysisViewInfo(mAttentionColor, "需注意", calNumber, attenTionDataCount);
        }
        if (seeDoctorDataCount > 0) {
            calNumber = (float)seeDoctorDataCount/(float)allDataCount*100;
            this.manageAnalysisViewInfo(mSeeDoctorColor, "需就医", calNumber, seeDoctorDataCount);
        }
        if (dangerousDataCount > 0) {
            calNumber = (float)dangerousDataCount/(float)allDataCount*100;
            this.manageAnalysisViewInfo(mDangerousColor, "危险", calNumber, dangerousDataCount);
        }
        
        // The key order fixes the column order: color, status, percentage, count.
        LinkedHashMap<String, List<String>> analysisViewDataSource = new LinkedHashMap<>();
        analysisViewDataSource.put("颜色", mAnalysisColorList);
        analysisViewDataSource.put("状况", mAnalysisPromptList);
        analysisViewDataSource.put("百分比", mAnalysisPercentList);
        analysisViewDataSource.put("次数", mAnalysisMeasureCountList);
        mBPInfoAnalysisView.setData(analysisViewDataSource);
    }
    
    /**
     * Appends one table row. The color is stored as "REG" followed by its int value, the
     * percentage is formatted by PublicTools.getDoubleShowValue with 0 as its second argument and
     * suffixed with %, and the count is suffixed with 次.
     */
    private void manageAnalysisViewInfo(int color,String info, float percent,int measureCount){
        mAnalysisColorList.add("REG"+color);
        mAnalysisPromptList.add(info);
        String percentStr = PublicTools.getDoubleShowValue(percent, 0)+"%";
        mAnalysisPercentList.add(percentStr);
        mAnalysisMeasureCountList.add(measureCount+"次");
    }

}
