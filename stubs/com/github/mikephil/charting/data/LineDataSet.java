// Stand-in for MPAndroidChart 2.2.x com.github.mikephil.charting.data.LineDataSet: the entries of one line
// and how the line, its circles and its value texts look. Sizes are in dp, as in the library.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one line's entries and its look, with each setter storing the value exactly as given.
 */
public class LineDataSet implements ILineDataSet {

	private final List<Entry> mYVals;
	/** 图例文字；LineChart 替身不画图例（调用方都关掉了图例） */
	private final String mLabel;
	private int mColor = Color.rgb(140, 234, 255);
	private float mLineWidth = 2.5f;
	private float mCircleRadius = 4f;
	private List<Integer> mCircleColors = new ArrayList<Integer>();
	private int mHighLightColor = Color.rgb(255, 187, 115);
	private boolean mDrawValues = true;
	private float mValueTextSize = 17f;
	private int mValueTextColor = Color.BLACK;
	private ValueFormatter mValueFormatter;

	public LineDataSet(List<Entry> yVals, String label) {
		this.mYVals = yVals == null ? new ArrayList<Entry>() : yVals;
		this.mLabel = label;
		this.mCircleColors.add(Color.rgb(140, 234, 255));
	}

	public void setLineWidth(float width) {
		// The width is stored exactly as given, unlike the library, which clamps it to 0.2-10 dp
		// and stores it in pixels.
		this.mLineWidth = width;
	}

	public void setCircleRadius(float radius) {
		this.mCircleRadius = radius;
	}

	public void setCircleColors(List<Integer> colors) {
		this.mCircleColors = colors;
	}

	public void setColor(int color) {
		this.mColor = color;
	}

	public void setDrawValues(boolean enabled) {
		this.mDrawValues = enabled;
	}

	public void setHighLightColor(int color) {
		this.mHighLightColor = color;
	}

	public void setValueTextSize(float size) {
		this.mValueTextSize = size;
	}

	public void setValueTextColor(int color) {
		this.mValueTextColor = color;
	}

	public void setValueFormatter(ValueFormatter formatter) {
		this.mValueFormatter = formatter;
	}

	@Override
	public int getEntryCount() {
		return mYVals.size();
	}

	@Override
	public Entry getEntryForIndex(int index) {
		return mYVals.get(index);
	}

	@Override
	public int getColor() {
		return mColor;
	}

	@Override
	public float getLineWidth() {
		return mLineWidth;
	}

	@Override
	public float getCircleRadius() {
		return mCircleRadius;
	}

	/** 颜色按点的序号循环取用，与库相同 */
	@Override
	public int getCircleColor(int index) {
		if (mCircleColors == null || mCircleColors.isEmpty()) {
			return mColor;
		}
		return mCircleColors.get(index % mCircleColors.size());
	}

	@Override
	public int getHighLightColor() {
		return mHighLightColor;
	}

	@Override
	public boolean isDrawValuesEnabled() {
		return mDrawValues;
	}

	@Override
	public float getValueTextSize() {
		return mValueTextSize;
	}

	@Override
	public int getValueTextColor() {
		return mValueTextColor;
	}

	@Override
	public ValueFormatter getValueFormatter() {
		return mValueFormatter;
	}
}
