/*
 * Exercises the older headset-jack glucose meter driven by bell202.AudioJackMeter. Each test
 * starts the app process, logs in user 1001 and sends the sticky headset-plug broadcast, so the
 * measuring screen sees a meter plugged in. The main test goes from the detection screen through
 * code input to BloodTestActivityPlug, checks the stored MyBlood row and its upload, then fires
 * the report alarm and follows the notification into the server's detail. The other tests cover
 * the compensation flags and a detail the server does not know. next() polls for the next started
 * activity, and runUntil advances the main looper clock alongside real time.
 */
package com.zalvilix.app360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zalvilix.app360.data.db.MyBlood;
import com.zalvilix.app360.widget.MyWheelView;
import com.zalvilix.app360_2.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import bell202.AudioJackMeter;
import server.StubServer;

/**
 * 旧版血糖画面的耳机口血糖仪：选试纸校正码 → 测量 → 读数存为 MyBlood 行并上传；
 * 它设下的 bloodDetail 闹钟到点后，提醒接收器发出通知，点开是服务器给出的这次读数的详情
 */
@RunWith(RobolectricTestRunner.class)
public class BloodTestActivityPlugTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startProcess() throws Exception {
		AppProcess.start();
		AppProcess.login("1001");
		// 插上耳机：系统的粘性广播，状态 1
		app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
	}

	private Intent next() throws Exception {
		// A one-element array lets the lambda store the polled intent, because a local variable
		// captured by a lambda must be effectively final. Each successful poll also removes that
		// intent from the application's started-activity list.
		Intent[] started = new Intent[1];
		AppProcess.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		return started[0];
	}

	/** 测量画面靠延时消息与每秒一次的定时器推进：主线程的时钟随真实时间前进，直到条件成立（最多 30 秒） */
	private static void runUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
		// Each pass first checks the condition. It then fails if 30 s of real time are gone,
		// advances the main looper by 20 ms and sleeps 20 ms, so virtual and real time move
		// roughly together for the screen's timers.
		for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
		}
	}

	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// Checks the target class before building, so a wrong screen fails here rather than at a
		// cast.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	@Test
	public void audioMeterReadingIsStoredUploadedAndItsReportOpensTheDetail() throws Exception {
		// The meter is primed before any screen is built; temperature 25.0 and current 400 feed
		// the formula checked below.
		AudioJackMeter.attach(0);
		AudioJackMeter.insertStrip();
		AudioJackMeter.dripBlood(25.0, 400);
		Activity detection = Robolectric.buildActivity(BloodDetectionActivity.class).setup().get();
		detection.findViewById(R.id.btn_banlv).performClick();
		// 时段选“早餐前”（状态对话框所做的）
		((TextView) detection.findViewById(R.id.textview_state)).setText("早餐前");
		detection.findViewById(R.id.finishButton).performClick();
		Activity code = open(BloodCodeInputActivity.class, next());
		((MyWheelView) code.findViewById(R.id.myWheelView)).setDefault(4);
		// The wheel set to position 4 must reach the measuring screen as code "05".
		code.findViewById(R.id.code_input_next_button).performClick();
		Intent test = next();
		assertEquals("05", test.getStringExtra("code"));
		BloodTestActivityPlug plug = open(BloodTestActivityPlug.class, test);
		// 校正码 05（表中 1.8、210），25 ℃ 系数 0.94：(400 × 0.94 − 210) / 1.8 / 18 = 5.12
		runUntil(() -> plug.findViewById(R.id.result_frame).getVisibility() == View.VISIBLE
				&& ReflectionHelpers.getField(plug, "myBlood") != null);
		// Waiting on both the visible result frame and the private myBlood field ensures the
		// reading is saved before it is read. The computed 5.12 is shown to one decimal as "5.1".
		assertEquals("5.1", ((TextView) plug.findViewById(R.id.test_result_text)).getText().toString());
		plug.findViewById(R.id.result_finish_button).performClick();
		// Finish leads back to the detection screen.
		assertEquals(BloodDetectionActivity.class.getName(), next().getComponent().getClassName());
		// The range 0..Long.MAX_VALUE returns every row of user 1001. The first row must hold 5.1
		// and code 5.
		List<MyBlood> rows = MyBlood.getMyBloodRecorderByTime(app, "1001", 0, Long.MAX_VALUE);
		MyBlood row = rows.get(0);
		assertEquals(5.1, row.value, 0);
		assertEquals(5, row.code);
		// Upload is asynchronous: the row's updateState becomes UPDATE_YES once the server
		// accepted it. The stub server's log must then hold a dataSubmit line with the same
		// timeFlag.
		AppProcess.waitFor(() -> MyBlood.getMyBloodByTimeFlag(app, row.timeFlag).updateState == MyBlood.UPDATE_YES);
		assertTrue(StubServer.start().log().stream().anyMatch(l -> l.startsWith("dataSubmit 保存 uid=1001 myBloods timeFlag=" + row.timeFlag + " ")));

		// 5 秒后的 bloodDetail 闹钟到点：提醒接收器发出通知
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The report reminder is the scheduled alarm whose PendingIntent action starts with
		// bloodDetail_. It must fire about 5000 ms after the reading's time, within a 1000 ms
		// tolerance.
		ShadowAlarmManager.ScheduledAlarm reportAlarm = shadowOf(alarms).getScheduledAlarms().stream()
				.filter(a -> shadowOf(a.operation).getSavedIntent().getAction().startsWith("bloodDetail_")).findFirst().get();
		assertEquals(5000, reportAlarm.triggerAtTime - row.time, 1000);
		// fireAlarm delivers the saved PendingIntent, and the wait covers the notification being
		// posted asynchronously.
		shadowOf(alarms).fireAlarm(reportAlarm);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		AppProcess.waitFor(() -> shadowOf(notifications).size() == 1);
		Notification report = shadowOf(notifications).getAllNotifications().get(0);
		assertTrue(shadowOf(report).getContentText().toString().contains("5.1mmol/l"));
		// 点开通知：服务器给出这次读数的详情
		Activity detail = open(BloodDataDetailActivity.class, shadowOf(report.contentIntent).getSavedIntent());
		// The notification's contentIntent carries the detail intent. The value appears only after
		// the server answers, hence the wait on non-empty text.
		TextView value = (TextView) detail.findViewById(R.id.text_blood_testresult);
		AppProcess.waitFor(() -> value.getText().length() > 0);
		assertEquals("5.1mmol/L", value.getText().toString());
		// The consult field holds the reference range, 3.9-6.1mmol/L for this reading taken in the
		// "早餐前" state.
		assertEquals("3.9-6.1mmol/L", ((TextView) detail.findViewById(R.id.text_blood_testconsult)).getText().toString());
	}

	/** 校正菜单开了电阻条、关了保存：结果取补偿值（电流 400 补 10，410 / 18 = 22.8），不存记录，“完成”只回检测页 */
	@Test
	public void compensatedReadingShowsTheCompensatedValueAndUnsavedFinishOnlyLeaves() throws Exception {
		// These static flags are also set by the calibration menu. The finally block restores
		// false and true so later tests measure normally.
		BloodCodeInputActivity.useCompansationVal = true;
		BloodCodeInputActivity.saveCompansationVal = false;
		try {
			AudioJackMeter.attach(0);
			AudioJackMeter.insertStrip();
			// 电流大于 5000 时仪器减去 5000，补偿值为电流加 10
			AudioJackMeter.dripBlood(25.0, 5400);
			// Opens the measuring screen directly with code 05, type 1 and state 2, skipping
			// detection and code input.
			Intent test = new Intent(app, BloodTestActivityPlug.class).putExtra("code", "05").putExtra("type", 1).putExtra("state", 2);
			BloodTestActivityPlug plug = Robolectric.buildActivity(BloodTestActivityPlug.class, test).setup().get();
			runUntil(() -> plug.findViewById(R.id.result_frame).getVisibility() == View.VISIBLE);
			assertEquals("22.8", ((TextView) plug.findViewById(R.id.test_result_text)).getText().toString());
			plug.findViewById(R.id.result_finish_button).performClick();
			assertEquals(BloodDetectionActivity.class.getName(), next().getComponent().getClassName());
			// With saving off no row exists, and the query returns null rather than an empty list.
			assertEquals(null, MyBlood.getMyBloodRecorderByTime(app, "1001", 0, Long.MAX_VALUE));
		} finally {
			BloodCodeInputActivity.useCompansationVal = false;
			BloodCodeInputActivity.saveCompansationVal = true;
		}
	}

	/** 服务器没有这次读数（message 为 error）：详情不显示，提示载入失败 */
	@Test
	public void detailOfAReadingTheServerDoesNotKnowShowsFailure() throws Exception {
		// Describes a reading with timeFlag 1000 that the stub server has no record of.
		Intent report = new Intent(app, BloodDataDetailActivity.class).putExtra("blood_uid", "1001").putExtra("blood_time", 1000L)
				.putExtra("blood_state", 2).putExtra("blood_value", 5.1).putExtra("blood_timeFlag", 1000L);
		Activity detail = open(BloodDataDetailActivity.class, report);
		// The main layout is hidden once the error reply arrives, and the latest toast must be the
		// blood_data_detial_fail string.
		AppProcess.waitFor(() -> detail.findViewById(R.id.mainLayout).getVisibility() == View.GONE);
		assertEquals(app.getString(R.string.blood_data_detial_fail), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}
}
