/*
 * Inflates a landscape title bar layout into this view and offers setters for its back button,
 * title and two right-hand labels. Both constructors call init, so the four child references are
 * bound before any setter can run. Setting either label's text also makes that label visible, so a
 * label that was hidden or gone shows once it is given text.
 */
package com.zalvilix.bloodglucosehistorydata;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilix.app360_2.R;

public class TrendsLandScapeTitleView extends RelativeLayout {

	RelativeLayout mBackButton = null;
	
	TextView mTitleView = null;
	
	
	TextView mRightLabel1 = null;
	
	TextView mRightLabel2 = null;
	
	public TrendsLandScapeTitleView( Context context ) {
		super(context);
		init(context);
	}
	
	public TrendsLandScapeTitleView(Context context, AttributeSet attrs ) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {
		
		// Inflating with this as the root attaches the layout's children directly to this view,
		// which is why findViewById below can find them.
		LayoutInflater.from(context).inflate(R.layout.trends_landscape_title_view, this);
		
		mBackButton = (RelativeLayout) findViewById(R.id.back_button);
		mTitleView = (TextView) findViewById(R.id.title_text_view);
		mRightLabel1 = (TextView) findViewById(R.id.right_button1);
		mRightLabel2 = (TextView) findViewById(R.id.right_button2);
	}

	public void setBackButtonClick(OnClickListener buttonClickListener) {
		mBackButton.setOnClickListener(buttonClickListener);
	}

	public void setShowTitle(String title) {
		mTitleView.setText(title);
	}
	
	public void setRightLabel1Text(String title)
	{
		mRightLabel1.setVisibility(View.VISIBLE);
		mRightLabel1.setText(title);
	
	}
	public void setRightLabel2Text(String title)
	{
		mRightLabel2.setVisibility(View.VISIBLE);
		mRightLabel2.setText(title);
	}
}
