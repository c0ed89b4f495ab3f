/*
 * Shows recorded systolic and diastolic readings as two line series on a landscape chart that
 * covers 7, 30 or 90 daily slots from a start timestamp. onCreate sizes the chart to fill the
 * screen below the title bar, loads the six state colors, parses four JSON arrays and the range
 * values from the launching intent, then calls setDataSource. setDataSource sets up the title bar
 * and calls configLineData. configLineData builds one x slot per day as a millisecond string, gets
 * two data sets from getLineDataSet, and hands both to showChart, which styles the chart and turns
 * each slot string back into a month.day label.
 */
package com.zalvilix.bloodpressure.history;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.zalvilix.app360_2.R;
import com.zalvilix.bloodglucosehistorydata.PublicTools;
import com.zalvilix.bloodglucosehistorydata.TrendsLandScapeTitleView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.formatter.XAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;

/**
 * 横屏显示的趋势图
 */
public class BloodPressureLandscapeTrendsActivity extends Activity {

	private LineChart mChartView = null;															//图表对象
	private TrendsLandScapeTitleView mTitleView = null;												//横屏下的标题视图
	/**
	 * Selects the span: 0 gives 7 day slots, 1 gives 30 and 2 gives 90. Any other value keeps the
	 * default title and builds no x slots.
	 */
	private int mDateRangeType = 0;																	//日期范围
	/**
	 * Start of the first day slot. Each entry's x index is counted in days from this value, and
	 * slot i sits at this value plus i days.
	 */
	private long mStartTS = 0;																		//开始时间
	private long mEndTS = 0;																		//结束时间
	
	/**
	 * The four lists are parallel: index i in each belongs to the same measurement. getLineDataSet
	 * reads the time, high and low values at that index while walking either pressure list.
	 */
	private ArrayList<Integer> mLowBPDataSource = null;												//低压数据源
	private ArrayList<Integer> mHighBPDataSource = null;											//高压数据源
	private ArrayList<Integer> mPointColorDataSource = null;										//数据点颜色数据源
	private ArrayList<Long> mMeasureTSDataSource = null;											//测量时间的数据源
	
	/**
	 * Colors for blood pressure states 1 to 6, filled in onCreate in state order and picked by
	 * getLinePointColor.
	 */
	private int mLowColor = 0;																		//偏低的颜色
	private int mPerfectColor = 0;																	//理想的颜色
	private int mNormalColor = 0;																	//正常的颜色
	private int mAttentionColor = 0;																//注意的颜色
	private int mSeeDoctorColor = 0;																//就医的颜色
	private int mDangerousColor = 0;																//危险的颜色
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bloodpressure_landscape_trend);
		
		//初始化布局参数
		this.getWindowManager();
		Resources resources = this.getResources();		
		DisplayMetrics dm = resources.getDisplayMetrics();
		float density = dm.density;
		int widthPixels = dm.widthPixels;
		int LCD_H = dm.heightPixels;
		
		//标题栏视图参数初始化
		mTitleView = (TrendsLandScapeTitleView)this.findViewById(R.id.trendsCardTitleView);
		LinearLayout.LayoutParams mTitleViewLayoutParams = (LinearLayout.LayoutParams)mTitleView.getLayoutParams();	
		int mTitleViewHeight = mTitleViewLayoutParams.height;
		int mTitleViewHeightPX = mTitleViewHeight;
		
		//表格视图参数初始化
		mChartView = (LineChart)this.findViewById(R.id.lineChart);
		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams)mChartView.getLayoutParams();				
		// The chart gets the full screen height minus the title bar. The title's layout height is
		// already in pixels and is subtracted as it is.
		linearParams.height = LCD_H - mTitleViewHeightPX;	
		mChartView.setLayoutParams(linearParams);
		
		
		//获取需要的颜色
		mLowColor = BloodPressurePublicDataTools.getBloodPressureShowColor(1, this);//偏低
		mPerfectColor = BloodPressurePublicDataTools.getBloodPressureShowColor(2, this);//理想
		mNormalColor = BloodPressurePublicDataTools.getBloodPressureShowColor(3, this);//正常
		mAttentionColor = BloodPressurePublicDataTools.getBloodPressureShowColor(4, this);//注意
		mSeeDoctorColor = BloodPressurePublicDataTools.getBloodPressureShowColor(5, this);//就医
		mDangerousColor = BloodPressurePublicDataTools.getBloodPressureShowColor(6, this);//危险
		
		
		
		//初始化标题
		mTitleView.setShowTitle("近一周");
		
		//获取intent传过来的数据源
		String lowBPDataSourceString = this.getIntent().getStringExtra("lowBPDataSource");		
		String highBPDataSourceString = this.getIntent().getStringExtra("highBPDataSource");	
		String pointColorDataSourceString = this.getIntent().getStringExtra("pointColorDataSource");
		String measureTSDataSourceString = this.getIntent().getStringExtra("measureTSDataSource");
		//转化为ArrayList的数据
		mLowBPDataSource = (ArrayList)JSON.parseArray(lowBPDataSourceString, Integer.class);
		mHighBPDataSource = (ArrayList)JSON.parseArray(highBPDataSourceString, Integer.class);	
		mPointColorDataSource = (ArrayList)JSON.parseArray(pointColorDataSourceString, Integer.class);
		mMeasureTSDataSource = (ArrayList)JSON.parseArray(measureTSDataSourceString, Long.class);
		
		//获取其他
		mStartTS = this.getIntent().getLongExtra("startTS", 0);									//开始时间
		mEndTS = this.getIntent().getLongExtra("endTS", 0);										//结束时间
		mDateRangeType = this.getIntent().getIntExtra("dateRangeType", 0);		//默认显示近一周
		
		//初始化数据源
		this.setDataSource();
	}
	
	
	/*
	 * 显示高低血压图表
	 */
	private void showChart(LineChart lineChart, LineData lineData, int color, int separatePoint) {
		int unitTextColor = getResources().getColor(R.color.color_bloodglucose_unit);		//字体颜色
		float unitTextSize = 11f;
		
		// 对图表本身进行设置
		lineChart.setDrawBorders(false);	//设置是否可以显示图表中的边框,也就是四周的线条
		lineChart.setDescription(""); 	//设置描述文字信息，默认情况下是右下角显示的文字
		lineChart.setNoDataTextDescription("还没有测量数据~");
		lineChart.setDrawGridBackground(false);
		lineChart.setGridBackgroundColor(Color.WHITE);
		lineChart.setTouchEnabled(true);	//设置是否可以触摸
		
		// Each entry handed to the chart carries, as its data object, a [high, low] list built in
		// getLineDataSet.
		BloodPressureTrendsMarkerView markerView = new BloodPressureTrendsMarkerView(BloodPressureLandscapeTrendsActivity.this, R.layout.trends_marker_view);
		lineChart.setMarkerView(markerView);

		// Dragging is on and scaling is off. With 30 or 90 slots and at most 7 on screen, the user
		// drags to reach the other days.
		lineChart.setDragEnabled(true);
		lineChart.setScaleEnabled(false);	//设置是否可以缩放x轴|y轴，默认是y轴;若设置XY为false，不缩放
		lineChart.setPinchZoom(false);
		lineChart.setBackgroundColor(Color.WHITE);
		lineChart.setData(lineData);	//设置数据
		
		lineChart.getLegend().setEnabled(false);	//关闭左下，右下角显示的信息
		
		XAxis xAxis = lineChart.getXAxis(); // 获取X坐标轴对象
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawGridLines(false);
		xAxis.setTextColor(unitTextColor);
		xAxis.setTextSize(unitTextSize);
		
		// configLineData passes 0 here, so no labels are deliberately skipped.
		xAxis.setLabelsToSkip(separatePoint);		//设置间隔显示xAxis
		
		//设置自定义显示表格上X轴上的内容格式
		xAxis.setValueFormatter(new XAxisValueFormatter() {

			@Override
			public String getXValue(String original, int index,
					ViewPortHandler viewPortHandler) {
				//通过表格对象获取到其中x轴上的时间值,即传输进去的时间毫秒值
				long currentTS = Long.parseLong(original);
				String showLabelText = PublicTools.getDateStringInfo("MM.dd", currentTS);
				// Only one leading zero is removed, from the month: "03.07" becomes "3.07", while
				// "12.05" is left as it is.
				if(showLabelText.startsWith("0")) {
					//去掉日期的前面为0的月份
					showLabelText = showLabelText.substring(1);
				}
				
				return showLabelText;
			}
		});
		
	

		YAxis yAxisLeft = lineChart.getAxisLeft(); // 获取Y坐标轴左边的对象
		YAxis yAxisRight = lineChart.getAxisRight();
		// The Y axis starts at 0, so both series share a zero baseline.
		yAxisLeft.setAxisMinValue(0f);
		yAxisRight.setEnabled(false);	//设置不显示右边的Y坐标
		yAxisLeft.setDrawGridLines(false);
		yAxisLeft.setTextColor(unitTextColor);
		yAxisLeft.setTextSize(unitTextSize);
		
		// At most 7 day slots are visible at once. moveViewToX then scrolls to the last slot, so
		// the view opens at the newest end of a 30 or 90 day range.
		lineChart.setVisibleXRangeMaximum(7);	//设置最大显示的数据
		int xValCount = lineChart.getLineData().getXValCount();
		lineChart.moveViewToX(xValCount -1);
		
		lineChart.animateX(500); 	//数据显示动画，从左往右依次显示
	}

	/*
	 * 动态获取折线图数据
	 * String title：表格标题
	 * ArrayList<Integer> yValueList：y轴上的数据
	 * int lineColor：线条的颜色
	 * ArrayList<Integer> circleColors：环型点的颜色
	 * ArrayList<Long> timeList：时间列表
	 *
	 */
	private LineDataSet getLineDataSet(String title, ArrayList<Integer> yValueList,
			int lineColor, ArrayList<Integer> circleColors, ArrayList<Long> timeList) {
		
		// y轴的数据
		ArrayList<Entry> yValues = new ArrayList<Entry>();
		// Builds one entry per value in yValueList. timeList, mHighBPDataSource and
		// mLowBPDataSource are read at the same index, so each must be at least as long as
		// yValueList.
		for (int i = 0; i < yValueList.size(); i++) {
			int yValue = yValueList.get(i);
			
			//计算X的值
			long yTimeTS = timeList.get(i);
			// x is the day offset that PublicTools.getDayInterval gives for the reading against
			// mStartTS. Readings with the same offset share one x slot.
			int dayInterval = PublicTools.getDayInterval(yTimeTS, this.mStartTS);
			int xIndex = dayInterval;
			
			// Both pressures are attached to every entry in either series, in [high, low] order,
			// whichever list is being plotted.
			int highBP = this.mHighBPDataSource.get(i);
			int lowBP = this.mLowBPDataSource.get(i);
			ArrayList<Integer> bpInfo = new ArrayList<Integer>();
			bpInfo.add(highBP);
			bpInfo.add(lowBP);
			yValues.add(new Entry(yValue, xIndex, bpInfo));
		}

		// Y轴数据集对象,y轴显示数据集中所有数据点对应的Y轴数据
		LineDataSet lineDataSet = new LineDataSet(yValues, title);

		// 用y轴的集合来设置参数
		lineDataSet.setLineWidth(1.0f); // 线宽
		lineDataSet.setCircleRadius(4.0f); // 显示的圆形大小
		// Point colors come from one list shared by both series, so the high and low points of a
		// reading get the same color by index.
		lineDataSet.setCircleColors(circleColors);// 显示圆形圆点颜色
		lineDataSet.setColor(lineColor);// 显示颜色
		lineDataSet.setHighLightColor(Color.WHITE); // 设置高亮点时的引导线的颜色
		lineDataSet.setDrawValues(false); // 设置是否在点上绘制值

		int unitTextColor = getResources().getColor(R.color.color_bloodglucose_unit);		//字体颜色
		float unitTextSize = 11f;
		lineDataSet.setValueTextSize(unitTextSize);
		lineDataSet.setValueTextColor(unitTextColor);
		
		//设置Y轴显示数据格式
        lineDataSet.setValueFormatter(new ValueFormatter() {
			
			@Override
			public String getFormattedValue(float value, Entry entry,
					int dataSetIndex, ViewPortHandler viewPortHandler) {
				// The float is truncated to an int, e.g. 128.0 becomes "128".
				return "" + (int)value;
			}
		});
		
		return lineDataSet;
	}
	
	private void setDataSource(){
		//获取范围描述
		String showTitle = "近一周";
		// Range codes other than 0 to 2 keep "近一周" as the right label.
		switch (this.mDateRangeType){
		case 0:
			showTitle = "近一周";
			break; 
		case 1:
			showTitle = "近一个月";
			break; 
		case 2:
			showTitle = "近三个月";
			break; 
		}
		
		// This replaces the title set in onCreate, and the range text goes to the right label.
		mTitleView.setShowTitle("血压统计图表");
		mTitleView.setRightLabel1Text(showTitle);
		//设置返回点击事件
		mTitleView.setBackButtonClick(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				//返回到竖屏视图
				BloodPressureLandscapeTrendsActivity.this.finish();
			}
		});
		
		//设置显示的数据源表格
		this.configLineData(mStartTS, mEndTS);
	}
	
	/*
	 * 配置显示的折线图数据
	 * long startTS:开始时间
	 * long endTS:结束时间
	 */
	private void configLineData(long startTS, long endTS) {

		// 设置显示的分割线颜色
		int lineColor = getResources().getColor(R.color.color_data_list_separate_line);
		// 设置表格线颜色
		LineDataSet dataSet1 = this.getLineDataSet("高压", this.mHighBPDataSource, lineColor, 
				this.mPointColorDataSource, this.mMeasureTSDataSource);
		// Both series use the same line color and point colors; only the plotted values and the
		// labels differ.
		LineDataSet dataSet2 = this.getLineDataSet("低压", this.mLowBPDataSource, lineColor, 
				this.mPointColorDataSource, this.mMeasureTSDataSource);

		ArrayList<ILineDataSet> lineDataSets = new ArrayList<ILineDataSet>();
		// 多表格线;
		lineDataSets.add(dataSet1);
		lineDataSets.add(dataSet2);

		// 构建x轴上坐标值的数据,每天的时间毫秒值
		ArrayList<String> xValues = new ArrayList<String>();
		// xPointCount stays 0 for unknown range codes, which leaves the chart with no x values.
		// xSeparateCount is not changed below and reaches showChart as 0.
		int xPointCount = 0;
		int xSeparateCount = 0;
		switch (this.mDateRangeType) {
		case 0:
			xPointCount = 7;
			break;
		case 1:
			xPointCount = 30;
			break;
		case 2:
			xPointCount = 90;
			break;
		}

		// Slot i holds startTS + i × 86400000 ms as a decimal string. For the week range, slots 0
		// to 6 run from startTS to startTS plus six fixed 24-hour steps.
		long currentTS = startTS;
		for (int i = 0; i < xPointCount; i++){
			if(i > 0){
				currentTS += 86400000;
			}
			xValues.add(String.valueOf(currentTS));
		}

		// 构建数据
		LineData lineData = new LineData(xValues, lineDataSets);

		int bgColor = getResources().getColor(com.zalvilix.lib.R.color.color_white);

		// 根据数据带入并显示图表
		this.showChart(this.mChartView, lineData, bgColor, xSeparateCount);
	}
	
	/*
	 * 获取线条上的点的颜色
	 * int highBP:高压
	 * int lowBP:低压
	 */
	private int getLinePointColor(int highBP, int lowBP){
		// Maps the state from getBloodPressureState to the matching stored color, e.g. 150/95
		// gives state 4 and so mAttentionColor. A state outside 1 to 6 would leave the color at 0.
		int color = 0;
		int state = BloodPressurePublicDataTools.getBloodPressureState(highBP, lowBP);
		
		switch (state){
		case 1:
			color = this.mLowColor;
			break;
		case 2:
			color = this.mPerfectColor;
			break;
		case 3:
			color = this.mNormalColor;
			break;
		case 4:
			color = this.mAttentionColor;
			break;
		case 5:
			color = this.mSeeDoctorColor;
			break;
		case 6:
			color = this.mDangerousColor;
			break;
		}	
		
		return color;
	}

}
