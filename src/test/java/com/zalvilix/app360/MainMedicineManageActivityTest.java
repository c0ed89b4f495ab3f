/*
 * Robolectric tests of the medicine screens: adding a drug picked from the library, editing,
 * stopping, restarting and deleting it, an offline start, and a failed history refresh. The manage
 * controller is shared by the helpers: each test assigns it before calling reload, row or openRow.
 * reload pauses and resumes the screen so it requests both lists again, and it counts "GET
 * nursetfive/getDrugData" lines in the server log and waits for the app's pool threads to go idle
 * before reading the list. open, openRow and start follow a click to the activity it launched and
 * build that activity from the captured intent.
 */
package com.zalvilix.app360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilix.app360.data.db.MyMedicine;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.utils.DateUtilBase;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/**
 * 用药：从检测页进入用药管理，添加（药名取自 main.db 的药品库，空药名、空剂量照应用的提示拒绝）、修改、停药、重新开始、删除，
 * 每一步都经替身服务器，列表按服务器的应答显示；“用药提醒”打开提醒
 */
@RunWith(RobolectricTestRunner.class)
public class MainMedicineManageActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by each test before any helper that reads manage.get() is called.
	 */
	private ActivityController<MainMedicineManageActivity> manage;
	private StubServer server;

	@Before
	public void startProcess() throws Exception {
		AppProcess.start();
		// The server is kept so asked() can read its log and failedHistoryRefreshClosesItsHeader
		// can swap one of its handlers.
		server = StubServer.start();
		AppProcess.login("1001");
	}

	@Test
	public void addPickedMedicineAfterEmptyNameAndDoseAreRefused() throws Exception {
		IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
		// The drug entry on the home screen opens the medicine manage screen.
		assertTrue(home.findViewById(R.id.animation_relayout_drug).performClick());
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(MainMedicineManageActivity.class.getName(), next.getComponent().getClassName());
		manage = Robolectric.buildActivity(MainMedicineManageActivity.class, next).setup();
		// Number of current drugs before the add; the end of the test expects one more.
		int before = reload(R.id.main_listview_now);

		MedicineOperateActivity add = open(manage.get(), R.id.textview_my_add, MedicineOperateActivity.class);
		// Saving before a name is picked is refused with the search hint, and the form stays open.
		assertTrue(add.findViewById(R.id.topbarRightTV).performClick());
		assertEquals(app.getString(R.string.add_search_hint), ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());

		MedicineSelectActivity select = open(add, R.id.selectButton, MedicineSelectActivity.class);
		((TextView) select.findViewById(R.id.edittext_search_medicine)).setText("格列美脲");
		ListView library = select.findViewById(R.id.select_listview);
		assertEquals(1, library.getAdapter().getCount());
		// Clicking the row view picks the drug, closes the select screen, and fills the form with
		// the full library name.
		assertTrue(library.getAdapter().getView(0, null, library).performClick());
		AppProcess.waitFor(select::isFinishing);
		assertEquals("格列美脲片(亚莫利)", ((TextView) add.findViewById(R.id.input_medicine_name)).getText().toString());

		// A form complete except for an empty dose is refused with the units prompt.
		fill(add, "");
		assertTrue(add.findViewById(R.id.topbarRightTV).performClick());
		assertEquals(app.getString(R.string.add_input_units), ShadowToast.getTextOfLatestToast());
		((TextView) add.findViewById(R.id.amountTimeEdittext)).setText("2");
		assertTrue(add.findViewById(R.id.topbarRightTV).performClick());
		AppProcess.waitFor(add::isFinishing);
		assertEquals(app.getString(R.string.app_update_data_success), ShadowToast.getTextOfLatestToast());
		// The local record keeps the dose as the string "2".
		assertEquals("2", MyMedicine.checkMedicineByName(app, "格列美脲片(亚莫利)").amount);
		assertEquals(before + 1, reload(R.id.main_listview_now));

		// 底部“用药提醒”打开提醒
		assertTrue(manage.get().findViewById(R.id.main_bottom_remind_btn).performClick());
		assertEquals(MainReminderActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void editStopRestartAndDeleteReachTheServer() throws Exception {
		// Built directly, without the home screen; reload needs manage to be set before it is
		// called.
		manage = Robolectric.buildActivity(MainMedicineManageActivity.class).setup();
		reload(R.id.main_listview_now);
		MedicineOperateActivity add = open(manage.get(), R.id.textview_my_add, MedicineOperateActivity.class);
		((TextView) add.findViewById(R.id.input_medicine_name)).setText("阿司匹林肠溶片");
		fill(add, "1");
		assertTrue(add.findViewById(R.id.topbarRightTV).performClick());
		AppProcess.waitFor(add::isFinishing);
		// Row counts of both lists after the add, used as the baseline for the steps below.
		int current = reload(R.id.main_listview_now), history = reload(R.id.main_listview_history);

		// 修改剂量
		MedicineOperateActivity edit = openRow(R.id.main_listview_now, "阿司匹林肠溶片");
		assertEquals("1", ((TextView) edit.findViewById(R.id.amountTimeEdittext)).getText().toString());
		((TextView) edit.findViewById(R.id.amountTimeEdittext)).setText("3");
		assertTrue(edit.findViewById(R.id.bottom_save_btn).performClick());
		AppProcess.waitFor(edit::isFinishing);
		// Editing changes the row in place: the count stays the same and the row shows the new
		// dose 3.
		assertEquals(current, reload(R.id.main_listview_now));
		assertEquals("3", ((TextView) row(R.id.main_listview_now, "阿司匹林肠溶片").findViewById(R.id.item_amount)).getText().toString());

		// 停药：确认对话框没有日期滚轮，停药日期记为今天，药移到历史
		MedicineOperateActivity stop = openRow(R.id.main_listview_now, "阿司匹林肠溶片");
		assertTrue(stop.findViewById(R.id.bottom_stopeat_btn).performClick());
		assertEquals(app.getString(R.string.stop_eat_msg), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.DialogContentText)).getText().toString());
		// DialogButton1 confirms the stop.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.DialogButton1).performClick());
		AppProcess.waitFor(stop::isFinishing);
		assertEquals(app.getString(R.string.app_update_data_success), ShadowToast.getTextOfLatestToast());
		assertEquals(current - 1, reload(R.id.main_listview_now));
		assertEquals(history + 1, reload(R.id.main_listview_history));
		MyMedicine stopped = MyMedicine.checkMedicineByName(app, "阿司匹林肠溶片");
		// The stopped record has eat state 13 and today's date as its stop date.
		assertEquals(13, stopped.eatState);
		assertEquals(DateUtilBase.stringFromDate(new Date(), "yyyy-MM-dd"), stopped.stopEatDate);

		// 历史里的药：按钮为“开始服药”，重新开始后回到当前用药
		MedicineOperateActivity restart = openRow(R.id.main_listview_history, "阿司匹林肠溶片");
		// The same button id serves both lists; for a drug in the history list it reads "开始服药".
		TextView restartButton = restart.findViewById(R.id.bottom_stopeat_btn);
		assertEquals("开始服药", restartButton.getText().toString());
		assertTrue(restartButton.performClick());
		AppProcess.waitFor(restart::isFinishing);
		// Restarting moves the drug back, so both counts return to their values from before the
		// stop.
		assertEquals(current, reload(R.id.main_listview_now));
		assertEquals(history, reload(R.id.main_listview_history));

		// 删除
		MedicineOperateActivity delete = openRow(R.id.main_listview_now, "阿司匹林肠溶片");
		assertTrue(delete.findViewById(R.id.bottom_delete_btn).performClick());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.DialogButton1).performClick());
		AppProcess.waitFor(delete::isFinishing);
		assertEquals(current - 1, reload(R.id.main_listview_now));
		// After the delete the drug is gone from local storage as well.
		assertEquals(null, MyMedicine.checkMedicineByName(app, "阿司匹林肠溶片"));
	}

	/** 断网时进入（提示检查网络），联网后重新载入、当前用药为空：点“当前服药”提示尚未添加，并给出添加按钮 */
	@Test
	public void emptyCurrentListAfterAnOfflineStartOffersTheAdd() throws Exception {
		// The active network is removed only while the screen is built, so it starts offline, and
		// is put back before reload asks the server again.
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		manage = Robolectric.buildActivity(MainMedicineManageActivity.class).setup();
		shadowOf(connectivity).setActiveNetworkInfo(online);
		// With nothing added in this test, the current list reloads with 0 rows.
		assertEquals(0, reload(R.id.main_listview_now));
		assertTrue(manage.get().findViewById(R.id.textview_outpatient_service).performClick());
		assertEquals("您尚未添加正在服用的药品", ((TextView) manage.get().findViewById(R.id.his_tv)).getText().toString());
		assertEquals(View.VISIBLE, manage.get().findViewById(R.id.AddMyMedicineButton).getVisibility());
	}

	/** 历史服药下拉刷新时历史请求失败（当前用药照常答复）：历史的下拉头照样收起，不一直转圈 */
	@Test
	public void failedHistoryRefreshClosesItsHeader() throws Exception {
		// Adds a drug and stops it so the history list has at least one row, then switches to the
		// history tab.
		manage = Robolectric.buildActivity(MainMedicineManageActivity.class).setup();
		reload(R.id.main_listview_now);
		MedicineOperateActivity add = open(manage.get(), R.id.textview_my_add, MedicineOperateActivity.class);
		((TextView) add.findViewById(R.id.input_medicine_name)).setText("阿卡波糖片");
		fill(add, "1");
		assertTrue(add.findViewById(R.id.topbarRightTV).performClick());
		AppProcess.waitFor(add::isFinishing);
		reload(R.id.main_listview_now);
		MedicineOperateActivity stop = openRow(R.id.main_listview_now, "阿卡波糖片");
		assertTrue(stop.findViewById(R.id.bottom_stopeat_btn).performClick());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.DialogButton1).performClick());
		AppProcess.waitFor(stop::isFinishing);
		assertTrue(reload(R.id.main_listview_history) > 0);
		assertTrue(manage.get().findViewById(R.id.textview_my_outpatient_service).performClick());
		shadowOf(Looper.getMainLooper()).idle();

		StubServer.Handler[] drugs = new StubServer.Handler[1];
		// The array lets the lambda call the handler that server.on returns, which is assigned
		// only after the lambda is made: requests whose status parameter is "2" get a 500 error,
		// and all other requests go to that saved handler.
		drugs[0] = server.on("nursetfive/getDrugData", r -> r.q("status").equals("2") ? StubServer.error(500, "down") : drugs[0].handle(r));
		try {
			View pull = manage.get().findViewById(R.id.main_medicine_history_activity_pull_refresh_view);
			long asked = asked(), t = SystemClock.uptimeMillis();
			// Drags down from y = 10 through 30, 50 … 390 in steps of 20, then releases at 400, so
			// the list is pulled down by 390 pixels.
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
			for (int y = 30; y <= 400; y += 20) {
				pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
			}
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
			// The spinner shows right after release, so a refresh has started.
			assertEquals(View.VISIBLE, pull.findViewById(R.id.pull_to_refresh_progress).getVisibility());
			// Waits for two new list requests and for the request threads to go idle, then drains
			// the main looper so the failed answer is handled before the spinner is checked.
			AppProcess.waitFor(() -> asked() >= asked + 2 && idle());
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(View.GONE, pull.findViewById(R.id.pull_to_refresh_progress).getVisibility());
		} finally {
			// Puts the saved handler back even if an assertion fails, so later requests are
			// answered normally.
			server.on("nursetfive/getDrugData", drugs[0]);
		}
	}

	/** 用药方式“口服”、用药次数“每日二次”（底部弹出列表的第 1、2 项）与剂量 */
	private static void fill(MedicineOperateActivity operate, String amount) {
		// In the bottom popups, position 1 of the category list is "口服" and position 2 of the
		// frequency list is "每日二次"; the two assertions confirm the picks took effect.
		assertTrue(operate.findViewById(R.id.medicate_Category_tv).performClick());
		ListView popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_common_bottom_listivew);
		popup.performItemClick(null, 1, 1);
		assertTrue(operate.findViewById(R.id.operating_frequency_tv).performClick());
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_common_bottom_listivew);
		popup.performItemClick(null, 2, 2);
		assertEquals("口服", ((TextView) operate.findViewById(R.id.medicate_Category_tv)).getText().toString());
		assertEquals("每日二次", ((TextView) operate.findViewById(R.id.operating_frequency_tv)).getText().toString());
		((TextView) operate.findViewById(R.id.amountTimeEdittext)).setText(amount);
	}

	/** 回到用药管理（onResume 重新向服务器要两个列表），返回该列表的行数 */
	private int reload(int listId) throws Exception {
		// 每次进入都成对地要两个列表：先等之前的请求都答完
		AppProcess.waitFor(() -> asked() % 2 == 0 && idle());
		// Counts requests made before the resume, so the wait below needs two more: one for each
		// list.
		long asked = asked();
		// Pausing and resuming makes the screen ask for both lists again on resume.
		manage.pause().resume();
		AppProcess.waitFor(() -> asked() >= asked + 2 && idle());
		// The answers are posted to the main thread; idling it lets the adapters update before the
		// count is read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = manage.get().findViewById(listId);
		// A list that has no adapter yet counts as 0 rows.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	private long asked() {
		// Both lists are fetched from this same path, so one reload adds 2 to this count.
		return server.log().stream().filter(l -> l.startsWith("GET nursetfive/getDrugData")).count();
	}

	/** 应用的请求线程都空着（应答已交给画面的 Handler） */
	private static boolean idle() {
		// True when every thread whose class ends in ThreadPool$PoolWorker is WAITING, and also
		// when there are no such threads.
		return Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().endsWith("ThreadPool$PoolWorker") && t.getState() != Thread.State.WAITING);
	}

	private View row(int listId, String name) {
		ListView list = manage.get().findViewById(listId);
		// Builds each row with getView and returns the first one whose name matches exactly; if
		// none matches, the test fails with "no row" and the name.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.item_name)).getText().toString().equals(name)) {
				return row;
			}
		}
		throw new AssertionError("no row " + name);
	}

	private MedicineOperateActivity openRow(int listId, String name) {
		assertTrue(row(listId, name).performClick());
		return start(MedicineOperateActivity.class);
	}

	private <T extends Activity> T open(Activity from, int buttonId, Class<T> type) {
		assertTrue(from.findViewById(buttonId).performClick());
		return start(type);
	}

	/**
	 * Takes the next started intent, checks its class, checks that the package manager can resolve
	 * it, then builds and sets up that activity.
	 */
	private <T extends Activity> T start(Class<T> type) {
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		// 清单里登记了这个画面（没登记的画面 Android 打不开）
		assertNotNull(app.getPackageManager().resolveActivity(next, 0));
		return Robolectric.buildActivity(type, next).setup().get();
	}
}
