/*
 * Strips emoji and related symbol code points from text as it is entered into a view. It walks the
 * input one code point at a time and copies only the kept characters into a builder. The builder
 * is created at the first removed character.
 */
package com.zalvilix.lib.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 输入过滤：去掉表情符号（emoji）等特殊字符
 */
public class EmojiFilter implements InputFilter {

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		StringBuilder kept = null;
		int i = start;
		while (i < end) {
			int codePoint = Character.codePointAt(source, i);
			// A code point above 0xFFFF spans two chars, so the index advances by this count to
			// keep surrogate pairs together.
			int count = Character.charCount(codePoint);
			if (isEmoji(codePoint)) {
				if (kept == null) {
					// The builder is created only when the first emoji appears and is seeded with
					// everything before it, so input with no emoji allocates nothing.
					kept = new StringBuilder(source.subSequence(start, i));
				}
			} else if (kept != null) {
				kept.append(source, i, i + count);
			}
			i += count;
		}
		// null 表示原样接受输入
		return kept == null ? null : kept.toString();
	}

	/**
	 * 辅助平面字符（绝大多数表情）、杂项符号/装饰符号、变体选择符及零宽连接符
	 */
	private static boolean isEmoji(int codePoint) {
		// Every code point outside the Basic Multilingual Plane counts as emoji here, so any
		// surrogate pair is removed.
		return codePoint > 0xFFFF
				|| (codePoint >= 0x2600 && codePoint <= 0x27BF)
				|| (codePoint >= 0x2B00 && codePoint <= 0x2BFF)
				|| codePoint == 0xFE0F || codePoint == 0x200D || codePoint == 0x20E3;
	}
}
