/*
 * Robolectric tests of the data sync screen. They cover the start-up check mode chosen in a
 * dialog, kept across instances and honoured by the home screen; the sync button opening login
 * when logged out; and a sync in which the home screen uploads unsent blood sugar and lipid rows
 * to StubServer. Rows are inserted directly with UPDATE_NO and found again by their timeFlag. One
 * test wraps the server's dataSubmit handler to insert a reading while the upload is in flight.
 */
package com.zalvilix.app360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilix.app360.data.db.MyBlood;
import com.zalvilix.app360.data.db.MyXueZhi;
import com.zalvilix.app360_2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

/** 数据同步：启动时检查与否；“立即同步”由首页上传未上传的行，未登录时去登录 */
@RunWith(RobolectricTestRunner.class)
public class MainUpdateActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startProcess() throws Exception {
		AppProcess.start();
	}

	/**
	 * Reads the label that shows the current check mode.
	 */
	private String mode(MainUpdateActivity update) {
		return ((TextView) update.findViewById(R.id.updateValueTextView)).getText().toString();
	}

	/** 选“启动时不检查”后，首页启动时不再询问上传未上传的数据 */
	@Test
	public void chooseNoCheckAtStartIsKept() {
		login();
		insertUnsentBlood(1700000100000L);
		MainUpdateActivity update = Robolectric.buildActivity(MainUpdateActivity.class).setup().get();
		assertEquals("每次启动时检查", mode(update));
		assertTrue(update.findViewById(R.id.updateLayout).performClick());
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.DialogContentList);
		assertEquals("启动时不检查", list.getItemAtPosition(1));
		// Selects position 1 with a null view, then confirms with the first dialog button.
		list.performItemClick(null, 1, 1);
		assertTrue(dialog.findViewById(R.id.DialogButton1).performClick());
		assertEquals("启动时不检查", mode(update));
		// A fresh instance shows the same label, so the choice is stored, not only held by the
		// first screen.
		assertEquals("启动时不检查", mode(Robolectric.buildActivity(MainUpdateActivity.class).setup().get()));

		// The chooser is dismissed first. If the home screen opens no dialog, the latest dialog is
		// still this one and not showing; a prompt about the unsent row would be a new showing
		// dialog and fail the check.
		dialog.dismiss();
		Robolectric.buildActivity(IndexActivity.class).setup();
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown == dialog || !shown.isShowing());
	}

	private void login() {
		AppProcess.login("1001");
	}

	/**
	 * Inserts one unsent blood sugar row for user 1001; time and timeFlag share the value, and
	 * timeFlag is the key later lookups use.
	 */
	private void insertUnsentBlood(long timeFlag) {
		MyBlood blood = new MyBlood();
		blood.uid = "1001";
		blood.value = 7.2;
		blood.time = blood.timeFlag = timeFlag;
		blood.state = MyBlood.STATE_BREAKFIRST_BEFORE;
		blood.dateStr = "2023-11-15";
		blood.updateState = MyBlood.UPDATE_NO;
		MyBlood.insertMyBloodRecorder(app, blood);
	}

	/**
	 * Missing lipid values are passed as 0, so each of the two calls below leaves a different
	 * field at zero.
	 */
	private static void insertUnsentLipids(double tc, double tg, double ldl, long timeFlag) {
		MyXueZhi lipids = new MyXueZhi();
		lipids.uid = "1001";
		lipids.danguchun = tc;
		lipids.ganyou = tg;
		lipids.didanbai = ldl;
		lipids.date = "2023-11-15";
		lipids.time = "08:00";
		lipids.checkTime = lipids.timeFlag = timeFlag;
		lipids.updateState = MyXueZhi.UPDATE_NO;
		MyXueZhi.insertMyXueZhiRecorder(RuntimeEnvironment.getApplication(), lipids);
	}

	@Test
	public void updateNowWhenLoggedOutOpensLogin() {
		MainUpdateActivity update = Robolectric.buildActivity(MainUpdateActivity.class).setup().get();
		assertTrue(update.findViewById(R.id.updateButton).performClick());
		assertEquals(AccountActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** “立即同步”：首页在时由首页把未上传的行传到服务器，成功后首页关掉本页 */
	@Test
	public void updateNowUploadsUnsentRows() throws Exception {
		login();
		// The home screen is built first, since it performs the upload and then finishes the sync
		// screen.
		Robolectric.buildActivity(IndexActivity.class).setup();
		insertUnsentBlood(1700000100000L);
		insertUnsentLipids(5.8, 1.9, 0, 1700000200000L);
		insertUnsentLipids(4.6, 0, 2.7, 1700000300000L);

		MainUpdateActivity update = Robolectric.buildActivity(MainUpdateActivity.class).setup().get();
		assertTrue(update.findViewById(R.id.updateButton).performClick());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.DialogButton1).performClick());
		// The sync screen finishing is taken as the sign that the upload round trip is complete.
		AppProcess.waitFor(update::isFinishing);
		assertEquals(MyBlood.UPDATE_YES, MyBlood.getMyBloodByTimeFlag(app, 1700000100000L).updateState);
		// 血脂按各自的值上传
		String log = String.join("\n", StubServer.start().log());
		// The log is passed as the assertion message, so a failure shows what was actually sent.
		assertTrue(log, log.contains("\"tc\":5.8") && log.contains("\"tg\":1.9") && log.contains("\"tc\":4.6") && log.contains("\"ldl\":2.7"));
	}

	/** 上传发出后、答复处理前存下的读数不算已上传，仍等下一次上传 */
	@Test
	public void readingSavedDuringUploadStaysUnsent() throws Exception {
		login();
		Robolectric.buildActivity(IndexActivity.class).setup();
		insertUnsentBlood(1700000100000L);
		StubServer server = StubServer.start();
		// 服务器收到上传时（批次已建好，答复还没回）用户又存下一次读数
		StubServer.Handler[] submit = new StubServer.Handler[1];
		submit[0] = server.on("newnurse/dataSubmit", r -> {
			insertUnsentBlood(1700000200000L);
			return submit[0].handle(r);
		});
		try {
			MainUpdateActivity update = Robolectric.buildActivity(MainUpdateActivity.class).setup().get();
			assertTrue(update.findViewById(R.id.updateButton).performClick());
			assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.DialogButton1).performClick());
			AppProcess.waitFor(update::isFinishing);
		} finally {
			server.on("newnurse/dataSubmit", submit[0]);
		}
		// Only the row that existed when the batch was built is marked uploaded; the row inserted
		// during the request keeps UPDATE_NO.
		assertEquals(MyBlood.UPDATE_YES, MyBlood.getMyBloodByTimeFlag(app, 1700000100000L).updateState);
		assertEquals(MyBlood.UPDATE_NO, MyBlood.getMyBloodByTimeFlag(app, 1700000200000L).updateState);
	}
}
