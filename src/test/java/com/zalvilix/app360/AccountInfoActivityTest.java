/*
 * Drives AccountInfoActivity through its dialogs and checks what ends up in the login preferences,
 * in StubServer's log and in the next started screen. Each test first writes a uid into the
 * preferences file the activity reads, then builds the screen with open(). dialog() always returns
 * the most recently shown dialog, so each dialog must be handled before the next click opens
 * another. Saving finishes on another thread, so the save test polls with AppProcess.waitFor
 * instead of idling once.
 */
package com.zalvilix.app360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilix.app360_2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountInfoActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * This is the file the uid and the saved profile fields are read from. Writing here before
	 * open() decides which account the screen loads.
	 */
	private final SharedPreferences login = app.getSharedPreferences("com.zalvilix.app360_2.loginsettings", Context.MODE_PRIVATE);

	/**
	 * Runs before every test, so the app's providers and databases exist before any activity is
	 * built.
	 */
	@Before
	public void startProcess() throws Exception {
		AppProcess.start();
	}

	/**
	 * setup() takes the activity through create, start and resume, so the returned screen has
	 * already loaded the seeded account.
	 */
	private AccountInfoActivity open() {
		return Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
	}

	/**
	 * Only the last shown dialog is reachable this way. After a click opens a new dialog, the
	 * earlier one can no longer be looked up here.
	 */
	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** 在最近的对话框的单选列表里选第 n 项并按确定，返回所选文字 */
	private static String choose(int n) {
		// The id comes from com.zalvilix.lib.R, not the app's R, because the dialog's content
		// views use the library's ids.
		ListView list = (ListView) dialog().findViewById(com.zalvilix.lib.R.id.DialogContentList);
		// The label is read before the click, so the caller can compare it with what the screen
		// shows afterwards.
		String item = (String) list.getAdapter().getItem(n);
		// The position n is passed both as the position and as the row id.
		list.performItemClick(list.getChildAt(n), n, n);
		// The choice is applied only when Button1, the confirming button, is pressed.
		dialog().findViewById(com.zalvilix.lib.R.id.DialogButton1).performClick();
		return item;
	}

	private static String text(AccountInfoActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void savedRecordIsKeptByServerAndShownAgain() throws Exception {
		// Seeds uid 1001. The later check on uid shows that the save keeps it.
		login.edit().putString("uid", "1001").commit();
		AccountInfoActivity a = open();
		a.findViewById(R.id.BasicInfoViewTitle).performClick();
		a.findViewById(R.id.nameLayout).performClick();
		((TextView) dialog().findViewById(com.zalvilix.lib.R.id.DialogContentEditText)).setText("王芳");
		dialog().findViewById(com.zalvilix.lib.R.id.DialogButton1).performClick();
		a.findViewById(R.id.proLayout).performClick();
		// Picks the third province (index 2). The city dialog opened next lists cities for this
		// choice.
		String province = choose(2);
		a.findViewById(R.id.cityLayout).performClick();
		ListView cities = (ListView) dialog().findViewById(com.zalvilix.lib.R.id.DialogContentList);
		// Takes the last entry, index getCount() - 1, rather than the first.
		String city = choose(cities.getCount() - 1);
		assertEquals(province, text(a, R.id.proValueTextView));
		assertEquals(city, text(a, R.id.cityValueTextView));

		a.findViewById(R.id.topbarRightTV).performClick();
		// The save finishes off the main thread, so every assertion below assumes this province
		// has reached the preferences first.
		AppProcess.waitFor(() -> province.equals(login.getString("resideprovince", "")));
		assertEquals("1001", login.getString("uid", ""));
		assertEquals("王芳", login.getString("name", ""));
		assertEquals(city, login.getString("city", ""));
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals(IndexActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		String kept = "";
		// Keeps the last matching log line for profile 1001, so if several saves were logged, the
		// most recent one is checked.
		for (String line : StubServer.start().log()) {
			kept = line.startsWith("档案 1001: ") ? line : kept;
		}
		// The line itself is the failure message, so a failure shows what the server received.
		assertTrue(kept, kept.contains("\"name\":\"王芳\"") && kept.contains("\"resideprovince\":\"" + province + "\""));

		// A fresh activity must show the saved name, province and city again.
		AccountInfoActivity again = open();
		assertEquals("王芳", text(again, R.id.nameValueTextView));
		assertEquals(province, text(again, R.id.proValueTextView));
		assertEquals(city, text(again, R.id.cityValueTextView));
	}

	/** 存的省份排在后面、没有城市：省份对话框开了又取消，再选城市按确定，填上这个省的第一个城市 */
	@Test
	public void cityConfirmedAfterProvinceDialogCancelled() {
		login.edit().putString("uid", "1001").putString("resideprovince", "新疆维吾尔自治区").commit();
		AccountInfoActivity a = open();
		a.findViewById(R.id.proLayout).performClick();
		// Button2 closes the province dialog without choosing anything.
		dialog().findViewById(com.zalvilix.lib.R.id.DialogButton2).performClick();
		a.findViewById(R.id.cityLayout).performClick();
		ListView cities = (ListView) dialog().findViewById(com.zalvilix.lib.R.id.DialogContentList);
		// Confirms without clicking any item, so the activity must choose a city itself. The
		// expected city is index 0 of the list it offered.
		dialog().findViewById(com.zalvilix.lib.R.id.DialogButton1).performClick();
		assertEquals(cities.getAdapter().getItem(0), text(a, R.id.cityValueTextView));
	}

	/** 返回键只弹一个“是否保存”对话框 */
	@Test
	public void backShowsOneSaveDialog() {
		login.edit().putString("uid", "1001").commit();
		AccountInfoActivity a = open();
		// Both the down and the up event of one back press are sent. A handler on either event
		// could open a dialog, and the count of one below rules out a second one.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// idle() runs work posted to the main looper, so a dialog posted late is also counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertEquals("资料已修改，是否保存？", ((TextView) dialog().findViewById(com.zalvilix.lib.R.id.DialogContentText)).getText().toString());
	}

	/** 选了“有外伤史”却没写描述：提示填写，不上传 */
	@Test
	public void traumaWithoutDescriptionIsNotSaved() {
		// A separate uid, 1002, is used for this case.
		login.edit().putString("uid", "1002").commit();
		AccountInfoActivity a = open();
		a.findViewById(R.id.trauma_history_yes_radio_button).performClick();
		a.findViewById(R.id.topbarRightTV).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请填写外伤史", ShadowToast.getTextOfLatestToast());
		// No started activity means the screen stayed open and nothing was saved onward.
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
