/*
 * Converts between Date, formatted text, epoch milliseconds and Calendar fields, using
 * Calendar.getInstance and SimpleDateFormat with the default locale. The range helpers share
 * setStartOfDay and setEndOfDay to pin a day to its first or last millisecond. friendly_time
 * relies on daysBetween to count calendar days rather than elapsed 24-hour spans.
 */
package com.zalvilix.lib.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间工具类（均按设备时区计算）
 */
public class DateUtilBase {
	private static final long ONE_MINUTE = 60 * 1000L;
	private static final long ONE_HOUR = 60 * ONE_MINUTE;

	/**
	 * 按格式解析日期，text 为 null 或格式不符时返回 null
	 */
	public static Date dateFromString(String text, String pattern) {
		if (text == null || pattern == null) {
			return null;
		}
		try {
			// A new formatter is built on each call, so no instance is shared between calls or
			// threads.
			return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 按格式输出日期，date 为 null 时返回 ""
	 */
	public static String stringFromDate(Date date, String pattern) {
		if (date == null || pattern == null) {
			return "";
		}
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	/**
	 * 日期加减天数
	 */
	public static Date addDateOfDay(Date date, int days) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DAY_OF_MONTH, days);
		return cal.getTime();
	}

	/**
	 * 日期加减月数
	 */
	public static Date addDateOfMonth(Date date, int months) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Calendar.add clamps the day: January 31 plus one month gives the last day of February.
		cal.add(Calendar.MONTH, months);
		return cal.getTime();
	}

	/**
	 * 友好的时间显示（"yyyy-MM-dd HH:mm:ss"）：刚刚、n分钟前、n小时前、昨天、前天、n天前，
	 * 更早的显示日期。无法解析时原样返回。
	 */
	public static String friendly_time(String time) {
		Date date = dateFromString(time, "yyyy-MM-dd HH:mm:ss");
		if (date == null) {
			return time == null ? "" : time;
		}
		Calendar now = Calendar.getInstance();
		long diff = now.getTimeInMillis() - date.getTime();
		// A time in the future gets only the date.
		if (diff < 0) {
			return stringFromDate(date, "yyyy-MM-dd");
		}
		if (diff < ONE_MINUTE) {
			return "刚刚";
		}
		if (diff < ONE_HOUR) {
			return (diff / ONE_MINUTE) + "分钟前";
		}
		// 按日历天数比较
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		int days = daysBetween(then, now);
		// Hours are used only within the same calendar day. At 00:30, a time of 23:00 the day
		// before is 90 minutes ago but shows 昨天, not 1小时前.
		if (days == 0) {
			return (diff / ONE_HOUR) + "小时前";
		} else if (days == 1) {
			return "昨天";
		} else if (days == 2) {
			return "前天";
		} else if (days <= 10) {
			return days + "天前";
		}
		return stringFromDate(date, "yyyy-MM-dd");
	}

	private static int daysBetween(Calendar from, Calendar to) {
		// The clones leave the caller's Calendars unchanged. Example: across a spring-forward
		// change, two midnights are 23 hours apart, 23 / 24 = 0.958, which rounds to 1.
		Calendar a = (Calendar) from.clone();
		Calendar b = (Calendar) to.clone();
		setStartOfDay(a);
		setStartOfDay(b);
		// 四舍五入，消除夏令时造成的一小时误差
		return (int) Math.round((b.getTimeInMillis() - a.getTimeInMillis()) / (24.0 * ONE_HOUR));
	}

	/**
	 * 前第 month 个月（0 为本月）第一天 00:00:00.000 的毫秒数
	 */
	public static long getLongOfFirstDayOfMonth(int month) {
		Calendar cal = Calendar.getInstance();
		// Example: month 1 in March moves to February; setting day 1 afterwards undoes any
		// clamping of the day that add did.
		cal.add(Calendar.MONTH, -month);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		setStartOfDay(cal);
		return cal.getTimeInMillis();
	}

	/**
	 * 前第 month 个月（0 为本月）最后一天 23:59:59.999 的毫秒数
	 */
	public static long getLongOfLatestDayOfMonth(int month) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MONTH, -month);
		// getActualMaximum is read after the month moves, so February gives 28 or 29 and April
		// gives 30.
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		setEndOfDay(cal);
		return cal.getTimeInMillis();
	}

	/**
	 * 当前时间毫秒数
	 */
	public static long getNowTimeInMillis() {
		return System.currentTimeMillis();
	}

	/**
	 * 时间戳（秒或毫秒的数字串）转为 "yyyy-MM-dd HH:mm"，无法解析时原样返回
	 */
	public static String getStandardTime(String timestamp) {
		long value;
		try {
			// A null timestamp throws on trim and is caught here, which returns an empty string.
			value = Long.parseLong(timestamp.trim());
		} catch (Exception e) {
			return timestamp == null ? "" : timestamp;
		}
		// 服务端时间多为秒；10 位以内的数按秒处理
		if (Math.abs(value) < 100000000000L) {
			// Example: 1500000000 is below 100000000000 and becomes 1500000000000 ms; a 13-digit
			// millisecond value is left unchanged.
			value = value * 1000;
		}
		return stringFromDate(new Date(value), "yyyy-MM-dd HH:mm");
	}

	/**
	 * 时长（毫秒）转为 "HH:mm:ss"
	 */
	public static String getStringUseTime(long millis) {
		long seconds = millis / 1000;
		// Hours do not wrap at 24: 90061000 ms gives 90061 s, which is 25 h, 1 min and 1 s,
		// printed as 25:01:01.
		long hours = seconds / 3600;
		long minutes = (seconds % 3600) / 60;
		long secs = seconds % 60;
		return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, secs);
	}

	/**
	 * 今天是本月第几天
	 */
	public static int getTadayOfMonth() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 本周（周一为一周第一天）周一 00:00:00.000 的毫秒数
	 */
	public static long getThisWeekOfMonday() {
		Calendar cal = Calendar.getInstance();
		// 周一偏移 0 ... 周日偏移 6
		int offset = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		// DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so Monday 2 gives (2 + 5) % 7 = 0, and
		// Sunday 1 gives 6, moving back to the Monday before it.
		cal.add(Calendar.DAY_OF_MONTH, -offset);
		setStartOfDay(cal);
		return cal.getTimeInMillis();
	}

	/**
	 * 本周（周一为一周第一天）周日 23:59:59.999 的毫秒数
	 */
	public static long getThisWeekOfSunday() {
		Calendar cal = Calendar.getInstance();
		// Starting from that Monday keeps both ends in the same Monday-to-Sunday week.
		cal.setTimeInMillis(getThisWeekOfMonday());
		cal.add(Calendar.DAY_OF_MONTH, 6);
		setEndOfDay(cal);
		return cal.getTimeInMillis();
	}

	/**
	 * 今年年份
	 */
	public static int getThisYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/**
	 * 该时间是一年中的第几周（周一为一周第一天）
	 */
	public static int getWeekOfYear(long millis) {
		Calendar cal = Calendar.getInstance();
		// The first day is set before the time so that WEEK_OF_YEAR counts weeks from Monday; the
		// minimum number of days in the first week still comes from the default locale.
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		cal.setTimeInMillis(millis);
		return cal.get(Calendar.WEEK_OF_YEAR);
	}

	/**
	 * 该时间的月份（1-12）
	 */
	public static int longTimeToMonth(long millis) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(millis);
		// Calendar.MONTH starts at 0, hence the +1.
		return cal.get(Calendar.MONTH) + 1;
	}

	/**
	 * 该时间的年份
	 */
	public static int longTimeToYear(long millis) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(millis);
		return cal.get(Calendar.YEAR);
	}

	private static void setStartOfDay(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
	}

	private static void setEndOfDay(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 999);
	}
}
