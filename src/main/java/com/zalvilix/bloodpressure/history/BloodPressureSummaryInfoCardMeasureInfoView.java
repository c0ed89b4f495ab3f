/*
 * Shows a breakdown of blood-pressure measurements as a ring-shaped pie chart, with the total
 * count printed in the centre. init inflates the layout and configures the chart once, with slice
 * text and the legend hidden. setShowInfo stores the seven counts, rewrites the centre text and
 * replaces the chart data. The six category counts, the six label strings and the six colours are
 * built in the same order, so position k in each list describes the same category.
 */
package com.zalvilix.bloodpressure.history;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.zalvilix.app360_2.R;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.ArrayList;

/**
 * <p>血压仪历史数据统计信息卡中的测量情况信息视图。
 */

public class BloodPressureSummaryInfoCardMeasureInfoView extends LinearLayout
{
    /**
     * Kept for the colour lookups in setShowInfo.
     */
    private Context   mContext           = null;
    private PieChart  mSectorView        = null;     //测量情况扇形图

    // 具体测量情况数据。
    private int mAllDataCount         = 0;
    /**
     * Per-category counts, from low to dangerous. They are only set together, by setShowInfo.
     */
    private int mLowDataCount         = 0;
    private int mPerfectDataCount     = 0;
    private int mNormalDataCount      = 0;
    private int mAttentionDataCount   = 0;
    private int mSeeDoctorDataCount   = 0;
    private int mDangerousDataCount   = 0;

    public BloodPressureSummaryInfoCardMeasureInfoView(Context context)
    {
        super(context);
        init(context);
    }

    public BloodPressureSummaryInfoCardMeasureInfoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    private  void init(Context context)
    {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.bloodpressure_info_summary_card_measure_info_view, this);

        // 初始化扇形图。
        mSectorView = (PieChart)findViewById(R.id.dataSectorView);
        // With percent values on, each slice's angle comes from its share of the six counts' sum,
        // not from mAllDataCount. The total appears only as centre text.
        mSectorView.setUsePercentValues(true);
        mSectorView.setDrawHoleEnabled(true);
        // mAllDataCount is still 0 here, so the centre reads 0 until the first setShowInfo call.
        mSectorView.setCenterText(mAllDataCount+"次\n总计");
        mSectorView.setCenterTextSize(13f);
        mSectorView.setCenterTextColor(getResources().getColor(R.color.color_bloodglucose_unit));
        mSectorView.setHoleRadius(50f);
        mSectorView.setTransparentCircleRadius(50f);
        mSectorView.setDescription("");
        mSectorView.setDrawSliceText(false);
        mSectorView.setNoDataText("0次测量");
        mSectorView.setNoDataTextDescription("");

        // 不显示图例。
        Legend mLegend = mSectorView.getLegend();
        mLegend.setEnabled(false);

    }

    /**
     * Replaces the chart contents on every call. allCount is displayed as given and is not
     * compared with the sum of the other six. For example, counts 2, 5, 3, 0, 0, 0 with allCount
     * 10 give slices of 20%, 50% and 30% and a centre text of 10.
     */
    public void setShowInfo(int allCount, int low, int perfect, int normal, int attention, int seeDoctor, int dangerous)
    {
        // 保存传递的血压统计信息。
        mAllDataCount       = allCount;
        mLowDataCount       = low;
        mPerfectDataCount   = perfect;
        mNormalDataCount    = normal;
        mAttentionDataCount = attention;
        mSeeDoctorDataCount = seeDoctor;
        mDangerousDataCount = dangerous;

        // 更新中间显示。
        mSectorView.setCenterText(mAllDataCount+"次\n总计");

        //x轴显示文字
        ArrayList<String> xValuesInfo = new ArrayList<>();
        xValuesInfo.add("低血压");
        xValuesInfo.add("理想");
        xValuesInfo.add("正常");
        xValuesInfo.add("需注意");
        xValuesInfo.add("需就医");
        xValuesInfo.add("危险");

        //y轴显示值
        ArrayList<Entry> yValues = new ArrayList<>();
        // The second Entry argument is the x index. It ties each count to the label at the same
        // position in xValuesInfo, from 0 for 低血压 up to 5 for 危险.
        Entry entry1 = new Entry(mLowDataCount, 0);
        Entry entry2 = new Entry(mPerfectDataCount, 1);
        Entry entry3 = new Entry(mNormalDataCount, 2);
        Entry entry4 = new Entry(mAttentionDataCount, 3);
        Entry entry5 = new Entry(mSeeDoctorDataCount, 4);
        Entry entry6 = new Entry(mDangerousDataCount, 5);
        yValues.add(entry1);
        yValues.add(entry2);
        yValues.add(entry3);
        yValues.add(entry4);
        yValues.add(entry5);
        yValues.add(entry6);

        // 设置颜色
        PieDataSet pieDataSet = new PieDataSet(yValues, "");
        // Colour indices 1 to 6 are requested in label order, so setColors gives slice k the
        // colour for index k+1.
        int color1 = BloodPressurePublicDataTools.getBloodPressureShowColor(1, mContext);
        int color2 = BloodPressurePublicDataTools.getBloodPressureShowColor(2, mContext);
        int color3 = BloodPressurePublicDataTools.getBloodPressureShowColor(3, mContext);
        int color4 = BloodPressurePublicDataTools.getBloodPressureShowColor(4, mContext);
        int color5 = BloodPressurePublicDataTools.getBloodPressureShowColor(5, mContext);
        int color6 = BloodPressurePublicDataTools.getBloodPressureShowColor(6, mContext);
        ArrayList<Integer> colorList = new ArrayList<>();
        colorList.add(color1);
        colorList.add(color2);
        colorList.add(color3);
        colorList.add(color4);
        colorList.add(color5);
        colorList.add(color6);
        pieDataSet.setColors(colorList);



        PieData pieData = new PieData(xValuesInfo, pieDataSet);
        // Slice values are not drawn, and slice text was turned off in init, so the ring shows
        // only coloured slices and the centre text.
        pieData.setDrawValues(false);

        mSectorView.setData(pieData);
        // invalidate forces a redraw with the new data.
        mSectorView.invalidate();
    }
}
