package com.zalvilix.app360.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilix.app360_2.R;

/**
 * 标题栏<br/>
 * 左侧图片按钮(一般为返回)，中间标题，右侧文字按钮。<br/>
 * 左侧按钮在setLeftButton之前、右侧文字在setRightTextView之前都不显示。
 */
public class TopBar extends RelativeLayout implements View.OnClickListener {

	public interface OnTopbarLeftButtonListener {
		public void onTopbarLeftButtonSelected();
	}

	public interface OnTopbarRightTextViewListener {
		public void onTopbarRightTextViewSelected();
	}

	private ImageButton mLeftButton = null;
	private TextView mTitleTextView = null;
	private TextView mRightTextView = null;

	private OnTopbarLeftButtonListener mLeftButtonListener = null;
	private OnTopbarRightTextViewListener mRightTextViewListener = null;

	public TopBar(Context context) {
		super(context);
		init(context);
	}

	public TopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context c) {
		LayoutInflater.from(c).inflate(R.layout.topbar, this, true);
		mLeftButton = (ImageButton) findViewById(R.id.topbarLeftButton);
		mTitleTextView = (TextView) findViewById(R.id.topbarTitle);
		mRightTextView = (TextView) findViewById(R.id.topbarRightTV);
		// 布局里没有指定背景时使用标题栏默认颜色
		if (getBackground() == null) {
			setBackgroundResource(R.color.topbar_background);
		}
		mLeftButton.setOnClickListener(this);
		mRightTextView.setOnClickListener(this);
	}

	public void setTopbarTitle(int resId) {
		mTitleTextView.setText(resId);
	}

	public void setTopbarTitle(String title) {
		mTitleTextView.setText(title);
	}

	/**
	 * 设置左侧按钮的图片并显示按钮
	 */
	public void setLeftButton(int resId) {
		mLeftButton.setImageResource(resId);
		mLeftButton.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置右侧文字并显示
	 */
	public void setRightTextView(int resId) {
		mRightTextView.setText(resId);
		mRightTextView.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置右侧文字并显示，null时隐藏右侧文字
	 */
	public void setRightTextView(String text) {
		mRightTextView.setText(text);
		mRightTextView.setVisibility(text == null ? View.INVISIBLE : View.VISIBLE);
	}

	public void setRightTextViewVisibility(boolean visible) {
		mRightTextView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	public void setOnTopbarLeftButtonListener(OnTopbarLeftButtonListener l) {
		mLeftButtonListener = l;
	}

	public void setOnTopbarRightTextViewListener(OnTopbarRightTextViewListener l) {
		mRightTextViewListener = l;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbarLeftButton:
			if (mLeftButtonListener != null) {
				mLeftButtonListener.onTopbarLeftButtonSelected();
			}
			break;
		case R.id.topbarRightTV:
			if (mRightTextViewListener != null) {
				mRightTextViewListener.onTopbarRightTextViewSelected();
			}
			break;
		}
	}

}
