/*
 * Caps an input field's length at 10 characters when StringUtilBase.isChinese reports true for the
 * existing or inserted text, else 20, trimming any insertion that would exceed the cap.
 */
package com.zalvilix.app360.utils;

import android.text.InputFilter;
import android.text.Spanned;

import com.zalvilix.lib.utils.StringUtilBase;

public class NameLengthFilter implements InputFilter {

	private static final int LENGTH_ZNAME = 10;
	private static final int LENGTH_ENAME = 20;
	private int nMax;

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		if (StringUtilBase.isChinese(dest.toString()) || StringUtilBase.isChinese(source.toString())) {
			nMax = LENGTH_ZNAME;
		} else {
			nMax = LENGTH_ENAME;
		}
		int deleteLen = dend - dstart;
		int dlen = dest.length() - deleteLen;
		// Example: Chinese text of length 8 with 5 characters inserted gives keep 2, so only the
		// first 2 are accepted; null accepts all of them, "" rejects them.
		int keep = nMax - dlen;
		if (keep <= 0) {
			return "";
		} else if (keep >= end - start) {
			return null;
		} else {
			return source.subSequence(start, start + keep);
		}

	}

}
