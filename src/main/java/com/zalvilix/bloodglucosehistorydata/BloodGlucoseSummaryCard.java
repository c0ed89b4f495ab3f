/*
 * Summary card for a list of glucose readings: it shows the date range, how many readings match
 * the current filter, a pie of low, normal and high readings, their counts, and the highest,
 * lowest and average values. setGlucoseInfo stores the list and range, then calls
 * setTimeFilterType. That method filters the list by state, sorts each reading into a low, normal
 * or high bucket, and finds the min, max and average. configUI then pushes these results into the
 * child views. Calling setTimeFilterType again rebuilds all buckets from the stored list.
 */
package com.zalvilix.bloodglucosehistorydata;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilix.app360_2.R;

import enuo.device.model.Glucose;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BloodGlucoseSummaryCard extends RelativeLayout {

	private TextView mDateRangeTextView = null;
	private TextView mMeasureCountTextView = null;
	
	private BloodGlucoseSummaryInfoCardMeasureInfoView mSectorView = null;
	private BloodGlucoseSummaryInfoCardMeasureCountView mMeasureCountInfoView = null;
	
	private BloodGlucoseSummaryInfoCardMeasureInfoResultItem mMaxValueItem = null;
	private BloodGlucoseSummaryInfoCardMeasureInfoResultItem mMinValueItem = null;
	private BloodGlucoseSummaryInfoCardMeasureInfoResultItem mAverageValueItem = null;
	
	private List<Glucose> mOriginDataSource = null;
	private List<Glucose> mFilteredDataSource = null;

	private int mFilterType = 0;//0为全部
	
	private List<Glucose> mLowDataSource = null;
	private List<Glucose> mNormalDataSource = null;
	private List<Glucose> mHighDataSource = null;
	
	private double mAverageValue = 0;
	private Glucose mMinGlucoseData = null;
	private Glucose mMaxGlucoseData = null;
	
	public BloodGlucoseSummaryCard(Context context) {
		super(context);
		init(context);
	}
	
	public BloodGlucoseSummaryCard(Context context, AttributeSet attrs) {  
        super(context, attrs);  
        init(context);
    }
	
	/**
	 * Inflates the card's layout into this view, so every findViewById below must match an id in
	 * that layout. It then fixes the three item titles and shows a default range until real data
	 * arrives.
	 */
	void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.bloodglucose_info_summary_card, this); 
		
		mDateRangeTextView = (TextView) findViewById(R.id.dateRangeTextView);
		mMeasureCountTextView = (TextView) findViewById(R.id.measureCountTextView);
		
		mSectorView = (BloodGlucoseSummaryInfoCardMeasureInfoView) findViewById(R.id.measureInfoSectorView);
		mMeasureCountInfoView = (BloodGlucoseSummaryInfoCardMeasureCountView) findViewById(R.id.measureCountInfoView);
		
		mMaxValueItem = (BloodGlucoseSummaryInfoCardMeasureInfoResultItem) findViewById(R.id.bloodGlucoseMaxValueView);
		mMinValueItem = (BloodGlucoseSummaryInfoCardMeasureInfoResultItem) findViewById(R.id.bloodGlucoseMinValueView);
		mAverageValueItem = (BloodGlucoseSummaryInfoCardMeasureInfoResultItem) findViewById(R.id.bloodGlucoseAverageValueView);
		
		mMaxValueItem.setShowTitle("最高值");
		mMinValueItem.setShowTitle("最低值");
		mAverageValueItem.setShowTitle("平均值");
		
		setDate(7);
	}
	
	/**
	 * Shows a range built from the PublicTools date helpers, running from dayNumber days back to
	 * the current date, both formatted as year.month.day.
	 */
	private void setDate(int dayNumber) {
		Date theDate = PublicTools.getDayTimeBeforeDay(dayNumber);
		long startTS = PublicTools.getSpecficDateFirstTS(theDate);
		long currentTS = PublicTools.getCurrentTS();
		Date currentDate = new Date(currentTS);
		long endTS = PublicTools.getSpecficDateLastTS(currentDate);
		
		String format = "yyyy.MM.dd";
		String startDateText = PublicTools.getDateStringInfo(format, startTS);
		String endDateText = PublicTools.getDateStringInfo(format, endTS);
		mDateRangeTextView.setText(startDateText + "至" + endDateText);
	}
	
	/**
	 * Call this before any other setTimeFilterType call, because that method reads the list stored
	 * here. The list is kept by reference, not copied.
	 */
	public void setGlucoseInfo(long startTS, long endTS, List<Glucose> dataSource, int filterType) {
		mOriginDataSource = dataSource;

		String format = "yyyy.MM.dd";
		String startDateText = PublicTools.getDateStringInfo(format, startTS);
		String endDateText = PublicTools.getDateStringInfo(format, endTS);
		mDateRangeTextView.setText(startDateText + "至" + endDateText);

		setTimeFilterType(filterType);
	}
	
	public void setTimeFilterType(int filterType) {
		//筛选数据
		mFilterType = filterType;
		
		// Buckets are rebuilt on every call, so a new filter never keeps readings from the
		// previous one.
		mLowDataSource = new ArrayList<Glucose>();
		mNormalDataSource = new ArrayList<Glucose>();
		mHighDataSource = new ArrayList<Glucose>();
		
		if (mFilterType == 0) {
			// Filter 0 shares the source list itself. Any other value keeps only readings whose
			// state code equals it; for example, filter 2 keeps readings with state 2.
			mFilteredDataSource = mOriginDataSource;
		} else {
			mFilteredDataSource = new ArrayList<Glucose>();

			for (Glucose data:mOriginDataSource) {
				if (data.getState().intValue() == filterType) {
					mFilteredDataSource.add(data);
				}
			}
		}
		mMeasureCountTextView.setText("您共测量" + mFilteredDataSource.size() + "次血糖");
		
		if (mFilteredDataSource.size() > 0) {
	//计算最值平均
			double sumValue = 0.0f;
			// Min and max are seeded with the first reading and replaced only on a strictly larger
			// or smaller value, so on ties the earliest reading in the list wins.
			mMinGlucoseData = mFilteredDataSource.get(0);
			mMaxGlucoseData = mMinGlucoseData;
			for (Glucose data:mFilteredDataSource) {
				// PublicTools rates each reading from its state and value. Results -1, 0 and 1
				// select a bucket; any other result still counts toward the total, min, max and
				// average, but toward no bucket.
				int resultState = PublicTools.getBloodGlucoseResultState(data.getState(), data.getValue());
				
				switch(resultState) {
				case -1:  //低
					mLowDataSource.add(data);
					break;
				case 0:  //正常
					mNormalDataSource.add(data);
					break;
				case 1:  //高
					mHighDataSource.add(data);
					break;
				}
				
				if (data.getValue() > mMaxGlucoseData.getValue()) {
					mMaxGlucoseData = data;
				}
				if (data.getValue() < mMinGlucoseData.getValue()) {
					mMinGlucoseData = data;
				}
	
				sumValue += data.getValue();
			}
			// Plain mean of the filtered values: readings 5.0, 7.0 and 9.0 sum to 21.0 and give
			// 7.0.
			mAverageValue = sumValue/mFilteredDataSource.size();
		} else {
			mAverageValue = 0;
			// configUI tests for null min and max to show "--" in place of values.
			mMaxGlucoseData = null;
			mMinGlucoseData = null;
		}
		
		configUI();
	}
	
	private void configUI() {
	//扇形图
		int allDataCount = 0;
		int lowDataCount = 0;
		int normalDataCount = 0;
		int highDataCount = 0;
		
		// These null checks cover a call made before any data was set, where every count is 0.
		if (mFilteredDataSource == null) {
			allDataCount = 0;
		} else {
			allDataCount = mFilteredDataSource.size();
		}
		
		if (mLowDataSource == null) {
			lowDataCount = 0;
		} else {
			lowDataCount = mLowDataSource.size();
		}
		
		if (mNormalDataSource == null) {
			normalDataCount = 0;
		} else {
			normalDataCount = mNormalDataSource.size();
		}
		
		if (mHighDataSource == null) {
			highDataCount = 0;
		} else {
			highDataCount = mHighDataSource.size();
		}
		
		mSectorView.setShowInfo(allDataCount, lowDataCount, normalDataCount, highDataCount);
		mMeasureCountInfoView.setInfo(lowDataCount, normalDataCount, highDataCount);

		if (mMaxGlucoseData == null) {
			mMaxValueItem.setShowContent("--");
		} else {
			double maxValue = mMaxGlucoseData.getValue();
			String maxInfo = getStateInfo(mMaxGlucoseData.getState());
			// Shows the value with its unit and, in full-width brackets, the meal-time label for
			// that reading's state.
			mMaxValueItem.setShowContent(maxValue + "mmol/L（" + maxInfo + "）");
			
		}

		if (mMinGlucoseData == null) {
			mMinValueItem.setShowContent("--");
		} else {
			double minValue = mMinGlucoseData.getValue();
			String minInfo = getStateInfo(mMinGlucoseData.getState());
			mMinValueItem.setShowContent(minValue + "mmol/L（" + minInfo + "）");
		}
		
		// Both extremes are null only when the filtered list is empty, so this is the empty-data
		// case. Otherwise the average is shown rounded to one decimal place.
		if (mMaxGlucoseData == null && mMinGlucoseData == null) {
			mAverageValueItem.setShowContent("--");
		} else {
			mAverageValueItem.setShowContent(PublicTools.getDoubleShowValue(mAverageValue, 1) + "mmol/L");
		}
	}

	/**
	 * Maps a state code to a meal-time label: 2, 4 and 6 to before meal; 3, 5 and 7 to after meal;
	 * 1 to bedtime; 8 to early morning; and anything else, including 0, to unknown.
	 */
	private String getStateInfo(int state) {
		String stateInfo = "未知";

		if (state == 2 || state == 6 || state == 4) {
			stateInfo = "餐前";
		} else if (state == 3 || state == 7 || state == 5) {
			stateInfo = "餐后";
		} else if (state == 1) {
			stateInfo = "睡前";
		} else if (state == 8) {
			stateInfo = "凌晨";
		}
		
		return stateInfo;
	}
}
