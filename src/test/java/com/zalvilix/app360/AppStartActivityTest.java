/*
 * Starts the app from AppStartActivity and checks which screen follows and that the databases
 * exist after the first start. It also checks where the guide's last-page button leads, with and
 * without a stored uid. AppProcess.start() runs before each test, so the app's providers are
 * created as on a real process start.
 */
package com.zalvilix.app360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.zalvilix.app360.utils.AppConfig;
import com.zalvilix.app360.utils.DBHelper;
import com.zalvilix.app360_2.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startProcess() throws Exception {
		AppProcess.start();
	}

	/** 从启动 Activity 打开，走完 2 秒闪屏，返回应用自己打开的下一个画面 */
	private String startApp() {
		// setup() runs the splash activity. Idling the main looper for 2500 ms, 500 ms past the
		// 2-second splash, lets the delayed start of the next screen run.
		Robolectric.buildActivity(AppStartActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		Intent next = shadowOf(app).getNextStartedActivity();
		// Returns null when nothing was started, so assertEquals reports a mismatch instead of a
		// NullPointerException.
		return next == null ? null : next.getComponent().getClassName();
	}

	private boolean hasTable(String db, String table) {
		// Opens the file read-only at the path getDatabasePath gives, so checking cannot change
		// the app's data.
		SQLiteDatabase d = SQLiteDatabase.openDatabase(app.getDatabasePath(db).getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try {
			// sqlite_master holds one row per schema object, so exactly one row with this name
			// means the object exists.
			return DatabaseUtils.queryNumEntries(d, "sqlite_master", "name=?", new String[] { table }) == 1;
		} finally {
			d.close();
		}
	}

	@Test
	public void firstStartShowsGuideAndInstallsDatabases() {
		assertEquals(EnterHelpActivity.class.getName(), startApp());
		assertTrue(hasTable("main.db", "MyBlood"));
		assertTrue(hasTable("main.db", "MyMessage"));
		assertTrue(hasTable("main.db", "LoginAccounts"));
		assertTrue(hasTable("city.db", "City"));
		assertTrue(hasTable("china_province_city.db", "T_City"));
		assertEquals(9, DBHelper.getDatabaseVersion("main.db"));
	}

	@Test
	public void laterStartLoggedOutOpensLogin() {
		// The first start sets up the first-use state. With appFirstUse turned off and no uid
		// stored, the second start must go to the login screen.
		startApp();
		AppConfig.setConfig("appFirstUse", false);
		assertEquals(AccountActivity.class.getName(), startApp());
	}

	private String tapGuideButton() {
		EnterHelpActivity guide = Robolectric.buildActivity(EnterHelpActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPagerContent);
		// The guide has four pages, and the button is pressed on the last one, index 3.
		assertEquals(4, pager.getAdapter().getCount());
		// false turns off smooth scrolling, so the page changes at once before idle() settles it.
		pager.setCurrentItem(3, false);
		shadowOf(Looper.getMainLooper()).idle();
		// performClick returns true only if a click listener ran. The guide must then finish
		// itself.
		assertTrue(guide.findViewById(R.id.lead_btn_go).performClick());
		assertTrue(guide.isFinishing());
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void guideButtonOpensLoginWhenLoggedOut() {
		assertEquals(AccountActivity.class.getName(), tapGuideButton());
	}

	@Test
	public void guideButtonOpensHomeWhenLoggedIn() {
		AppProcess.login("1001");
		assertEquals(IndexActivity.class.getName(), tapGuideButton());
	}
}
