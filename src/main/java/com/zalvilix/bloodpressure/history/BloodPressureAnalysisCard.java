/*
 * Card view that inflates an analysis layout into itself and passes a title and an ordered map of
 * labelled string lists to the embedded analysis view for display. Only the title view and the
 * analysis view are used; the list fields are never assigned.
 */
package com.zalvilix.bloodpressure.history;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilix.app360_2.R;
import com.zalvilix.bloodglucosehistorydata.BloodGlucoseInfoDataAnalysisView;

import enuo.device.model.BloodPressure;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class BloodPressureAnalysisCard extends RelativeLayout {
  private BloodGlucoseInfoDataAnalysisView mDataAnalysisView = null;
  private TextView  mTitleView = null;
  private List<BloodPressure> mOriginDataSource = null;
  private ArrayList<String> mAverageValueDataInfo = null;
  private ArrayList<String> mMaxValueDataInfo = null;
  private ArrayList<String> mMinDataInfo = null;
  public BloodPressureAnalysisCard(Context context){
      super(context);
      init(context);
  }
  public BloodPressureAnalysisCard(Context context,AttributeSet attrs){
      super(context,attrs);
      init(context);
  }
  /**
   * Both constructors call this, so the child views exist before setDataSource can run. Inflating
   * with this as the root attaches the layout's children to the card, and that is why findViewById
   * finds them.
   */
  private void init(Context context){
      LayoutInflater.from(context).inflate(R.layout.bloodglucose_info_data_analysis_card,this);
      mTitleView = (TextView)findViewById(R.id.titleTextView);
      mDataAnalysisView = (BloodGlucoseInfoDataAnalysisView)findViewById(R.id.dataAnalysisView);
  }
  /**
   * The map is passed on as it is; as a LinkedHashMap, its entries keep their insertion order.
   */
  public void setDataSource(String showTitle,LinkedHashMap<String, List<String>> infoMap){
      mTitleView.setText(showTitle);
      mDataAnalysisView.setData(infoMap);
  }
}
