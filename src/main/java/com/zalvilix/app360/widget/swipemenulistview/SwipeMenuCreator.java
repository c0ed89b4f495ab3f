package com.zalvilix.app360.widget.swipemenulistview;

/**
 *	自定义swipe菜单的回调函数
 * */
public interface SwipeMenuCreator {

	/** 
	 * 将menu的item添加到menu中，创建传入的menu
	 * @param menu The menu need to be created.
	 */
	public void create(SwipeMenu menu);
}
