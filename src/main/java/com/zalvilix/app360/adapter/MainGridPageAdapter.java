/*
 * Pages a ViewPager through a fixed list of ready-made views, held by reference. Each view is
 * added to the container when its page is created and removed when the page is destroyed, and the
 * view itself serves as the page key.
 */
package com.zalvilix.app360.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager适配器：页面就是传入的View列表（保留引用），顺序即页序。
 */
public class MainGridPageAdapter extends PagerAdapter {

	private List<View> views;

	public MainGridPageAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
