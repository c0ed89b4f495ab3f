package com.zalvilix.bloodpressure.history;

import android.content.Context;
import android.widget.TextView;

import com.zalvilix.app360_2.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;

/**
 * <p>血压趋势图点击MarkerView。
 */

public class BloodPressureTrendsMarkerView extends MarkerView
{
    private TextView resultTextView1 = null;
    private TextView resultTextView2 = null;

    public BloodPressureTrendsMarkerView(Context context, int layoutResource)
    {
        super(context, layoutResource);

        resultTextView1 = (TextView)findViewById(R.id.result_text_view1);
        resultTextView2 = (TextView)findViewById(R.id.result_text_view2);
    }

    // runs every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight)
    {
        // Expects the entry's data to be a list holding the high value at 0 and the low at 1. An
        // entry with no such data fails here.
        ArrayList<Integer> bpInfo = (ArrayList<Integer>)e.getData();
        int highBP = bpInfo.get(0);
        int lowBP = bpInfo.get(1);

        resultTextView1.setText("高压："+highBP);
        resultTextView2.setText("低压："+lowBP);
    }

    /**
     * A negative full width puts the marker's right edge on the point.
     */
    @Override
    public int getXOffset(float xpos) {
        // places the marker-view to the left of the selected value
        return -(getWidth());
    }
    @Override
    public int getYOffset(float ypos) {
        // places the marker-view slightly below the selected value
        return 20;
    }
}
