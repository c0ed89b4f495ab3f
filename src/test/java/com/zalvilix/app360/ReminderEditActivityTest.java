/*
 * Exercises the reminder edit screen reached from the reminder list, which shows five default
 * reminders once it has loaded. The first test changes the sport reminder's time and repeat days
 * through the screen's own wheel dialog and day buttons. It then checks the stored MyReminder row
 * and the AlarmManager entry that gets scheduled for it. The second test saves the two-hour
 * reminder without changes and checks that its stored time is unchanged. Both tests read state
 * back from the database by reminder id.
 */
package com.zalvilix.app360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.zalvilix.app360.data.db.MyReminder;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.ui.wheel.WheelView;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** 编辑提醒：点列表里的运动提醒，把时间一改到两分钟后、去掉后天的重复，保存进 main.db，列表重新定闹钟 */
@RunWith(RobolectricTestRunner.class)
public class ReminderEditActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startProcess() throws Exception {
		AppProcess.start();
	}

	@Test
	public void editedTimeAndDaysAreSavedAndScheduled() throws Exception {
		MainReminderActivity reminders = Robolectric.buildActivity(MainReminderActivity.class).setup().get();
		ListView list = (ListView) reminders.findViewById(R.id.reminder_activity_listview);
		// The list fills asynchronously, and clicking before all five rows exist could hit the
		// wrong item or none.
		AppProcess.waitFor(() -> list.getCount() == 5);
		// Position 2 is expected to be the sport reminder, which the type assertion below confirms
		// before any edit.
		list.performItemClick(null, 2, 2);
		Intent open = shadowOf(reminders).getNextStartedActivity();
		MyReminder sport = MyReminder.queryReminderWithId(app, open.getIntExtra(ReminderEditActivity.EXTRA_REMINDER_ID, 0));
		assertEquals(2, sport.type);

		ReminderEditActivity edit = Robolectric.buildActivity(ReminderEditActivity.class, open).setup().get();
		// The name appearing shows the screen has loaded the stored reminder before the edits
		// begin.
		AppProcess.waitFor(() -> "运动提醒".equals(((android.widget.EditText) edit.findViewById(R.id.reminder_edit_name)).getText().toString()));
		// 应用只为今天还没到的时间定闹钟（00:00 不算时间）：午夜前三分钟内先等到第二天
		while (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) == 23 && Calendar.getInstance().get(Calendar.MINUTE) >= 57) {
			Thread.sleep(1000);
		}
		Calendar soon = Calendar.getInstance();
		// Two minutes ahead keeps the alarm in the future while the test runs; at 14:59 this gives
		// 15:01, because Calendar carries the hour.
		soon.add(Calendar.MINUTE, 2);
		edit.findViewById(R.id.reminder_edit_time1).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((WheelView) picker.findViewById(R.id.hour)).setCurrentItem(soon.get(Calendar.HOUR_OF_DAY));
		((WheelView) picker.findViewById(R.id.minute)).setCurrentItem(soon.get(Calendar.MINUTE));
		picker.findViewById(R.id.DialogButton1).performClick();
		// 去掉后天（不是今天）的重复：week1..week7 为周一到周日
		Calendar later = Calendar.getInstance();
		later.add(Calendar.DAY_OF_MONTH, 2);
		// Calendar numbers Sunday 1 to Saturday 7, and this maps Monday to 1 and Sunday to 7:
		// Monday (2) gives (2+5)%7+1 = 1, and Sunday (1) gives 6%7+1 = 7.
		int dropped = (later.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
		// The day button is looked up by resource name because its index is only known at run
		// time.
		edit.findViewById(edit.getResources().getIdentifier("reminder_edit_repeat_week" + dropped, "id", app.getPackageName())).performClick();
		edit.findViewById(R.id.reminder_edit_save).performClick();
		AppProcess.waitFor(edit::isFinishing);

		MyReminder saved = MyReminder.queryReminderWithId(app, sport.id);
		// time1 is seconds since midnight on a whole minute, so 15:01 gives 15*3600 + 60 = 54060.
		assertEquals(soon.get(Calendar.HOUR_OF_DAY) * 3600 + soon.get(Calendar.MINUTE) * 60, saved.time1);
		assertEquals(1, saved.enable);
		// With bits 1 to 7 set, repeat is 254; clearing the dropped day removes its bit, so
		// Wednesday (3) gives 254 - 8 = 246.
		assertEquals(254 - (1 << dropped), saved.repeat);
		// 动作串里的分钟不折回 0–59（如 3_60），所以按类型、编号和响铃的时刻找
		String action = "sport_" + sport.id + "_";
		// The trigger time is compared exactly, so the current seconds and milliseconds are
		// cleared to match an alarm set on the whole minute.
		soon.set(Calendar.SECOND, 0);
		soon.set(Calendar.MILLISECOND, 0);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The check repeats until a sport alarm for this id appears at exactly that time, because
		// scheduling is not finished when the screen closes.
		AppProcess.waitFor(() -> shadowOf(alarms).getScheduledAlarms().stream().anyMatch(a -> a.triggerAtTime == soon.getTimeInMillis() && shadowOf(a.operation).getSavedIntent().getAction().startsWith(action)));
	}

	/** 餐后两小时提醒：存的时间已含两小时，打开后不改直接保存，存下的时间不变 */
	@Test
	public void twoHourReminderSavedUnchangedKeepsItsTime() throws Exception {
		MainReminderActivity reminders = Robolectric.buildActivity(MainReminderActivity.class).setup().get();
		ListView list = (ListView) reminders.findViewById(R.id.reminder_activity_listview);
		AppProcess.waitFor(() -> list.getCount() == 5);
		// Scanning the adapter finds the type 4 reminder wherever it sorts; if several match, the
		// last one wins.
		MyReminder twoHour = null;
		for (int i = 0; i < list.getCount(); i++) {
			if (((MyReminder) list.getAdapter().getItem(i)).type == 4) {
				twoHour = (MyReminder) list.getAdapter().getItem(i);
			}
		}
		// The intent is built directly instead of clicking the list and carries only the reminder
		// id.
		Intent open = new Intent(app, ReminderEditActivity.class).putExtra(ReminderEditActivity.EXTRA_REMINDER_ID, twoHour.id);
		ReminderEditActivity edit = Robolectric.buildActivity(ReminderEditActivity.class, open).setup().get();
		String name = twoHour.name;
		// The name appearing shows the screen has read the stored reminder, so the save below
		// writes back what was loaded.
		AppProcess.waitFor(() -> name.equals(((android.widget.EditText) edit.findViewById(R.id.reminder_edit_name)).getText().toString()));
		edit.findViewById(R.id.reminder_edit_save).performClick();
		AppProcess.waitFor(edit::isFinishing);

		// Equality with the value read before the screen opened shows the save neither added nor
		// removed an offset.
		assertEquals(twoHour.time1, MyReminder.queryReminderWithId(app, twoHour.id).time1);
	}
}
