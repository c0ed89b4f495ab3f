/*
 * Wraps a pie chart from the MPAndroidChart library that shows the high, normal and low shares of
 * readings, with the total in its hollow center and a legend at its right. init sets the chart's
 * fixed look once; setShowInfo then replaces its data with the three counts and redraws. Slices,
 * labels and colors are all listed in the same high, normal, low order, so their positions must
 * stay aligned.
 */
package com.zalvilix.bloodglucosehistorydata;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.zalvilix.app360_2.R;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;

public class BloodGlucoseSummaryInfoCardMeasureInfoView extends LinearLayout {

	private PieChart mSectorView = null;
	
	private int mAllDataCount = 0;
	private int mLowDataCount = 0;
	private int mNormalDataCount = 0;
	private int mHighDataCount = 0;
	
	public BloodGlucoseSummaryInfoCardMeasureInfoView(Context context) {
		super(context);
		init(context);
	}
	
	public BloodGlucoseSummaryInfoCardMeasureInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
	
	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.bloodglucose_info_summary_card_measure_info_view, this);
		
		mSectorView = (PieChart) findViewById(R.id.dataSectorView);

		// With percent values on, the chart turns each slice into its share of 100, and those
		// shares, not the raw counts, reach the value formatter below.
		mSectorView.setUsePercentValues(true);
		mSectorView.setDrawHoleEnabled(true);
		// mAllDataCount is still 0 here, so the center reads 0 until setShowInfo supplies the real
		// total.
		mSectorView.setCenterText(mAllDataCount+"次\n总计");
		mSectorView.setCenterTextSize(13);

		//设置中心文本的颜色   
		mSectorView.setCenterTextColor(getResources().getColor(R.color.color_bloodglucose_unit));

		//设置饼状图中间的空心的半径为整个饼状图的百分比  
		mSectorView.setHoleRadius(50f);//设置最里面课柱值的空隙大小
		mSectorView.setTransparentCircleRadius(50f);//设置中空的大小

		Legend legend = mSectorView.getLegend();

		legend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_CENTER);
		legend.setTextSize(13);
		int legendTextColor = getResources().getColor(R.color.color_bloodglucose_unit);
		legend.setTextColor(legendTextColor);

		// Legend spacing and swatch size are passed through PublicTools.px2dip before being given
		// to the legend.
		legend.setFormToTextSpace(PublicTools.px2dip(context,20));
		legend.setFormSize(PublicTools.px2dip(context, 26));
		legend.setXEntrySpace(PublicTools.px2dip(context,106));

		mSectorView.setDescription("");
		// Slice labels are hidden, so the high, normal and low names appear only in the legend.
		mSectorView.setDrawSliceText(false);
	}
	
	public void setShowInfo(int allDataCount, int lowDataCount, int normalDataCount, int highDataCount) {
		mAllDataCount = allDataCount;
		mHighDataCount = highDataCount;
		mNormalDataCount = normalDataCount;
		mLowDataCount = lowDataCount;
		
		mSectorView.setCenterText(mAllDataCount+"次\n总计");
		
		// Indices 0, 1 and 2 here, the x index of each entry and the color list below all stand
		// for high, normal and low. Reordering one without the others mislabels or miscolors
		// slices.
		ArrayList<String> xValuesInfo = new ArrayList<String>();
		xValuesInfo.add("偏高");
		xValuesInfo.add("正常");
		xValuesInfo.add("偏低");

		ArrayList<Entry> yValues = new ArrayList<Entry>();
		
		//高数据
		Entry entry1 = new Entry((float)mHighDataCount, 0);
		//正常数据
		Entry entry2 = new Entry((float)mNormalDataCount, 1);
		//低数据
		Entry entry3 = new Entry((float)mLowDataCount, 2);
		
		yValues.add(entry1);
		yValues.add(entry2);
		yValues.add(entry3);

		PieDataSet pieDataSet = new PieDataSet(yValues, "");
		int highColor = getResources().getColor(R.color.color_red_59);
		int normalColor = getResources().getColor(R.color.color_blue_3e);
		int lowColor = getResources().getColor(R.color.color_yellow_c4);

		//设置显示颜色
		ArrayList<Integer> colorList = new ArrayList<Integer>();
		colorList.add(highColor);
		colorList.add(normalColor);
		colorList.add(lowColor);
		pieDataSet.setColors(colorList);

		PieData pieData = new PieData(xValuesInfo, pieDataSet);
		pieData.setValueTextSize(12f);
		pieData.setValueTextColor(Color.WHITE);

		ValueFormatter formater = new ValueFormatter() {
			@Override
			public String getFormattedValue(float value, Entry entry, int dataSetIndex,
											ViewPortHandler viewPortHandler) {
				//保留一位小数
				value = Math.round(value * 10) / (float) 10;

				String labelShowValue = "";
				// Each percentage is first rounded to one decimal place. Shares under 0.1 are then
				// left unlabelled, so empty slices show no text; the rest are printed with no
				// decimals, so counts 1, 2 and 1 read 25%, 50% and 25%.
				if (value < 0.1) {
					labelShowValue = "";
				} else {
					String valueShow = PublicTools.getDoubleShowValue(value, 0);
					labelShowValue = valueShow + "%";
				}

				return labelShowValue;
			}
		};
		pieData.setValueFormatter(formater);

		// setData replaces any previous data, and invalidate redraws the chart with it.
		mSectorView.setData(pieData);
		mSectorView.invalidate();
	}
}
