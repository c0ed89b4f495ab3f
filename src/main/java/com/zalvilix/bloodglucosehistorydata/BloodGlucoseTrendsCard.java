/*
 * A RelativeLayout card that draws glucose readings as a four-line hourly trend chart and passes
 * the same data to a landscape activity. setDataSource is the entry point: it stores the range and
 * meal-time filter, sorts a copy of the readings, sorts them by state into morning, before-meal,
 * after-meal and before-sleep lists, and reduces each list to one reading per day. configLineData
 * then turns each list into parallel value, color and time lists, builds one LineDataSet per list
 * with x indexes counted in hours from mStartTS, and creates one x value per hour for the chosen
 * range before showChart styles and fills the chart. The per-day lists and the range fields are
 * shared state that the landscape button serializes, so they reflect whichever setDataSource call
 * ran last.
 */
package com.zalvilix.bloodglucosehistorydata;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import java.util.Iterator;
import java.util.List;

public class BloodGlucoseTrendsCard extends RelativeLayout {

    /**
     * Kept so the landscape button's listener can build the Intent and start the activity from the
     * context the card was created with.
     */
    private Context mContext = null;

    // 日期选择类型，0一周 1一个月 2三个月
    private int mDateRangeType = 0;
    // 餐前餐后选择
    private int mTimeSelectType = 0;

    // 日期范围的开始时间戳
    private long mStartTS = 0;
    // 日期范围的结束时间戳
    private long mEndTS = 0;

    // 已经选择好的原始数据集合
    private List<Glucose> mOriginDataSource = null;
    // 已经通过餐前餐后选择唯一性原始数据集合
    private ArrayList<Glucose> mMorningOriginDataSource = null;
    /**
     * Holds readings of states 2, 4 and 6 that pass the state filter, in the sorted order of
     * mOriginDataSource; the after-dining, before-sleep and morning lists follow the same pattern
     * for states 3/5/7, 1 and 8.
     */
    private ArrayList<Glucose> mBeforeDiningOriginDataSource = null;
    private ArrayList<Glucose> mAfterDiningOriginDataSource = null;
    private ArrayList<Glucose> mBeforeSleepOriginDataSource = null;
    // 按天筛选一次有效数据之后的数据
    private ArrayList<Glucose> mMorningDataSource = null;
    /**
     * Each list is its origin list reduced by filterOriginDataSource to one reading per day; these
     * are what the chart plots and what the landscape button serializes.
     */
    private ArrayList<Glucose> mBeforeDiningDataSource = null;
    private ArrayList<Glucose> mAfterDiningDataSource = null;
    private ArrayList<Glucose> mBeforeSleepDataSource = null;

    private LineChart mChartView = null;
    // 上一个X轴显示的时间值
    private String mLastXaxisValue = null;

    /**
     * Line colors per list, resolved once in init and used both for the legend views and for the
     * matching LineDataSet.
     */
    private int mMorningLineColor = 0;
    private int mBeforeDiningLineColor = 0;
    private int mAfterDiningLineColor = 0;
    private int mBeforeSleepLineColor = 0;

    /**
     * Point colors picked in configValueInfo from the result of
     * PublicTools.getBloodGlucoseResultState: -1 low, 0 normal, 1 high.
     */
    private int mLowGlucoseDataColor = 0;
    private int mNormalGlucoseDataColor = 0;
    private int mHighGlucoseDataColor = 0;

    // 请求数据图表标题
    private TextView mTitleView = null;
    // 进入横屏模式的按钮
    private Button mLandScapeButton = null;

    /**
     * Both constructors delegate to init, so cards created in code and cards inflated from XML get
     * the same child views and listener.
     */
    public BloodGlucoseTrendsCard(Context context) {
        super(context);
        this.init(context);
    }

    public BloodGlucoseTrendsCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    /**
     * Inflates the card layout into this view before any lookup, so every findViewById below
     * depends on the ids in bloodglucose_info_trends_card; the title starts with the one-week
     * text, matching the default mDateRangeType of 0.
     */
    private void init(Context context) {
        this.mContext = context;
        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        mLayoutInflater.inflate(
                R.layout.bloodglucose_info_trends_card, this);

        // 获取折线图、标题和横屏按钮控件
        this.mChartView = (LineChart) this.findViewById(R.id.lineChart);
        this.mTitleView = (TextView) this.findViewById(R.id.trendsCardTitleView);
        this.mLandScapeButton = (Button) this.findViewById(R.id.trendsCardLandScapeButton);

        // 不同餐档的线条颜色
        this.mMorningLineColor = this.getResources().getColor(R.color.color_bloodglucose_trends_morning);
        this.mBeforeDiningLineColor = this.getResources().getColor(R.color.color_bloodglucose_trends_before_dining);
        this.mAfterDiningLineColor = this.getResources().getColor(R.color.color_bloodglucose_trends_after_dining);
        this.mBeforeSleepLineColor = this.getResources().getColor(R.color.color_bloodglucose_trends_before_sleep);

        // 不同状态的数据结果颜色
        this.mLowGlucoseDataColor = this.getResources().getColor(R.color.color_yellow_c4);
        this.mNormalGlucoseDataColor = this.getResources().getColor(R.color.color_blue_3e);
        this.mHighGlucoseDataColor = this.getResources().getColor(R.color.color_red_59);

        this.mTitleView.setText("近一周");

        // 图例控件
        BloodGlucoseLineTrendsLegendView morningLegendView = (BloodGlucoseLineTrendsLegendView)
                this.findViewById(R.id.legend_empty_view);
        BloodGlucoseLineTrendsLegendView beforeDiningLegendView = (BloodGlucoseLineTrendsLegendView)
                this.findViewById(R.id.legend_before_dining_view);
        BloodGlucoseLineTrendsLegendView afterDiningLegendView = (BloodGlucoseLineTrendsLegendView)
                this.findViewById(R.id.legend_after_dining_view);
        BloodGlucoseLineTrendsLegendView otherLegendView = (BloodGlucoseLineTrendsLegendView)
                this.findViewById(R.id.legend_other_view);

        // The morning legend is the view with id legend_empty_view; each legend gets the same
        // color that its data set uses in configLineData.
        morningLegendView.setLegendInfo(this.mMorningLineColor, "凌晨");
        beforeDiningLegendView.setLegendInfo(this.mBeforeDiningLineColor, "餐前");
        afterDiningLegendView.setLegendInfo(this.mAfterDiningLineColor, "餐后");
        otherLegendView.setLegendInfo(this.mBeforeSleepLineColor, "睡前");

        // 设置横屏功能按钮的事件监听
        this.mLandScapeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fields are read when the button is clicked, not when the listener is
                // created, so the activity gets the lists and range from the latest setDataSource
                // call; before any such call the four lists are still null.
                Intent landScapeIntent =
                        new Intent(BloodGlucoseTrendsCard.this.mContext,
                                BloodGlucoseLandScapeTrendsActivity.class);

                // Only the per-day filtered lists are sent, each as a JSON string under its own
                // extra key, so the activity receives the plotted points rather than the raw
                // readings.
                String morningDataSourceString = JSON.toJSONString(BloodGlucoseTrendsCard.this.mMorningDataSource);
                String beforeDiningDataSourceString = JSON.toJSONString(BloodGlucoseTrendsCard.this.mBeforeDiningDataSource);
                String afterDiningDataSourceString = JSON.toJSONString(BloodGlucoseTrendsCard.this.mAfterDiningDataSource);
                String beforeSleepDataSourceString = JSON.toJSONString(BloodGlucoseTrendsCard.this.mBeforeSleepDataSource);

                landScapeIntent.putExtra("morningDataSource", morningDataSourceString);
                landScapeIntent.putExtra("beforeDiningDataSource", beforeDiningDataSourceString);
                landScapeIntent.putExtra("afterDiningDataSource", afterDiningDataSourceString);
                landScapeIntent.putExtra("beforeSleepDataSource", beforeSleepDataSourceString);

                // The range timestamps and both selection types travel as separate extras next to
                // the lists.
                landScapeIntent.putExtra("startTS", BloodGlucoseTrendsCard.this.mStartTS);
                landScapeIntent.putExtra("endTS", BloodGlucoseTrendsCard.this.mEndTS);
                landScapeIntent.putExtra("dateRangeType", BloodGlucoseTrendsCard.this.mDateRangeType);
                landScapeIntent.putExtra("timeSelectType", BloodGlucoseTrendsCard.this.mTimeSelectType);

                BloodGlucoseTrendsCard.this.mContext.startActivity(landScapeIntent);
            }
        });
    }

    /**
     * Applies a fixed style: touch, drag and zoom off, legend and right axis hidden, left axis
     * starting at 0, then attaches lineData and animates. separatePoint is the number of x labels
     * skipped between drawn ones.
     */
    private void showChart(LineChart lineChart, LineData lineData, int color, int separatePoint) {

        // X and Y axis labels share this color and the 11 text size.
        int unitTextColor = this.getResources().getColor(R.color.color_bloodglucose_unit);
        float unitTextSize = 11f;

        lineChart.setDrawBorders(false);
        lineChart.setDescription("");
        // 没有数据的时候显示文字
        lineChart.setNoDataTextDescription("还没有测量数据~");
        // 禁止绘制图表边框的背景
        lineChart.setDrawGridBackground(false);
        // 设置背景颜色
        lineChart.setGridBackgroundColor(Color.WHITE);
        // 禁止图表上的点击事件
        lineChart.setTouchEnabled(false);
        // 禁用拖拽事件
        lineChart.setDragEnabled(false);
        // 禁用缩放事件
        lineChart.setScaleEnabled(false);
        // 禁用双指缩放事件
        lineChart.setPinchZoom(false);
        lineChart.setBackgroundColor(Color.WHITE);

        // 将图表填充到视图中
        lineChart.setData(lineData);
        // 取出图例控件对象
        Legend legend = lineChart.getLegend();
        // 设置图表上的图例说明不可见
        legend.setEnabled(false);

        // 取出X轴控件对象
        XAxis xAxis = lineChart.getXAxis();
        // 将标签显示在底部
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // 取消背景网格线的绘制
        xAxis.setDrawGridLines(false);
        // 设置X轴标签的颜色
        xAxis.setTextColor(unitTextColor);
        // 设置X轴标签的字体大小
        xAxis.setTextSize(unitTextSize);

        // 设置X轴分段的间隔点数
        xAxis.setLabelsToSkip(separatePoint);

        // Captured once per showChart call, so every label in this chart is compared against the
        // same current time rather than the time each label is formatted.
        final long currentTimeTS = PublicTools.getCurrentTS();
        // 设置X轴数值的格式化程序
        xAxis.setValueFormatter(new XAxisValueFormatter() {
            @Override
            public String getXValue(String original, int index,
                                    ViewPortHandler viewPortHandler) {
                // X values are millisecond timestamps stored as strings by configLineData, one
                // hour apart, so parsing gives back the hour each label stands for.
                long currentTS = Long.parseLong(original);

                // mLastXaxisValue starts as null, so the first label formatted must be index 0;
                // resetting it on each pass also stops the last label of an earlier draw from
                // blanking the first one.
                if (index == 0) {
                    BloodGlucoseTrendsCard.this.mLastXaxisValue = "";
                }
                String showLabelText;
                // 如果当前数据时间比现在还超前，那么显示标签时间使用现在时间
                if (currentTS < currentTimeTS) {
                    // Hours after the current time are labelled with today's date, so a range that
                    // reaches into the future shows no later dates; e.g. with today 03.15, an hour
                    // on 03.18 gets 03.15 and is then blanked by the duplicate check below.
                    showLabelText = PublicTools.getDateStringInfo("MM.dd", currentTS);
                } else {
                    showLabelText = PublicTools.getDateStringInfo("MM.dd", currentTimeTS);
                }
                // 需要显示的时间值和上一个数据的时间相同，那么当前标签不应该显示时间
                if (BloodGlucoseTrendsCard.this.mLastXaxisValue
                        .equals(showLabelText)) {
                    // Labels equal to the previous one become empty; in the week view drawn labels
                    // are 24 hours apart and normally fall on different days, but in a future tail
                    // every label repeats today and stays empty.
                    showLabelText = "";
                } else {
                    // The unstripped text is stored, so the next comparison is made in the same
                    // MM.dd form, before the leading zero is removed.
                    BloodGlucoseTrendsCard.this.mLastXaxisValue = showLabelText;
                    // Only the month's leading zero is dropped: 03.05 becomes 3.05, while the day
                    // keeps its zero.
                    if (showLabelText.startsWith("0")) {
                        showLabelText = showLabelText.substring(1);
                    }
                }
                return showLabelText;
            }
        });

        // 取出左侧Y轴控件对象
        YAxis yAxisLeft = lineChart.getAxisLeft();
        // 取出右侧Y轴控件对象
        YAxis yAxisRight = lineChart.getAxisRight();
        // Fixes the axis floor at 0 instead of letting the library derive it from the lowest
        // reading.
        yAxisLeft.setAxisMinValue(0.0f);
        // 不显示右侧轴
        yAxisRight.setEnabled(false);
        // 取消Y轴网格线的绘制
        yAxisLeft.setDrawGridLines(false);
        // 设置Y轴数值的颜色
        yAxisLeft.setTextColor(unitTextColor);
        // 设置Y轴数值的字体大小
        yAxisLeft.setTextSize(unitTextSize);

        // 设置Y轴数值的格式化程序
        yAxisLeft.setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis yAxis) {
                // Each left-axis label goes through PublicTools.getDoubleShowValue with 1 as its
                // second argument.
                return PublicTools.getDoubleShowValue(value, 1);
            }
        });

        // 设置图表样式使用动画
        lineChart.animateX(500);
    }

    /**
     * Builds one line from parallel lists: index i of yValueList, circleColors and timeList all
     * describe the same reading, so the three must have the same length, as configValueInfo
     * produces them. Each point's x index is the hour offset from mStartTS returned by
     * PublicTools.getHourInterval, which lines it up with the hourly x values of configLineData;
     * e.g. if that method counts whole hours, a reading 30 hours after mStartTS lands on index 30.
     */
    private LineDataSet getLineDataSet(String title,
                                       ArrayList<Double> yValueList,
                                       int lineColor,
                                       ArrayList<Integer> circleColors,
                                       ArrayList<Long> timeList) {
        ArrayList<Entry> yValues = new ArrayList<Entry>();
        for (int i = 0; i < yValueList.size(); i++) {
            float yValue = yValueList.get(i).floatValue();
            long yTimeTS = timeList.get(i).longValue();

            int hourInterval = PublicTools.getHourInterval(yTimeTS, this.mStartTS);
            PublicTools.getDayInterval(yTimeTS, this.mStartTS);
            // 横坐标点的间隔数
            int xIndex = hourInterval;

            // Days without a reading simply have no entry, so the line runs straight between the
            // neighbouring readings across the gap.
            yValues.add(new Entry(yValue, xIndex));
        }

        // 创建折线数据集
        LineDataSet lineDataSet = new LineDataSet(yValues, title);
        // 设置线的宽度
        lineDataSet.setLineWidth(1f);
        // 设置绘制的小圆点的宽度
        lineDataSet.setCircleRadius(4.0f);
        // 设置每个点带有的颜色
        lineDataSet.setCircleColors(circleColors);
        // 设置画的线的颜色
        lineDataSet.setColor(lineColor);
        // 设置是否显示绘制的点的值
        lineDataSet.setDrawValues(false);

        return lineDataSet;
    }

    /**
     * 外部设置数据源
     * @param dataSource 已经过筛选的数据源
     * @param dateRangeType 日期的选择范围类型
     * @param timeSelectType 餐前餐后的选择类型
     * @param startTS 数据范围开始日期
     * @param endTS 数据范围结束日期
     */
    public void setDataSource(List<Glucose> dataSource,
                              int dateRangeType,
                              int timeSelectType,
                              long startTS,
                              long endTS) {
        // The range type selects both the title below and the number of hourly x points in
        // configLineData; a value other than 0, 1 or 2 keeps the one-week title but yields no x
        // points at all.
        this.mDateRangeType = dateRangeType;
        this.mTimeSelectType = timeSelectType;

        // mStartTS is the origin of every x index and x label, so it must be set before
        // configLineData and getLineDataSet run.
        this.mStartTS = startTS;
        this.mEndTS = endTS;

        String showTitle = "近一周";
        switch (this.mDateRangeType) {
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
        this.mTitleView.setText(showTitle);

        // 在选择S到E日期范围内数据后进一步筛选，得出A B C D类数据
        this.mOriginDataSource = new ArrayList<Glucose>(dataSource);
        // The copy is sorted so the caller's list keeps its order; each state list keeps this
        // sorted order, and filterOriginDataSource only merges readings that sit next to each
        // other, so same-day readings need to be adjacent.
        PublicTools.sortBloodGlucoseData((ArrayList) this.mOriginDataSource, true);

        // 已经筛选过ABCD各档数据的集合，并且是按时间升序
        this.mAfterDiningOriginDataSource = new ArrayList<Glucose>();
        this.mBeforeDiningOriginDataSource = new ArrayList<Glucose>();
        this.mBeforeSleepOriginDataSource = new ArrayList<Glucose>();
        this.mMorningOriginDataSource = new ArrayList<Glucose>();

        // 按天筛选过数据后的数据，最终绘图
        this.mAfterDiningDataSource = new ArrayList<Glucose>();
        this.mBeforeDiningDataSource = new ArrayList<Glucose>();
        this.mBeforeSleepDataSource = new ArrayList<Glucose>();
        this.mMorningDataSource = new ArrayList<Glucose>();

        // 遍历所有原始数据筛选A B C D类数据
        Iterator iterator = this.mOriginDataSource.iterator();
        while (iterator.hasNext()) {
            Glucose data = (Glucose) iterator.next();
            int state = data.getState();

            // 根据选择的A B C D类筛选数据
            if (this.mTimeSelectType != 0 && state != this.mTimeSelectType) {
                // A mTimeSelectType of 0 keeps every state; any other value keeps only readings
                // whose state equals it, e.g. 4 leaves only state-4 readings in the before-dining
                // list and the other three lists empty.
                continue;
            }

            // States outside 1 to 8 match no case and are left out of every line.
            switch (state) {
                // 清晨
                case 8:
                    this.mMorningOriginDataSource.add(data);
                    break;
                // 餐前 (A B C)
                case 2:
                case 4:
                case 6:
                    this.mBeforeDiningOriginDataSource.add(data);
                    break;
                // 餐后 (A B C)
                case 3:
                case 5:
                case 7:
                    this.mAfterDiningOriginDataSource.add(data);
                    break;
                // 睡前
                case 1:
                    this.mBeforeSleepOriginDataSource.add(data);
                    break;
            }
        }

        // 按天筛选数据，同一天只取一个数据绘制，有新增的数据则抛弃掉之前的数据
        this.mMorningDataSource = this
                .filterOriginDataSource(this.mMorningOriginDataSource);
        // Each list is reduced on its own, so one day can still show one point on each of the four
        // lines.
        this.mBeforeDiningDataSource = this
                .filterOriginDataSource(this.mBeforeDiningOriginDataSource);
        this.mAfterDiningDataSource = this
                .filterOriginDataSource(this.mAfterDiningOriginDataSource);
        this.mBeforeSleepDataSource = this
                .filterOriginDataSource(this.mBeforeSleepOriginDataSource);


        // The chart is rebuilt and redrawn from scratch on every call; no data set from an earlier
        // call is kept.
        this.configLineData(startTS, endTS);
    }

    /**
     * Converts the four per-day lists into data sets and a shared hourly x axis, then hands both
     * to showChart.
     */
    private void configLineData (long startTS, long endTS) {
        // 创建表示每个折线图数据的对象
        HashMap morningValueInfo = this.configValueInfo(this.mMorningDataSource);
        // The map values come back untyped, so each key must match the names configValueInfo
        // stores: valueList, colorList and timeList.
        ArrayList<Double> morningValueList = (ArrayList) morningValueInfo.get("valueList");
        ArrayList<Integer> morningColorList = (ArrayList) morningValueInfo.get("colorList");
        ArrayList<Long> morningTimeList = (ArrayList) morningValueInfo.get("timeList");

        HashMap beforeDiningValueInfo = this.configValueInfo(this.mBeforeDiningDataSource);
        ArrayList<Double> beforeDiningValueList = (ArrayList) beforeDiningValueInfo.get("valueList");
        ArrayList<Integer> beforeDiningColorList = (ArrayList) beforeDiningValueInfo.get("colorList");
        ArrayList<Long> beforeDiningTimeList = (ArrayList) beforeDiningValueInfo.get("timeList");

        HashMap afterDiningValueInfo = this.configValueInfo(this.mAfterDiningDataSource);
        ArrayList<Double> afterDiningValueList = (ArrayList) afterDiningValueInfo.get("valueList");
        ArrayList<Integer> afterDiningColorList = (ArrayList) afterDiningValueInfo.get("colorList");
        ArrayList<Long> afterDiningTimeList = (ArrayList) afterDiningValueInfo.get("timeList");

        HashMap beforeSleepValueInfo = this.configValueInfo(this.mBeforeSleepDataSource);
        ArrayList<Double> beforeSleepValueList = (ArrayList) beforeSleepValueInfo.get("valueList");
        ArrayList<Integer> beforeSleepColorList = (ArrayList) beforeSleepValueInfo.get("colorList");
        ArrayList<Long> beforeSleepTimeList = (ArrayList) beforeSleepValueInfo.get("timeList");

        // 将数据集装入折线图数据集中
        LineDataSet dataSet1 = this.getLineDataSet("凌晨", morningValueList,
                this.mMorningLineColor, morningColorList, morningTimeList);

        LineDataSet dataSet2 = this.getLineDataSet("餐前", beforeDiningValueList,
                this.mBeforeDiningLineColor, beforeDiningColorList, beforeDiningTimeList);

        LineDataSet dataSet3 = this.getLineDataSet("餐后", afterDiningValueList,
                this.mAfterDiningLineColor, afterDiningColorList, afterDiningTimeList);

        LineDataSet dataSet4 = this.getLineDataSet("睡前", beforeSleepValueList,
                this.mBeforeSleepLineColor, beforeSleepColorList, beforeSleepTimeList);

        // 创建所有折线的数据集
        ArrayList<ILineDataSet> lineDataSets = new ArrayList<ILineDataSet>();
        // Data sets are added in legend order: morning, before dining, after dining, before sleep.
        lineDataSets.add(dataSet1);
        lineDataSets.add(dataSet2);
        lineDataSets.add(dataSet3);
        lineDataSets.add(dataSet4);

        ArrayList<String> xValues = new ArrayList<String>();
        int xPointCount = 0;
        int xSeparateCount = 0;
        // 每个点代表一个小时
        switch (this.mDateRangeType) {
            // One x point per hour: 168 for a week, 840 (five weeks) for the month view and 2520
            // (fifteen weeks) for three months.
            case 0:
                xPointCount = 24 * 7;
                xSeparateCount = 23; // 每天显示一个标签
                break;
            case 1:
                xPointCount = 24 * 7 * 5;
                // Skipping 115 draws every 116th hourly label, so the 840-point month axis is
                // labelled at indexes 0, 116, 232 and so on, about every 4.8 days.
                xSeparateCount = 115;
                break;
            case 2:
                xPointCount = 24 * 7 * 15;
                // Skipping 345 draws every 346th hourly label, about every 14.4 days across the
                // 2520 points.
                xSeparateCount = 345;
                break;
        }
        // The first x value is mStartTS itself and each later one adds 3,600,000 ms, one hour, so
        // index n is mStartTS plus n hours; e.g. index 25 is one day and one hour after the start.
        long currentTS = this.mStartTS;
        for (int i = 0; i < xPointCount; i ++) {
            if (i > 0) {
                currentTS += 3600000L;
            }
            xValues.add(String.valueOf(currentTS));
        }

        LineData lineData = new LineData(xValues, lineDataSets);

        // 背景颜色
        int bgColor = this.getResources().getColor(com.zalvilix.lib.R.color.color_white);

        this.showChart(this.mChartView, lineData, bgColor, xSeparateCount);
    }

    // 对原始数据做筛选
    private ArrayList<Glucose> filterOriginDataSource(ArrayList<Glucose> originDataSource) {
        // Keeps the last reading of each run of same-day neighbours, which depends on sorted
        // input: for A (day 1, 08:00), B (day 1, 12:00), C (day 2, 07:00), i=1 removes A and adds
        // B, i=2 adds C, giving [B, C]. An empty input returns an empty list.
        ArrayList<Glucose> filteredList = new ArrayList<Glucose>();

        for (int i = 0; i < originDataSource.size(); i ++) {
            Glucose data = originDataSource.get(i);
            // 第一份数据直接添加
            if (i == 0) {
                filteredList.add(data);
            } else {
                // 当前数据的时间和上一份数据进行比较
                long measureTS = data.getCheckTimeFlag();
                Glucose lastData = originDataSource.get(i - 1);
                long lastMeasureTS = lastData.getCheckTimeFlag();

                // 如果两个数据是同一天的，只保留最近记录的一份
                if (PublicTools.isEqualDay(measureTS, lastMeasureTS)) {
                    // The previous reading was added in the previous iteration, so this drops the
                    // earlier reading of the same day; a run of three same-day readings leaves
                    // only the third.
                    filteredList.remove(lastData);
                }
                // 添加到最终数据集合
                filteredList.add(data);
            }
        }

        return filteredList;
    }

    // 根据数据集合组建需要的数据结构
    private HashMap configValueInfo(ArrayList<Glucose> datalist) {
        // Builds three parallel lists in input order, one entry per reading, and returns them
        // under the keys valueList, colorList and timeList that configLineData reads back.
        ArrayList<Double> valueList = new ArrayList<Double>();
        ArrayList<Integer> colorList = new ArrayList<Integer>();
        ArrayList<Long> timeList = new ArrayList<Long>();

        Iterator iterator = datalist.iterator();
        while (iterator.hasNext()) {
            Glucose data = (Glucose) iterator.next();
            double value = data.getValue();
            int state = data.getState();
            // The state is passed along with the value, so whether a reading counts as low, normal
            // or high also depends on its meal-time state.
            int result = PublicTools.getBloodGlucoseResultState(state, value);
            int dataColor = 0;
            // A result other than -1, 0 or 1 leaves dataColor at 0, which as an Android color int
            // is fully transparent.
            switch (result) {
                // 偏低
                case -1:
                    dataColor = this.mLowGlucoseDataColor;
                    break;
                // 正常
                case 0:
                    dataColor = this.mNormalGlucoseDataColor;
                    break;
                // 偏高
                case 1:
                    dataColor = this.mHighGlucoseDataColor;
                    break;
            }
            // 获取数据的测量时间
            long measureTS = data.getCheckTimeFlag();
            // 将数据的值添加到集合中
            valueList.add(value);
            // 将数据点的颜色添加到集合中
            colorList.add(dataColor);
            // 将数据点的测量时间添加到集合中
            timeList.add(measureTS);
        }

        HashMap map = new HashMap();
        map.put("valueList", valueList);
        map.put("colorList", colorList);
        map.put("timeList", timeList);

        return map;
    }
}
