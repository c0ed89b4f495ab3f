/*
 * Robolectric tests of the history, statistics and landscape trend screens, fed from readings
 * typed into the manual input of BloodPressureActivity. Before each test a new user is logged in,
 * two readings for today are entered, and the wait lasts until both rows are stored with update
 * state 11. Tests then read the readings back through the server call, the month list, the detail
 * screen and the charts, using texts to flatten a screen to strings. A screen opened by another is
 * built from the intent Robolectric recorded for that start.
 */
package com.zalvilix.bloodpressure.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.zalvilix.app360.AppProcess;
import com.zalvilix.app360_2.R;
import com.zalvilix.bloodpressure.activity.BloodPressureActivity;
import com.zalvilix.bloodpressure.activity.BloodPressureDataDetailActivity;
import com.zendelor.module.HealthDataModule;
import com.zendelor.module.network.DataNetWorkCacheModule;
import com.zendelor.module.network.BaseNetWorkModule;
import com.zendelor.module.network.DataNetWorkModule;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.PressureApi;
import server.StubServer;

/** 血压历史（按月，本地与服务器的读数，点一条看详情）、统计（汇总、最高最低平均、每日平均趋势）与横屏趋势 */
@RunWith(RobolectricTestRunner.class)
public class BloodPressureHistoryTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Formatted with the default time zone; it is typed into the entry form, and its last two
	 * characters give the month list's day header.
	 */
	private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	private String uid;

	@Before
	public void twoReadingsByHand() throws Exception {
		AppProcess.start();
		// The nanoTime suffix gives each test a user of its own, so rows and server lists queried
		// by uid hold only the readings entered here.
		uid = "bph" + System.nanoTime();
		AppProcess.login(uid);
		HealthDataModule.getInstance(app);
		DataNetWorkCacheModule.getInstance();
		// Used below: the systolic average is (130+118)/2 = 124 and the diastolic average is
		// (85+78)/2 = 81.5.
		enter("00:00", "130", "85", "70");
		enter("00:01", "118", "78", "66");
		AppProcess.waitFor(() -> rows().size() == 2 && rows().stream().allMatch(r -> r.getUpdateState() == 11));
	}

	/**
	 * A fresh device page is built for each reading. Clicking btn_cancel after filling the fields
	 * is what stores it, which the two-row wait in setUp relies on.
	 */
	private void enter(String time, String sys, String dia, String heart) {
		BloodPressureActivity a = Robolectric.buildActivity(BloodPressureActivity.class).setup().get();
		a.findViewById(R.id.tv_input).performClick();
		((TextView) a.findViewById(R.id.tv_calendar)).setText(today);
		((TextView) a.findViewById(R.id.tv_clock)).setText(time);
		((TextView) a.findViewById(R.id.et_input_systolic)).setText(sys);
		((TextView) a.findViewById(R.id.et_input_diastolic)).setText(dia);
		((TextView) a.findViewById(R.id.et_input_heart)).setText(heart);
		a.findViewById(R.id.btn_cancel).performClick();
	}

	private List<enuo.device.model.BloodPressure> rows() {
		return HealthDataModule.getInstance(null).queryPressureData(uid, 0, Long.MAX_VALUE);
	}

	/** 控件里显示的全部文字，列表与表格按适配器的每一项 */
	private static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		// TextView is tested first, so buttons and edit fields count as text. AdapterView comes
		// before the general ViewGroup because its adapter gives every item, not just the rows
		// laid out.
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		} else if (v instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				// Each item gets a new view with the list as parent, so items are read even if the
				// list never lays out; the order is adapter order, depth first.
				out.addAll(texts(list.getAdapter().getView(i, null, (ViewGroup) v)));
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	@Test
	public void monthListShowsReadingsAndOpensStoredDetail() throws Exception {
		// 服务器列表里的读数存回本地时与本地的同一行合并，不重复
		List<enuo.device.model.BloodPressure> server = new ArrayList<enuo.device.model.BloodPressure>();
		// The range 0 to now asks for everything the user has uploaded. onFailure adds nothing, so
		// a failed call leaves the list short and the wait below does not pass.
		DataNetWorkModule.getInstance().getBloodPressure(uid, 0, System.currentTimeMillis(), new DataNetWorkModule.BPResultCallback() {
			public void onFailure(IOException e) {
			}

			public void onResponse(List<enuo.device.model.BloodPressure> list) {
				server.addAll(list);
			}
		});
		AppProcess.waitFor(() -> server.size() == 2);
		assertEquals(2, rows().size());
		BloodPressureHistoryListActivity history = Robolectric.buildActivity(BloodPressureHistoryListActivity.class).setup().get();
		ListView list = (ListView) history.findViewById(R.id.pressureDataListView);
		// Three items: one day header and the two readings.
		AppProcess.waitFor(() -> list.getCount() == 3);
		List<String> shown = texts(list);
		// parseInt drops a leading zero, so a day of 05 gives the header 5日.
		assertEquals(Integer.parseInt(today.substring(8)) + "日", shown.get(0));
		assertEquals(List.of("00:01", "118", "78", "66", "理想", "00:00", "130", "85", "70", "正常"), shown.subList(1, shown.size()).stream().filter(s -> !s.isEmpty()).toList());
		// Position 2 is the 00:00 reading of 130/85, since 0 is the day header and 1 is the newer
		// 00:01 reading.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		Intent intent = shadowOf(history).getNextStartedActivity();
		BloodPressureDataDetailActivity detail = Robolectric.buildActivity(BloodPressureDataDetailActivity.class, intent).setup().get();
		assertEquals("130", ((TextView) detail.findViewById(R.id.pressure_high_data)).getText().toString());
		assertEquals("00:00", ((TextView) detail.findViewById(R.id.detection_time)).getText().toString());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_blood_pressure_state3_mark).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.pressure_share_btn).getVisibility());
	}

	/** 服务器没有这个月的读数（上传被拒）时，本机还没传上去的读数照样列出 */
	@Test
	public void unsentReadingStaysInTheMonthList() throws Exception {
		uid = "bpu" + System.nanoTime();
		AppProcess.login(uid);
		// The flag is static, so finally clears it for later tests whatever the outcome.
		PressureApi.refuseUploads = true;
		try {
			enter("00:02", "125", "82", "70");
			// Only the row count is awaited here, not update state 11 as in setUp.
			AppProcess.waitFor(() -> rows().size() == 1);
			StubServer server = StubServer.start();
			// Requests logged before the history screen opens are counted, so the wait can tell
			// when that screen's own list request has reached the server.
			long before = listRequests(server);
			BloodPressureHistoryListActivity history = Robolectric.buildActivity(BloodPressureHistoryListActivity.class).setup().get();
			// 等列表请求有了回音：服务器已作答，应用的请求线程都已把结果交给主线程
			AppProcess.waitFor(() -> listRequests(server) > before && Thread.getAllStackTraces().values().stream()
					.noneMatch(t -> Arrays.stream(t).anyMatch(f -> f.getClassName().equals(BaseNetWorkModule.class.getName()) && f.getMethodName().equals("request"))));
			AppProcess.waitFor(() -> true);
			// Two items: the day header and the one unsent reading.
			assertEquals(2, ((ListView) history.findViewById(R.id.pressureDataListView)).getCount());
			assertEquals(View.GONE, history.findViewById(R.id.no_data_text).getVisibility());
		} finally {
			PressureApi.refuseUploads = false;
		}
	}

	private static long listRequests(StubServer server) {
		return server.log().stream().filter(l -> l.contains("getUserPressureList")).count();
	}

	@Test
	public void statisticsMatchTheReadings() throws Exception {
		BloodPressureStatisticsActivity stats = Robolectric.buildActivity(BloodPressureStatisticsActivity.class).setup().get();
		AppProcess.waitFor(() -> true);
		assertEquals("您共测量2次血压", ((TextView) stats.findViewById(R.id.measureCountTextView)).getText().toString());
		List<String> summary = texts(stats.findViewById(R.id.dataAnalysisView));
		// Each reading has its own level, so each level shows 1 reading, 50%.
		assertTrue(summary.toString(), summary.containsAll(List.of("理想", "50%", "1次", "正常")));
		assertEquals(List.of("最高值", "最低值", "平均值", "130", "118", "124"), texts(stats.findViewById(R.id.analysisCard1).findViewById(R.id.dataAnalysisView)));
		// The diastolic average 81.5 shows as 81 here, while the trend below gives 82 for the same
		// day.
		assertEquals(List.of("最高值", "最低值", "平均值", "85", "78", "81"), texts(stats.findViewById(R.id.analysisCard2).findViewById(R.id.dataAnalysisView)));
		// 趋势：一天一点，为当天的平均值（四舍五入），落在七天中的最后一天
		List<ILineDataSet> lines = ((LineChart) stats.findViewById(R.id.trendsCard).findViewById(R.id.lineChart)).getLineData().getDataSets();
		Entry high = lines.get(0).getEntryForIndex(0), low = lines.get(1).getEntryForIndex(0);
		assertEquals(1, lines.get(0).getEntryCount());
		assertEquals(124, high.getVal(), 0);
		assertEquals(82, low.getVal(), 0);
		// Seven days take X indexes 0 to 6; today's point is at 6.
		assertEquals(6, high.getXIndex());
		// 横屏趋势收到同样的点
		stats.findViewById(R.id.trendsCardLandScapeButton).performClick();
		BloodPressureLandscapeTrendsActivity landscape = Robolectric.buildActivity(BloodPressureLandscapeTrendsActivity.class, shadowOf(stats).getNextStartedActivity()).setup().get();
		List<ILineDataSet> wide = ((LineChart) landscape.findViewById(R.id.lineChart)).getLineData().getDataSets();
		assertEquals(124, wide.get(0).getEntryForIndex(0).getVal(), 0);
		assertEquals(82, wide.get(1).getEntryForIndex(0).getVal(), 0);
	}
}
