/*
 * Adds nothing to the base pager adapter; the pages are the given views in list order.
 */
package com.zalvilix.app360.adapter;

import android.view.View;

import java.util.List;

/**
 * 健康档案页的ViewPager适配器：与引导页相同，页面就是传入的View列表。
 */
public class RecordAdapter extends MainGridPageAdapter {

	public RecordAdapter(List<View> views) {
		super(views);
	}
}
