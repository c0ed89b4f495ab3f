// Stand-in for MPAndroidChart 2.2.x com.github.mikephil.charting.data.PieDataSet: the slice values of a
// pie and their colours.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {

	private final List<Entry> mYVals;
	/** 数据集名称；饼图的图例用的是 PieData 的 x 文字，不用它 */
	private final String mLabel;
	private List<Integer> mColors = new ArrayList<Integer>();

	public PieDataSet(List<Entry> yVals, String label) {
		this.mYVals = yVals == null ? new ArrayList<Entry>() : yVals;
		this.mLabel = label;
		this.mColors.add(Color.rgb(140, 234, 255));
	}

	public void setColors(List<Integer> colors) {
		this.mColors = colors;
	}

	public int getEntryCount() {
		return mYVals.size();
	}

	public Entry getEntryForIndex(int index) {
		return mYVals.get(index);
	}

	/** 颜色按扇区序号循环取用，与库相同 */
	public int getColor(int index) {
		if (mColors == null || mColors.isEmpty()) {
			return Color.rgb(140, 234, 255);
		}
		return mColors.get(index % mColors.size());
	}
}
