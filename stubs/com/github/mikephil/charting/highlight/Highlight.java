// Stand-in for MPAndroidChart 2.2.x com.github.mikephil.charting.highlight.Highlight: the x index and
// data set index of the value a tap on the chart selected.
package com.github.mikephil.charting.highlight;

public class Highlight {

	private final int mXIndex;
	private final int mDataSetIndex;

	public Highlight(int xIndex, int dataSetIndex) {
		this.mXIndex = xIndex;
		this.mDataSetIndex = dataSetIndex;
	}

	public int getXIndex() {
		return mXIndex;
	}

	public int getDataSetIndex() {
		return mDataSetIndex;
	}
}
