package com.zalvilix.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilix.lib.R;

/**
 * 自定义的标题栏：左按钮、标题、右按钮
 * 
 * 左右按钮在设置图片之前是隐藏的，点击时回调各自的监听。
 */
public class CustomTopBar extends RelativeLayout implements View.OnClickListener {

	/**
	 * 左按钮点击监听
	 */
	public interface OnTopbarLeftButtonListener {
		void onTopbarLeftButtonSelected();
	}

	/**
	 * 右按钮点击监听
	 */
	public interface OnTopbarRightButtonListener {
		void onTopbarRightButtonSelected();
	}

	private ImageButton mLeftButton = null;
	private TextView mTitleTextView = null;
	private ImageButton mRightButton = null;
	private OnTopbarLeftButtonListener mLeftListener = null;
	private OnTopbarRightButtonListener mRightListener = null;

	public CustomTopBar(Context context) {
		super(context);
		init(context);
	}

	public CustomTopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context c) {
		LayoutInflater.from(c).inflate(R.layout.customtopbar, this);
		mLeftButton = (ImageButton) findViewById(R.id.topbarLeftButton);
		mTitleTextView = (TextView) findViewById(R.id.topbarTitle);
		mRightButton = (ImageButton) findViewById(R.id.topbarRightButton);
		mLeftButton.setOnClickListener(this);
		mRightButton.setOnClickListener(this);
	}

	/**
	 * 设置标题
	 * 
	 * @param resId 字符串资源Id
	 */
	public void setTopbarTitle(int resId) {
		mTitleTextView.setText(resId);
	}

	/**
	 * 设置标题
	 * 
	 * @param title 标题文字
	 */
	public void setTopbarTitle(String title) {
		mTitleTextView.setText(title);
	}

	/**
	 * 设置标题栏背景
	 * 
	 * @param resId 背景资源Id
	 */
	public void setTopbarBackground(int resId) {
		setBackgroundResource(resId);
	}

	/**
	 * 设置左按钮图片并显示左按钮
	 * 
	 * @param resId 图片资源Id
	 */
	public void setLeftButton(int resId) {
		mLeftButton.setImageResource(resId);
		mLeftButton.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置右按钮图片并显示右按钮
	 * 
	 * @param resId 图片资源Id
	 */
	public void setRightButton(int resId) {
		mRightButton.setImageResource(resId);
		mRightButton.setVisibility(View.VISIBLE);
	}

	public void setOnTopbarLeftButtonListener(OnTopbarLeftButtonListener l) {
		mLeftListener = l;
	}

	public void setOnTopbarRightButtonListener(OnTopbarRightButtonListener l) {
		mRightListener = l;
	}

	@Override
	public void onClick(View v) {
		if (v == mLeftButton) {
			if (mLeftListener != null) {
				mLeftListener.onTopbarLeftButtonSelected();
			}
		} else if (v == mRightButton) {
			if (mRightListener != null) {
				mRightListener.onTopbarRightButtonSelected();
			}
		}
	}
}
