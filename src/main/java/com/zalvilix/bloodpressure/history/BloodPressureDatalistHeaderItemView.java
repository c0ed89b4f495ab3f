/*
 * Header row view whose constructor inflates the blood pressure header layout directly into
 * itself.
 */
package com.zalvilix.bloodpressure.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.zalvilix.app360_2.R;

public class BloodPressureDatalistHeaderItemView extends LinearLayout{
	public BloodPressureDatalistHeaderItemView(Context context){
		super(context);
		LayoutInflater.from(context).inflate(R.layout.bloodpressure_datalist_header_item, this);
	}
}
