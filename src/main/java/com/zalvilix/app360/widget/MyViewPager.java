package com.zalvilix.app360.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以禁止手指左右滑动翻页的ViewPager<br/>
 * 禁止后仍可用setCurrentItem切换页面
 */
public class MyViewPager extends ViewPager {

	private boolean scrollble = true;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置是否可以手指滑动翻页
	 */
	public void setScrollble(boolean scrollble) {
		this.scrollble = scrollble;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!scrollble) {
			return false;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 不拦截，触摸事件交给页面里的控件(如列表)
		if (!scrollble) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
