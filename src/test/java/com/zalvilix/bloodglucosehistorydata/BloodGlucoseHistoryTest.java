/*
 * Checks the glucose history screens against the real local database and the in-process stub
 * server. Each test runs as a fresh user, stores rows the way the result screen does, and may
 * place readings only on the server. It then opens the month list, detail, statistics or landscape
 * trend screen and reads its views. Network work is synchronised by counting getBloodsugarList
 * requests in the server log against a baseline taken in setup. The test also waits until no
 * thread is inside BaseNetWorkModule.request, then drains the main looper. Lists and charts are
 * read through their adapters and chart data; only the marker test draws.
 */
package com.zalvilix.bloodglucosehistorydata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.zalvilix.app360.AppProcess;
import com.zalvilix.app360.IndexActivity;
import com.zalvilix.app360_2.R;
import com.zalvilix.bloodglucose.activity.BloodGlucoseActivity;
import com.zendelor.module.BaseDataModule;
import com.zendelor.module.HealthDataModule;
import com.zendelor.module.network.BaseNetWorkModule;
import com.zendelor.module.network.DataNetWorkCacheModule;
import com.zendelor.module.network.DataNetWorkModule;

import enuo.device.model.Glucose;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import server.StubServer;

/** 血糖历史：按月列表（本地与服务器的读数）、单条详情、统计三张卡、横屏趋势图 */
@RunWith(RobolectricTestRunner.class)
public class BloodGlucoseHistoryTest {
	private final Application app = RuntimeEnvironment.getApplication();
	// 数据库与服务器是进程内共用的，各测试用自己的用户
	private String uid;
	/**
	 * Number of list requests already in the shared server log when the test began; answered()
	 * counts new requests relative to it.
	 */
	private int listRequests;

	@Before
	public void startProcess() throws Exception {
		AppProcess.start();
		// nanoTime gives each test a different id, so other tests' rows do not match this user's
		// queries.
		uid = "i9" + System.nanoTime();
		AppProcess.login(uid);
		HealthDataModule.getInstance(app);
		// The baseline is taken after login and database setup, before any screen has made a
		// request.
		listRequests = listRequestsLogged();
	}

	/** 某一时刻：今天往前 daysAgo 天（或某年某月某日）的 hour:minute */
	private static long at(int daysAgo, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		// Steps back daysAgo calendar days, then keeps that date and overwrites hour, minute and
		// second; for example, at(1, 9, 30) is yesterday at 09:30:00.000.
		c.add(Calendar.DATE, -daysAgo);
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), hour, minute, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/**
	 * month is 1-based and converted to Calendar's 0-based month, so date(2024, 3, 6, 7, 30) is 6
	 * March 2024 at 07:30.
	 */
	private static long date(int year, int month, int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.set(year, month - 1, day, hour, minute, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** 像血糖检测画面手动保存那样存一行（已上传） */
	private Glucose store(long time, int state, double value) {
		// The same time goes into all three time arguments. The remark text is read back in the
		// detail test, and insertGlucoseData writes the row under uid.
		Glucose g = new Glucose(null, uid, 1, value, 1, state, 11, time, time, time, 15, 2, null, "饭前测", 23.0, null);
		HealthDataModule.getInstance(null).insertGlucoseData(g);
		return g;
	}

	private List<Glucose> rows(long start, long end) {
		return HealthDataModule.getInstance(null).queryGlucoseData(uid, start, end);
	}

	/**
	 * Turns the checked IOException into an AssertionError so the count can be taken inside the
	 * waitFor condition.
	 */
	private int requestsLogged() {
		try {
			return listRequestsLogged();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	private int listRequestsLogged() throws IOException {
		int n = 0;
		// Counts every logged line containing getBloodsugarList, whatever the user, which is why
		// counts are compared to the baseline.
		for (String line : StubServer.start().log()) {
			n += line.contains("getBloodsugarList") ? 1 : 0;
		}
		return n;
	}

	/** 等画面发出的第 n 个列表请求有了回音：服务器已作答，应用的请求线程都已把结果交给主线程 */
	private void answered(int n) throws Exception {
		// Two conditions must hold: at least n new list requests since setup, and no live thread
		// with BaseNetWorkModule.request on its stack. The idle call then runs the callbacks the
		// request threads posted to the main thread.
		AppProcess.waitFor(() -> requestsLogged() - listRequests >= n && Thread.getAllStackTraces().values().stream()
				.noneMatch(s -> Arrays.stream(s).anyMatch(f -> f.getClassName().equals(BaseNetWorkModule.class.getName()) && f.getMethodName().equals("request"))));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 服务器上有、本机没有的读数：本机测了、上传了，再从本机删掉（如换了手机） */
	private void onServerOnly(long time, int state, double value) throws Exception {
		// The cache module is created first, as the pressure tests' setup does, before posting
		// directly.
		DataNetWorkCacheModule.getInstance();
		Glucose g = store(time, state, value);
		// Marked 10, the state the pressure tests see on a row the server refused, before it is
		// posted.
		g.setUpdateState(10);
		// The callbacks are empty; success is detected by polling for the serverId written into
		// the local row.
		DataNetWorkModule.getInstance().postGlucoseData(g, new BaseNetWorkModule.ResultCallback() {
			public void onFailure(IOException e) {
			}

			public void onResponse(String body) {
			}
		});
		AppProcess.waitFor(() -> rows(time, time).get(0).getServerId() != null);
		// Deleting through the DAO leaves the server copy as the only one, which the list must
		// then fetch back.
		BaseDataModule.getInstance(null).getDaoSession().getGlucoseDao().delete(rows(time, time).get(0));
	}

	/** 列表第 position 行的日期与八个格子的文字（cell_1..cell_8 = 早餐前…晚餐后、睡前、凌晨） */
	private static String row(ListView list, int position) {
		// The row string is the date followed by eight cells, each after a bar, with empty cells
		// adding nothing. For example, "1日|5.6|8.6||||||" is two readings on the 1st.
		View v = list.getAdapter().getView(position, null, list);
		StringBuilder s = new StringBuilder(((TextView) v.findViewById(R.id.date_text_view)).getText());
		for (int id : new int[] { R.id.cell_1, R.id.cell_2, R.id.cell_3, R.id.cell_4, R.id.cell_5, R.id.cell_6, R.id.cell_7, R.id.cell_8 }) {
			s.append('|').append(((TextView) v.findViewById(id).findViewById(R.id.cell_text_view)).getText());
		}
		return s.toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void monthListShowsLocalAndServerReadingsAndOpensOne() throws Exception {
		Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR), month = now.get(Calendar.MONTH) + 1;
		// State 2 fills cell_1 and state 3 fills cell_2, so the 1st gets both cells and the 2nd
		// only the first.
		store(date(year, month, 1, 7, 30), 2, 5.6);
		store(date(year, month, 1, 9, 30), 3, 8.6);
		store(date(year, month, 2, 7, 30), 2, 7.4);
		now.add(Calendar.MONTH, -1);
		// Day 10 of the previous month, present only on the server.
		long serverOnly = date(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, 10, 7, 30);
		onServerOnly(serverOnly, 2, 6.8);

		// 血糖检测画面（没有连着血糖仪）的“历史”打开本月的列表
		BloodGlucoseActivity glucose = Robolectric.buildActivity(BloodGlucoseActivity.class).setup().get();
		glucose.findViewById(R.id.topbarRightTV).performClick();
		// The intent recorded by the shadow is replayed through Robolectric to build the list
		// screen.
		Intent history = shadowOf(glucose).getNextStartedActivity();
		BloodGlucoseDataListActivity a = Robolectric.buildActivity(BloodGlucoseDataListActivity.class, history).setup().get();
		// One request on opening, because local readings this month fall within the last 90 days.
		answered(1);
		ListView list = a.findViewById(R.id.DataListView);
		assertEquals(year + "-" + month, text(a, R.id.dateSelectViewTitle));
		assertEquals(2, list.getAdapter().getCount());
		// Newest day first, so the 2nd is row 0.
		assertEquals("2日|7.4|||||||", row(list, 0));
		assertEquals("1日|5.6|8.6||||||", row(list, 1));
		// 近 90 天有读数：显示“统计”
		assertTrue(a.findViewById(R.id.topbarRightTV).getVisibility() == View.VISIBLE);

		// 上一月：只在服务器上的读数也显示，并存进本机
		a.findViewById(R.id.dateSelectViewLeftButton).performClick();
		// Each month change adds one list request, so the expected total grows by one per click.
		answered(2);
		assertEquals(now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1), text(a, R.id.dateSelectViewTitle));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("10日|6.8|||||||", row(list, 0));
		// The server reading was saved locally while its month was shown.
		assertEquals(1, rows(serverOnly, serverOnly).size());

		// 回到本月，点 1 日展开成两次测量（新的在上），点 07:30 那次看详情
		a.findViewById(R.id.dateSelectViewRightButton).performClick();
		answered(3);
		// Clicking day row 1 expands it. The rebuilt row has three children; the first is not a
		// reading, and the readings follow newest first.
		list.performItemClick(null, 1, 1);
		LinearLayout day = list.getAdapter().getView(1, null, list).findViewById(R.id.open_item_container);
		assertEquals(3, day.getChildCount());
		assertEquals("09:30", text(day.getChildAt(1), R.id.date_text_view));
		day.getChildAt(2).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(BloodGlucoseDataDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail intent carries the row as fastjson text, parsed back here to check the value.
		assertEquals(5.6, JSON.parseObject(detail.getStringExtra("bloodGlucoseData"), Glucose.class).getValue(), 0);
	}

	@Test
	public void serverReadingIsStoredOnceOverTwoVisits() throws Exception {
		Calendar now = Calendar.getInstance();
		// 06:00 on the 1st with state 8, which the list puts in the last cell.
		long serverOnly = date(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, 1, 6, 0);
		onServerOnly(serverOnly, 8, 4.9);
		// 第一次：本机没有读数，近 90 天与本月各问一次服务器；第二次：只问本月
		Robolectric.buildActivity(BloodGlucoseDataListActivity.class).setup();
		answered(2);
		BloodGlucoseDataListActivity a = Robolectric.buildActivity(BloodGlucoseDataListActivity.class).setup().get();
		answered(3);
		assertEquals(1, rows(serverOnly, serverOnly).size());
		ListView list = a.findViewById(R.id.DataListView);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("1日||||||||4.9", row(list, 0));
	}

	@Test
	public void monthEdgesAndTheTurnOfTheYearBoundTheList() throws Exception {
		int year = Calendar.getInstance().get(Calendar.YEAR);
		int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
		// Readings on both sides of two boundaries: New Year's Eve 23:59 and 1 January 00:00, and
		// 31 January 23:59 and 1 February 00:00. Each must land in its own month; state 1 fills
		// cell_7 and state 8 fills cell_8.
		store(date(year - 1, 12, 31, 23, 59), 1, 6.1);
		store(date(year, 1, 1, 0, 0), 8, 5.1);
		store(date(year, 1, 31, 23, 59), 1, 6.2);
		store(date(year, 2, 1, 0, 0), 8, 5.2);
		// 本机近 90 天没有读数时，画面打开时还问一次服务器
		boolean recent = !rows(PublicTools.getSpecficDateFirstTS(PublicTools.getDayTimeBeforeDay(90)), PublicTools.getSpecficDateLastTS(new java.util.Date())).isEmpty();
		int requests = recent ? 1 : 2;
		BloodGlucoseDataListActivity a = Robolectric.buildActivity(BloodGlucoseDataListActivity.class).setup().get();
		answered(requests);
		// Steps back month minus 1 times to reach January of this year, one extra request each
		// time.
		for (int m = month; m > 1; m--) {
			a.findViewById(R.id.dateSelectViewLeftButton).performClick();
			answered(++requests);
		}
		ListView list = a.findViewById(R.id.DataListView);
		assertEquals(year + "-1", text(a, R.id.dateSelectViewTitle));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("31日|||||||6.2|", row(list, 0));
		assertEquals("1日||||||||5.1", row(list, 1));
		a.findViewById(R.id.dateSelectViewLeftButton).performClick();
		answered(++requests);
		assertEquals((year - 1) + "-12", text(a, R.id.dateSelectViewTitle));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("31日|||||||6.1|", row(list, 0));
	}

	@Test
	public void detailShowsVerdictWeekAverageAndPreviousReading() throws Exception {
		// Fixed 2024 dates: 6 March 2024 is a Wednesday and 4 March is the Monday of that week.
		store(date(2024, 3, 3, 7, 30), 2, 9.9); // 上周日
		store(date(2024, 3, 4, 7, 30), 2, 5.6); // 本周一
		store(date(2024, 3, 6, 12, 0), 4, 4.0); // 别的时段
		Glucose shown = store(date(2024, 3, 6, 7, 30), 2, 7.4); // 本周三
		// The row travels as fastjson text under bloodGlucoseData.
		Intent intent = new Intent(app, BloodGlucoseDataDetailActivity.class).putExtra("bloodGlucoseData", JSON.toJSONString(shown));
		BloodGlucoseDataDetailActivity a = Robolectric.buildActivity(BloodGlucoseDataDetailActivity.class, intent).setup().get();
		assertEquals("2024-03-06 07:30", text(a, R.id.measure_date_text));
		assertEquals("7.4", text(a, R.id.blood_glucose_value_Text));
		assertEquals("早餐前", text(a, R.id.blood_glucose_state_text));
		assertEquals("血糖偏高", text(a, R.id.blood_glucose_result_text));
		// The week average takes same-period readings from Monday on: (5.6 + 7.4) / 2 = 6.5. It
		// leaves out Sunday's 9.9 and the state-4 reading. The previous reading is Monday's 5.6.
		assertEquals("6.5mmol/L", text(a, R.id.blood_glucose_average_text));
		assertEquals("5.6mmol/L", text(a, R.id.blood_glucose_last_value_text));
		assertEquals("饭前测", text(a.findViewById(R.id.blood_glucose_detail_comment_card), R.id.show_content));

		a.findViewById(R.id.ask_doctor_button).performClick();
		// Asking a doctor returns to the home screen with the static isPrivateDcotor flag set; the
		// flag is reset afterwards because it outlives the test.
		assertEquals(IndexActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(IndexActivity.isPrivateDcotor);
		assertTrue(a.isFinishing());
		IndexActivity.isPrivateDcotor = false;
	}

	/** 点筛选条的一项，在弹出的列表里选第 position 个 */
	private static void choose(Activity a, int filterId, int position) {
		a.findViewById(filterId).performClick();
		// Takes the first ListView without an id in the dialog and clicks item position with a
		// null view.
		ListView choices = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		choices.performItemClick(null, position, position);
	}

	private static <T extends View> T find(View v, Class<T> type) {
		// Only views with no id match, so ListViews that have an id are skipped. The search is
		// depth-first and returns null if nothing matches.
		if (type.isInstance(v) && v.getId() == View.NO_ID) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * One entry count per data set, in the chart's order.
	 */
	private static int[] entryCounts(LineChart chart) {
		LineData data = chart.getLineData();
		int[] counts = new int[data.getDataSets().size()];
		for (int i = 0; i < counts.length; i++) {
			counts[i] = data.getDataSets().get(i).getEntryCount();
		}
		return counts;
	}

	/** 数据分析表第 row 行（0 是表头）的四格：时段、平均值、标准差、次数 */
	private static String analysisRow(Activity a, int row) {
		GridView grid = a.findViewById(R.id.grid_view_analysis);
		// The grid holds four cells per row, so row r spans items 4r to 4r+3; row 1, for example,
		// is items 4 to 7.
		return grid.getAdapter().getItem(row * 4) + "|" + grid.getAdapter().getItem(row * 4 + 1) + "|"
				+ grid.getAdapter().getItem(row * 4 + 2) + "|" + grid.getAdapter().getItem(row * 4 + 3);
	}

	private BloodGlucoseDataStatisticsActivity statistics() {
		// Three readings fall within the last week and one is 20 days back, so the week filter
		// sees 3 and the month filter sees 4.
		store(at(0, 7, 30), 2, 7.4); // 偏高
		store(at(1, 7, 30), 2, 5.6); // 正常
		store(at(1, 9, 30), 3, 3.9); // 餐后偏低
		store(at(20, 22, 0), 1, 8.0); // 睡前偏高，只在近一个月里
		return Robolectric.buildActivity(BloodGlucoseDataStatisticsActivity.class).setup().get();
	}

	@Test
	public void statisticsCountAndChartTheRangeAndPeriodPicked() throws Exception {
		BloodGlucoseDataStatisticsActivity a = statistics();
		assertEquals("近一周", text(a, R.id.date_filter_text_view));
		assertEquals("您共测量3次血糖", text(a, R.id.measureCountTextView));
		assertEquals("1次", text(a, R.id.bloodGlucoseLowDataCountTextView));
		assertEquals("1次", text(a, R.id.bloodGlucoseNormalDataCountTextView));
		assertEquals("1次", text(a, R.id.bloodGlucoseHighDataCountTextView));
		assertEquals("7.4mmol/L（餐前）", text(a.findViewById(R.id.bloodGlucoseMaxValueView), R.id.contentTextView));
		assertEquals("3.9mmol/L（餐后）", text(a.findViewById(R.id.bloodGlucoseMinValueView), R.id.contentTextView));
		assertEquals("5.6mmol/L", text(a.findViewById(R.id.bloodGlucoseAverageValueView), R.id.contentTextView));
		// 四条线：凌晨、餐前（一天一个点）、餐后、睡前；一小时一个 x 值
		LineChart chart = a.findViewById(R.id.lineChart);
		// Today's and yesterday's 07:30 readings give the before-meal line two points and the
		// 09:30 reading gives the after-meal line one; the week has no night or bedtime readings.
		assertTrue(Arrays.equals(new int[] { 0, 2, 1, 0 }, entryCounts(chart)));
		assertEquals(7 * 24, chart.getLineData().getXValCount());
		// Mean (7.4 + 5.6 + 3.9) / 3 = 5.63, shown as 5.6. The population standard deviation,
		// sqrt(6.13 / 3) ≈ 1.43, is shown as 1.4.
		assertEquals("全部时段|5.6|1.4|3", analysisRow(a, 1));

		// Position 1 of the date list is the month, which adds the bedtime point from 20 days ago.
		choose(a, R.id.date_filter_text_view, 1);
		assertEquals("近一个月", text(a, R.id.date_filter_text_view));
		assertEquals("您共测量4次血糖", text(a, R.id.measureCountTextView));
		assertTrue(Arrays.equals(new int[] { 0, 2, 1, 1 }, entryCounts(chart)));

		// Position 2 of the period list is breakfast-before: 2 readings, and the analysis card is
		// hidden.
		choose(a, R.id.time_filter_text_view, 2);
		assertEquals("早餐前", text(a, R.id.time_filter_text_view));
		assertEquals("您共测量2次血糖", text(a, R.id.measureCountTextView));
		assertEquals(View.GONE, a.findViewById(R.id.dataAnalysisCard).getVisibility());
	}

	@Test
	public void bedtimeReadingsAreNamedAndTabledAsBedtime() throws Exception {
		BloodGlucoseDataStatisticsActivity a = statistics();
		choose(a, R.id.date_filter_text_view, 1);
		// 最高值是睡前那次，不是“餐前”
		assertEquals("8.0mmol/L（睡前）", text(a.findViewById(R.id.bloodGlucoseMaxValueView), R.id.contentTextView));
		// 表的每一行是它自己时段的数字：凌晨没有读数，睡前一次
		assertEquals("检测时段|平均值|标准差|总检测次数", analysisRow(a, 0));
		assertEquals("凌晨|||", analysisRow(a, 2));
		// Same population formula: 7.4 and 5.6 have mean 6.5 and deviation 0.9.
		assertEquals("早餐前|6.5|0.9|2", analysisRow(a, 3));
		// Row 9 is bedtime; a single reading of 8.0 has deviation 0.0, and periods with no
		// readings, such as night, leave the numbers blank.
		assertEquals("睡前|8.0|0.0|1", analysisRow(a, 9));
	}

	@Test
	public void landscapeTrendsShowTheCardsPointsAndMarkTheOneTapped() throws Exception {
		BloodGlucoseDataStatisticsActivity a = statistics();
		a.findViewById(R.id.trendsCardLandScapeButton).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(BloodGlucoseLandScapeTrendsActivity.class.getName(), intent.getComponent().getClassName());
		BloodGlucoseLandScapeTrendsActivity land = Robolectric.buildActivity(BloodGlucoseLandScapeTrendsActivity.class, intent).setup().get();
		// Advances the main looper by one second so work the screen posted with a delay runs
		// before sizes are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		LineChart chart = land.findViewById(R.id.lineChart);
		// The chart is drawn once on a bitmap of its own size before the touch.
		Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
		chart.draw(canvas);
		assertTrue(Arrays.equals(entryCounts((LineChart) a.findViewById(R.id.lineChart)), entryCounts(chart)));
		assertEquals("近一周", text(land, R.id.right_button2));

		// 点图的右端：选中最近的一点（今天的 7.4），画出它的标记
		long t = SystemClock.uptimeMillis();
		// Two pixels in from the right edge at mid-height. Down and then up 50 ms later makes a
		// tap, expected to pick today's 7.4, the last point.
		float x = chart.getWidth() - 2, y = chart.getHeight() / 2f;
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		chart.draw(canvas);
		// 标记不在画面的控件树里，由图表画出
		View marker = ReflectionHelpers.getField(chart, "mMarkerView");
		assertEquals("血糖值：7.4", text(marker, R.id.result_text_view1));
		assertFalse(text(marker, R.id.result_text_view2).isEmpty());
	}
}
