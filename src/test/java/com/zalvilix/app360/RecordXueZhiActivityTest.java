/*
 * Drives the manual blood-lipid record screen end to end under Robolectric as user 4003. The
 * screen is opened from the home screen's detection tab, and two of the values are filled in with
 * a fixed date and time before the top-bar save is tapped. Results are read back from the content
 * provider rows for that uid and from the StubServer request log. The second test saves once and
 * then saves again at the same moment, expecting the second save to be refused and only one row to
 * remain.
 */
package com.zalvilix.app360;

import static com.zalvilix.app360.AikeBloodActivityTest.toastIs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.widget.TextView;

import com.zalvilix.app360_2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** 手动记录血脂：首页检测页签的“血脂” → 四项数值、日期、时间 → MyXueZhi 行 → 上传 */
@RunWith(RobolectricTestRunner.class)
public class RecordXueZhiActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		AppProcess.start();
		AppProcess.login("4003");
	}

	/**
	 * The record screen is built from the intent the home screen's click started, so any extras
	 * the home screen adds reach the activity as they would on a device.
	 */
	private RecordXueZhiActivity open() {
		IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
		home.findViewById(R.id.index_fragment_detection_tc_layout).performClick();
		return Robolectric.buildActivity(RecordXueZhiActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
	}

	/**
	 * Every save uses the same date and time, which is what lets two saves within one test collide
	 * on the same moment.
	 */
	private static void save(RecordXueZhiActivity a, String tc, String tg) {
		((TextView) a.findViewById(R.id.xuezhi_date_text)).setText("2024-03-05");
		((TextView) a.findViewById(R.id.xuezhi_time_text)).setText("08:15");
		((TextView) a.findViewById(R.id.danguchun_et)).setText(tc);
		((TextView) a.findViewById(R.id.ganyousanzhi_et)).setText(tg);
		a.findViewById(R.id.topbarRightTV).performClick();
	}

	/** 本地的 MyXueZhi 行：总胆固醇、甘油三酯、上传状态、timeFlag */
	private String[] rows() {
		try (Cursor c = app.getContentResolver().query(Uri.parse("content://com.zalvilix.app360.contentprovider/MyXueZhi"), null, "Uid=?", new String[] { "4003" }, null)) {
			String[] r = new String[c.getCount()];
			for (int i = 0; c.moveToNext(); i++) {
				// Each row is flattened to tc,tg,state,timeFlag so a test can split on commas;
				// index 3, the time flag, is later matched against the upload log.
				r[i] = c.getString(c.getColumnIndex("DanGuChun")) + "," + c.getString(c.getColumnIndex("GanYou")) + "," + c.getInt(c.getColumnIndex("UpdateState")) + "," + c.getLong(c.getColumnIndex("TimeFlag"));
			}
			return r;
		}
	}

	@Test
	public void handEnteredLipidsAreStoredAndUploaded() throws Exception {
		RecordXueZhiActivity a = open();
		save(a, "5.2", "1.7");
		AppProcess.waitFor(a::isFinishing);
		assertTrue(toastIs(app.getString(R.string.app_update_data_success)));
		String[] row = rows()[0].split(",");
		// Only the first three fields are compared because the time flag is produced by the app;
		// 11 is the state the row must hold once the success toast has shown.
		assertEquals("5.2,1.7,11", row[0] + "," + row[1] + "," + row[2]);
		// The log line must carry this row's own time flag followed by a space, so a flag that is
		// only a prefix of a longer one does not match.
		assertTrue(StubServer.start().log().stream().anyMatch(l -> l.startsWith("dataSubmit 保存 uid=4003 bloodFat timeFlag=" + row[3] + " ")));
	}

	@Test
	public void noValueAndSameTimeAreRefused() throws Exception {
		RecordXueZhiActivity a = open();
		save(a, "", "");
		// With both values empty the screen refuses with a toast and writes nothing.
		assertTrue(toastIs("请输入测量数值！"));
		// One value alone is enough to save, and this save takes the fixed date and time.
		save(a, "4.9", "");
		AppProcess.waitFor(a::isFinishing);
		RecordXueZhiActivity again = open();
		save(again, "5.0", "1.2");
		AppProcess.waitFor(() -> toastIs(app.getString(R.string.blood_pressure_same_time_toast)));
		// Exactly one row shows that the refused second save wrote nothing.
		assertEquals(1, rows().length);
	}
}
