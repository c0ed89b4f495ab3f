// Stand-in for MPAndroidChart 2.2.x com.github.mikephil.charting.data.PieData: the slice names (x values,
// shown in the legend) and the one PieDataSet, plus how the slice values are written. Sizes are in dp.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public class PieData {

	private final List<String> mXVals;
	private final PieDataSet mDataSet;
	private float mValueTextSize = 17f;
	private int mValueTextColor = Color.BLACK;
	private ValueFormatter mValueFormatter;
	private boolean mDrawValues = true;

	public PieData(List<String> xVals, PieDataSet dataSet) {
		this.mXVals = xVals == null ? new ArrayList<String>() : xVals;
		this.mDataSet = dataSet;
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

	public void setDrawValues(boolean enabled) {
		this.mDrawValues = enabled;
	}

	public List<String> getXVals() {
		return mXVals;
	}

	public PieDataSet getDataSet() {
		return mDataSet;
	}

	public float getValueTextSize() {
		return mValueTextSize;
	}

	public int getValueTextColor() {
		return mValueTextColor;
	}

	/** null: the chart formats the value itself */
	public ValueFormatter getValueFormatter() {
		return mValueFormatter;
	}

	public boolean isDrawValuesEnabled() {
		return mDrawValues;
	}
}
