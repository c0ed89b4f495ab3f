/*
 * A LinearLayout whose direct children act as menu items. After inflation each child gets a click
 * listener that selects its own index. setSelectedIndex marks only that child as selected and
 * notifies the listener, and it does nothing when the index is unchanged.
 */
package com.zalvilix.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 菜单栏
 * 
 * 布局里的每个直接子控件是一个菜单项，点击第i项即选中第i项。
 */
public class MenuBarView extends LinearLayout {

	/**
	 * 菜单项选中监听
	 */
	public interface OnMenuBarListener {
		void onMenuBarItemSelected(int index);
	}

	private OnMenuBarListener mListener = null;
	/**
	 * -1 until the first selection, so the first setSelectedIndex always reports.
	 */
	private int mSelectedIndex = -1;

	public MenuBarView(Context context) {
		super(context);
	}

	public MenuBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Only children present at inflation get click listeners; items added later are not
		// clickable through this bar.
		for (int i = 0; i < getChildCount(); i++) {
			final int index = i;
			getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setSelectedIndex(index);
				}
			});
		}
	}

	public void setOnMenuBarListener(OnMenuBarListener l) {
		mListener = l;
	}

	/**
	 * 选中第index项
	 * 
	 * 只有选中项变化时才高亮并回调监听，所以和ViewPager互相同步时不会循环。
	 * 
	 * @param index 菜单项序号
	 */
	public void setSelectedIndex(int index) {
		if (index == mSelectedIndex) {
			return;
		}
		mSelectedIndex = index;
		for (int i = 0; i < getChildCount(); i++) {
			// An index outside the child range leaves every child unselected but is still stored
			// and reported.
			getChildAt(i).setSelected(i == index);
		}
		if (mListener != null) {
			mListener.onMenuBarItemSelected(index);
		}
	}
}
