/*
 * Top bar view that inflates its layout, shows a title and forwards taps on one left and two right
 * image buttons to listeners. The view is the single click handler for all three buttons and
 * dispatches by view id. Each button calls its own method on its own listener slot, and does
 * nothing while that slot is null.
 */
package com.zalvilix.bloodglucosehistorydata;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilix.app360_2.R;

public class DataListTopBar extends RelativeLayout implements View.OnClickListener {
	
	public interface OnBarButtonClickListener {
		public void onBarLeftButtonClick();
		public void onBarRightButton1Click();
		public void onBarRightButton2Click();
	}
	
	/**
	 * Three slots share one interface; each button calls only its own method, so one object may be
	 * registered in all three.
	 */
	private OnBarButtonClickListener mLeftButtonClickListener = null;
	private OnBarButtonClickListener mRightButton1ClickListener = null;
	private OnBarButtonClickListener mRightButton2ClickListener = null;
	private ImageButton mLeftButton = null;
	private TextView mTextView = null;
	private ImageButton mRightButton1 = null;
	private ImageButton mRightButton2 = null;
	
	public DataListTopBar(Context context) {
		super(context);
		init(context);
	}
	
	public DataListTopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context c) {
		LayoutInflater.from(c).inflate(R.layout.data_list_topbar, this);
		mLeftButton = (ImageButton)findViewById(R.id.topbarLeftButton);
		mRightButton1 = (ImageButton)findViewById(R.id.topbarRightButton1);
		mRightButton2 = (ImageButton)findViewById(R.id.topbarRightButton2);
		mTextView = (TextView)findViewById(R.id.topbarTitle);
		
		mLeftButton.setOnClickListener(this);
		mRightButton1.setOnClickListener(this);
		mRightButton2.setOnClickListener(this);

		//扩大点击面积，使触摸灵敏度增大。
		PublicTools.expandViewTouchDelegate(mLeftButton, 40, 40, 40, 40);
	}
	
	//小窗口内部显示的文字
	public void setShowText(String text) {
		mTextView.setText(text);
	}
	
	public void setLeftButtonClickListener(OnBarButtonClickListener l) {
		mLeftButtonClickListener = l;
	}
	
	public void setRightButton1ClickListener(OnBarButtonClickListener l) {
		mRightButton1ClickListener = l;
	}
	
	public void setRightButton2ClickListener(OnBarButtonClickListener l) {
		mRightButton2ClickListener = l;
	}
	
	public void setShowRightButton1(boolean show) {
		// INVISIBLE keeps the button's space in the layout, so the title does not shift when a
		// button is hidden.
		int visible = show ?View.VISIBLE:View.INVISIBLE;
		mRightButton1.setVisibility(visible);
	}

	public void setShowRightButton2(boolean show) {
		int visible = show ?View.VISIBLE:View.INVISIBLE;
		mRightButton2.setVisibility(visible);
	}
	
	@Override
	public void onClick(View v) {
		int clickId = v.getId();
		switch(clickId) {
		case R.id.topbarLeftButton:
			if (mLeftButtonClickListener != null) {
				mLeftButtonClickListener.onBarLeftButtonClick();
			}
			break;
		case R.id.topbarRightButton1:
			if (mRightButton1ClickListener != null) {
				mRightButton1ClickListener.onBarRightButton1Click();
			}
			break;
		case R.id.topbarRightButton2:
			if (mRightButton2ClickListener != null) {
				mRightButton2ClickListener.onBarRightButton2Click();
			}
			break;
		}
	}

}
