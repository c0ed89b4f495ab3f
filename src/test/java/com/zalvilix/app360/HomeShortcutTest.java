/*
 * For every row in SettingShortcutActivity, presses its shortcut button and takes the last
 * broadcast sent. The intent carried inside that broadcast must resolve to the expected exported
 * activity and start it from the application context. The screens array sets both the expected
 * number of rows and their order.
 */
package com.zalvilix.app360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.ListView;

import com.zalvilix.app360_2.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 设置 → 快捷方式添加的每个桌面快捷方式，像桌面那样点开时打开它的画面 */
@RunWith(RobolectricTestRunner.class)
public class HomeShortcutTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startProcess() throws Exception {
		AppProcess.start();
		AppProcess.login("1001");
	}

	@Test
	public void eachShortcutOpensItsScreen() throws Exception {
		Class<?>[] screens = { BloodDetectionActivity.class, MainBloodPressureActivity.class, MainPedoMeterActivity.class, DietActivity.class,
				MainMedicineManageActivity.class, MainReminderActivity.class, MainBaoDianActivity.class, IndexActivity.class };
		SettingShortcutActivity settings = Robolectric.buildActivity(SettingShortcutActivity.class).setup().get();
		ListView list = (ListView) settings.findViewById(R.id.setting_shortcut_listview);
		assertEquals(screens.length, list.getCount());
		for (int i = 0; i < screens.length; i++) {
			list.getAdapter().getView(i, null, list).findViewById(R.id.shortcutButton).performClick();
			List<Intent> sent = shadowOf(app).getBroadcastIntents();
			// Taking the last broadcast ties it to the row just pressed; earlier rows' broadcasts
			// stay in the list.
			Intent install = sent.get(sent.size() - 1);
			assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
			// 桌面点快捷方式：桌面是另一个应用，在新任务里启动它带的 Intent，只能打开导出的画面
			Intent tap = new Intent((Intent) install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// If no activity matches, resolveActivity returns null and reading activityInfo
			// throws.
			ActivityInfo target = app.getPackageManager().resolveActivity(tap, 0).activityInfo;
			assertEquals(screens[i].getName(), target.name);
			assertTrue(target.name, target.exported);
			// Starting from the Application context needs FLAG_ACTIVITY_NEW_TASK, which is added
			// above.
			app.startActivity(tap);
			assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
