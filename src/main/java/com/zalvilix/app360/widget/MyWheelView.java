package com.zalvilix.app360.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zalvilix.lib.ui.wheel.OnWheelChangedListener;
import com.zalvilix.lib.ui.wheel.OnWheelScrollListener;
import com.zalvilix.lib.ui.wheel.WheelAdapter;
import com.zalvilix.lib.ui.wheel.WheelView;

import java.util.ArrayList;

/**
 * 单列滚动选择控件(血糖试纸代码选择)，即一列文字的 WheelView<br/>
 * 滚动中经过的选中项通知selecting，停止滚动后通知endSelect。
 */
public class MyWheelView extends WheelView {

	private ArrayList<String> dataList = new ArrayList<String>();

	public MyWheelView(Context context) {
		super(context);
	}

	public MyWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyWheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置选择的数据
	 */
	public void setData(ArrayList<String> data) {
		dataList = data != null ? data : new ArrayList<String>();
		setAdapter(new WheelAdapter() {
			@Override
			public int getItemsCount() {
				return dataList.size();
			}

			@Override
			public String getItem(int index) {
				return index >= 0 && index < dataList.size() ? dataList.get(index) : null;
			}

			@Override
			public int getMaximumLength() {
				int max = 0;
				for (String s : dataList) {
					max = Math.max(max, s.length());
				}
				return max;
			}
		});
	}

	/**
	 * 设置默认选中的下标，超出数据范围时不改变
	 */
	public void setDefault(int index) {
		setCurrentItem(index);
	}

	/**
	 * @return 选中项的下标
	 */
	public int getSelected() {
		return getCurrentItem();
	}

	/**
	 * @return 选中项的文字，没有数据时为null
	 */
	public String getSelectedText() {
		return getAdapter() == null ? null : getAdapter().getItem(getCurrentItem());
	}

	public void setOnSelectListener(final OnSelectListener onSelectListener) {
		addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				onSelectListener.selecting(newValue, getSelectedText());
			}
		});
		addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				onSelectListener.endSelect(getCurrentItem(), getSelectedText());
			}
		});
	}

	/**
	 * 选择监听
	 */
	public interface OnSelectListener {
		/** 停止滚动后的选中项 */
		public void endSelect(int id, String text);

		/** 滚动中经过的选中项 */
		public void selecting(int id, String text);
	}
}
