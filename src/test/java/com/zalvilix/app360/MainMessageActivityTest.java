/*
 * Robolectric tests of the message centre. fetchMessages starts AppService the way the home screen
 * does, drives it with a ServiceController, and waits until three messages are stored before the
 * screen is opened. openList waits for the expected row count and lays the list out, because
 * getChildAt only returns rows after a layout. The @After method destroys the service, so every
 * test must call fetchMessages first; both tests do.
 */
package com.zalvilix.app360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvilix.app360.data.db.CustomMessage;
import com.zalvilix.app360.service.AppService;
import com.zalvilix.app360_2.R;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainMessageActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<AppService> service;

	@Before
	public void login() throws Exception {
		AppProcess.start();
		AppProcess.login("1001");
	}

	@After
	public void stopService() {
		service.destroy();
	}

	/** 启动消息服务（首页 onResume 里的同一调用）；服务取回服务器上的新消息，存为未读并逐条通知 */
	private void fetchMessages() throws Exception {
		// Starting a service in Robolectric only records the intent; the test builds the service
		// from that intent and runs it itself.
		AppService.startAppService(app);
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(AppService.class.getName(), start.getComponent().getClassName());
		// Runs onCreate and then onStartCommand with flags 0 and start id 1.
		service = Robolectric.buildService(AppService.class, start).create().startCommand(0, 1);
		AppProcess.waitFor(() -> messages().size() == 3);
		// Runs main-thread work queued or delayed by up to two seconds of simulated time, before
		// notifications and lists are checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private ArrayList<CustomMessage> messages() {
		return CustomMessage.getCustomMessageList(app, CustomMessage.LIST_ALL);
	}

	private ListView openList(MainMessageActivity screen, int rows) throws Exception {
		ListView list = (ListView) screen.findViewById(R.id.messageListView);
		// Waits for the given row count; 0 is used after "clear all".
		AppProcess.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		// A fixed 720 × 1280 layout makes the ListView create its child row views.
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 1280);
		return list;
	}

	private String topic(ListView list, int row) {
		// getChildAt counts only laid-out children; with the list scrolled to the top, child index
		// and row position are the same.
		return ((TextView) list.getChildAt(row).findViewById(R.id.msgTopicTextView)).getText().toString();
	}

	/** 服务取回的消息列在消息中心并发出通知，点开一条看详情 */
	@Test
	public void serviceFetchesMessagesThatOpen() throws Exception {
		fetchMessages();
		// One notification for each of the three fetched messages.
		assertEquals(3, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		MainMessageActivity screen = Robolectric.buildActivity(MainMessageActivity.class).setup().get();
		ListView list = openList(screen, 3);
		assertEquals("数据同步提醒", topic(list, 0));
		// The red dot marks row 0 as unread.
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.msgRedCircleImageView).getVisibility());
		list.getChildAt(0).findViewById(R.id.mainItemLayout).performClick();
		Intent info = shadowOf(app).getNextStartedActivity();
		assertEquals(MainMessageInfoActivity.class.getName(), info.getComponent().getClassName());
		MainMessageInfoActivity detail = Robolectric.buildActivity(MainMessageInfoActivity.class, info).setup().get();
		assertEquals("【系统通知】", ((TextView) detail.findViewById(R.id.msgTypeTextView)).getText().toString());
		assertTrue(((TextView) detail.findViewById(R.id.msgContentTextView)).getText().toString().contains("数据同步"));
		// Opening the detail marks the message read; it is the one at index 2 of the stored
		// LIST_ALL list.
		assertEquals(CustomMessage.IF_READ_TRUE, messages().get(2).ifRead);
	}

	/** 未读的排在已读的前面（各自按时间从新到旧）；“全部标为已读”“清空” */
	@Test
	public void unreadFirstThenMarkAllReadAndClearAll() throws Exception {
		fetchMessages();
		// Marks stored message 0 as read, so it moves below the two unread ones: the expected
		// display order is 讲座, 欢迎, then 数据同步提醒.
		CustomMessage.updateMessageIfRead(app, messages().get(0).id, CustomMessage.IF_READ_TRUE);
		MainMessageActivity screen = Robolectric.buildActivity(MainMessageActivity.class).setup().get();
		ListView list = openList(screen, 3);
		assertEquals("糖尿病健康讲座", topic(list, 0));
		assertEquals("欢迎使用", topic(list, 1));
		assertEquals("数据同步提醒", topic(list, 2));

		screen.findViewById(R.id.topbarRightTV).performClick();
		PopupWindow menu = shadowOf(app).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		// "Mark all read"; the wait ends once checkCustomMessageIfNoRead returns false.
		menu.getContentView().findViewById(R.id.flag_yet).performClick();
		AppProcess.waitFor(() -> CustomMessage.checkCustomMessageIfNoRead(app) == false);
		// Laid out again so the rows show the new read state: no red dot on row 0.
		list = openList(screen, 3);
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.msgRedCircleImageView).getVisibility());

		screen.findViewById(R.id.topbarRightTV).performClick();
		// "Clear all" asks for confirmation; DialogButton1 confirms it.
		menu.getContentView().findViewById(R.id.clear_all).performClick();
		ShadowDialog.getLatestDialog().findViewById(com.zalvilix.lib.R.id.DialogButton1).performClick();
		openList(screen, 0);
		assertTrue(messages().isEmpty());
		// The empty list shows the no-data layout, and the store is empty too.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.no_data_layout).getVisibility());
	}
}
