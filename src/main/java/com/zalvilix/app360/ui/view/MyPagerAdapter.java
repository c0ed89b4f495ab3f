/*
 * Runs a carousel ViewPager over a list of views. With three or more views it reports
 * Integer.MAX_VALUE pages and maps each position to a view by modulo, so one view serves many
 * positions. It registers itself as the pager's page listener and passes each raw selected
 * position on to the callback.
 */
package com.zalvilix.app360.ui.view;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;

/**
 * 轮播图适配器：页数不设上限（少于3个View时页数等于View个数），第position页显示views.get(position % views.size())，
 * 翻页时通过ViewPagerChangeCallback回传position（调用者自己取模）。
 */
public class MyPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

	private ArrayList<View> views;
	private ViewPagerChangeCallback callback;

	public MyPagerAdapter(ViewPager pager, ArrayList<View> views, ViewPagerChangeCallback callback) {
		this.views = views;
		this.callback = callback;
		// 用set而不是add，重复创建适配器时只保留最新的监听
		pager.setOnPageChangeListener(this);
	}

	@Override
	public int getCount() {
		if (views == null || views.size() == 0) {
			return 0;
		}
		// With two views, neighbouring positions would need the same view twice at once, for
		// example 1, 0, 1, which one view can't be; so short lists page normally.
		if (views.size() < 3) {
			return views.size();
		}
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Example: with 4 views, position 10 shows views.get(2).
		View view = views.get(position % views.size());
		// 同一个View会被不同的position复用，先从原来的父控件移除
		ViewParent parent = view.getParent();
		if (parent != null) {
			((ViewGroup) parent).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// 不移除：该View可能正被相邻的position使用，下次instantiateItem时再移动
	}

	@Override
	public void onPageSelected(int position) {
		if (callback != null) {
			callback.onPageChange2(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * 翻页回调
	 */
	public interface ViewPagerChangeCallback {
		void onPageChange2(int position);
	}
}
