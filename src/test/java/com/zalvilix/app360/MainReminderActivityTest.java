/*
 * Robolectric tests of the reminder screen: the default list on a first visit, adding a second
 * after-meal reminder through the dialog opened by the add_2hour extra, and the sound switch,
 * covering both the choice it stores and drawing it disabled. Each test starts from
 * AppProcess.start without logging in, and rows are read through the text helper shared from the
 * pedometer tests.
 */
package com.zalvilix.app360;

import static com.zalvilix.app360.MainPedoMeterActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.zalvilix.app360.data.db.MyReminder;
import com.zalvilix.app360.utils.AppConfig;
import com.zalvilix.app360.widget.SlipButtonTwo;
import com.zalvilix.app360_2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** 提醒：第一次进来有五个默认提醒（都关着）；提醒方式开关拨到左边（音乐）后记下；餐后2小时对话框加一个开着的餐后2小时提醒 */
@RunWith(RobolectricTestRunner.class)
public class MainReminderActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startProcess() throws Exception {
		AppProcess.start();
	}

	@Test
	public void firstVisitListsTheFiveDefaultReminders() throws Exception {
		MainReminderActivity reminders = Robolectric.buildActivity(MainReminderActivity.class).setup().get();
		ListView list = (ListView) reminders.findViewById(R.id.reminder_activity_listview);
		// The list fills asynchronously, so the test waits for five rows. populateItems then makes
		// Robolectric create the row views, so getChildAt(0) is not null.
		AppProcess.waitFor(() -> list.getCount() == 5);
		shadowOf(list).populateItems();
		assertEquals("测血糖提醒", text(list.getChildAt(0), R.id.reminder_name));
		assertEquals(View.VISIBLE, reminders.findViewById(R.id.alarm_sound_rl).getVisibility());
	}

	@Test
	public void twoHourDialogAddsAnEnabledReminder() throws Exception {
		// The notify extra add_2hour makes the screen open its confirmation dialog on start; the
		// test waits for that dialog to appear.
		Intent intent = new Intent(app, MainReminderActivity.class).putExtra("notify", "add_2hour");
		MainReminderActivity reminders = Robolectric.buildActivity(MainReminderActivity.class, intent).setup().get();
		AppProcess.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals("您已有餐后2小时提醒，是否再添加一个2小时后的测血糖提醒？", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.DialogContentText));
		// Confirming with the first button adds a sixth row; reading it at index 5 assumes the
		// five defaults come first in queryReminder.
		ShadowDialog.getLatestDialog().findViewById(R.id.DialogButton1).performClick();
		ListView list = (ListView) reminders.findViewById(R.id.reminder_activity_listview);
		AppProcess.waitFor(() -> list.getCount() == 6);
		MyReminder added = MyReminder.queryReminder(app)[5];
		assertEquals(4, added.type);
		assertEquals(1, added.enable);
	}

	@Test
	public void soundSwitchSlidToMusicIsKept() {
		MainReminderActivity reminders = Robolectric.buildActivity(MainReminderActivity.class).setup().get();
		SlipButtonTwo sound = (SlipButtonTwo) reminders.findViewById(R.id.reminder_way_switch);
		// A down and then an up at (1,1), near the left edge, slide the switch left. This unchecks
		// it and stores sound type 2 in place of the default 1.
		sound.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		sound.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertFalse(sound.isChecked());
		assertEquals(2, AppConfig.getConfigInt("appReminderSoundType", 1));
	}

	/** 布局给了开/关图的提醒方式开关，禁用后也能画出来（灰图照样载入） */
	@Test
	public void switchWithLayoutDrawablesDrawsDisabled() {
		// The test has no assertion. It passes as long as building with both layout drawables,
		// disabling, and drawing into a 200x100 bitmap throw nothing.
		SlipButtonTwo sound = new SlipButtonTwo(app, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.sbtn_bg_on, "@drawable/switch_vioce")
				.addAttribute(R.attr.sbtn_bg_off, "@drawable/switch_music").build());
		sound.setEnabled(false);
		sound.draw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
	}
}
