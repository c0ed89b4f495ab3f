/*
 * Robolectric tests of step counting through the pedometer screen and StepService, driven by the
 * shared Walking helper. They check the step, distance and calorie text, the per-walk row and the
 * per-user day total written on stop, and how a count that never ended normally is closed at boot,
 * by the pedometer screen, by the cross-day alarm and by the restart alarm. Each test begins from
 * AppProcess.start with user 1001 logged in. Some tests switch users, and others write the
 * pedometer_* config keys directly to fake a killed count. The static text helpers are also
 * imported by other test classes.
 */
package com.zalvilix.app360;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zalvilix.app360.data.db.MyPedometer;
import com.zalvilix.app360.data.db.MyPedometerSum;
import com.zalvilix.app360.service.StepService;
import com.zalvilix.app360.utils.AppConfig;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.utils.DateUtilBase;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** 计步：开始后计步服务里应用自己的 StepDetector 数加速度计的读数，停止后存下这次走路与当天的合计并传到服务器 */
@RunWith(RobolectricTestRunner.class)
public class MainPedoMeterActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Runs before each test, so every test starts in a freshly started process with 1001 logged
	 * in.
	 */
	@Before
	public void startProcess() throws Exception {
		AppProcess.start();
		AppProcess.login("1001");
	}

	/**
	 * Looks the view up from the window's decor view, so one View-based helper serves activities,
	 * list rows and dialogs alike.
	 */
	static String text(android.app.Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/**
	 * The id must name a TextView or a subclass, otherwise the cast throws; a Button such as
	 * button_on_off qualifies.
	 */
	static String text(android.view.View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void walkIsCountedStoredAndPosted() throws Exception {
		// A 100-step walk is expected to show 100 steps, 70 metres and 3 kcal; the same steps and
		// calories must later appear in the stored row.
		MainPedoMeterActivity pedometer = Walking.startWalk(100);
		assertEquals("100步", text(pedometer, R.id.text_stepValue));
		assertEquals("70米", text(pedometer, R.id.text_meterValue));
		assertEquals("3大卡", text(pedometer, R.id.text_calorValue));

		Walking.stopWalk(pedometer);
		assertEquals("开始", text(pedometer, R.id.button_on_off));
		String today = DateUtilBase.stringFromDate(new Date(), "yyyy-MM-dd");
		// Stopping must have written one walk row under today's yyyy-MM-dd key, marked as
		// uploaded.
		MyPedometer walk = MyPedometer.getMyPedomterDataList(app, today).get(0);
		assertEquals(100, walk.steps);
		assertEquals(3, walk.calorie);
		assertEquals(MyPedometer.UPDATE_YES, walk.updateState);
		// The day sum is keyed by the year-month prefix (the first seven characters of yyyy-MM-dd)
		// and the day number parsed from index 8, so a day field of 05 becomes 5.
		assertEquals(100, MyPedometerSum.getTodayPedometerSum(app, today.substring(0, 7), Integer.parseInt(today.substring(8))).stepSum);
	}

	/** 同一部手机上另一个用户当天也走了路：各记各的当天合计，先走的用户的合计不被改写 */
	@Test
	public void anotherUsersWalkKeepsTheDayTotal() throws Exception {
		String today = DateUtilBase.stringFromDate(new Date(), "yyyy-MM-dd");
		Walking.stopWalk(Walking.startWalk(100));
		// The first user's total is read before the second user walks; if the second user's 100
		// steps landed in the same row, the later read would be 200 and the assertion would fail.
		MyPedometerSum before = MyPedometerSum.getTodayPedometerSum(app, today.substring(0, 7), Integer.parseInt(today.substring(8)));
		AppProcess.login("1002");
		Walking.stopWalk(Walking.startWalk(100));
		// Switches back so the second read is made as the same user as the first.
		AppProcess.login("1001");
		assertEquals(before.stepSum, MyPedometerSum.getTodayPedometerSum(app, today.substring(0, 7), Integer.parseInt(today.substring(8))).stepSum);
	}

	/** 去年 12 月 31 日 20:00 开始、被杀掉（没有正常结束）的计步，数到 100 步 */
	private java.util.Calendar countKilledOnNewYearsEve() {
		java.util.Calendar start = java.util.Calendar.getInstance();
		// Sets the start to 20:00:00 on the last day of the previous year, so relative to the test
		// clock the count always crosses a year boundary as well as a day.
		start.set(start.get(java.util.Calendar.YEAR) - 1, java.util.Calendar.DECEMBER, 31, 20, 0, 0);
		// Writes the state a running count leaves in config (start time, 100 saved steps, no
		// normal end, service flag set), which each closing path then reads.
		AppConfig.setConfig("pedometer_startTime", start.getTimeInMillis());
		AppConfig.setConfig("pedometer_savedStep", 100);
		AppConfig.setConfig("pedometer_endNormal", false);
		AppConfig.setConfig("pedometer_isService", true);
		return start;
	}

	/** 开机时 StartUpReceiver 收尾：跨了年也是前一天开始的，记到那天 23:58 为止（只比一年中的第几天时会当成今天的） */
	@Test
	public void countKilledOnNewYearsEveIsClosedAtBoot() {
		java.util.Calendar start = countKilledOnNewYearsEve();
		// Delivers the boot broadcast straight to the receiver; the row is then looked up under
		// the start day, not under today.
		new com.zalvilix.app360.receiver.StartUpReceiver().onReceive(app, new Intent("android.intent.action.BOOT_COMPLETED"));
		MyPedometer walk = MyPedometer.getMyPedomterDataList(app, DateUtilBase.stringFromDate(start.getTime(), "yyyy-MM-dd")).get(0);
		assertEquals(100, walk.steps);
		// Closing at 23:58 gives 20:00 to 23:58 = 238 minutes, so usedTime must be 238 × 60000 =
		// 14,280,000 ms.
		assertEquals((3 * 60 + 58) * 60000L, walk.usedTime);
	}

	/** 打开计步页时同样收尾，记到那天 23:59 为止 */
	@Test
	public void countKilledOnNewYearsEveIsClosedByThePedometer() {
		java.util.Calendar start = countKilledOnNewYearsEve();
		// Only building and resuming the pedometer screen is needed for the close to happen.
		Robolectric.buildActivity(MainPedoMeterActivity.class).setup();
		MyPedometer walk = MyPedometer.getMyPedomterDataList(app, DateUtilBase.stringFromDate(start.getTime(), "yyyy-MM-dd")).get(0);
		assertEquals(100, walk.steps);
		// Here the end is 23:59: 239 minutes = 14,340,000 ms, one minute more than the boot path.
		assertEquals((3 * 60 + 59) * 60000L, walk.usedTime);
	}

	/** 23:58 的跨天闹钟：StartUpReceiver 当作正常结束停掉服务，服务销毁时存下这次走路 */
	@Test
	public void crossDayAlarmEndsTheCount() throws Exception {
		Walking.startWalk(100);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Fires the scheduled alarm whose saved intent has action crossday; get() throws if
		// starting the walk scheduled no such alarm.
		alarms.fireAlarm(alarms.getScheduledAlarms().stream().filter(a -> "crossday".equals(shadowOf(a.operation).getSavedIntent().getAction())).findFirst().get());
		// Idling the main looper lets the delivered broadcast run before the stopped service is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(StepService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// The stop is only recorded, so the test calls destroy on the service itself, which is
		// where this walk gets saved.
		Walking.service().destroy();
		assertEquals(100, MyPedometer.getMyPedomterDataList(app, DateUtilBase.stringFromDate(new Date(), "yyyy-MM-dd")).get(0).steps);
	}

	/** 服务被系统杀掉（没有正常结束）：一秒后的闹钟让 ListenerServiceReceiver 重新启动它，接着已数的步数数下去 */
	@Test
	public void killedCountIsRestartedAndGoesOn() throws Exception {
		Walking.startWalk(100);
		// Destroying without a stop leaves the count marked as not ended normally, which is the
		// case that schedules serviceAlarm.
		Walking.service().destroy();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		alarms.fireAlarm(alarms.getScheduledAlarms().stream().filter(a -> "serviceAlarm".equals(shadowOf(a.operation).getSavedIntent().getAction())).findFirst().get());
		shadowOf(Looper.getMainLooper()).idle();
		// Several services may have been started; the loop drains the queue so restart ends as the
		// last one started, or stays null if none was.
		Intent restart = shadowOf(app).getNextStartedService();
		while (restart != null && shadowOf(app).peekNextStartedService() != null) {
			restart = shadowOf(app).getNextStartedService();
		}
		assertEquals(StepService.class.getName(), restart.getComponent().getClassName());
		// Builds the service from that exact intent and delivers onStartCommand as a restart
		// would; the 20 further steps are counted on top of the 100 already saved.
		Robolectric.buildService(StepService.class, restart).create().startCommand(0, 2);
		Walking.walk(20);
		// 新的检测器没有 10 步的预热，第一步起伏还在建立基线：共 119 步
		assertEquals(119, AppConfig.getConfigInt("pedometer_savedStep", 0));
	}
}
