// Stand-in for MPAndroidChart 2.2.x com.github.mikephil.charting.data.Entry: one y value at an x index,
// with an optional data object the app reads back in its MarkerView.
package com.github.mikephil.charting.data;

public class Entry {

	private final float mVal;
	private final int mXIndex;
	private final Object mData;

	public Entry(float val, int xIndex) {
		this(val, xIndex, null);
	}

	public Entry(float val, int xIndex, Object data) {
		this.mVal = val;
		this.mXIndex = xIndex;
		this.mData = data;
	}

	public float getVal() {
		return mVal;
	}

	public int getXIndex() {
		return mXIndex;
	}

	public Object getData() {
		return mData;
	}
}
