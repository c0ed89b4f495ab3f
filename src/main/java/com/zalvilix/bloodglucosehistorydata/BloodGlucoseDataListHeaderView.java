/*
 * Compound view that inflates the blood glucose list header layout into itself. Both constructors
 * inflate it, so the header appears whether the view is built in code or from XML with attributes.
 */
package com.zalvilix.bloodglucosehistorydata;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.zalvilix.app360_2.R;

public class BloodGlucoseDataListHeaderView extends LinearLayout {
    public BloodGlucoseDataListHeaderView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.bloodglucose_data_list_header_view,this);
    }

    public BloodGlucoseDataListHeaderView(Context context,AttributeSet attrs){
        super(context,attrs);
        LayoutInflater.from(context).inflate(R.layout.bloodglucose_data_list_header_view,this);
    }
}
