package com.zalvilix.lib.adapter;

import android.widget.BaseAdapter;

/**
 * 基础适配器
 * 
 */
public abstract class EnuoBaseAdapter extends BaseAdapter {
	
	/**
	 * 清理数据
	 */
	public abstract void recycle();
}
