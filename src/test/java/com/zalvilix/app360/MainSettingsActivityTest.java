/*
 * Robolectric tests of two settings actions: clearing cached files after a confirm dialog, and
 * adding a home-screen shortcut through SettingShortcutActivity. The shortcut is checked by the
 * broadcast the app sends. Each test starts from AppProcess.start.
 */
package com.zalvilix.app360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zalvilix.app360.utils.AppConfig;
import com.zalvilix.app360.utils.SdLocal;
import com.zalvilix.app360_2.R;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 设置：清除缓存、添加桌面快捷方式 */
@RunWith(RobolectricTestRunner.class)
public class MainSettingsActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startProcess() throws Exception {
		AppProcess.start();
	}

	@Test
	public void cleanCacheAfterConfirm() throws Exception {
		// One file in each of three SdLocal cache locations; createNewFile returning true shows
		// each was created by this test, so the later exists() checks test the clearing itself.
		File[] cached = { new File(SdLocal.getNewsIconPath("a1")), new File(SdLocal.getJsonUrlPath("b2")), new File(SdLocal.getStoreIconPath("c3")) };
		for (File f : cached) {
			assertTrue(f.createNewFile());
		}
		MainSettingsActivity settings = Robolectric.buildActivity(MainSettingsActivity.class).setup().get();
		assertTrue(settings.findViewById(R.id.cleanCacheLayout).performClick());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.DialogButton1).performClick());
		// Clearing completes after the click returns, so the test waits for the success toast
		// before checking the files and the stored clean time.
		AppProcess.waitFor(() -> app.getString(R.string.clean_cache_success).equals(ShadowToast.getTextOfLatestToast()));
		for (File f : cached) {
			assertFalse(f.exists());
		}
		assertTrue(AppConfig.getConfigLong("appCleanTime", 0) > 0);
	}

	@Test
	public void addShortcutToHomeScreen() {
		MainSettingsActivity settings = Robolectric.buildActivity(MainSettingsActivity.class).setup().get();
		assertTrue(settings.findViewById(R.id.shortcutLayout).performClick());
		// Clicking the row only records the started shortcut list; the test builds that activity
		// itself from the recorded intent.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(SettingShortcutActivity.class.getName(), next.getComponent().getClassName());
		SettingShortcutActivity shortcuts = Robolectric.buildActivity(SettingShortcutActivity.class, next).setup().get();
		ListView list = (ListView) shortcuts.findViewById(R.id.setting_shortcut_listview);
		assertEquals(8, list.getCount());
		// 滚动时行被复用：第 1 行用第 0 行的视图画
		View reused = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
		// Clicking the button in the reused view must yield the blood pressure shortcut of row 1,
		// so a view still bound to row 0's data would fail.
		assertTrue(reused.findViewById(R.id.shortcutButton).performClick());

		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Only the last broadcast is checked, so broadcasts sent earlier during setup do not
		// matter.
		Intent install = sent.get(sent.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
		assertEquals("血压测量", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent open = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(MainBloodPressureActivity.class.getName(), open.getComponent().getClassName());
	}
}
