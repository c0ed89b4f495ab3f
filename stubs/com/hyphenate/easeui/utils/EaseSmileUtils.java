// Stand-in for com.hyphenate.easeui.utils.EaseSmileUtils of the app's EaseUI fork (Hyphenate UI kit
// 3.x): turns smiley codes into pictures. The stand-in has no smiley pictures, so the text comes back
// as it is, as a Spannable.
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.text.Spannable;

public class EaseSmileUtils {
	public static Spannable getSmiledText(Context context, CharSequence text) {
		return Spannable.Factory.getInstance().newSpannable(text);
	}
}
