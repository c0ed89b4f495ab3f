/*
 * Robolectric tests of the feedback screen. The first test hosts IndexFragmentMine in a bare
 * FragmentActivity, goes through the evaluate dialog's "bad" button to the feedback screen, sends
 * a text, and checks that the stub server's log has an entry with the user id and the text. The
 * second test checks that text made only of blanks is refused and that the log size stays the
 * same.
 */
package com.zalvilix.app360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.zalvilix.app360.fragment.IndexFragmentMine;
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

/** 意见反馈：从“我的”页的评价对话框进入，发出的意见由服务器保存；空内容照应用的提示拒绝 */
@RunWith(RobolectricTestRunner.class)
public class MainFeedbackActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startProcess() throws Exception {
		AppProcess.start();
		AppProcess.login("1001");
	}

	@Test
	public void sendFeedbackFromEvaluateDialog() throws Exception {
		// A bare FragmentActivity hosts the fragment on its own; commitNow attaches it at once, so
		// its views can be found on the next line.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new IndexFragmentMine()).commitNow();
		assertTrue(host.findViewById(R.id.feedback_layout).performClick());
		Dialog evaluate = ShadowDialog.getLatestDialog();
		// The "bad" rating button closes the dialog and starts the feedback screen.
		assertTrue(evaluate.findViewById(R.id.btn_evalute_bad).performClick());
		assertFalse(evaluate.isShowing());
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(MainFeedbackActivity.class.getName(), next.getComponent().getClassName());

		MainFeedbackActivity feedback = Robolectric.buildActivity(MainFeedbackActivity.class, next).setup().get();
		((TextView) feedback.findViewById(R.id.feedback_edittext)).setText("希望增加夜间模式");
		assertTrue(feedback.findViewById(R.id.feedback_button).performClick());
		// Sending finishes the feedback screen, so waiting for isFinishing is waiting for the
		// server's answer to be handled.
		AppProcess.waitFor(feedback::isFinishing);
		assertEquals(app.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
		// StubServer.start() is used here to reach the server log; the entry reads "意见反馈 "
		// followed by the user id, a colon and the sent text.
		assertTrue(StubServer.start().log().contains("意见反馈 1001: 希望增加夜间模式"));
	}

	@Test
	public void emptyFeedbackIsNotSent() throws Exception {
		// Records the log size before the click, so the check at the end shows that no request was
		// logged.
		int logged = StubServer.start().log().size();
		MainFeedbackActivity feedback = Robolectric.buildActivity(MainFeedbackActivity.class).setup().get();
		((TextView) feedback.findViewById(R.id.feedback_edittext)).setText("   ");
		assertTrue(feedback.findViewById(R.id.feedback_button).performClick());
		assertEquals(app.getString(R.string.feedback_edittext), ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
		assertEquals(logged, StubServer.start().log().size());
	}
}
