/*
 * Draws one legend entry for the trend chart: each constructor inflates a layout holding a line
 * view and a text view. setLegendInfo then colours the line and sets the label, so it only works
 * after construction, when both views exist.
 */
package com.zalvilix.bloodglucosehistorydata;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilix.app360_2.R;

/**
 * 血糖折线图图例view
 */
public class BloodGlucoseLineTrendsLegendView extends RelativeLayout {

	public BloodGlucoseLineTrendsLegendView(Context context) {
		super(context);
		init(context);
	}

	public BloodGlucoseLineTrendsLegendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context mContext) {
		LayoutInflater.from(mContext).inflate(
				R.layout.bloodglucose_trend_legend_view, this);
	}

	public void setLegendInfo(int color, String labelString) {
		View lineView = findViewById(R.id.legendLineView);
		// The colour is applied as the line view's background, so the view shows as a solid bar of
		// that colour.
		lineView.setBackgroundColor(color);
		TextView labelTextView = (TextView) findViewById(R.id.legendTextView);
		labelTextView.setText(labelString);
	}

}
