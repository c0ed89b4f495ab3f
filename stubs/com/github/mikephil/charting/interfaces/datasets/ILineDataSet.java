// Stand-in for MPAndroidChart 2.2.x com.github.mikephil.charting.interfaces.datasets.ILineDataSet: what
// the LineChart stand-in reads from a line data set to draw it.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;

public interface ILineDataSet {

	int getEntryCount();

	Entry getEntryForIndex(int index);

	int getColor();

	float getLineWidth();

	float getCircleRadius();

	int getCircleColor(int index);

	int getHighLightColor();

	boolean isDrawValuesEnabled();

	float getValueTextSize();

	int getValueTextColor();

	/** null: the chart formats the value itself */
	ValueFormatter getValueFormatter();
}
