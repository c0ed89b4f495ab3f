/*
 * Robolectric tests of MainBaoDianActivity, where the "item" extra picks one of three sections
 * shown as BaodianView pages inside a pager. openSection builds the activity and waits until some
 * page has its pageType and a list adapter set, then returns that page's list for the tests to
 * count, click and scroll. Row 0 of each list is the gallery, so articles start at position 1. The
 * offline test points the HTTP proxy port at a port with nothing listening, and restarts the stub
 * server in a finally block.
 */
package com.zalvilix.app360;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalvilix.app360.data.net.News;
import com.zalvilix.app360.ui.view.BaodianView;
import com.zalvilix.app360_2.R;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** 健康页的饮食 / 运动 / 百科入口：各栏目的文章列表与相册来自服务器，点开一篇；服务器连不上时显示上次缓存的列表 */
@RunWith(RobolectricTestRunner.class)
public class MainBaoDianActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startProcess() throws Exception {
		AppProcess.start();
	}

	/** 打开第 item 个栏目，等到它的列表有数据 */
	private ListView openSection(int item) throws Exception {
		// Item 0, 1 and 2 select the sections whose appType the first test expects:
		// dietaryguidelines, lifesport and encyclopedia.
		MainBaoDianActivity screen = Robolectric.buildActivity(MainBaoDianActivity.class,
				new Intent(app, MainBaoDianActivity.class).putExtra("item", item)).setup().get();
		ViewGroup pager = (ViewGroup) screen.findViewById(R.id.baodian_viewpager);
		// A one-element array lets the lambda hand the found page back, since a lambda cannot
		// assign a local variable.
		BaodianView[] shown = new BaodianView[1];
		AppProcess.waitFor(() -> {
			// Scans every pager child; a page counts once both pageType and its list adapter are
			// set, and if several qualify the last one scanned is kept.
			for (int i = 0; i < pager.getChildCount(); i++) {
				BaodianView view = (BaodianView) pager.getChildAt(i);
				if (view.pageType != null && view.baodianListView.getAdapter() != null) {
					shown[0] = view;
				}
			}
			return shown[0] != null;
		});
		return shown[0].baodianListView;
	}

	@Test
	public void eachSectionListsItsItemsAndOpensOne() throws Exception {
		// Each pair is the appType the detail screen must receive and the title of the section's
		// first article.
		String[][] sections = { { "dietaryguidelines", "糖尿病饮食的基本原则" }, { "lifesport", "餐后散步的好处" }, { "encyclopedia", "糖尿病的早期信号" } };
		for (int item = 0; item < 3; item++) {
			ListView list = openSection(item);
			// 第 0 行是相册
			assertEquals(1 + (item == 2 ? 20 : 3), list.getAdapter().getCount());
			assertEquals(sections[item][1], ((News) list.getAdapter().getItem(1)).getTitle());
			// Clicks position 1, the first article, using a row view made by the adapter, and
			// expects the News passed to BaodianNewsDetail to carry the section's appType.
			list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
			Intent detail = shadowOf(app).getNextStartedActivity();
			assertEquals(BaodianNewsDetail.class.getName(), detail.getComponent().getClassName());
			assertEquals(sections[item][0], ((News) detail.getSerializableExtra("news")).appType);
		}
	}

	/** 健康百科多于一页：滚到底再往上拉，第 2 页接在后面，点开其中一篇 */
	@Test
	public void pullingUpAddsTheNextPage() throws Exception {
		ListView list = openSection(2);
		// Selecting row 20, the last of the 21 rows, puts the list at its end so the upward drag
		// that follows is taken as a pull-up.
		list.setSelection(20);
		shadowOf(Looper.getMainLooper()).idle();
		// Touch events go to the list's parent, the container that handles the pull gesture.
		View pull = (View) list.getParent();
		long t = SystemClock.uptimeMillis();
		// Down at y = 400, then moves from 380 up to 0 in steps of 20 (20 moves), then up at 0: an
		// upward drag of 400 pixels.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		for (int y = 380; y >= 0; y -= 20) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 0, 0));
		// 第 2 页交到主线程时，抬手后的那一帧（重新布局）还排在它前面
		BaodianView view = (BaodianView) pull.getParent().getParent();
		// Bounded at 3000 × 10 ms, about 30 seconds; if the LOADLISTMORESUCCESS message never
		// shows up, the loop just ends and waitFor decides the outcome.
		for (int i = 0; i < 3000 && !view.BaodianViewHandler.hasMessages(view.LOADLISTMORESUCCESS); i++) {
			Thread.sleep(10);
		}
		// More than 21 means rows past the first page have arrived; 31 is the 21 first-page rows
		// plus 10 more.
		AppProcess.waitFor(() -> list.getCount() > 21);
		assertEquals(31, list.getCount());
		// Position 25 lies among the second-page rows (21 to 30).
		list.performItemClick(list.getAdapter().getView(25, null, list), 25, 25);
		assertEquals("健康百科第 25 篇", ((News) shadowOf(app).getNextStartedActivity().getSerializableExtra("news")).getTitle());
	}

	@Test
	public void unreachableServerShowsTheCachedList() throws Exception {
		// The first opening, while the server answers, fills the list with 4 rows, which is what
		// the cached list should repeat later.
		assertEquals(4, openSection(1).getAdapter().getCount());
		int closed;
		// Binding port 0 gets a free port, and try-with-resources closes it again, so nothing is
		// listening on it afterwards.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		// The section is reopened with http.proxyPort aimed at that closed port; the same 4 rows
		// and first title must still appear.
		System.setProperty("http.proxyPort", String.valueOf(closed));
		try {
			ListView list = openSection(1);
			assertEquals(4, list.getAdapter().getCount());
			assertEquals("餐后散步的好处", ((News) list.getAdapter().getItem(1)).getTitle());
		} finally {
			// In finally, so StubServer.start() runs again whether or not the assertions above
			// pass.
			StubServer.start();
		}
	}
}
