/*
 * Robolectric tests of the home screen: its five tab buttons, the fragment each one shows, the
 * double back press that exits, the "mine" tab when nobody is signed in, and the health tab's news
 * list. BUTTONS and FRAGMENTS are parallel arrays indexed by tab number minus one, and assertShown
 * checks every fragment against the one tab expected to be visible. Each test first runs
 * AppProcess.start() in @Before, and signs in through login() only after that.
 */
package com.zalvilix.app360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;

import com.zalvilix.app360.data.net.News;
import com.zalvilix.app360.utils.ShareConfig;
import com.zalvilix.app360.service.AppService;
import com.zalvilix.app360_2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {
	/**
	 * The application whose shadow records the services and activities the screen starts.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * BUTTONS[i] pairs with FRAGMENTS[i], so clicking BUTTONS[i] should leave only FRAGMENTS[i]
	 * visible; tab 3 uses index 2 in both arrays.
	 */
	private static final int[] BUTTONS = { R.id.index_btn_01_index, R.id.index_btn_02_index, R.id.index_btn_03_index,
			R.id.index_btn_04_index, R.id.index_btn_05_index };
	private static final int[] FRAGMENTS = { R.id.fragment_1_index, R.id.fragment_2_index, R.id.fragment_3_index,
			R.id.fragment_4_index, R.id.fragment_5_index };

	@Before
	public void startProcess() throws Exception {
		AppProcess.start();
	}

	private void login() {
		// Signs in as user "1001"; mineTabWhenLoggedOutOpensLogin skips this call so it can test
		// the signed-out path.
		AppProcess.login("1001");
	}

	/** 只有第 tab 个标签页显示 */
	private void assertShown(IndexActivity home, int tab) {
		// Every fragment is checked, not only the chosen one: with tab 3, index 2 must be visible
		// and indexes 0, 1, 3 and 4 hidden, and the message "tab N" names the one that fails.
		for (int i = 0; i < FRAGMENTS.length; i++) {
			assertEquals("tab " + (i + 1), i + 1 == tab, home.getSupportFragmentManager().findFragmentById(FRAGMENTS[i]).isVisible());
		}
	}

	@Test
	public void opensOnDetectionSwitchesTabsAndLeavesOnDoubleBack() throws Exception {
		login();
		// setup() runs the activity through create, start and resume, so the work it does on
		// resume has already happened before the assertions.
		IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
		assertShown(home, 3);
		// 首页开始拉取消息的服务
		assertEquals(AppService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// 网络诊所要等服务器答了用户来源（自己来的用户：doctorpay 0）
		AppProcess.waitFor(() -> "0".equals(ShareConfig.getConfigString(home, "usdoctorpay", null)));
		// The order 1, 2, 4, 5, 3 visits every other tab and ends back on tab 3; the main looper
		// is idled after each click so that fragment work posted to the main thread finishes
		// before visibility is checked.
		for (int tab : new int[] { 1, 2, 4, 5, 3 }) {
			assertTrue(home.findViewById(BUTTONS[tab - 1]).performClick());
			shadowOf(Looper.getMainLooper()).idle();
			assertShown(home, tab);
		}
		// With a user signed in, no tab click started another activity, unlike the signed-out
		// mine-tab test.
		assertNull(shadowOf(app).getNextStartedActivity());

		// The same ACTION_DOWN event is sent twice: the first press only shows the toast and
		// leaves the activity running, and the second press finishes it.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(home.isFinishing());
	}

	@Test
	public void mineTabWhenLoggedOutOpensLogin() {
		// No login() here, so tab 5 launches the account screen instead of switching tabs.
		IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
		home.findViewById(R.id.index_btn_05_index).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(AccountActivity.class.getName(), next.getComponent().getClassName());
		// getBooleanExtra defaults to true, so this fails both when isBack is true and when the
		// extra is missing.
		assertFalse(next.getBooleanExtra("isBack", true));
		// The failed switch leaves the opening tab 3 visible.
		assertShown(home, 3);
	}

	/** 健康页：服务器上的文章多于 8 篇时列出前 8 篇 */
	@Test
	public void healthTabListsFirstEightNews() throws Exception {
		login();
		IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
		home.findViewById(R.id.index_btn_01_index).performClick();
		ListView list = (ListView) home.findViewById(R.id.index_health_listview);
		// Waits for the first non-empty adapter and then expects exactly 8 rows, so a list filled
		// with some other number of articles fails.
		AppProcess.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		assertEquals(8, list.getAdapter().getCount());
		assertEquals("糖尿病的早期信号", ((News) list.getAdapter().getItem(0)).getTitle());
	}
}
