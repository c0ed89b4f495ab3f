/*
 * Collects static helpers shared by the glucose and blood-pressure history screens: density-based
 * dp/px conversion, touch-area enlargement, local-time-zone date and day arithmetic, decimal
 * rounding for display, glucose grading and in-place sorting by check time. Glucose grading runs
 * through one private path. isAfterMeal or isBeforeMeal picks a threshold set by period code, and
 * getBloodGlucoseLevel returns a five-way level. The public result, text, prompt and color methods
 * each map that level. The class holds no mutable state, and each call builds its own Calendar or
 * SimpleDateFormat.
 */
package com.zalvilix.bloodglucosehistorydata;

import android.content.Context;
import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

import com.zalvilix.app360_2.R;
import com.zalvilix.util.TimeTypeUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import enuo.device.model.BloodPressure;
import enuo.device.model.Glucose;

/**
 * 血糖 / 血压历史数据的公共工具：尺寸换算、日期（本机时区，毫秒）、数值显示、血糖结果判断和排序。
 *
 * 血糖时段(state)：睡前(1)、早餐前(2)、早餐后(3)、午餐前(4)、午餐后(5)、晚餐前(6)、晚餐后(7)、凌晨(8)。
 * 餐前、睡前和凌晨：低于4.4偏低，4.4~6.1理想，6.1~7.0良好，高于7.0偏高；
 * 餐后：不高于4.4偏低，4.4~8.0理想，8.0~10.0良好，高于10.0偏高。
 */
public class PublicTools {

	/** 血糖结果：偏低 */
	private static final int RESULT_LOW = -1;
	/** 血糖结果：正常（理想或良好） */
	private static final int RESULT_NORMAL = 0;
	/** 血糖结果：偏高 */
	private static final int RESULT_HIGH = 1;
	/** 血糖结果：时段未知，不作判断 */
	private static final int RESULT_UNKNOWN = 2;

	/** 细分等级：偏低、理想、良好、偏高、未知 */
	private static final int LEVEL_LOW = 0;
	private static final int LEVEL_IDEAL = 1;
	private static final int LEVEL_GOOD = 2;
	private static final int LEVEL_HIGH = 3;
	private static final int LEVEL_UNKNOWN = 4;

	private static final long ONE_HOUR = 60L * 60 * 1000;
	/**
	 * ONE_DAY is a fixed 24 hours, so a calendar day shortened or lengthened by a clock change is
	 * not exactly this long; getDayInterval rounds to absorb that.
	 */
	private static final long ONE_DAY = 24 * ONE_HOUR;

	// ------------------------尺寸--------------------------------------------

	/**
	 * dp转px
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel; e.g. 3dp at
		// density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * px转dp
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding as dip2px in reverse; e.g. 45px at density 3 gives 15.0 + 0.5, truncated
		// to 15.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 扩大控件的点击区域（像素），由父控件的TouchDelegate实现
	 */
	public static void expandViewTouchDelegate(final View view, final int top, final int bottom, final int left,
			final int right) {
		final View parent = (View) view.getParent();
		// A view with no parent gets no enlarged area, and nothing is posted.
		if (parent == null) {
			return;
		}
		// 父控件布局完成后才能取到控件的位置
		parent.post(new Runnable() {
			@Override
			public void run() {
				Rect bounds = new Rect();
				view.setEnabled(true);
				// getHitRect gives the view's bounds in the parent's coordinates, which is what
				// TouchDelegate expects, so the pixel margins are added to those.
				view.getHitRect(bounds);

				bounds.top -= top;
				bounds.bottom += bottom;
				bounds.left -= left;
				bounds.right += right;

				// A parent holds a single TouchDelegate, so enlarging a second child of the same
				// parent replaces the first child's enlarged area.
				parent.setTouchDelegate(new TouchDelegate(bounds, view));
			}
		});
	}

	// ------------------------日期--------------------------------------------

	/**
	 * 当前时间戳（毫秒）
	 */
	public static long getCurrentTS() {
		return System.currentTimeMillis();
	}

	/**
	 * 当前年份
	 */
	public static int getCurrentYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/**
	 * 当前月份（1~12）
	 */
	public static int getCurrentMonth() {
		// Calendar.MONTH is zero-based, hence the +1 so that January is 1.
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	/**
	 * 按格式显示时间戳
	 */
	public static String getDateStringInfo(String format, long ts) {
		// Locale.CHINA fixes digits and names whatever the device language is. A new formatter per
		// call avoids sharing SimpleDateFormat, which is not thread-safe, across threads.
		SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.CHINA);
		return dateFormat.format(new Date(ts));
	}

	/**
	 * 时间戳的时刻"HH:mm"
	 */
	public static String getTimeofDate(long ts) {
		return getDateStringInfo("HH:mm", ts);
	}

	/**
	 * ts所在日期是当月几号
	 */
	public static int getDayOfDate(long ts) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(ts);
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * ts是星期几，Calendar.DAY_OF_WEEK：星期日为1，星期六为7
	 */
	public static int getDayOfWeek(long ts) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(ts);
		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * 今天之前days天的这个时刻
	 */
	public static Date getDayTimeBeforeDay(int days) {
		return getDayTimeBeforeSpecificDay(days, getCurrentTS());
	}

	/**
	 * ts之前days天的同一时刻
	 */
	public static Date getDayTimeBeforeSpecificDay(int days, long ts) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(ts);
		// Calendar.DATE arithmetic keeps the wall-clock time across month ends; e.g. 7 days before
		// Mar 3 10:00 is Feb 24 10:00, or Feb 25 in a leap year.
		calendar.add(Calendar.DATE, -days);
		return calendar.getTime();
	}

	/**
	 * 该日期当天的开始时间戳（00:00:00.000）
	 */
	public static long getSpecficDateFirstTS(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * 该日期当天的结束时间戳（23:59:59.999）
	 */
	public static long getSpecficDateLastTS(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 999);
		return calendar.getTimeInMillis();
	}

	/**
	 * 给定日期的上一个月的第一天和最后一天："first"为"yyyy-MM-dd 00:00:00"，"last"为"yyyy-MM-dd 23:59:59"。
	 * 调用者传入要显示月份的下一个月1号，例如2016-06-01得到2016-05-01 00:00:00和2016-05-31 23:59:59。
	 */
	public static Map<String, String> getFirstday_Lastday_Month(Date date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Stepping back one month before setting day 1 avoids day overflow: 2016-03-31 minus one
		// month clamps to 2016-02-29, and day 1 then gives 2016-02-01. getActualMaximum then picks
		// 29 as that month's last day.
		calendar.add(Calendar.MONTH, -1);

		// 上个月第一天
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		String firstDay = dateFormat.format(calendar.getTime()) + " 00:00:00";

		// 上个月最后一天
		calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		// The time part is appended as fixed text, not read from the calendar, so "last" ends in
		// 23:59:59 whatever time the input date carries.
		String lastDay = dateFormat.format(calendar.getTime()) + " 23:59:59";

		// Callers read the values by these exact keys, "first" and "last".
		Map<String, String> map = new HashMap<String, String>();
		map.put("first", firstDay);
		map.put("last", lastDay);
		return map;
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss"转时间戳，无法解析时返回0
	 */
	public static long getTimeStampWithTimeString(String timeString) {
		// A null string and an unparseable string both give 0, so 0 marks any failure.
		if (timeString == null) {
			return 0;
		}
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		try {
			// Parsing is lenient by default, so an out-of-range field such as month 13 rolls into
			// the next year instead of failing. parse also stops after the pattern, so trailing
			// text is ignored.
			return dateFormat.parse(timeString).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/**
	 * 从startTS所在日到ts所在日相隔的天数（按日历日计算，同一天为0）
	 */
	public static int getDayInterval(long ts, long startTS) {
		// Both stamps are first moved to local midnight, so 23:59 one day and 00:01 the next day
		// count as 1 day apart.
		long dayStart = getSpecficDateFirstTS(new Date(ts));
		long startDayStart = getSpecficDateFirstTS(new Date(startTS));
		// 四舍五入，避开夏令时造成的一小时误差
		return (int) Math.round((double) (dayStart - startDayStart) / ONE_DAY);
	}

	/**
	 * 从startTS到ts相隔的整小时数
	 */
	public static int getHourInterval(long ts, long startTS) {
		// Integer division truncates toward zero, so 90 minutes gives 1, and ts 90 minutes before
		// startTS gives -1.
		return (int) ((ts - startTS) / ONE_HOUR);
	}

	/**
	 * 两个时间戳是否在同一天
	 */
	public static boolean isEqualDay(long ts1, long ts2) {
		Calendar calendar1 = Calendar.getInstance();
		calendar1.setTimeInMillis(ts1);
		Calendar calendar2 = Calendar.getInstance();
		calendar2.setTimeInMillis(ts2);
		// Comparing YEAR and DAY_OF_YEAR in the local zone, rather than dividing milliseconds,
		// keeps day borders at local midnight.
		return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
				&& calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR);
	}

	// ------------------------数值--------------------------------------------

	/**
	 * 保留scale位小数（四舍五入）显示，例如5.55保留1位为"5.6"
	 */
	public static String getDoubleShowValue(double value, int scale) {
		// Double.toString avoids the exact binary expansion. new BigDecimal(5.55) is slightly
		// below 5.55 and would round to 5.5, while "5.55" rounds half-up to 5.6.
		BigDecimal decimal = new BigDecimal(Double.toString(value));
		// toPlainString never uses exponent notation and keeps trailing zeros; e.g. 6 with scale 1
		// gives "6.0".
		return decimal.setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	// ------------------------血糖结果--------------------------------------------

	/**
	 * 餐后时段
	 */
	private static boolean isAfterMeal(int state) {
		return state == 3 || state == 5 || state == 7;
	}

	/**
	 * 餐前、睡前、凌晨时段
	 */
	private static boolean isBeforeMeal(int state) {
		return state == 1 || state == 2 || state == 4 || state == 6 || state == 8;
	}

	/**
	 * 血糖值在该时段的细分等级
	 */
	private static int getBloodGlucoseLevel(double value, int state) {
		// The after-meal branch is checked first, and its upper bounds are inclusive: 8.0 is
		// ideal, 10.0 is good and 10.01 is high.
		if (isAfterMeal(state)) {
			if (value <= 4.4) {
				return LEVEL_LOW;
			} else if (value <= 8.0) {
				return LEVEL_IDEAL;
			} else if (value <= 10.0) {
				return LEVEL_GOOD;
			}
			return LEVEL_HIGH;
		}
		// Before-meal upper bounds are also inclusive: 6.1 is ideal, 7.0 is good and 7.05 is high.
		if (isBeforeMeal(state)) {
			if (value < 4.4) {
				return LEVEL_LOW;
			} else if (value <= 6.1) {
				return LEVEL_IDEAL;
			} else if (value <= 7.0) {
				return LEVEL_GOOD;
			}
			return LEVEL_HIGH;
		}
		// Any code other than 1 to 8, including 0 and negatives, reaches LEVEL_UNKNOWN, which each
		// public mapper turns into its neutral value.
		return LEVEL_UNKNOWN;
	}

	/**
	 * 血糖结果：-1偏低，0正常，1偏高；时段未知时为2（不计入任何一类）
	 */
	public static int getBloodGlucoseResultState(int state, double value) {
		// Ideal and good both collapse to RESULT_NORMAL; e.g. 9.0 with state 7 is LEVEL_GOOD and
		// returns 0.
		switch (getBloodGlucoseLevel(value, state)) {
		case LEVEL_LOW:
			return RESULT_LOW;
		case LEVEL_IDEAL:
		case LEVEL_GOOD:
			return RESULT_NORMAL;
		case LEVEL_HIGH:
			return RESULT_HIGH;
		default:
			return RESULT_UNKNOWN;
		}
	}

	/**
	 * 时段名称，未知时段为空字符串
	 */
	public static String getBloodGlucoseStateInfo(int state) {
		return TimeTypeUtils.getSelectState(state);
	}

	/**
	 * 该时段的参考范围
	 */
	public static String getBloodGlucoseReferenceInfo(int state) {
		// Uses the same period split as getBloodGlucoseLevel, so the shown range matches the
		// grading; an unknown period gets an empty string.
		if (isAfterMeal(state)) {
			return "参考范围：4.4~8.0mmol/L为理想，8.0~10.0mmol/L为良好";
		}
		if (isBeforeMeal(state)) {
			return "参考范围：4.4~6.1mmol/L为理想，6.1~7.0mmol/L为良好";
		}
		return "";
	}

	/**
	 * 检测结果
	 */
	public static String getBloodGlucoseResultInfo(double value, int state) {
		switch (getBloodGlucoseLevel(value, state)) {
		case LEVEL_LOW:
			return "血糖偏低";
		case LEVEL_IDEAL:
			return "血糖理想";
		case LEVEL_GOOD:
			return "血糖良好";
		case LEVEL_HIGH:
			return "血糖偏高";
		default:
			return "";
		}
	}

	/**
	 * 温馨提示
	 */
	public static String getBloodGlucosePromptInfo(double value, int state) {
		switch (getBloodGlucoseLevel(value, state)) {
		case LEVEL_LOW:
			return "本次血糖偏低，请及时进食含糖食物并复测；如有心慌、出汗、乏力等不适，请尽快就医。";
		case LEVEL_IDEAL:
			return "本次血糖控制理想，请继续保持规律饮食、适量运动和按时监测。";
		case LEVEL_GOOD:
			return "本次血糖控制良好，请注意控制饮食、坚持适量运动，并按时监测血糖。";
		case LEVEL_HIGH:
			return "本次血糖偏高，请注意控制饮食、适量运动并遵医嘱用药，如持续偏高请咨询医生。";
		default:
			// For an unknown period this returns a request to choose one, not an empty string as
			// getBloodGlucoseResultInfo does.
			return "请选择测量时段，以便判断血糖结果。";
		}
	}

	/**
	 * 血糖值的显示颜色：偏低黄色，偏高红色，其余蓝色
	 */
	public static int getBloodGlucoseTypeColor(double value, int state, Context context) {
		// RESULT_UNKNOWN falls into default, so a reading with no known period is shown in the
		// normal blue.
		switch (getBloodGlucoseResultState(state, value)) {
		case RESULT_LOW:
			return context.getResources().getColor(R.color.color_yellow_c4);
		case RESULT_HIGH:
			return context.getResources().getColor(R.color.color_red_59);
		default:
			return context.getResources().getColor(R.color.color_blue_3e);
		}
	}

	/**
	 * 列表格子的背景色：偏低黄色，偏高红色，其余为0（保持格子原来的背景）
	 */
	public static int getBloodGlucoseTypeColor_Cell(double value, int state, Context context) {
		switch (getBloodGlucoseResultState(state, value)) {
		case RESULT_LOW:
			return context.getResources().getColor(R.color.color_yellow_c4);
		case RESULT_HIGH:
			return context.getResources().getColor(R.color.color_red_59);
		default:
			// 0 equals a fully transparent color int, so it serves as "no highlight" for normal
			// and unknown readings.
			return 0;
		}
	}

	// ------------------------排序--------------------------------------------

	/**
	 * 按测量时间排序（原地），ascending为true时最近的在最后
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void sortBloodGlucoseData(ArrayList list, final boolean ascending) {
		// Every element must be a Glucose with a non-null check-time flag. Any other element type
		// throws ClassCastException inside compare, and a null flag throws NullPointerException.
		Collections.sort((ArrayList<Glucose>) list, new Comparator<Glucose>() {
			@Override
			public int compare(Glucose lhs, Glucose rhs) {
				int result = lhs.getCheckTimeFlag().compareTo(rhs.getCheckTimeFlag());
				// Negating the result reverses the order for descending. Collections.sort is
				// stable, so readings with equal times keep their relative order.
				return ascending ? result : -result;
			}
		});
	}

	/**
	 * 按测量时间排序（原地），ascending为true时最近的在最后
	 */
	public static void sortBloodPressureData(ArrayList<BloodPressure> list, final boolean ascending) {
		Collections.sort(list, new Comparator<BloodPressure>() {
			@Override
			public int compare(BloodPressure lhs, BloodPressure rhs) {
				// Same ordering rules as sortBloodGlucoseData, but with a typed list, so no cast
				// is involved; flags must still be non-null.
				int result = lhs.getCheckTimeFlag().compareTo(rhs.getCheckTimeFlag());
				return ascending ? result : -result;
			}
		});
	}
}
