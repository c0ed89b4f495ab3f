// Stand-in for MPAndroidChart 2.2.x com.github.mikephil.charting.components.XAxis: where and how the x
// labels are drawn, which of them are skipped and the formatter that writes them. Text size is in dp.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.XAxisValueFormatter;

public class XAxis {

	public enum XAxisPosition {
		BOTTOM
	}

	/** null: the library's default place, above the chart */
	private XAxisPosition mPosition;
	private boolean mDrawGridLines = true;
	private int mTextColor = Color.BLACK;
	private float mTextSize = 10f;
	/** 两个显示的标签之间跳过的标签个数；未设置时每个 x 值都出标签 */
	private int mLabelsToSkip = 0;
	/** null: the x value string itself is the label */
	private XAxisValueFormatter mValueFormatter;

	public void setPosition(XAxisPosition position) {
		this.mPosition = position;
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

	public void setLabelsToSkip(int count) {
		this.mLabelsToSkip = count < 0 ? 0 : count;
	}

	public void setValueFormatter(XAxisValueFormatter formatter) {
		this.mValueFormatter = formatter;
	}

	public XAxisPosition getPosition() {
		return mPosition;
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

	public int getLabelsToSkip() {
		return mLabelsToSkip;
	}

	public XAxisValueFormatter getValueFormatter() {
		return mValueFormatter;
	}
}
