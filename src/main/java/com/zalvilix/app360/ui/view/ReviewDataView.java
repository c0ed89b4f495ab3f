/*
 * Inflates the review_data_view layout into this LinearLayout and exposes its edit fields as
 * public fields, so callers read and fill them directly. Both constructors inflate the layout and
 * then call init, which binds each field to its view by id.
 */
package com.zalvilix.app360.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zalvilix.app360_2.R;

public class ReviewDataView extends LinearLayout {

	private Context context;
	/**
	 * All of these stay null until init runs; each constructor calls it right after inflating.
	 */
	public EditText danguchunEditText, ganyouEditText, danbaiLowEditText,
			danbaiHighEditText, gaoyaEditText, diyaEditText, kongfuEditText,
			canhouEditText, tanghuaEditText, putao0EditText, putao30EditText,
			putao60EditText, putao120EditText, putao180EditText,
			yidao0EditText, yidao60EditText, yidao120EditText,
			yidao180EditText, tai0EditText, tai60EditText, tai120EditText,
			tai180EditText, niaoEditText;

	public ReviewDataView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.review_data_view, this,true);
		init();
	}

	/**
	 * This constructor is used when the view is declared in XML; it does the same inflation and
	 * binding as the one above.
	 */
	public ReviewDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.review_data_view, this,true);
		init();
	}

	public void init() {
		danguchunEditText = (EditText) findViewById(R.id.danguchun_editText);
		ganyouEditText = (EditText) findViewById(R.id.ganyou_editText);
		danbaiLowEditText = (EditText) findViewById(R.id.danbai_low_editText);
		danbaiHighEditText = (EditText) findViewById(R.id.danbai_high_editText);
		gaoyaEditText = (EditText) findViewById(R.id.gaoya_editText);
		diyaEditText = (EditText) findViewById(R.id.diya_editText);
		kongfuEditText = (EditText) findViewById(R.id.kongfu_editText);
		canhouEditText = (EditText) findViewById(R.id.canhou_editText);
		// This field is bound to an id with a different name from the field, so code that reads it
		// should go by the id.
		tanghuaEditText = (EditText) findViewById(R.id.xuehong_editText);
		putao0EditText = (EditText) findViewById(R.id.putao0_editText);
		putao30EditText = (EditText) findViewById(R.id.putao30_editText);
		putao60EditText = (EditText) findViewById(R.id.putao60_editText);
		putao120EditText = (EditText) findViewById(R.id.putao120_editText);
		putao180EditText = (EditText) findViewById(R.id.putao180_editText);
		yidao0EditText = (EditText) findViewById(R.id.yidao0_editText);
		yidao60EditText = (EditText) findViewById(R.id.yidao60_editText);
		yidao120EditText = (EditText) findViewById(R.id.yidao120_editText);
		yidao180EditText = (EditText) findViewById(R.id.yidao180_editText);
		tai0EditText = (EditText) findViewById(R.id.tai0_editText);
		tai60EditText = (EditText) findViewById(R.id.tai60_editText);
		tai120EditText = (EditText) findViewById(R.id.tai120_editText);
		tai180EditText = (EditText) findViewById(R.id.tai180_editText);
		niaoEditText = (EditText) findViewById(R.id.niao_editText);

	}

}
