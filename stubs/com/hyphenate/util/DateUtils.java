// Stand-in for com.hyphenate.util.DateUtils of the Hyphenate (Easemob) IM SDK 3.x: the time label of
// a chat message, shorter the closer it is to now.
package com.hyphenate.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
	/**
	 * Today "HH:mm", yesterday "昨天 HH:mm", earlier this year "M月d日 HH:mm", otherwise
	 * "yyyy年M月d日 HH:mm".
	 */
	public static String getTimestampString(Date messageDate) {
		Calendar then = Calendar.getInstance();
		then.setTime(messageDate);
		Calendar now = Calendar.getInstance();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		String pattern;
		if (isSameDay(then, now)) {
			pattern = "HH:mm";
		} else if (isSameDay(then, yesterday)) {
			pattern = "昨天 HH:mm";
		} else if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
			pattern = "M月d日 HH:mm";
		} else {
			pattern = "yyyy年M月d日 HH:mm";
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(messageDate);
	}

	private static boolean isSameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}
}
