/*
 * Tests manual ketone entry. The record screen is opened from the ketone detection screen's
 * top-bar button, the date, time and value are filled, and it is saved. The first test checks the
 * stored MyXueTong row, its upload state and the server log entry. The second checks that an empty
 * value is refused and that a second reading at the same date and time adds no row.
 */
package com.zalvilix.app360;

import static com.zalvilix.app360.AikeBloodActivityTest.toastIs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.zalvilix.app360.data.db.MyXueTong;
import com.zalvilix.app360_2.R;

import java.text.SimpleDateFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** 手动记录血酮：血酮画面的“记录” → 值、日期、时间 → MyXueTong 行 → 上传 */
@RunWith(RobolectricTestRunner.class)
public class RecordXueTongActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		AppProcess.start();
		AppProcess.login("4002");
	}

	/** 从血酮检测画面点“记录”打开 */
	private RecordXueTongActivity open() {
		AikeBloodActivity ketone = Robolectric.buildActivity(AikeBloodActivity.class, new Intent(app, AikeBloodActivity.class).putExtra("flag", 2)).setup().get();
		ketone.findViewById(R.id.topbarRightTV).performClick();
		// The record screen is built from the intent the detection screen started, so it gets the
		// extras the app passes.
		return Robolectric.buildActivity(RecordXueTongActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
	}

	/**
	 * Fixed date and time let the row be found by check time, and make a second save in another
	 * screen collide with the first.
	 */
	private static void save(RecordXueTongActivity a, String value) {
		((TextView) a.findViewById(R.id.xuetong_date_text)).setText("2024-03-05");
		((TextView) a.findViewById(R.id.xuetong_time_text)).setText("07:30");
		((TextView) a.findViewById(R.id.xuetong_value_et)).setText(value);
		a.findViewById(R.id.topbarRightTV).performClick();
	}

	@Test
	public void handEnteredKetoneIsStoredAndUploaded() throws Exception {
		RecordXueTongActivity a = open();
		save(a, "0.8");
		AppProcess.waitFor(a::isFinishing);
		assertTrue(toastIs(app.getString(R.string.app_update_data_success)));
		// The row is looked up by the millis of the same date and time, parsed in the default time
		// zone.
		MyXueTong row = MyXueTong.getMyXueTongByCheckTime(app, new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-03-05 07:30").getTime());
		assertEquals(0.8, row.value, 0);
		assertEquals(MyXueTong.UPDATE_YES, row.updateState);
		// Matches the log by prefix on user 4002 and the row's timeFlag, ignoring the rest of the
		// line.
		assertTrue(StubServer.start().log().stream().anyMatch(l -> l.startsWith("dataSubmit 保存 uid=4002 myXueTong timeFlag=" + row.timeFlag + " ")));
	}

	@Test
	public void emptyValueAndSameTimeAreRefused() throws Exception {
		RecordXueTongActivity a = open();
		// The empty value is refused and the screen stays open, so the same instance then saves
		// 0.6.
		save(a, "");
		assertTrue(toastIs("请输入血酮值！"));
		save(a, "0.6");
		AppProcess.waitFor(a::isFinishing);
		// A fresh screen saving at the same date and time must be refused, leaving one row for
		// that date.
		RecordXueTongActivity again = open();
		save(again, "0.9");
		AppProcess.waitFor(() -> toastIs(app.getString(R.string.blood_pressure_same_time_toast)));
		assertEquals(1, MyXueTong.getMyXueTongOfDateList(app, "2024-03-05").size());
	}
}
