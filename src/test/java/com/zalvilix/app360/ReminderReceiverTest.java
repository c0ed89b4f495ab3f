/*
 * Fires the sport reminder's alarm under Robolectric and checks what the app does when it rings.
 * The test enables the third default reminder two minutes ahead, stores it and has
 * MainReminderActivity reschedule every reminder. It then fires the matching scheduled alarm
 * through the shadow AlarmManager. After running the main looper it checks the dialog text, the
 * notification and the activity its content intent starts, and waits for a sport alarm to be
 * scheduled again.
 */
package com.zalvilix.app360;

import static com.zalvilix.app360.MainPedoMeterActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.ListView;

import com.zalvilix.app360.data.db.MyReminder;
import com.zalvilix.app360_2.R;

import java.time.Duration;
import java.util.Calendar;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** 闹钟响起：ReminderReceiver 发出打开运动管理的通知、弹出提醒框、再定好下一次的闹钟 */
@RunWith(RobolectricTestRunner.class)
public class ReminderReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startProcess() throws Exception {
		AppProcess.start();
	}

	@Test
	public void dueSportAlarmNotifiesAndOpensThePedometer() throws Exception {
		MainReminderActivity reminders = Robolectric.buildActivity(MainReminderActivity.class).setup().get();
		AppProcess.waitFor(() -> ((ListView) reminders.findViewById(R.id.reminder_activity_listview)).getCount() == 5);
		// Index 2 of the queried array is taken as the sport reminder, relying on the defaults
		// being stored in a fixed order once the list shows five rows.
		MyReminder sport = MyReminder.queryReminder(app)[2];
		// 应用只为今天还没到的时间定闹钟（00:00 不算时间）：午夜前三分钟内先等到第二天
		while (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) == 23 && Calendar.getInstance().get(Calendar.MINUTE) >= 57) {
			Thread.sleep(1000);
		}
		Calendar soon = Calendar.getInstance();
		soon.add(Calendar.MINUTE, 2);
		sport.enable = 1;
		// Seconds since midnight on a whole minute, so 09:42 gives 9*3600 + 42*60 = 34920.
		sport.time1 = soon.get(Calendar.HOUR_OF_DAY) * 3600 + soon.get(Calendar.MINUTE) * 60;
		MyReminder.updateReminder(app, sport, sport.id);
		// Rescheduling from the stored rows puts the new time into AlarmManager before the alarm
		// is looked up.
		MainReminderActivity.resetAllReminder(app);

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// 动作串里的分钟不折回 0–59（如 3_60），只按类型和编号找
		String action = "sport_" + sport.id + "_";
		Predicate<ShadowAlarmManager.ScheduledAlarm> isSport = a -> shadowOf(a.operation).getSavedIntent().getAction().startsWith(action);
		// findFirst().get() throws if no sport alarm was scheduled, which fails the test at this
		// point; firing delivers the saved broadcast without waiting for the trigger time.
		alarms.fireAlarm(alarms.getScheduledAlarms().stream().filter(isSport).findFirst().get());
		// Two seconds of main-looper time let the work the receiver posted show the dialog and the
		// notification.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		assertEquals("运动时间到了！", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.reminder_msg_text));
		// Index 0 expects the sport notification to be the first one posted in this process.
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("运动提醒", notification.tickerText.toString());
		// Sending the content intent starts the activity it wraps, and the shadow application
		// records that start.
		notification.contentIntent.send();
		assertEquals(MainPedoMeterActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// Waiting for a sport alarm again checks that the receiver scheduled the next occurrence.
		AppProcess.waitFor(() -> alarms.getScheduledAlarms().stream().anyMatch(isSport));
	}
}
