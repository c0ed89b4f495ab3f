/*
 * Date stepper view with a title and left and right clickable areas, each forwarding taps to its
 * own listener slot. The enable-style setters only change opacity: 1.0 for available and 0.3
 * otherwise. Taps keep reaching the listeners whatever the opacity, so callers decide themselves
 * whether a step is allowed.
 */
package com.zalvilix.bloodglucosehistorydata;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilix.app360_2.R;

public class DateSelectView extends RelativeLayout implements View.OnClickListener{

	public interface onButtonClickListener{
		public void onLeftButtonClick();
		public void onRightButtonClick();
	}
	
	/**
	 * Two slots of the same interface; the left area calls only onLeftButtonClick and the right
	 * only onRightButtonClick.
	 */
	private onButtonClickListener mOnLeftButtonClickListener = null;
	private onButtonClickListener mOnRightButtonClickListener = null;
	private RelativeLayout mLeftButton = null;
	private RelativeLayout mRightButton = null;
	private TextView mTextView = null;
	
	public DateSelectView(Context context) {
		super(context);
		init(context);
	}
	
	public DateSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context c) {
		LayoutInflater.from(c).inflate(R.layout.date_select_view, this);
		mLeftButton = (RelativeLayout)findViewById(R.id.dateSelectViewLeftButton);
		mRightButton = (RelativeLayout)findViewById(R.id.dateSelectViewRightButton);
		mTextView = (TextView)findViewById(R.id.dateSelectViewTitle);
		
		mLeftButton.setOnClickListener(this);
		mRightButton.setOnClickListener(this);
	}
	
	public void setLeftButttonClickListener(onButtonClickListener l) {
		mOnLeftButtonClickListener = l;
	}
	
	public void setRightButttonClickListener(onButtonClickListener l) {
		mOnRightButtonClickListener = l;
	}
	
	public void setShowText(String text) {
		mTextView.setText(text);
	}
	
	/**
	 * Only changes appearance; the button still receives clicks.
	 */
	public void setLeftButonEnableStyle(boolean avaible) {
		if (avaible) {
			mLeftButton.setAlpha(1.0f);
		} else {
			mLeftButton.setAlpha(0.3f);
		}
	}
	
	public void setRightButonEnableStyle(boolean avaible) {
		if (avaible) {
			mRightButton.setAlpha(1.0f);
		} else {
			mRightButton.setAlpha(0.3f);
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Ids not matching either area are ignored.
		if (id == R.id.dateSelectViewLeftButton) {
			if (mOnLeftButtonClickListener != null) {
				mOnLeftButtonClickListener.onLeftButtonClick();
			}
		} else if (id == R.id.dateSelectViewRightButton) {
			if (mOnRightButtonClickListener != null) {
				mOnRightButtonClickListener.onRightButtonClick();
			}
		}
	}

}
