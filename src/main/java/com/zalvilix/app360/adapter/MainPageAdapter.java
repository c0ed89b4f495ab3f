/*
 * Reuses the base pager behaviour unchanged; the order of the views list is the page order.
 */
package com.zalvilix.app360.adapter;

import android.view.View;

import java.util.List;

/**
 * 主页内容页的ViewPager适配器：与引导页相同，页面就是传入的View列表。
 */
public class MainPageAdapter extends MainGridPageAdapter {

	public MainPageAdapter(List<View> views) {
		super(views);
	}
}
