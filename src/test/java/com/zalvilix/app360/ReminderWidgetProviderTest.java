/*
 * Places the reminder widget the way a launcher would, through Robolectric's widget manager, and
 * follows its title as reminders change. With no reminders, the title shows a placeholder. After
 * the list creates its defaults and the medicine reminder is enabled, the title switches to that
 * reminder. Clicking the widget's right button is then followed to the activity it starts and the
 * extra it carries.
 */
package com.zalvilix.app360;

import static com.zalvilix.app360.MainPedoMeterActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.zalvilix.app360.appwidget.ReminderWidgetProvider;
import com.zalvilix.app360.data.db.MyReminder;
import com.zalvilix.app360_2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** 桌面小部件：像桌面那样放上并更新，显示下一个（开着的、最近的）提醒；右边的按钮打开餐后2小时提醒 */
@RunWith(RobolectricTestRunner.class)
public class ReminderWidgetProviderTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startProcess() throws Exception {
		AppProcess.start();
	}

	@Test
	public void widgetShowsTheNextReminderAndOpensTheTwoHourReminder() throws Exception {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		// Every later read of the widget's current view goes through this id.
		int id = widgets.createWidget(ReminderWidgetProvider.class, R.layout.widget_reminder);
		assertEquals("暂无提醒", text(widgets.getViewFor(id), R.id.widgetReminderTitleTextView));

		// 打开提醒管理（有了默认提醒），再开启用药提醒：列表页通知小部件更新
		MainReminderActivity reminders = Robolectric.buildActivity(MainReminderActivity.class).setup().get();
		AppProcess.waitFor(() -> ((ListView) reminders.findViewById(R.id.reminder_activity_listview)).getCount() == 5);
		// Index 1 of the stored reminders is taken as the medicine reminder.
		MyReminder medicine = MyReminder.queryReminder(app)[1];
		medicine.enable = 1;
		MyReminder.updateReminder(app, medicine, medicine.id);
		// The title changes asynchronously after the row is written, so the check repeats until it
		// matches.
		AppProcess.waitFor(() -> "用药提醒".equals(text(widgets.getViewFor(id), R.id.widgetReminderTitleTextView)));

		widgets.getViewFor(id).findViewById(R.id.widgetReminderRightButton).performClick();
		// The click's pending intent is delivered on the main looper, so the looper must run
		// before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(MainReminderActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("add_2hour", open.getStringExtra("notify"));
	}
}
