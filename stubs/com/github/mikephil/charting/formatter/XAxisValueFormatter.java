// Stand-in for MPAndroidChart 2.2.x com.github.mikephil.charting.formatter.XAxisValueFormatter: turns an
// x value string into the label drawn under the chart.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.utils.ViewPortHandler;

public interface XAxisValueFormatter {

	String getXValue(String original, int index, ViewPortHandler viewPortHandler);
}
