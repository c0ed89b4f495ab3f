/*
 * Inflates the pedometer plan layout into this LinearLayout and keeps the given context; it does
 * nothing else.
 */
package com.zalvilix.app360.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.zalvilix.app360_2.R;

public class PedometerChart extends LinearLayout{
	private Context context = null;
	
	public PedometerChart(Context context){
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.pedometer_plan_view,this,true);
	}
}
