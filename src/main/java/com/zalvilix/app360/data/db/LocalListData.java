/*
 * Builds fixed option lists of ListViewItem for pop-up menus. In every list each item's id equals
 * its position, and the last item is the cancel entry. In medicateCategory and operatingFrequency
 * the first item is a title row rather than an option.
 */
package com.zalvilix.app360.data.db;

import com.zalvilix.app360.data.model.ListViewItem;

import java.util.ArrayList;
import java.util.List;

public class LocalListData {
	/**
	 * 服用方法
	 */
	public static List<Object> medicateCategory(){
		// Title at id 0, two administration routes at ids 1 and 2, cancel at id 3.
		List<Object> list = new ArrayList<Object>();
		ListViewItem lvi0 = new ListViewItem();
		lvi0.setId(0);
		lvi0.setTitle("服用方法");
		list.add(lvi0);

		ListViewItem lvi1 = new ListViewItem();
		lvi1.setId(1);
		lvi1.setTitle("口服");
		list.add(lvi1);

		ListViewItem lvi2 = new ListViewItem();
		lvi2.setId(2);
		lvi2.setTitle("皮下注射");
		list.add(lvi2);

		ListViewItem lvi3 = new ListViewItem();
		lvi3.setId(3);
		lvi3.setTitle("取消");
		list.add(lvi3);
		return list;
	}
	/**
	 * Ids 1 to 3 match once, twice and three times daily; cancel moves to id 4.
	 */
	public static List<Object> operatingFrequency(){
		List<Object> list = new ArrayList<Object>();
		ListViewItem lvi0 = new ListViewItem();
		lvi0.setId(0);
		lvi0.setTitle("服用次数");
		list.add(lvi0);

		ListViewItem lvi1 = new ListViewItem();
		lvi1.setId(1);
		lvi1.setTitle("每日一次");
		list.add(lvi1);

		ListViewItem lvi2 = new ListViewItem();
		lvi2.setId(2);
		lvi2.setTitle("每日二次");
		list.add(lvi2);

		ListViewItem lvi3 = new ListViewItem();
		lvi3.setId(3);
		lvi3.setTitle("每日三次");
		list.add(lvi3);

		ListViewItem lvi4 = new ListViewItem();
		lvi4.setId(4);
		lvi4.setTitle("取消");
		list.add(lvi4);
		return list;
	}
	/**
	 * No title row here: id 0 is the camera, id 1 the album and id 2 cancel.
	 */
	public static List<Object> takePhotos(){
		List<Object> list = new ArrayList<Object>();
		ListViewItem lvi0 = new ListViewItem();
		lvi0.setId(0);
		lvi0.setTitle("拍照");
		list.add(lvi0);

		ListViewItem lvi1 = new ListViewItem();
		lvi1.setId(1);
		lvi1.setTitle("相册");
		list.add(lvi1);

		ListViewItem lvi2 = new ListViewItem();
		lvi2.setId(2);
		lvi2.setTitle("取消");
		list.add(lvi2);
		return list;
	}
}
