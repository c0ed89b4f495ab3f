/*
 * A chart marker popup that shows a highlighted entry's glucose value and measurement time in two
 * text views and places itself left of and below the point.
 */
package com.zalvilix.bloodglucosehistorydata;

import android.content.Context;
import android.widget.TextView;

import com.zalvilix.app360_2.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public class BloodGlucoseTrendsMarkerView extends MarkerView {

    private TextView resultTextView1 = null;
    private TextView resultTextView2 = null;

    public BloodGlucoseTrendsMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        this.resultTextView1 = (TextView) this.findViewById(R.id.result_text_view1);
        this.resultTextView2 = (TextView) this.findViewById(R.id.result_text_view2);
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        Object data = e.getData();
        // The entry's data object must be non-null and print as a millisecond timestamp; otherwise
        // this line throws.
        long ts = Long.valueOf(data.toString());
        String measureTime = PublicTools.getDateStringInfo("MM-dd HH:mm", ts);
        this.resultTextView1.setText("血糖值：" + e.getVal());
        this.resultTextView2.setText(measureTime);
    }

    @Override
    public int getXOffset(float xpos) {
        // A negative full width puts the marker's right edge at the point, so it sits to the left
        // of it.
        return -(getWidth());
    }

    @Override
    public int getYOffset(float ypos) {
        return 20;
    }
}
