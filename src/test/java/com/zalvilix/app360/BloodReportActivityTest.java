/*
 * Runs the health-report flow end to end under Robolectric. Each test starts the app process and
 * logs in user 1001. openReports then backdates the first-use time, walks from the home screen's
 * health tab to the report list, and builds the list activity from the intent the home screen
 * fired. One test enters a glucose reading, waits until the stub server has logged it, and checks
 * that the first row covers last week and that its page shows the value. The other two recover
 * from an unreachable page through the refresh button and check the empty state.
 */
package com.zalvilix.app360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilix.app360.data.net.BloodReport;
import com.zalvilix.app360.utils.AppConfig;
import com.zalvilix.app360_2.R;
import com.zalvilix.bloodglucose.activity.BloodGlucoseActivity;
import com.zalvilix.lib.utils.DateUtilBase;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** 健康页的“健康报告”：首次使用以来每个整周一行，上周的报告页列出上周手动记下的血糖 */
@RunWith(RobolectricTestRunner.class)
public class BloodReportActivityTest {
	/**
	 * One day in milliseconds. Stepping back 7 * DAY from any day always lands inside the previous
	 * Monday-to-Sunday week.
	 */
	private static final long DAY = 86400000L;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startProcess() throws Exception {
		AppProcess.start();
		AppProcess.login("1001");
	}

	/** 从健康页打开健康报告（应用在 days 天前首次使用） */
	private BloodReportActivity openReports(int days) {
		// Clearing appFirstUse and backdating appFirstTime decides how many whole weeks the list
		// holds. With days = 20 at least two full weeks have passed; with days = 0 first use falls
		// in the current week and there is none. days * DAY is computed in long, so it cannot
		// overflow int.
		AppConfig.setConfig("appFirstUse", false);
		AppConfig.setConfig("appFirstTime", System.currentTimeMillis() - days * DAY);
		IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
		home.findViewById(R.id.index_btn_01_index).performClick();
		home.findViewById(R.id.index_fragment_health_report_layout).performClick();
		// getNextStartedActivity removes the intent it returns, so the intent the home screen
		// started can be taken only once.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(BloodReportActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(BloodReportActivity.class, intent).setup().get();
	}

	@Test
	public void lastWeeksReportShowsTheReadingsEnteredThen() throws Exception {
		// 手动记一个 7 天前（总在上周）的血糖值
		BloodGlucoseActivity glucose = Robolectric.buildActivity(BloodGlucoseActivity.class).setup().get();
		glucose.findViewById(R.id.tv_input).performClick();
		((TextView) glucose.findViewById(R.id.tv_calendar)).setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 7 * DAY)));
		((TextView) glucose.findViewById(R.id.et_input)).setText("6.5");
		glucose.findViewById(R.id.btn_cancel).performClick();
		// The server is started after the click. The wait then polls its log for the line
		// recording 6.5 for user 1001, so the report below is built only after the upload has
		// reached the server.
		StubServer server = StubServer.start();
		AppProcess.waitFor(() -> server.log().stream().anyMatch(line -> line.startsWith("血糖 1001: 6.5 id")));

		BloodReportActivity reports = openReports(20);
		ListView list = (ListView) reports.findViewById(R.id.blood_report_listview);
		// Twenty days back guarantees at least two whole-week rows.
		assertTrue(list.getAdapter().getCount() >= 2);
		// Row 0 must be the most recent whole week: its title is this week's Monday and Sunday,
		// each shifted back seven days.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("周报告(" + DateUtilBase.stringFromDate(new Date(DateUtilBase.getThisWeekOfMonday() - 7 * DAY), "yyyy-MM-dd") + "~"
				+ DateUtilBase.stringFromDate(new Date(DateUtilBase.getThisWeekOfSunday() - 7 * DAY), "yyyy-MM-dd") + ")",
				((TextView) row.findViewById(R.id.bloodReportItemText)).getText().toString());
		row.findViewById(R.id.bloodReportItem).performClick();
		// Clicking the row only records the start of BloodReportDetailActivity, so the test builds
		// that activity from the recorded intent itself.
		BloodReportDetailActivity detail = Robolectric.buildActivity(BloodReportDetailActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		WebView page = (WebView) detail.findViewById(R.id.reports_detail_webview);
		// The page HTML arrives asynchronously, so the wait holds until the WebView's shadow has
		// recorded a loadDataWithBaseURL call.
		AppProcess.waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("6.5 mmol/L"));
	}

	/** 报告页取不到时换成刷新按钮，服务器回来后点刷新载入报告页 */
	@Test
	public void unreachableReportPageOffersRefresh() throws Exception {
		BloodReportActivity reports = openReports(20);
		ListView list = (ListView) reports.findViewById(R.id.blood_report_listview);
		list.getAdapter().getView(0, null, list).findViewById(R.id.bloodReportItem).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		int closed;
		// Binding port 0 gets a free port from the OS, and try-with-resources closes it at once,
		// so nothing listens there afterwards.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		// Pointing http.proxyPort at that closed port makes the detail screen's request fail,
		// which is what brings up the refresh button.
		System.setProperty("http.proxyPort", String.valueOf(closed));
		BloodReportDetailActivity detail;
		try {
			detail = Robolectric.buildActivity(BloodReportDetailActivity.class, intent).setup().get();
			View refresh = detail.findViewById(R.id.refresh);
			AppProcess.waitFor(() -> refresh.getVisibility() == View.VISIBLE);
		} finally {
			// In finally, so the stub server is started even if the wait times out; the refresh
			// click below needs the page to be reachable again.
			StubServer.start();
		}
		WebView page = (WebView) detail.findViewById(R.id.reports_detail_webview);
		// While only the refresh button shows, the WebView stays hidden; after the reload it must
		// be visible.
		assertEquals(View.GONE, page.getVisibility());
		detail.findViewById(R.id.refresh).performClick();
		AppProcess.waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		assertEquals(View.VISIBLE, page.getVisibility());
	}

	/** 首次使用在本周：还没有整周的报告，显示提示 */
	@Test
	public void firstUseThisWeekShowsNoReport() {
		// First use today means no whole week has passed, so the list is hidden and the no-data
		// view shows.
		BloodReportActivity reports = openReports(0);
		assertEquals(View.VISIBLE, reports.findViewById(R.id.blood_report_notdata).getVisibility());
		assertEquals(View.GONE, reports.findViewById(R.id.blood_report_listview).getVisibility());
	}
}
