/*
 * A LinearLayout that, when built from code or XML, inflates the food_grid_view layout into itself
 * as its children. It keeps the context but adds no behaviour, since init is empty.
 */
package com.zalvilix.app360.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.zalvilix.app360_2.R;

/**
 * 食物网格视图
 */
public class FoodGridView extends LinearLayout {
	
	private Context currentContext = null;
	public FoodGridView(Context context) {
		super(context);
		currentContext = context;
		LayoutInflater.from(context).inflate(R.layout.food_grid_view, this, true);
		init();
	}
	
	public FoodGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		currentContext = context;
		LayoutInflater.from(context).inflate(R.layout.food_grid_view, this, true);
		init();
	}
	
	private void init(){
	}
	
}
