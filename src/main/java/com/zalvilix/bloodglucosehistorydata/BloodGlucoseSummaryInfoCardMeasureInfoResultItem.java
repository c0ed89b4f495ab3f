/*
 * Title and content pair used for one result line of the summary card, such as the highest value;
 * the two setters just set their text views.
 */
package com.zalvilix.bloodglucosehistorydata;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilix.app360_2.R;

public class BloodGlucoseSummaryInfoCardMeasureInfoResultItem extends RelativeLayout {

	private TextView mTitleTextView = null;
	private TextView mContentTextView = null;
	
	public BloodGlucoseSummaryInfoCardMeasureInfoResultItem(Context context) {
		super(context);
		init(context);
	}
	
	public BloodGlucoseSummaryInfoCardMeasureInfoResultItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
	
	/**
	 * Both setters rely on these two views, which are found in the layout inflated here during
	 * construction.
	 */
	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.bloodglucose_info_summary_card_measure_info_result_item, this);
		
		mTitleTextView = (TextView) findViewById(R.id.titleTextView);
		mContentTextView = (TextView) findViewById(R.id.contentTextView);
	}
	
	public void setShowTitle(String title) {
		mTitleTextView.setText(title);
	}
	
	public void setShowContent(String content) {
		mContentTextView.setText(content);
	}
}
