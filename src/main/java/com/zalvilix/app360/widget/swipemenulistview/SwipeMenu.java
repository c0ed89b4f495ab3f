package com.zalvilix.app360.widget.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表行左滑后露出的菜单，由SwipeMenuCreator往里添加菜单项
 */
public class SwipeMenu {

	private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}
}
