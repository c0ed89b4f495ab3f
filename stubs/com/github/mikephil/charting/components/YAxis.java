// Stand-in for MPAndroidChart 2.2.x com.github.mikephil.charting.components.YAxis: whether a y axis is
// shown, its fixed minimum if the app sets one, and how its labels are drawn. Text size is in dp.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

public class YAxis {

	private boolean mEnabled = true;
	/** NaN: the minimum follows the data */
	private float mCustomAxisMin = Float.NaN;
	private boolean mDrawGridLines = true;
	private int mTextColor = Color.BLACK;
	private float mTextSize = 10f;
	/** null: the chart formats the labels itself */
	private YAxisValueFormatter mValueFormatter;

	public void setAxisMinValue(float min) {
		this.mCustomAxisMin = min;
	}

	public void setEnabled(boolean enabled) {
		this.mEnabled = enabled;
	}

	public void setDrawGridLines(boolean enabled) {
		this.mDrawGridLines = enabled;
	}

	public void setTextColor(int color) {
		this.mTextColor = color;
	}

	public void setTextSize(float size) {
		this.mTextSize = size;
	}

	public void setValueFormatter(YAxisValueFormatter formatter) {
		this.mValueFormatter = formatter;
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	public float getCustomAxisMin() {
		return mCustomAxisMin;
	}

	public boolean isDrawGridLinesEnabled() {
		return mDrawGridLines;
	}

	public int getTextColor() {
		return mTextColor;
	}

	public float getTextSize() {
		return mTextSize;
	}

	public YAxisValueFormatter getValueFormatter() {
		return mValueFormatter;
	}
}
