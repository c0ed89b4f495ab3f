/*
 * Toast subclass that keeps one static instance and inflates its own layout in the constructor.
 * setText writes into that layout's text view, which is shown only after setView(null) installs
 * it, while a non-null view passed to setView is used as given.
 */
package com.zalvilix.lib.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilix.lib.R;

public class CustomToast extends Toast {
	LayoutInflater inflater;
	View customView;
	static CustomToast customToast;

	private CustomToast(Context context) {
		super(context);
		customToast = this;
		inflater = LayoutInflater.from(context);
		customView = inflater.inflate(R.layout.toast_bg, null);
	}

	/* 调用方法 */
	public static CustomToast getInstance(Context c) {
		// The first call creates the instance, which the constructor stores. Later calls return it
		// and ignore the context they pass.
		return customToast != null ? customToast : new CustomToast(c);
	}

	@Override
	public void setView(View view) {
		if (view == null) {
			super.setView(customView);
		} else {
			super.setView(view);
		}
	}

	@Override
	public void setText(CharSequence s) {
		// The constructor always inflates customView, so text goes to the layout's text view here
		// even when setView received another view.
		if(customView!=null){
			TextView toastText = (TextView) customView.findViewById(R.id.toast_text);
			toastText.setText(s);
		}else{
			super.setText(s);
		}
	}
}
