/*
 * Shows blood-glucose readings as a full-screen line chart over a week, a month or three months.
 * onCreate sizes the chart below the title bar, loads the line and point colours, fills the four
 * legend entries, and reads four JSON reading lists, the start timestamp and the range and period
 * types from the launching intent. setDataSource sets the title bar and calls configLineData. That
 * method turns each list into parallel value, colour and time lists, builds one data set per list,
 * creates one x label per hour from mStartTS, and hands everything to showChart.
 */
package com.zalvilix.bloodglucosehistorydata;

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
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.XAxisValueFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import enuo.device.model.Glucose;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Description：血糖数据 历史数据 近一周/近一月/近三月横屏折线图显示界面
 * 
 */
public class BloodGlucoseLandScapeTrendsActivity extends Activity {

	private LineChart mChartView = null;// 折线图
	private TrendsLandScapeTitleView mTitleView = null;// 自定义标题栏

	/**
	 * 0, 1 and 2 select one week, one month and three months; the value picks both the title text
	 * and the number of hourly x points.
	 */
	private int mDateRangeType = 0;// 日期范围
	/**
	 * Passed to PublicTools.getBloodGlucoseStateInfo to produce the first right-hand label of the
	 * title bar.
	 */
	private int mTimeSelectType = 0;// 时间段选择类型

	// 绘制血糖数据的曲线，点的颜色按照高中低的范围区分颜色，X轴的坐标点精确到小时
	// 四条折线数据源
	private ArrayList<Glucose> mMorningDataSource = null;// 凌晨
	private ArrayList<Glucose> mBeforeDiningDataSource = null;// 餐前
	private ArrayList<Glucose> mAfterDiningDataSource = null;// 餐后
	private ArrayList<Glucose> mBeforeSleepDataSource = null;// 睡前

	// 四条线颜色定义
	private int mMorningLineColor = 0;
	private int mBeforeDiningLineColor = 0;
	private int mAfterDiningLineColor = 0;
	private int mBeforeSleepLineColor = 0;
	// 点的颜色定义
	private int mLowGlucoseDataColor = 0;
	private int mNormalGlucoseDataColor = 0;
	private int mHighGlucoseDataColor = 0;

	/**
	 * Start time in milliseconds; x index 0 stands for it, and each reading's x position is
	 * counted in hours from it. Defaults to 0 when the intent has no startTS.
	 */
	private long mStartTS = 0;
	private long mEndTS = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bloodglucose_landscape_trend);

		getWindowManager();
		Resources mResources = getResources();
		DisplayMetrics dm = mResources.getDisplayMetrics();
		float LCD_DPI = dm.density;
		int LCD_W = dm.widthPixels;
		int LCD_H = dm.heightPixels;

		/* 顶部标题高度， 布局参数中的view高度已为px单位 */
		mTitleView = (TrendsLandScapeTitleView) findViewById(R.id.trendsCardTitleView);
		LinearLayout.LayoutParams mTitleViewLayoutParams = (LinearLayout.LayoutParams) mTitleView
				.getLayoutParams();
		int mTitleViewHeight = mTitleViewLayoutParams.height;
		int mTitleViewHeightPX = mTitleViewHeight;

		mChartView = (LineChart) findViewById(R.id.lineChart);
		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) mChartView
				.getLayoutParams();
		// Fills the screen height minus the title height; this relies on the title's layout height
		// being an explicit pixel value.
		linearParams.height = LCD_H - mTitleViewHeightPX;
		mChartView.setLayoutParams(linearParams);

		// 定义好线条颜色（四条）
		mMorningLineColor = getResources().getColor(
				R.color.color_bloodglucose_trends_morning);
		mBeforeDiningLineColor = getResources().getColor(
				R.color.color_bloodglucose_trends_before_dining);
		mAfterDiningLineColor = getResources().getColor(
				R.color.color_bloodglucose_trends_after_dining);
		mBeforeSleepLineColor = getResources().getColor(
				R.color.color_bloodglucose_trends_before_sleep);
		// 定义好三种结果的点的颜色
		mLowGlucoseDataColor = getResources().getColor(R.color.color_yellow_c4);
		mNormalGlucoseDataColor = getResources().getColor(
				R.color.color_blue_3e);
		mHighGlucoseDataColor = getResources().getColor(R.color.color_red_59);

		// 图例统计view
		BloodGlucoseLineTrendsLegendView mEmptyView = (BloodGlucoseLineTrendsLegendView) findViewById(R.id.legend_empty_view);
		BloodGlucoseLineTrendsLegendView mBfDiningView = (BloodGlucoseLineTrendsLegendView) findViewById(R.id.legend_before_dining_view);
		BloodGlucoseLineTrendsLegendView mAfDiningView = (BloodGlucoseLineTrendsLegendView) findViewById(R.id.legend_after_dining_view);
		BloodGlucoseLineTrendsLegendView mOtherView = (BloodGlucoseLineTrendsLegendView) findViewById(R.id.legend_other_view);

		// Legend order and colours match the four data sets built in configLineData.
		mEmptyView.setLegendInfo(mMorningLineColor, "凌晨");
		mBfDiningView.setLegendInfo(mBeforeDiningLineColor, "餐前");
		mAfDiningView.setLegendInfo(mAfterDiningLineColor, "餐后");
		mOtherView.setLegendInfo(mBeforeSleepLineColor, "睡前");

		// 获取数据源数据
		String mMorningDataSourceString = getIntent().getStringExtra(
				"morningDataSource");
		String mBeforeDiningDataSourceString = getIntent().getStringExtra(
				"beforeDiningDataSource");
		String mAfterDiningDataSourceString = getIntent().getStringExtra(
				"afterDiningDataSource");
		String mBeforeSleepDataSourceString = getIntent().getStringExtra(
				"beforeSleepDataSource");

		// 解析JSON源数据
		mMorningDataSource = (ArrayList<Glucose>) JSON.parseArray(
				mMorningDataSourceString, Glucose.class);
		mBeforeDiningDataSource = (ArrayList<Glucose>) JSON.parseArray(
				mBeforeDiningDataSourceString, Glucose.class);
		mAfterDiningDataSource = (ArrayList<Glucose>) JSON.parseArray(
				mAfterDiningDataSourceString, Glucose.class);
		mBeforeSleepDataSource = (ArrayList<Glucose>) JSON.parseArray(
				mBeforeSleepDataSourceString, Glucose.class);

		mStartTS = getIntent().getLongExtra("startTS", 0);
		mEndTS = getIntent().getLongExtra("endTS", 0);
		mDateRangeType = getIntent().getIntExtra("dateRangeType", 0);
		mTimeSelectType = getIntent().getIntExtra("timeSelectType", 0);

		// Runs last because the chart chain reads the colour fields and mStartTS set above.
		setDataSource();
	}

	/**
	 * Description：绘制折线图表
	 */
	private void showChart(LineChart mLineChart, LineData mLineData,
			int mBgColor, int mSeparatePoint) {
		int unitTextColor = getResources().getColor(
				R.color.color_bloodglucose_unit);
		float unitTextSize = 11;
		// 控制部分view的显示
		mLineChart.setDrawBorders(false);
		mLineChart.setDescription("");
		mLineChart.setNoDataTextDescription("还没有测量数据~");
		mLineChart.setDrawGridBackground(false); // 是否显示表格颜色
		mLineChart.setGridBackgroundColor(Color.WHITE); // 表格的颜色
		mLineChart.setTouchEnabled(true); // 可点击
		// 使用自定义的MarkerView
		BloodGlucoseTrendsMarkerView mMyMarkerView = new BloodGlucoseTrendsMarkerView(
				BloodGlucoseLandScapeTrendsActivity.this,
				R.layout.trends_marker_view);
		mLineChart.setMarkerView(mMyMarkerView);
		mLineChart.setDragEnabled(true);// 是否可以拖拽
		mLineChart.setScaleEnabled(false);// 是否可以缩放 x轴和y轴默认true
		mLineChart.setPinchZoom(false);// 设置x轴和y轴能否同时缩放。默认否
		mLineChart.setBackgroundColor(Color.WHITE & 0xFFFFFFFF); // 设置图表的背景颜色
		mLineChart.setData(mLineData);

		// 隐藏图例
		Legend mLegend = mLineChart.getLegend();
		mLegend.setEnabled(false);

		// 设置XY轴
		XAxis xAxis = mLineChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);// 设置x轴的位置
		xAxis.setDrawGridLines(false);// 不绘制x轴的网格线
		xAxis.setTextColor(unitTextColor);// 设置x轴字体颜色
		xAxis.setTextSize(unitTextSize);// 设置x轴字体大小
		// Labels are hourly, so skipping 23 between shown labels leaves one label every 24 points,
		// i.e. one per day.
		xAxis.setLabelsToSkip(mSeparatePoint);// 设置两个显示的标签之间跳过的标签个数
		xAxis.setValueFormatter(new XAxisValueFormatter() {
			@Override
			public String getXValue(String original, int index,
					ViewPortHandler viewPortHandler) {
				// Each x value string is a millisecond timestamp built in configLineData; it is
				// formatted with the pattern MM.dd and a leading zero in the month is dropped,
				// e.g. 03.15 becomes 3.15 while 12.05 stays.
				long currentTS = Long.parseLong(original);
				String showLabelText = PublicTools.getDateStringInfo("MM.dd",
						currentTS);
				if (showLabelText.startsWith("0")) {
					showLabelText = showLabelText.substring(1);
				}
				return showLabelText;
			}
		});

		YAxis yAxisLeft = mLineChart.getAxisLeft(); // 左侧Y轴
		YAxis yAxisRight = mLineChart.getAxisRight(); // 右侧Y轴
		yAxisLeft.setAxisMinValue(0); // 设置Y轴坐标最小值0
		yAxisRight.setEnabled(false); // 隐藏右侧Y轴
		yAxisLeft.setDrawGridLines(false);// 不绘制y轴的网格线
		yAxisLeft.setTextColor(unitTextColor);// 字体的颜色
		yAxisLeft.setTextSize(unitTextSize);// y轴字体大小

		yAxisLeft.setValueFormatter(new YAxisValueFormatter() {
			@Override
			public String getFormattedValue(float value, YAxis yAxis) {
				return PublicTools.getDoubleShowValue(value, 1);
			}
		});

		// 168 hours is seven days, so at most one week is visible at once, and dragging scrolls
		// through the longer ranges.
		mLineChart.setVisibleXRangeMaximum(168);// 可显示的X轴的数据范围
		int showRange = mLineChart.getLineData().getXValCount();// 当前的X轴数据范围
		// Scrolls to the last hourly point so the newest part of the range shows first; in the
		// one-week range all 168 points already fit.
		mLineChart.moveViewToX(showRange - 1);
		mLineChart.animateX(500);
	}

	/* *
	 * 根据值的个数，创建坐标点的集合
	 */
	private LineDataSet getLineDataSet(String mLabelString,
			ArrayList<Double> mValueList, int mLineColor,
			ArrayList<Integer> mColorList, ArrayList<Long> mTimeList) {
		// The three lists come from configValueInfo and run in parallel: index i of each belongs
		// to the same reading.
		ArrayList<Entry> yValues = new ArrayList<Entry>();
		for (int i = 0; i < mValueList.size(); i++) {
			float yValue = mValueList.get(i).floatValue();
			long yTimeTS = mTimeList.get(i);
			// 通过时间戳与起始时间的小时间隔计算得出X轴坐标
			int hourInterval = PublicTools.getHourInterval(yTimeTS, mStartTS);
			int xIndex = hourInterval;
			// The raw timestamp is kept as the entry's data object alongside the value and the x
			// index that getHourInterval returned for it.
			yValues.add(new Entry(yValue, xIndex, yTimeTS));
		}

		// 输入的数据源
		LineDataSet set = new LineDataSet(yValues, mLabelString);
		// 设置折线的宽度，单位---dp
		set.setLineWidth(1f);
		// 设置圆点的半径
		set.setCircleRadius(4f);
		// Circle colours are applied by entry index, so the colour list must stay in the same
		// order as the values.
		set.setCircleColors(mColorList);
		// 设置折线的颜色
		set.setColor(mLineColor);
		// -1 is 0xFFFFFFFF, the same int as Color.WHITE.
		set.setHighLightColor(-1);
		// 不显示数据点的值
		set.setDrawValues(false);

		return set;
	}

	/**
	 * Description：设置展示的数据源
	 */
	private void setDataSource() {
		// 标题类型
		String mTitleText = "近一周";
		// Range types other than 0, 1 and 2 keep the one-week title set above.
		switch (mDateRangeType) {
		case 0:
			mTitleText = "近一周";
			break;
		case 1:
			mTitleText = "近一个月";
			break;
		case 2:
			mTitleText = "近三个月";
			break;

		default:
			break;
		}

		// 时间段text Tag
		String mTimeSelectState = PublicTools
				.getBloodGlucoseStateInfo(mTimeSelectType);

		// 标题统计信息单元
		// 标题文字显示
		mTitleView.setShowTitle("血糖统计数据");
		mTitleView.setRightLabel1Text(mTimeSelectState);
		mTitleView.setRightLabel2Text(mTitleText);
		mTitleView.setBackButtonClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BloodGlucoseLandScapeTrendsActivity.this.finish();
			}
		});

		configLineData(mStartTS, mEndTS);
	}

	/**
	 * 设置血糖线的数据源
	 */
	@SuppressWarnings("unchecked")
	private void configLineData(long startTS, long endTS) {

		// Each map holds three parallel lists under the keys valueList, colorList and timeList,
		// which must match the keys written in configValueInfo.
		HashMap mMorningValueDataMap = configValueInfo(mMorningDataSource);
		ArrayList<Double> mMorningValueList = (ArrayList<Double>) mMorningValueDataMap
				.get("valueList");
		ArrayList<Integer> mMorningColorList = (ArrayList<Integer>) mMorningValueDataMap
				.get("colorList");
		ArrayList<Long> mMorningTimeList = (ArrayList<Long>) mMorningValueDataMap
				.get("timeList");

		HashMap mBeforeDiningValueDataMap = configValueInfo(mBeforeDiningDataSource);
		ArrayList<Double> mBeforeDiningValueList = (ArrayList<Double>) mBeforeDiningValueDataMap
				.get("valueList");
		ArrayList<Integer> mBeforeDiningColorList = (ArrayList<Integer>) mBeforeDiningValueDataMap
				.get("colorList");
		ArrayList<Long> mBeforeDiningTimeList = (ArrayList<Long>) mBeforeDiningValueDataMap
				.get("timeList");

		HashMap mAfterDiningValueDataMap = configValueInfo(mAfterDiningDataSource);
		ArrayList<Double> mAfterDiningValueList = (ArrayList<Double>) mAfterDiningValueDataMap
				.get("valueList");
		ArrayList<Integer> mAfterDiningColorList = (ArrayList<Integer>) mAfterDiningValueDataMap
				.get("colorList");
		ArrayList<Long> mAfterDiningTimeList = (ArrayList<Long>) mAfterDiningValueDataMap
				.get("timeList");

		HashMap mBeforeSleepValueDataMap = configValueInfo(mBeforeSleepDataSource);
		ArrayList<Double> mBeforeSleepValueList = (ArrayList<Double>) mBeforeSleepValueDataMap
				.get("valueList");
		ArrayList<Integer> mBeforeSleepColorList = (ArrayList<Integer>) mBeforeSleepValueDataMap
				.get("colorList");
		ArrayList<Long> mBeforeSleepTimeList = (ArrayList<Long>) mBeforeSleepValueDataMap
				.get("timeList");

		// 血糖值用于y轴，颜色用于曲线点的颜色，时间换算成距起始时间的小时数即为X轴坐标点

		LineDataSet mMorningLineDataSet = getLineDataSet("凌晨", mMorningValueList,
				mMorningLineColor, mMorningColorList, mMorningTimeList);
		LineDataSet mBeforeDiningLineDataSet = getLineDataSet("餐前",
				mBeforeDiningValueList, mBeforeDiningLineColor,
				mBeforeDiningColorList, mBeforeDiningTimeList);
		LineDataSet mAfterDiningLineDataSet = getLineDataSet("餐后",
				mAfterDiningValueList, mAfterDiningLineColor,
				mAfterDiningColorList, mAfterDiningTimeList);
		LineDataSet mBeforeSleepLineDataSet = getLineDataSet("睡前",
				mBeforeSleepValueList, mBeforeSleepLineColor,
				mBeforeSleepColorList, mBeforeSleepTimeList);

		ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
		// Added in the same order as the legend entries set up in onCreate.
		dataSets.add(mMorningLineDataSet);
		dataSets.add(mBeforeDiningLineDataSet);
		dataSets.add(mAfterDiningLineDataSet);
		dataSets.add(mBeforeSleepLineDataSet);

		// x轴的值以mStartTS作为第一个点，然后逐次+3600000毫秒
		ArrayList<String> xValues = new ArrayList<String>();
		int xPointCount = 0;// X轴坐标点需要显示的坐标点个数
		int xSeparateCount = 23;
		// One x point per hour: 168, 720 or 2160 points; any other range type leaves 0 points.
		switch (mDateRangeType) {
		case 0:
			xPointCount = 7 * 24;
			break;
		case 1:
			xPointCount = 30 * 24;
			break;
		case 2:
			xPointCount = 3 * 30 * 24;
			break;
		default:
			break;
		}

		// The first label is mStartTS itself and each later one adds 3,600,000 ms, so label i is
		// mStartTS plus i hours, matching the hourly index given to entries.
		long currentTS = mStartTS;
		for (int i = 0; i < xPointCount; i++) {
			if (i > 0) {
				currentTS += 60 * 60 * 1000;
			}
			xValues.add(String.valueOf(currentTS));
		}
		LineData mLineData = new LineData(xValues, dataSets);
		int bgColor = getResources().getColor(com.zalvilix.lib.R.color.color_white);
		showChart(mChartView, mLineData, bgColor, xSeparateCount);
	}

	/**
	 * Description：配置相应时间段的y值与相应的颜色值
	 */
	private HashMap configValueInfo(ArrayList<Glucose> datalist) {
		// Fills the three lists in the order of datalist, one entry per reading.
		ArrayList<Double> valueList = new ArrayList<Double>();
		ArrayList<Integer> colorList = new ArrayList<Integer>();
		ArrayList<Long> timeList = new ArrayList<Long>();

		for (Glucose data : datalist) {
			double value = data.getValue();// 血糖值
			int state = data.getState();// 血糖时段
			int result = PublicTools.getBloodGlucoseResultState(state, value);// 血糖的结果标记
			int dataColor = 0;// y轴曲线点颜色
			// The result code from PublicTools.getBloodGlucoseResultState picks the point colour:
			// -1 low, 0 normal, 1 high; any other code leaves 0, which as an ARGB int is fully
			// transparent.
			switch (result) {
			case -1:// 偏低
				dataColor = mLowGlucoseDataColor;
				break;
			case 0:// 正常
				dataColor = mNormalGlucoseDataColor;
				break;
			case 1:// 偏高
				dataColor = mHighGlucoseDataColor;
				break;
			default:
				break;
			}
			long measureTS = data.getCheckTimeFlag();// 时间戳
			valueList.add(value);
			colorList.add(dataColor);
			timeList.add(measureTS);
		}
		// A raw HashMap lets lists of different element types share one return value; callers cast
		// each entry back.
		HashMap map = new HashMap();
		map.put("valueList", valueList);
		map.put("colorList", colorList);
		map.put("timeList", timeList);
		return map;
	}
}
