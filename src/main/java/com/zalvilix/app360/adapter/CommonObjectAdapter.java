/*
 * Adapts a caller-owned list of arbitrary objects to a list view and hands the building of every
 * row to a callback that is set after construction. The list is held by reference, so the caller
 * changes it in place and then notifies the adapter.
 */
package com.zalvilix.app360.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用适配器：数据是调用者自己的列表（保留引用不复制，调用者原地修改后notifyDataSetChanged即可），
 * 每一行由回调生成。
 */
public class CommonObjectAdapter extends BaseAdapter {

	private List<Object> data;
	private CommonAdapterCallBack commonAdapterCallBack;

	public CommonObjectAdapter(List<Object> data) {
		this.data = data;
	}

	public void setCommonAdapterCallBack(CommonAdapterCallBack commonAdapterCallBack) {
		this.commonAdapterCallBack = commonAdapterCallBack;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The callback must be set before the list is first drawn, because it is called here
		// directly; it gets the whole list so it can look at neighbouring rows.
		return commonAdapterCallBack.getItemView(data, position, convertView, parent);
	}

	/**
	 * 生成一行的回调
	 */
	public interface CommonAdapterCallBack {
		View getItemView(List<Object> data, int position, View convertView, ViewGroup parent);
	}
}
