/*
 * Tests the free consultation screen. open waits until the screen has chosen between its two
 * layouts; ask opens it, submits one question and waits for it to finish. One test checks that the
 * question appears on the clinic tab and in the local ChatMessage store under the server's mid.
 * The other uses up the allowance with three questions and expects the find-a-doctor layout.
 * AppProcess restarts before each test.
 */
package com.zalvilix.app360;

import static com.zalvilix.app360.AppProcess.login;
import static com.zalvilix.app360.PrivateDoctorTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilix.app360.data.db.ChatMessage;
import com.zalvilix.app360.utils.ShareConfig;
import com.zalvilix.app360_2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 免费咨询：服务器给的提问余量，提问保存并出现在网络诊所，余量用完时的提示 */
@RunWith(RobolectricTestRunner.class)
public class FreeZixunTest {
	@Before
	public void startProcess() throws Exception {
		AppProcess.start();
	}

	private FreeZixunActivity open() throws Exception {
		FreeZixunActivity screen = Robolectric.buildActivity(FreeZixunActivity.class).setup().get();
		// One of the two containers becomes visible once the remaining count is known: _ll while
		// questions remain, _rl when none are left, as the second test asserts.
		AppProcess.waitFor(() -> screen.findViewById(R.id.go_to_find_doctor_ll).getVisibility() == View.VISIBLE
				|| screen.findViewById(R.id.go_to_find_doctor_rl).getVisibility() == View.VISIBLE);
		return screen;
	}

	private FreeZixunActivity ask(String question) throws Exception {
		FreeZixunActivity screen = open();
		((TextView) screen.findViewById(R.id.freezixun_edittext)).setText(question);
		screen.findViewById(R.id.freezixun_button).performClick();
		AppProcess.waitFor(screen::isFinishing);
		return screen;
	}

	@Test
	public void questionIsStoredAndShownOnTheClinicTab() throws Exception {
		login("2006");
		// The home screen stays alive while the question is asked, so its clinic list must pick up
		// the new question without being rebuilt.
		IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
		AppProcess.waitFor(() -> "0".equals(ShareConfig.getConfigString(home, "usdoctorpay", null)));
		home.findViewById(R.id.index_btn_02_index).performClick();
		AppProcess.waitFor(() -> home.findViewById(R.id.layout_my_doctor_nor).getVisibility() == View.VISIBLE);

		FreeZixunActivity screen = ask("餐后两小时血糖9.5正常吗？");
		assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
		ListView mine = (ListView) home.findViewById(R.id.clinic_doctor_listview);
		AppProcess.waitFor(() -> mine.getAdapter() != null && mine.getAdapter().getCount() == 1);
		View row = mine.getAdapter().getView(0, null, mine);
		// An unanswered question shows a placeholder in the doctor-name field and the question as
		// the message.
		assertEquals("暂无回答", text(row, R.id.order_doctor_name_textview));
		assertEquals("餐后两小时血糖9.5正常吗？", text(row, R.id.order_doctor_message_textview));
		// Submitting finishes the screen without starting another one.
		assertTrue(shadowOf(screen).getNextStartedActivity() == null);
		// 本地也记下了这条提问（mid 为服务器给的）
		ChatMessage stored = ChatMessage.getChatMessage(screen, ((com.zalvilix.app360.data.db.OrderDoctor) mine.getAdapter().getItem(0)).mid);
		assertEquals("餐后两小时血糖9.5正常吗？", stored.question);
	}

	@Test
	public void withNoFreeQuestionLeftOffersToFindADoctor() throws Exception {
		login("2007");
		// Three questions use up user 2007's allowance; each ask waits for the screen to finish
		// before the next one starts.
		for (int i = 0; i < 3; i++) {
			ask("问题" + i);
		}
		FreeZixunActivity screen = open();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.go_to_find_doctor_rl).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.go_to_find_doctor_ll).getVisibility());
		screen.findViewById(R.id.go_to_find_doctor).performClick();
		assertEquals(PrivateDoctorActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
