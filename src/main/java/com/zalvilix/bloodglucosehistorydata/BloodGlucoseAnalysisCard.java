/*
 * Builds a per-period glucose statistics table and passes it to the analysis view inflated inside
 * this layout. setDataSource sorts readings into nine lists indexed by state, with list 0 also
 * holding every reading. For each header period it computes the mean, the population standard
 * deviation and the count, then passes the columns as an ordered map to
 * BloodGlucoseInfoDataAnalysisView. calculateInfo does the arithmetic, and setShowListDataSource
 * looks up the view by id on each call.
 */
package com.zalvilix.bloodglucosehistorydata;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.zalvilix.app360_2.R;
import com.zalvilix.util.TimeTypeUtils;

import enuo.device.model.Glucose;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class BloodGlucoseAnalysisCard extends RelativeLayout{
	private BloodGlucoseInfoDataAnalysisView mDataAnalysisView = null;
	private List<Glucose> mOriginDataSource = null;
	/**
	 * Nine lists indexed by reading state; index 0 starts out with all readings.
	 */
	private ArrayList<ArrayList<Glucose>> mStateFilterDataInfo = null;
	
	/**
	 * Display strings, one per header title and in header order; each is blank when its period has
	 * no readings.
	 */
	private ArrayList<String> mAverageValueDataInfo =       null;
	private ArrayList<String> mStandardDevitionValueDataInfo = null;
	private ArrayList<String> mMeasureCountDataInfo = null;
	public BloodGlucoseAnalysisCard(Context context) {
		super(context);
		init(context);
	}
	public BloodGlucoseAnalysisCard(Context context,AttributeSet attributeSet) {
		super(context,attributeSet);
		init(context);
	}
	private void init(Context context){
		// Inflates with this layout as parent, so R.id.dataAnalysisView can be found later with
		// findViewById; both constructors call this.
		LayoutInflater.from(context).inflate(R.layout.bloodglucose_info_data_analysis_card, this);
	}
	public void setDataSource(List<Glucose> dataSource){
		// Copies the list, so later changes to the caller's list do not alter these statistics.
		mOriginDataSource = new ArrayList<Glucose>(dataSource);
		mStateFilterDataInfo = new ArrayList<ArrayList<Glucose>>();
		// All nine slots are filled in advance so that get and set by state work below; a state
		// outside 0..8 makes get throw IndexOutOfBoundsException.
		for(int i = 0;i<9;i++){
			ArrayList<Glucose> subDataList = new ArrayList<Glucose>();
			if(i == 0){
				subDataList.addAll(mOriginDataSource);
			}
			mStateFilterDataInfo.add(subDataList);
		}
		for(Glucose data : mOriginDataSource){
			int state = data.getState();
			ArrayList<Glucose> subDataList  = mStateFilterDataInfo.get(state);
			if(subDataList == null)
				subDataList = new ArrayList<Glucose>();
			subDataList.add(data);
			mStateFilterDataInfo.set(state, subDataList);
		}
		mAverageValueDataInfo = new ArrayList<String>();
		mStandardDevitionValueDataInfo = new ArrayList<String>();
		mMeasureCountDataInfo = new ArrayList<String>();
        ArrayList<String> headerTitleList = new ArrayList<String>();
        headerTitleList.add("全部时段");
        TimeTypeUtils.getList(headerTitleList);
		// The three column lists follow the header order (全部时段 is 0, then each period by its
		// state code), so position k in each list describes the period named in header k.
		for(String title : headerTitleList){
			// getSelectState maps each title to a bucket, and that bucket's statistics fill this
			// title's position in every column.
			ArrayList<Glucose> dataList = mStateFilterDataInfo.get(TimeTypeUtils.getSelectState(title));
			HashMap<String,Double> calculateInfo = calculateInfo(dataList);
		    // These keys must match those put in calculateInfo, or unboxing a null would throw.
		    double  averageValue = calculateInfo.get("平均值");
		    double standardDevitionValue = calculateInfo.get("标准差");
		    int measureCount = calculateInfo.get("总检测次数").intValue();
		    String averageStr = PublicTools.getDoubleShowValue(averageValue, 1);
		    String standardDevitionStr = PublicTools.getDoubleShowValue(standardDevitionValue, 1);
		    // Empty periods get blank strings instead of zeros, which keeps every column as long
		    // as the header list.
		    if(measureCount > 0){
		    	mAverageValueDataInfo.add(averageStr);
		    	mStandardDevitionValueDataInfo.add(standardDevitionStr);
		    	mMeasureCountDataInfo.add(String.valueOf(measureCount));
		    }else{
		    	mAverageValueDataInfo.add("");
		    	mStandardDevitionValueDataInfo.add("");
		    	mMeasureCountDataInfo.add("");
		    }
		}
		
        // LinkedHashMap keeps insertion order, so the view receives the columns in this order.
        LinkedHashMap<String, List<String>> showListDataSource = new LinkedHashMap<String, List<String>>();
        showListDataSource.put("检测时段", headerTitleList);
        showListDataSource.put("平均值", mAverageValueDataInfo);
        showListDataSource.put("标准差", mStandardDevitionValueDataInfo);
        showListDataSource.put("总检测次数", mMeasureCountDataInfo);
        setShowListDataSource(showListDataSource);
	}
	private HashMap<String,Double> calculateInfo(ArrayList<Glucose> dataInfo){
		HashMap<String, Double> map = new HashMap<String,Double>();
		double sumValue = 0;
		double standardDevitionValue = 0;
		int dataCount = dataInfo.size();
		for(Glucose data : dataInfo){
			double value = data.getValue();
			sumValue += value;
		}
		// Example: values 5 and 7 give a mean of 6 and squared deviations of 1 + 1; dividing by 2
		// (n, not n-1) gives 1, so the standard deviation is 1. An empty list yields 0 for all
		// three entries.
		double averageValue = (dataCount > 0) ? sumValue/dataCount : 0;
		double standardSumValue = 0;
		for(Glucose data : dataInfo){
			double value = data.getValue();
			standardSumValue += (value - averageValue) * (value - averageValue);
		}
		standardDevitionValue = (dataCount > 0) ? Math.sqrt( standardSumValue/dataCount) : 0;//标准差是方差开根号，方差是数据值与平均值的差的平方的和的平均值
		map.put("平均值", averageValue);
		map.put("标准差", standardDevitionValue);
		map.put("总检测次数", (double)dataCount);
		return map;
	}
	private void  setShowListDataSource(LinkedHashMap<String,List<String>> dataSource){
		// Looked up on each call; this depends on the inflation done in init.
		mDataAnalysisView = (BloodGlucoseInfoDataAnalysisView) findViewById(R.id.dataAnalysisView);
		mDataAnalysisView.setData(dataSource);
	}
}
