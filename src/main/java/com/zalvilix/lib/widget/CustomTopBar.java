/*
 * Extends TopBar by inflating an extra layout that holds an image button, and forwards that
 * button's clicks to one optional listener. The click handler is wired once during construction
 * and reads the listener field at click time. setOnTopbarRightButtonListener can therefore be
 * called before or after the button is shown, and passing null silences clicks.
 */
package com.zalvilix.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.zalvilix.app360.widget.TopBar;
import com.zalvilix.lib.R;

/**
 * 自定义的标题栏：左按钮与标题同 TopBar，右边是图片按钮
 * 
 * 右按钮在设置图片之前是隐藏的，点击时回调它的监听。
 */
public class CustomTopBar extends TopBar {

	/**
	 * 右按钮点击监听
	 */
	public interface OnTopbarRightButtonListener {
		/**
		 * Called from the button's click handler on the UI thread.
		 */
		void onTopbarRightButtonSelected();
	}

	private ImageButton mRightButton = null;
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
		// This layout is inflated into the view after TopBar's own constructor has finished, and
		// it must contain topbarRightButton.
		LayoutInflater.from(c).inflate(R.layout.customtopbar, this);
		mRightButton = (ImageButton) findViewById(R.id.topbarRightButton);
		mRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks that arrive while no listener is set are ignored.
				if (mRightListener != null) {
					mRightListener.onTopbarRightButtonSelected();
				}
			}
		});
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
	 * 设置右按钮图片并显示右按钮
	 * 
	 * @param resId 图片资源Id
	 */
	public void setRightButton(int resId) {
		mRightButton.setImageResource(resId);
		// Visibility is only ever set to VISIBLE in this class; nothing here hides the button
		// again.
		mRightButton.setVisibility(View.VISIBLE);
	}

	public void setOnTopbarRightButtonListener(OnTopbarRightButtonListener l) {
		mRightListener = l;
	}
}
