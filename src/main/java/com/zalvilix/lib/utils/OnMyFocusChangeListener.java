/*
 * Shows the soft keyboard when the attached view gains focus and hides it when focus leaves. The
 * input method service is looked up on every focus change through the context passed at
 * construction.
 */
package com.zalvilix.lib.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 输入框焦点变化：获得焦点时弹出软键盘，失去焦点时收起软键盘
 */
public class OnMyFocusChangeListener implements View.OnFocusChangeListener {
	/**
	 * Held for as long as the listener lives. It is used only to reach the input method service.
	 */
	private Context mContext;

	public OnMyFocusChangeListener(Context context) {
		mContext = context;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}
		if (hasFocus) {
			imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
		} else {
			// Hiding works through the view's window token, and flag 0 puts no restriction on the
			// hide.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
}
