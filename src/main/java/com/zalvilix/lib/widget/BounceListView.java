/*
 * Extends ListView so that every vertical over-scroll request is capped by a distance computed
 * once, at construction, from the screen density. Each constructor runs the init step after super,
 * and overScrollBy swaps the framework's vertical limit for that stored value while passing all
 * other arguments through.
 */
package com.zalvilix.lib.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ListView;

/**
 * 通过覆写overScrollBy()方法实现滚动回弹效果并修改Y轴最大回弹值
 */
public class BounceListView extends ListView {
	private final int MAX_Y_OVERSCROLL_DISTANCE = 0; // Y轴最大回弹值
	private int mMaxYOverscrollDistance; // 回弹值

	public BounceListView(Context context) {
		super(context);
		initBounceListView();
	}

	public BounceListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initBounceListView();
	}

	public BounceListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initBounceListView();
	}

	/**
	 * 根据屏幕像素密度来设置Y轴最大值
	 */
	private void initBounceListView() {
		// 获取屏幕像素密度
		final DisplayMetrics metrics = getContext().getResources()
				.getDisplayMetrics();
		final float density = metrics.density;

		// Multiplies the base distance in dp by the density and truncates to pixels. Because the
		// base is 0, the result is 0 at any density (for example 3.0 × 0 = 0), so the list cannot
		// scroll vertically past its content.
		mMaxYOverscrollDistance = (int) (density * MAX_Y_OVERSCROLL_DISTANCE);
	}

	@SuppressLint("NewApi")
	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
			int scrollY, int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// Only maxOverScrollY is replaced. The horizontal limit and the other arguments come from
		// the framework unchanged.
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
				scrollRangeX, scrollRangeY, maxOverScrollX,
				mMaxYOverscrollDistance, isTouchEvent);
	}

}
