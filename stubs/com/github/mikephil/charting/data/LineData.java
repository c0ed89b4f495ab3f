// Stand-in for MPAndroidChart 2.2.x com.github.mikephil.charting.data.LineData: the x value strings and
// the line data sets a LineChart shows.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineData {

	private final List<String> mXVals;
	private final List<ILineDataSet> mDataSets;

	public LineData(List<String> xVals, List<ILineDataSet> dataSets) {
		this.mXVals = xVals == null ? new ArrayList<String>() : xVals;
		this.mDataSets = dataSets == null ? new ArrayList<ILineDataSet>() : dataSets;
	}

	public int getXValCount() {
		return mXVals.size();
	}

	public List<String> getXVals() {
		return mXVals;
	}

	public List<ILineDataSet> getDataSets() {
		return mDataSets;
	}
}
