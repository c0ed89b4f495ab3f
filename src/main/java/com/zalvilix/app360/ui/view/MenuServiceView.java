/*
 * Shows the service menu as a grid: it inflates its layout, titles the top bar and fills a grid
 * with the service items from ModelItem. refreshServiceNum later finds a badge view in that grid
 * by tag and shows or hides it depending on a count.
 */
package com.zalvilix.app360.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilix.app360.adapter.ServiceGridAdapter;
import com.zalvilix.app360.data.model.ModelItem;
import com.zalvilix.app360.data.model.ServiceType;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.widget.CustomGridView;
import com.zalvilix.lib.widget.CustomTopBar;

/**
 * @describe 服务界面主菜单视图类
 * 
 */
public class MenuServiceView extends LinearLayout {
	private Context currentContext = null;
	private CustomGridView gridView = null;

	public MenuServiceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		currentContext = context;
		LayoutInflater.from(context).inflate(R.layout.menu_service_view, this, true);
		init();
	}

	public MenuServiceView(Context context) {
		super(context);
		currentContext = context;
		LayoutInflater.from(context).inflate(R.layout.menu_service_view, this, true);
		init();
	}
	/**
	 * @describe 功能初始化
	 * 
	 */
	private void init() {
		final CustomTopBar topbar = (CustomTopBar) findViewById(R.id.serviceViewTopBar);
		topbar.setTopbarBackground(R.drawable.topbar_bk);
		topbar.setTopbarTitle(R.string.menu_service_title);
		gridView = (CustomGridView) findViewById(R.id.service_gridview);
		// refreshServiceNum can only find badges that the grid's item views carry as tags.
		gridView.setAdapter(new ServiceGridAdapter(currentContext, ModelItem.getServiceItems()));
	}
	
	/**
	 * @describe 更新GridView提醒数量
	 * 
	 * @param serviceType 服务类型
	 * @param data 提醒数量
	 */
	@SuppressLint("DefaultLocale")
	public void refreshServiceNum(final ServiceType serviceType, final Object data) {
		if (this.gridView != null) {
			// The badge tag is the prefix plus the enum ordinal; for example, ordinal 2 gives
			// grid_num_tag2, so reordering ServiceType changes which tag is looked up.
			int updateId = serviceType.ordinal();
			String tag = String.format("%s%d", "grid_num_tag", updateId);
			// data must be an Integer: any other type throws ClassCastException, and null throws
			// NullPointerException on unboxing.
			final int objDataNum = (Integer)data;
			TextView numTextView = (TextView) this.gridView.findViewWithTag(tag);
			// Only SERVICE_MESSAGE badges are toggled, and only their visibility: a count of 3
			// shows the badge, 0 or a negative count hides it, and the number itself is not
			// written.
			if (numTextView != null && serviceType == ServiceType.SERVICE_MESSAGE) {
				if (objDataNum > 0)
					numTextView.setVisibility(android.view.View.VISIBLE);
				else
					numTextView.setVisibility(android.view.View.GONE);
			}
		}
	}
}
