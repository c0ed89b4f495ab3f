/*
 * Row of three counters for low, normal and high readings, each shown with the count-unit suffix.
 */
package com.zalvilix.bloodglucosehistorydata;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilix.app360_2.R;

public class BloodGlucoseSummaryInfoCardMeasureCountView extends LinearLayout {

	private TextView mLowDataTextView = null;
	private TextView mNormalDataTextView = null;
	private TextView mHighDataTextView = null;
	
	public BloodGlucoseSummaryInfoCardMeasureCountView(Context context) {
		super(context);
		init(context);
	}
	
	public BloodGlucoseSummaryInfoCardMeasureCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
	
	/**
	 * The three text views come from the layout inflated here, so the ids must exist in it.
	 */
	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.bloodglucose_info_summary_card_measure_count_view, this);
		
		mLowDataTextView = (TextView) findViewById(R.id.bloodGlucoseLowDataCountTextView);
		mNormalDataTextView = (TextView) findViewById(R.id.bloodGlucoseNormalDataCountTextView);
		mHighDataTextView = (TextView) findViewById(R.id.bloodGlucoseHighDataCountTextView);
	}
	
	/**
	 * When all three counts are 0, every field shows "--" instead of "0次". If any count is
	 * nonzero, all three show numbers, so (0, 3, 0) shows 0次, 3次 and 0次.
	 */
	public void setInfo(int lowDataCount, int normalDataCount, int highDataCount) {
		if (lowDataCount == 0 && normalDataCount == 0 & highDataCount == 0) {
			mLowDataTextView.setText("--");
			mNormalDataTextView.setText("--");
			mHighDataTextView.setText("--");
		} else {
			mLowDataTextView.setText(lowDataCount + "次");
			mNormalDataTextView.setText(normalDataCount + "次");
			mHighDataTextView.setText(highDataCount + "次");
		}
	}
}
