package com.zalvilix.app360;

import static com.zalvilix.app360.BuyPrivateDoctorTest.detail;
import static com.zalvilix.app360.PrivateDoctorTest.login;
import static com.zalvilix.app360.PrivateDoctorTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.zalvilix.app360.hx.hy.ChatActivity;
import com.zalvilix.app360.utils.ShareConfig;
import com.zalvilix.app360_2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

/** issue 16 job 3：免费医生下单后从“我的医生”进入聊天，发消息、收到回复，提前结束服务 */
@RunWith(RobolectricTestRunner.class)
public class DoctorChatTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startProcess() throws Exception {
		AppProcess.start();
		EMClient.getInstance().logout(true, null);
	}

	/** 免费医生下单，回到首页，从网络诊所的“我的医生”打开与他的聊天 */
	static ChatActivity openChatWithFreeDoctor(String uid) throws Exception {
		login(uid);
		DoctorDetailActivity detail = detail("102");
		assertEquals("免费", text(detail, R.id.doctor_detail_service_fees_textview));
		detail.findViewById(R.id.layout_private_doctor).performClick();
		AppProcess.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		assertEquals(IndexActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		assertTrue(EMClient.getInstance().isLoggedInBefore());

		IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
		AppProcess.waitFor(() -> "0".equals(ShareConfig.getConfigString(home, "usdoctorpay", null)));
		home.findViewById(R.id.index_btn_02_index).performClick();
		ListView mine = (ListView) home.findViewById(R.id.clinic_doctor_listview);
		AppProcess.waitFor(() -> mine.getAdapter() != null && mine.getAdapter().getCount() == 1);
		mine.performItemClick(mine.getAdapter().getView(0, null, mine), 0, 0);
		Intent chat = shadowOf(home).getNextStartedActivity();
		assertEquals("102_doct", chat.getStringExtra("userId"));
		assertEquals(1, chat.getIntExtra("status", 0));
		return Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
	}

	@Test
	public void freeOrderOpensTheChatWhereMessagesGoBothWays() throws Exception {
		ChatActivity chat = openChatWithFreeDoctor("2004");
		assertEquals(android.view.View.VISIBLE, chat.findViewById(R.id.ease_chat_input_menu).getVisibility());
		((TextView) chat.findViewById(R.id.ease_chat_input_edit)).setText("最近血糖偏高怎么办？");
		chat.findViewById(R.id.ease_chat_send_button).performClick();
		ListView messages = (ListView) chat.findViewById(R.id.ease_chat_message_list);
		assertEquals(1, messages.getAdapter().getCount());
		// 第一条消息同时留言给医生（绑定医生）
		StubServer server = StubServer.start();
		AppProcess.waitFor(() -> server.log().stream().anyMatch(l -> l.contains("留言 uid=2004 doctid=102 最近血糖偏高怎么办？")));

		EMClient.getInstance().chatManager().receiveTextMessage("102_doct", "2004_user", EMMessage.ChatType.Chat, "少吃主食，按时复查");
		AppProcess.waitFor(() -> messages.getAdapter().getCount() == 2);
		assertEquals("少吃主食，按时复查", ((TextView) messages.getAdapter().getView(1, null, messages).findViewById(R.id.ease_row_bubble)).getText().toString());
	}

	@Test
	public void endingTheServiceEarlyOffersTheEvaluation() throws Exception {
		ChatActivity chat = openChatWithFreeDoctor("2005");
		chat.findViewById(R.id.ease_title_right_text).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.take_off_service).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.remindDialogPositiveButton).performClick();
		AppProcess.waitFor(() -> chat.findViewById(R.id.ease_chat_evaluate_layout).getVisibility() == android.view.View.VISIBLE);
		assertEquals("给医生评价", text(chat, R.id.btn_evalute));
		assertEquals(android.view.View.GONE, chat.findViewById(R.id.ease_chat_input_menu).getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
