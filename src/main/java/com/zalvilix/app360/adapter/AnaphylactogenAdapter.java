/*
 * Builds the selection dialog list for allergens or clinical signs, with one row per category
 * holding a title and a grid of option buttons. The constructor copies the given selections into
 * the static AdapterIndexList, one list per category. It also merges them into HistoryView's
 * static temporary lists. Each getView binds a new AnaphylactogenGridAdapter to the row's own
 * index list, so the grid works on the lists the constructor prepared.
 */
package com.zalvilix.app360.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvilix.app360.ui.view.HistoryView;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.EnuoBaseAdapter;
import com.zalvilix.lib.widget.CustomGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 过敏源 / 临床表现 选择对话框的列表：每个类别一行，标题加一组可选按钮(AnaphylactogenGridAdapter)
 */
public class AnaphylactogenAdapter extends EnuoBaseAdapter {

	/**
	 * 对话框中每个类别当前选中的位置，由AnaphylactogenGridAdapter读写
	 */
	public static List<List<Integer>> AdapterIndexList = new ArrayList<List<Integer>>();

	private Activity mActivity;
	private LayoutInflater layoutInflater;
	/** 类别名称 */
	private String[] types;
	/** 每个类别的选项 */
	private List<String[]> contents;
	/** HistoryView.ANAPHYLACTOGEN_CLICK_TYPE 或 CLINICAL_MANIFESTATION_CLICK_TYPE */
	private int clickType;

	/**
	 * selected与contents按类别一一对应（顺序与types相同）。选中项先复制一份作为对话框的工作副本，
	 * 取消时记录不受影响。
	 */
	public AnaphylactogenAdapter(Activity activity, String[] types, List<List<Integer>> selected,
			List<String[]> contents, int clickType) {
		this.mActivity = activity;
		this.layoutInflater = LayoutInflater.from(activity);
		this.types = types;
		this.contents = contents;
		this.clickType = clickType;

		// Replaced on each construction, so only the lists of the most recently built adapter are
		// live; each category gets an entry, left empty when selected has none for it.
		AdapterIndexList = new ArrayList<List<Integer>>();
		for (int i = 0; i < contents.size(); i++) {
			List<Integer> index = new ArrayList<Integer>();
			if (selected != null && i < selected.size() && selected.get(i) != null) {
				index.addAll(selected.get(i));
			}
			AdapterIndexList.add(index);
			// 确定时HistoryView按类别读取tmp列表；不在屏幕上的行不会经过getView，
			// 所以原有选中项先放进去
			List<Integer> tmp = getTmpList(i);
			if (tmp != null) {
				// Skips indices already present, so reopening the dialog doesn't duplicate them;
				// e.g. selected [[2], [0, 3]] adds 2 to tmpIndex and adds 0 and 3 to tmpOneIndex.
				for (Integer position : index) {
					if (!tmp.contains(position)) {
						tmp.add(position);
					}
				}
			}
		}
	}

	/**
	 * 类别对应的HistoryView临时列表：过敏源0~5，临床表现0~3
	 */
	private List<Integer> getTmpList(int typePosition) {
		// Categories past index 5 for allergens, or past 3 for clinical signs, get null and are
		// not seeded.
		int maxType = clickType == HistoryView.ANAPHYLACTOGEN_CLICK_TYPE ? 5 : 3;
		if (typePosition > maxType) {
			return null;
		}
		switch (typePosition) {
		case 0:
			return HistoryView.tmpIndex;
		case 1:
			return HistoryView.tmpOneIndex;
		case 2:
			return HistoryView.tmpTwoIndex;
		case 3:
			return HistoryView.tmpThereIndex;
		case 4:
			return HistoryView.tmpFourIndex;
		case 5:
			return HistoryView.tmpFiveIndex;
		default:
			return null;
		}
	}

	@Override
	public void recycle() {
	}

	@Override
	public int getCount() {
		return contents.size();
	}

	@Override
	public Object getItem(int position) {
		return contents.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.anaphylactogen_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(R.id.anaphylactogen_list_item_title);
			viewHolder.gridView = (CustomGridView) convertView.findViewById(R.id.anaphylactogen_list_item_gridview);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A row without a matching title gets empty text instead of an index error.
		viewHolder.title.setText(types != null && position < types.length ? types[position] : "");
		// 每次绑定都换新的按钮适配器，类别与行保持一致
		viewHolder.gridView.setAdapter(new AnaphylactogenGridAdapter(mActivity, AdapterIndexList.get(position),
				contents.get(position), position, clickType));
		return convertView;
	}

	static class ViewHolder {
		TextView title;
		CustomGridView gridView;
	}
}
