/*
 * Draws a trend card with two lines, the daily-average high and low blood pressure, over a week, a
 * month or three months. setDataSource stores the range, copies and sorts the records, and calls
 * filterOriginDataSource. That method groups the records by day and fills four parallel lists:
 * high average, low average, point colour and one timestamp per day. configLineData turns those
 * lists into chart entries placed by day offset from mStartTS and builds one x label per day. The
 * landscape button serialises the same four lists and the range and sends them to a landscape
 * activity, so that screen reflects the last setDataSource call.
 */
package com.zalvilix.bloodpressure.history;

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
import com.zalvilix.bloodglucosehistorydata.PublicTools;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.formatter.XAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import enuo.device.model.BloodPressure;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BloodPressureTrendsCard extends RelativeLayout
{
    private Context 	mContext 					= null;
    private TextView	mTitleView					= null;
    private LineChart	mChartView					= null;
    private Button		mLandScapeButton			= null;

    /**
     * 0 means last week, 1 last month and 2 last three months. Any other value keeps the week
     * title and produces no x-axis labels.
     */
    private int			mDateRangeType				= 0;
    /**
     * Start of the window in milliseconds. Every point's x index is its distance in days from this
     * value.
     */
    private long		mStartTS					= 0;
    private long		mEndTS						= 0;

    private List<BloodPressure>
                        mOriginDataSource			= null;
    private List<BloodPressure>
            			mFilteredDataSource			= null;

    // 图表专用数据。
    private ArrayList<Integer>
                        mLowBPDataSource			= null;
    /**
     * The four chart lists are parallel: index i in each one refers to the same day, in the order
     * filterOriginDataSource produced the days.
     */
    private ArrayList<Integer>
                        mHighBPDataSource			= null;
    private ArrayList<Integer>
            			mPointColorDataSource		= null;
    private ArrayList<Long>
            			mMeasureTSDataSource		= null;
    /**
     * Last label returned by the x-axis formatter, used to blank repeated dates. The formatter
     * resets it when it reaches index 0.
     */
    private String		mLastXaxisValue				= null;

    /**
     * Point colours for the six states returned by getBloodPressureState, looked up once in init.
     */
    private int         mLowColor       = 0;
    private int         mPerfectColor   = 0;
    private int         mNormalColor    = 0;
    private int         mAttentionColor  = 0;
    private int         mSeeDoctorColor = 0;
    private int         mDangerousColor = 0;

    public BloodPressureTrendsCard(Context context)
    {
        super(context);
        init(context);
    }

    public BloodPressureTrendsCard(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    private void init(Context context)
    {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.bloodpressure_info_trends_card, this);

        // 初始化视图。
        mChartView          = (LineChart)findViewById(R.id.lineChart);
        mTitleView          = (TextView)findViewById(R.id.trendsCardTitleView);
        mLandScapeButton    = (Button)findViewById(R.id.trendsCardLandScapeButton);

        // 初始化颜色。
        mLowColor       = BloodPressurePublicDataTools.getBloodPressureShowColor(1, context);
        mPerfectColor   = BloodPressurePublicDataTools.getBloodPressureShowColor(2, context);
        mNormalColor    = BloodPressurePublicDataTools.getBloodPressureShowColor(3, context);
        mAttentionColor = BloodPressurePublicDataTools.getBloodPressureShowColor(4, context);
        mSeeDoctorColor = BloodPressurePublicDataTools.getBloodPressureShowColor(5, context);
        mDangerousColor = BloodPressurePublicDataTools.getBloodPressureShowColor(6, context);

        // 设置初始化数据。
        mTitleView.setText("近一周");

        // 初始化按钮监听器。
        mLandScapeButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // 跳转横屏:
                Intent landScapeIntent = new Intent(mContext, BloodPressureLandscapeTrendsActivity.class);

                // Each list goes into the intent as a JSON string under its own key. The values
                // are the ones built by the most recent setDataSource call.
                String lowBPDataSourceString 		= JSON.toJSONString(mLowBPDataSource);
                String highBPDataSourceString 		= JSON.toJSONString(mHighBPDataSource);
                String pointColorDataSourceString	= JSON.toJSONString(mPointColorDataSource);
                String measureTSDataSourceString	= JSON.toJSONString(mMeasureTSDataSource);
                landScapeIntent.putExtra("lowBPDataSource", 		lowBPDataSourceString);
                landScapeIntent.putExtra("highBPDataSource", 		highBPDataSourceString);
                landScapeIntent.putExtra("pointColorDataSource", 	pointColorDataSourceString);
                landScapeIntent.putExtra("measureTSDataSource", 	measureTSDataSourceString);
                landScapeIntent.putExtra("startTS", 				mStartTS);
                landScapeIntent.putExtra("endTS", 					mEndTS);
                landScapeIntent.putExtra("dateRangeType", 			mDateRangeType);
                mContext.startActivity(landScapeIntent);
            }
        });
    }

    /**
     * Applies the fixed styling, attaches lineData and sets up both axes. separatePoint is passed
     * to setLabelsToSkip, so a value of 4 draws only every fifth x label. Touch, drag and zoom are
     * all off, which makes the chart display-only.
     */
    private void showChart(LineChart lineChart, LineData lineData, int color, int separatePoint)
    {
        int showColor = getResources().getColor(R.color.color_bloodglucose_unit);

        lineChart.setDrawBorders(false);                      //是否在折线图上添加边框  关
        lineChart.setDescription("");                         //数据描述 空
        lineChart.setNoDataTextDescription("还没有测量数据~");   //没有数据时显示的文字   未获取到数据
        lineChart.setDrawGridBackground(false);               //是否显示表格颜色       关
        lineChart.setGridBackgroundColor(Color.WHITE);        //表格的颜色 白
        lineChart.setTouchEnabled(false);                      //是否可以触摸          关
        lineChart.setDragEnabled(false);                       //是否可以拖拽          关
        lineChart.setScaleEnabled(false);                      //是否可以缩放          关
        lineChart.setPinchZoom(false);


        lineChart.setBackgroundColor(Color.WHITE);            //白

        lineChart.setData(lineData);                          //数据
        Legend mLegend = lineChart.getLegend();               //设置标示，就是那个一组y的value的
        mLegend.setEnabled(false);                            //不显示右上角色块

        //X轴设定
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(showColor);
        xAxis.setTextSize(11f);
        xAxis.setLabelsToSkip(separatePoint);
        // Captured once per showChart call, so labels are compared with the time the chart was
        // configured, not with the time each label is drawn.
        final  long currentTimeTS 	= PublicTools.getCurrentTS();
        xAxis.setValueFormatter(new XAxisValueFormatter()
        {
            @Override
            public String getXValue(String original, int index, ViewPortHandler viewPortHandler)
            {
                	// Each x value string is a millisecond timestamp written by configLineData,
                	// which is why it is parsed with parseLong.
                	long xValue 			= Long.parseLong(original);
            		String showLabelText 	= "";
            		// Index 0 starts a new pass over the labels, so the duplicate tracker is
            		// cleared.
            		if (index == 0)
                {
                    mLastXaxisValue = "";
                }

            		// 判断是按照补全的日期处理还是最后一点的日期处理。
            		if (xValue < currentTimeTS)
                {
                    // Days in the window that are not yet past are labelled with today's date
                    // instead of their own. The duplicate check below then blanks all of them
                    // after the first.
                    showLabelText 	= PublicTools.getDateStringInfo("MM.dd", xValue);
                }
            		else
                {
                    showLabelText 	= PublicTools.getDateStringInfo("MM.dd", currentTimeTS);
                }

            		// A label equal to the previous one is returned empty. Otherwise the leading
            		// zero of the month is dropped, so 03.05 becomes 3.05 while 11.05 stays as it
            		// is.
            		if (mLastXaxisValue.equals(showLabelText))
                {
                    showLabelText = "";
                }
            		else
                {
            			// 去掉前面的0。
                    mLastXaxisValue = showLabelText;
                    if (showLabelText.startsWith("0"))
                    {
                        showLabelText = showLabelText.substring(1);
                    }
                }

            		return showLabelText;
            }
        });

        //Y轴设定
        YAxis  yAxisLeft = lineChart.getAxisLeft();
        YAxis  yAxisRight = lineChart.getAxisRight();
        // The left axis always starts at zero; the chart chooses the top.
        yAxisLeft.setAxisMinValue(0f);
        yAxisRight.setEnabled(false);
        yAxisLeft.setDrawGridLines(false);
        yAxisLeft.setTextColor(showColor);
        yAxisLeft.setTextSize(11f);
        lineChart.animateX(500);
    }

    //折线属性
    private LineDataSet getLineDataSet(String title, ArrayList<Integer> yValueList, int lineColor, ArrayList<Integer> circleColors, ArrayList<Long> timeList)
    {
        // y轴的数据。
        ArrayList<Entry> yValues = new ArrayList<Entry>();
        // yValueList and timeList are read at the same index, so they must be the same length.
        // Each value becomes an Entry whose x index is its day count from mStartTS; for example, a
        // day two days after the start lands at index 2. Days with no records get no entry.
        for (int i = 0; i < yValueList.size(); i++)
        {
        	int yValue 		= yValueList.get(i);
        	long yTimeTS 	= timeList.get(i);
        	int dayInterval = PublicTools.getDayInterval(yTimeTS, mStartTS);
            Entry yEntity = new Entry(yValue, dayInterval);
            yValues.add(yEntity);
        }

        LineDataSet lineDataSet = new LineDataSet(yValues, title);
        lineDataSet.setLineWidth(1f);
        lineDataSet.setCircleRadius(4f);
        // Circle colours are applied per entry, so the i-th point takes the i-th colour.
        // configLineData passes the same colour list to both lines.
        lineDataSet.setCircleColors(circleColors);
        lineDataSet.setColor(lineColor);
        lineDataSet.setDrawValues(false);
        int showTextColor = getResources().getColor(R.color.color_bloodglucose_unit);
        lineDataSet.setValueTextSize(11f);
        lineDataSet.setValueTextColor(showTextColor);
        // Formats values as whole numbers. It only takes effect if value drawing is switched on,
        // since setDrawValues(false) above hides the values.
        lineDataSet.setValueFormatter(new ValueFormatter()
        {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler)
            {
                int valueInt = (int)value;

                return valueInt+"";
            }
        });

        return lineDataSet;
    }

    /**
     * Rebuilds all chart state on every call. The four lists are recreated before filtering, so
     * repeated calls do not append to older data.
     */
    public void setDataSource(List<BloodPressure> dataSource, int dateRangeType, long startTS, long endTS)
    {
        // 设置标题。
        mDateRangeType  = dateRangeType;
        mStartTS        = startTS;
        mEndTS			= endTS;
        String showTitle = "近一周";
        switch (mDateRangeType)
        {
            case 0:
                showTitle = "近一周";
                break;

            case 1:
                showTitle = "近一个月";
                break;

            case 2:
                showTitle = "近三个月";
                break;

            default:
                break;
        }
        mTitleView.setText(showTitle);

        // 初始化数据, 将数据保存起来。
        mOriginDataSource = new ArrayList<>(dataSource);

        // 初始化图表数据。
        mLowBPDataSource		= new ArrayList<>();
        mHighBPDataSource		= new ArrayList<>();
        mPointColorDataSource	= new ArrayList<>();
        mMeasureTSDataSource	= new ArrayList<>();
        // filterOriginDataSource merges only consecutive records from the same day, so it depends
        // on this sort to keep each day's records together.
        PublicTools.sortBloodPressureData((ArrayList<BloodPressure>)mOriginDataSource, true);

        // 数据过滤后保存。
        filterOriginDataSource((ArrayList<BloodPressure>)mOriginDataSource);

        // 设置具体显示。
        configLineData(startTS, endTS);
    }

    private void configLineData(long startTS, long endTS)
    {
        // 设定高压折线属性。
        int lineLowColor 			= mContext.getResources().getColor(R.color.color_data_list_separate_line);
        // Both lines use the same line colour and the same point-colour and timestamp lists; only
        // their values differ.
        LineDataSet lineLowDataSet 	= getLineDataSet("高压", mHighBPDataSource, lineLowColor, mPointColorDataSource, mMeasureTSDataSource);

        // 设定低压折线属性。
        int lineHighColor 			= mContext.getResources().getColor(R.color.color_data_list_separate_line);
        LineDataSet lineHighDataSet = getLineDataSet("低压", mLowBPDataSource, lineHighColor, mPointColorDataSource, mMeasureTSDataSource);

        // 设定图表数据。
        ArrayList<ILineDataSet> lineDataSets = new ArrayList<>();
        lineDataSets.add(lineLowDataSet);
        lineDataSets.add(lineHighDataSet);

        // 设定X轴数据。
        ArrayList<String> xValues = new ArrayList<String>();
        // Point counts are whole weeks: 7, 35 or 105 days. xSeparateCount labels are skipped
        // between the drawn ones, so a month shows every 5th day and three months every 15th day.
        int xPointCount 	= 0;
        int xSeparateCount 	= 0;
        switch (mDateRangeType)
        {
            case 0:
                // 近一周。
                xPointCount     = 7;
                xSeparateCount  = 0;
                break;

            case 1:
                // 近一个月。
                xPointCount     = 5*7;
                xSeparateCount  = 4;
                break;

            case 2:
                // 近三个月。
                xPointCount     = 15*7;
                xSeparateCount  = 2*7;
                break;

            default:
                break;
        }
        
        // Builds one label per day starting at mStartTS and stepping 86,400,000 ms. A week gives
        // seven timestamps, from the start through start plus six days. An unknown range type
        // leaves the list empty.
        long currentTS = mStartTS;
        for (int i = 0; i < xPointCount; i++)
        {
            if (i > 0)
            {
                currentTS += 24*60*60*1000;
            }

            xValues.add(String.valueOf(currentTS));
        }
        
        // 填写图表数据对象。
        LineData lineData = new LineData(xValues, lineDataSets);

        int colorWhite = getResources().getColor(com.zalvilix.lib.R.color.color_white);
        showChart(mChartView, lineData, colorWhite, xSeparateCount);
    }

    // 需要对获取到的数据进行按天做平均处理。
    private void filterOriginDataSource(ArrayList<BloodPressure> originDataSource)
    {
        // 将数据按天存储到字典内。
        LinkedHashMap<String, ArrayList<BloodPressure>> dataInfo = new LinkedHashMap<>();
        // Groups the records into a LinkedHashMap keyed by yyyy-MM-dd, which keeps the days in the
        // order first seen. A new list is started whenever a record is not on the same day as the
        // record before it.
        for (int i = 0; i < originDataSource.size(); i++)
        {
            BloodPressure data = originDataSource.get(i);
            long dataTS = data.getCheckTimeFlag();
            String dayKey   = PublicTools.getDateStringInfo("yyyy-MM-dd", dataTS);

            if (i == 0)
            {
                ArrayList<BloodPressure> dayDataList = new ArrayList<>();
                dayDataList.add(data);
                dataInfo.put(dayKey, dayDataList);
            }
            else
            {
                // 取出上一条数据，判断是否同一天。
                BloodPressure lastData = originDataSource.get(i-1);
                long lastDataTS = lastData.getCheckTimeFlag();

                if (PublicTools.isEqualDay(dataTS, lastDataTS))
                {
                    // This record shares a day with the previous one, so the list for this key was
                    // created on an earlier pass.
                    ArrayList<BloodPressure> dayDataList = dataInfo.get(dayKey);
                    dayDataList.add(data);
                }
                else
                {
                    ArrayList<BloodPressure> dayDataList = new ArrayList<>();
                    dayDataList.add(data);
                    dataInfo.put(dayKey, dayDataList);
                }
            }
        }

        // 遍历字典，计算平均值，并保存过滤后的数据。
        Iterator<Map.Entry<String,ArrayList<BloodPressure>>> iterator = dataInfo.entrySet().iterator();
        // Appends exactly one element per day to each of the four lists, in map order.
        while (iterator.hasNext())
        {
            Map.Entry<String, ArrayList<BloodPressure>> entry = iterator.next();
            String key = entry.getKey();
            ArrayList<BloodPressure> dayDataInfo = entry.getValue();

            // 计算平均值。
            int highBPSum 		= 0;
            int lowBPSum 		= 0;
            int highBPAverage 	= 0;
            int lowBPAverage 	= 0;

            for (int j = 0; j < dayDataInfo.size(); j++)
            {
                BloodPressure data = dayDataInfo.get(j);
                highBPSum += data.getBloodPressureHigh();
                lowBPSum  += data.getBloodPressureLow();
            }

            if (dayDataInfo.size() > 0)
            {
            	// Averages are rounded half up. For example, highs of 120 and 125 give 245 / 2 =
            	// 122.5, plus 0.5 is 123.0, which is cast to 123.
            	float highBPAverageValue 	= (float)highBPSum/dayDataInfo.size();
            	float lowBPAverageValue 	= (float)lowBPSum/dayDataInfo.size();
                highBPAverage 	= (int)(highBPAverageValue+0.5);
                lowBPAverage 	= (int)(lowBPAverageValue+0.5);
            }

            // 填充到图表数据源内。
            mHighBPDataSource.add(highBPAverage);
            mLowBPDataSource.add(lowBPAverage);

            // 填充折线点颜色。
            int pointColor = getLinePointColor(highBPAverage, lowBPAverage);
            // The colour comes from the rounded day averages, not from the individual readings.
            mPointColorDataSource.add(pointColor);

            // 记录一个代表时间点。
            BloodPressure data = dayDataInfo.get(0);
            // The first record in the day's list supplies the timestamp that positions that day's
            // points on the x axis.
            long measureTS = data.getCheckTimeFlag();
            mMeasureTSDataSource.add(measureTS);
        }
    }

    /**
     * Maps getBloodPressureState results 1 to 6 to the cached colours. Any other state yields 0,
     * which Android treats as fully transparent.
     */
    private int getLinePointColor(int highBP, int lowBP)
    {
        int result = 0;
        int state = BloodPressurePublicDataTools.getBloodPressureState(highBP, lowBP);

        switch (state)
        {
            case 1:
                result = mLowColor;
                break;

            case 2:
                result = mPerfectColor;
                break;

            case 3:
                result = mNormalColor;
                break;

            case 4:
                result = mAttentionColor;
                break;

            case 5:
                result = mSeeDoctorColor;
                break;

            case 6:
                result = mDangerousColor;
                break;

            default:
                break;
        }

        return result;
    }
}
