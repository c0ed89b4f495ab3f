// Stand-in for MPAndroidChart 2.2.x com.github.mikephil.charting.components.Legend: the legend settings a
// chart draws its legend with. Sizes are in dp, as in the library.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class Legend {

	public enum LegendPosition {
		RIGHT_OF_CHART_CENTER
	}

	private boolean mEnabled = true;
	/** null: the library's default place, below the chart on the left */
	private LegendPosition mPosition;
	private float mTextSize = 10f;
	private int mTextColor = Color.BLACK;
	private float mFormToTextSpace = 5f;
	private float mFormSize = 8f;
	private float mXEntrySpace = 6f;

	public void setEnabled(boolean enabled) {
		this.mEnabled = enabled;
	}

	public void setPosition(LegendPosition position) {
		this.mPosition = position;
	}

	public void setTextSize(float size) {
		this.mTextSize = size;
	}

	public void setTextColor(int color) {
		this.mTextColor = color;
	}

	public void setFormToTextSpace(float space) {
		this.mFormToTextSpace = space;
	}

	public void setFormSize(float size) {
		this.mFormSize = size;
	}

	public void setXEntrySpace(float space) {
		this.mXEntrySpace = space;
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	public LegendPosition getPosition() {
		return mPosition;
	}

	public float getTextSize() {
		return mTextSize;
	}

	public int getTextColor() {
		return mTextColor;
	}

	public float getFormToTextSpace() {
		return mFormToTextSpace;
	}

	public float getFormSize() {
		return mFormSize;
	}

	public float getXEntrySpace() {
		return mXEntrySpace;
	}
}
