// Stand-in for MPAndroidChart 2.2.x com.github.mikephil.charting.utils.ViewPortHandler (the app only
// receives it as a formatter argument and never calls it).
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
