/*
 * Tests the mood-record screen under Robolectric. The first test opens it from the home screen's
 * heart tile, picks a mood, types a description and saves. It then checks the success toast and
 * one server log line built from the user id, a mood code, the screen's date and time fields and
 * the description. The second test checks the two refusals by their toasts and by an unchanged
 * server log size.
 */
package com.zalvilix.app360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zalvilix.app360_2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** 记录心情：从检测页进入，选一种心情、写描述后保存，服务器收下；没选心情、描述超过 50 字照应用的提示拒绝 */
@RunWith(RobolectricTestRunner.class)
public class MoodRecordActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startProcess() throws Exception {
		AppProcess.start();
		AppProcess.login("1001");
	}

	@Test
	public void savedMoodReachesServer() throws Exception {
		IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
		assertTrue(home.findViewById(R.id.animation_relayout_heart).performClick());
		// The click only records an intent, and the mood screen is built from that same intent so
		// it gets whatever extras the home screen put in it.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(MoodRecordActivity.class.getName(), next.getComponent().getClassName());
		MoodRecordActivity mood = Robolectric.buildActivity(MoodRecordActivity.class, next).setup().get();

		assertTrue(mood.findViewById(R.id.animation_relayout_sad).performClick());
		assertEquals(View.VISIBLE, mood.findViewById(R.id.iv_sad).getVisibility());
		assertEquals(View.GONE, mood.findViewById(R.id.iv_happy).getVisibility());
		((TextView) mood.findViewById(R.id.moon_description)).setText("血糖有点高，心里不踏实");
		// Date and time are read back from the screen instead of being fixed, so the expected log
		// line matches whatever defaults the screen filled in at launch.
		String day = ((TextView) mood.findViewById(R.id.moon_choose_date)).getText().toString();
		String time = ((TextView) mood.findViewById(R.id.moon_choose_date_duan)).getText().toString();
		assertTrue(mood.findViewById(R.id.topbarRightTV).performClick());
		AppProcess.waitFor(mood::isFinishing);
		assertEquals("保存成功！", toast());
		// The sad mood shows up in the log line as code 3, after user 1001.
		assertTrue(StubServer.start().log().contains("心情 1001: 3 " + day + " " + time + " “血糖有点高，心里不踏实”"));
	}

	@Test
	public void noMoodOrLongDescriptionIsNotSent() throws Exception {
		// The log size is taken before any tap, and an equal size at the end shows that neither
		// refused save was sent.
		int logged = StubServer.start().log().size();
		MoodRecordActivity mood = Robolectric.buildActivity(MoodRecordActivity.class).setup().get();
		assertTrue(mood.findViewById(R.id.topbarRightTV).performClick());
		assertEquals("请选择心情", toast());

		assertTrue(mood.findViewById(R.id.animation_relayout_happy).performClick());
		((TextView) mood.findViewById(R.id.moon_description)).setText(new String(new char[51]).replace('\0', '好'));
		assertTrue(mood.findViewById(R.id.topbarRightTV).performClick());
		assertEquals("心情描述长度不可超过50！", toast());
		assertFalse(mood.isFinishing());
		assertEquals(logged, StubServer.start().log().size());
	}

	/** 应用的提示（CustomToast 把文字写在自己的视图里） */
	private static String toast() {
		// With no toast shown yet this returns an empty string, so a check fails on the text and
		// not with a NullPointerException.
		return ShadowToast.getLatestToast() == null ? "" : ((TextView) ShadowToast.getLatestToast().getView().findViewById(com.zalvilix.lib.R.id.toast_text)).getText().toString();
	}
}
