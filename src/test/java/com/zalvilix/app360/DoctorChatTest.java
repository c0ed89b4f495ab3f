/*
 * Covers the doctor chat screen in several forms: after ordering a free doctor, from the consult
 * history, as a group-service chat, with the follow-up question limit, and for an expired invited
 * service. The shared helpers build on each other. orderFreeDoctor logs in, orders doctor 102
 * through its detail screen and requires the chat client to be logged in. openChatWithFreeDoctor
 * then opens the clinic tab and follows the single "my doctor" row into ChatActivity. Each test
 * logs in a different user id. Before every test the process is restarted and the chat client
 * logged out.
 */
package com.zalvilix.app360;

import static com.zalvilix.app360.BuyPrivateDoctorTest.detail;
import static com.zalvilix.app360.AppProcess.login;
import static com.zalvilix.app360.PrivateDoctorTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RatingBar;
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

/** 免费医生下单后从“我的医生”进入聊天，发消息、收到回复，提前结束服务 */
@RunWith(RobolectricTestRunner.class)
public class DoctorChatTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startProcess() throws Exception {
		AppProcess.start();
		// Logging the chat client out first means isLoggedInBefore in orderFreeDoctor reflects the
		// login the order itself caused, not one left from an earlier test on the shared client.
		EMClient.getInstance().logout(true, null);
	}

	/** 免费医生下单，下单后回到首页 */
	static void orderFreeDoctor(String uid) throws Exception {
		login(uid);
		// detail comes from BuyPrivateDoctorTest; doctor 102 must be shown as free for this path.
		DoctorDetailActivity detail = detail("102");
		assertEquals("免费", text(detail, R.id.doctor_detail_service_fees_textview));
		detail.findViewById(R.id.layout_private_doctor).performClick();
		// The order completes asynchronously, so the test waits until some activity is queued
		// before taking it.
		AppProcess.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		assertEquals(IndexActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		assertTrue(EMClient.getInstance().isLoggedInBefore());
	}

	/** 免费医生下单，从网络诊所的“我的医生”打开与他的聊天 */
	static ChatActivity openChatWithFreeDoctor(String uid) throws Exception {
		orderFreeDoctor(uid);
		IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
		// The clinic tab reacts to usdoctorpay: "0" here leads to the doctor list, while "2" in
		// anExpiredInvitedServiceOffersRenewal sends the tab straight into a chat.
		AppProcess.waitFor(() -> "0".equals(ShareConfig.getConfigString(home, "usdoctorpay", null)));
		home.findViewById(R.id.index_btn_02_index).performClick();
		ListView mine = (ListView) home.findViewById(R.id.clinic_doctor_listview);
		AppProcess.waitFor(() -> mine.getAdapter() != null && mine.getAdapter().getCount() == 1);
		mine.performItemClick(mine.getAdapter().getView(0, null, mine), 0, 0);
		Intent chat = shadowOf(home).getNextStartedActivity();
		// Chat ids put a suffix after the numeric id: doctor 102 is "102_doct" and users appear as
		// "<uid>_user".
		assertEquals("102_doct", chat.getStringExtra("userId"));
		assertEquals(1, chat.getIntExtra("status", 0));
		return Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
	}

	/** 咨询历史列出咨询过的医生，点一行回到聊天 */
	@Test
	public void historyListsConsultedDoctorsAndReopensTheChat() throws Exception {
		// Only the order is placed; the history screen is built directly, without going through
		// the home screen.
		orderFreeDoctor("2011");
		HistoryConsultActivity history = Robolectric.buildActivity(HistoryConsultActivity.class).setup().get();
		ListView doctors = (ListView) history.findViewById(R.id.listview_history_consult_list);
		AppProcess.waitFor(() -> doctors.getAdapter() != null && doctors.getAdapter().getCount() == 1);
		android.view.View row = doctors.getAdapter().getView(0, null, doctors);
		assertEquals("李华", text(row, R.id.history_consult_doctor_name_textview));
		doctors.performItemClick(row, 0, 0);
		Intent chat = shadowOf(history).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("102_doct", chat.getStringExtra("userId"));
		// The freshly ordered service has no evaluation yet, so isevaluate is "0".
		assertEquals("0", chat.getStringExtra("isevaluate"));
	}

	@Test
	public void freeOrderOpensTheChatWhereMessagesGoBothWays() throws Exception {
		ChatActivity chat = openChatWithFreeDoctor("2004");
		assertEquals(android.view.View.VISIBLE, chat.findViewById(R.id.ease_chat_input_menu).getVisibility());
		((TextView) chat.findViewById(R.id.ease_chat_input_edit)).setText("最近血糖偏高怎么办？");
		chat.findViewById(R.id.ease_chat_send_button).performClick();
		ListView messages = (ListView) chat.findViewById(R.id.ease_chat_message_list);
		// The sent message is in the list as soon as the click returns; only the server leaving a
		// message is waited for below.
		assertEquals(1, messages.getAdapter().getCount());
		// 第一条消息同时留言给医生（绑定医生）
		StubServer server = StubServer.start();
		AppProcess.waitFor(() -> server.log().stream().anyMatch(l -> l.contains("留言 uid=2004 doctid=102 最近血糖偏高怎么办？")));

		// Injects an incoming text from the doctor's chat id to the user's, as the chat service
		// would deliver it.
		EMClient.getInstance().chatManager().receiveTextMessage("102_doct", "2004_user", EMMessage.ChatType.Chat, "少吃主食，按时复查");
		AppProcess.waitFor(() -> messages.getAdapter().getCount() == 2);
		// Row 0 is the question just sent, so the reply is row 1.
		assertEquals("少吃主食，按时复查", ((TextView) messages.getAdapter().getView(1, null, messages).findViewById(R.id.ease_row_bubble)).getText().toString());
	}

	@Test
	public void endingTheServiceEarlyLeadsToAnEvaluationThatIsKept() throws Exception {
		ChatActivity chat = openChatWithFreeDoctor("2005");
		// The title's right text opens a popup holding the take-off-service item, and its
		// confirmation dialog ends the service.
		chat.findViewById(R.id.ease_title_right_text).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.take_off_service).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.remindDialogPositiveButton).performClick();
		// Ending the service swaps the input bar for the evaluation layout; the change arrives
		// asynchronously.
		AppProcess.waitFor(() -> chat.findViewById(R.id.ease_chat_evaluate_layout).getVisibility() == android.view.View.VISIBLE);
		assertEquals("给医生评价", text(chat, R.id.btn_evalute));
		assertEquals(android.view.View.GONE, chat.findViewById(R.id.ease_chat_input_menu).getVisibility());

		// 评价医生，服务器保存，评价详情里显示
		chat.findViewById(R.id.btn_evalute).performClick();
		Intent intent = shadowOf(chat).getNextStartedActivity();
		assertEquals("102", intent.getStringExtra("docid"));
		DoctorEvaluateActivity evaluate = Robolectric.buildActivity(DoctorEvaluateActivity.class, intent).setup().get();
		// The doctor's name loads asynchronously; waiting for it means the form is filled in only
		// after loading.
		AppProcess.waitFor(() -> text(evaluate, R.id.doctor_evaluate_name_textview).equals("李华"));
		((RatingBar) evaluate.findViewById(R.id.ratingbar_doctor)).setRating(4);
		((TextView) evaluate.findViewById(R.id.doctor_evaluate_edittext)).setText("回复及时，很耐心");
		evaluate.findViewById(R.id.evaluate_button).performClick();
		// The detail screen shows the written text straight from its intent, while its review list
		// fills in later, hence the second wait.
		AppProcess.waitFor(() -> shadowOf(evaluate).peekNextStartedActivity() != null);
		DoctorEvaluateDetailActivity shown = Robolectric.buildActivity(DoctorEvaluateDetailActivity.class,
				shadowOf(evaluate).getNextStartedActivity()).setup().get();
		assertEquals("回复及时，很耐心", text(shown, R.id.evaluta_content));
		ListView reviews = (ListView) shown.findViewById(R.id.listview_evalute);
		AppProcess.waitFor(() -> reviews.getAdapter() != null && reviews.getAdapter().getCount() == 1);
		assertEquals("回复及时，很耐心", text(reviews.getAdapter().getView(0, null, reviews), R.id.item_doc_evaluate_info_tv));
	}

	/** 免费咨询得到医生回答后的五次追问：按条计数，离开时同步到服务器，换一台设备从服务器取回 */
	@Test
	public void fiveFollowUpQuestionsAreCountedAndSynced() throws Exception {
		login("2008");
		// Logs in to the chat client directly, with empty callbacks, because this test skips the
		// ordering that would otherwise do it.
		EMClient.getInstance().login("2008_user", "-", new com.hyphenate.EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String error) {
			}

			public void onProgress(int progress, String status) {
			}
		});
		// These flags are set by hand here. In aGroupServiceOpensItsGroupChat the clinic tab
		// itself leaves isPri false before a group chat.
		ShareConfig.setConfig(app, "myDoct", true);
		ShareConfig.setConfig(app, "isPri", false);
		// chatType 2 is the group chat type, as asserted for the group service below; doctId and
		// mid also make up the counter key used further down.
		Intent intent = new Intent(app, ChatActivity.class).putExtra("userId", "group9001").putExtra("chatType", 2)
				.putExtra("doctId", "101").putExtra("mid", "9001").putExtra("status", 1).putExtra("userName", "张明");
		org.robolectric.android.controller.ActivityController<ChatActivity> first = Robolectric.buildActivity(ChatActivity.class, intent).setup();
		ChatActivity chat = first.get();
		// The count starts at five and each send takes one, so five sends reach zero. At zero the
		// input bar is hidden and the button offers to buy the doctor.
		AppProcess.waitFor(() -> text(chat, R.id.ease_chat_question_times).equals("您还有5次追问机会"));
		for (int i = 1; i <= 5; i++) {
			((TextView) chat.findViewById(R.id.ease_chat_input_edit)).setText("追问" + i);
			chat.findViewById(R.id.ease_chat_send_button).performClick();
		}
		assertEquals("您还有0次追问机会", text(chat, R.id.ease_chat_question_times));
		assertEquals("购买该医生", text(chat, R.id.btn_evalute));
		assertEquals(android.view.View.GONE, chat.findViewById(R.id.ease_chat_input_menu).getVisibility());
		// The first screen is torn down fully, and the server log must then show the
		// update_fivehance request answered with 200.
		first.pause().stop().destroy();
		StubServer server = StubServer.start();
		AppProcess.waitFor(() -> server.log().stream().anyMatch(l -> l.startsWith("GET patclinic/update_fivehance -> 200")));

		// 另一台设备：本地没有计数，从服务器取回
		com.zalvilix.app360.utils.AppConfig.setConfig("userid2008doctid101mesid9001", 0);
		ChatActivity again = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		AppProcess.waitFor(() -> text(again, R.id.ease_chat_question_times).equals("您还有0次追问机会"));
		assertEquals("购买该医生", text(again, R.id.btn_evalute));
	}

	/** 种子用户 1001 的群组服务：“我的医生”列出它，点开是群聊，消息发到群里，群里医生的回复显示 */
	@Test
	public void aGroupServiceOpensItsGroupChat() throws Exception {
		login("1001");
		// The first launch logs in to the chat client and fetches the group. Its screen is
		// discarded and a second IndexActivity is built once the login has happened.
		Robolectric.buildActivity(IndexActivity.class).setup();
		AppProcess.waitFor(() -> EMClient.getInstance().isLoggedInBefore());
		// 再次启动：聊天服务已登录，群已取到
		IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
		home.findViewById(R.id.index_btn_02_index).performClick();
		ListView mine = (ListView) home.findViewById(R.id.clinic_doctor_listview);
		AppProcess.waitFor(() -> mine.getAdapter() != null && mine.getAdapter().getCount() == 1);
		mine.performItemClick(mine.getAdapter().getView(0, null, mine), 0, 0);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(2, intent.getIntExtra("chatType", 0));
		assertEquals(false, ShareConfig.getConfigBoolean(app, "isPri", true));
		String group = intent.getStringExtra("userId");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		((TextView) chat.findViewById(R.id.ease_chat_input_edit)).setText("孕期一天吃几顿？");
		chat.findViewById(R.id.ease_chat_send_button).performClick();
		// The sent message is checked in the group conversation itself, where its sender must be
		// "1001_user".
		assertEquals("1001_user", EMClient.getInstance().chatManager().getConversation(group, com.hyphenate.chat.EMConversation.EMConversationType.GroupChat, false).getLastMessage().getFrom());
		EMClient.getInstance().chatManager().receiveTextMessage("101_doct", group, EMMessage.ChatType.GroupChat, "少量多餐");
		ListView messages = (ListView) chat.findViewById(R.id.ease_chat_message_list);
		AppProcess.waitFor(() -> messages.getAdapter().getCount() == 2);
		assertEquals("少量多餐", ((TextView) messages.getAdapter().getView(1, null, messages).findViewById(R.id.ease_row_bubble)).getText().toString());
	}

	/** 医生邀请的用户服务到期：网络诊所直接进聊天，提示续费，续费去购买邀请的医生 */
	@Test
	public void anExpiredInvitedServiceOffersRenewal() throws Exception {
		login("3001");
		IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
		// With usdoctorpay "2" the clinic tab starts a chat directly, so there is no list to pick
		// from.
		AppProcess.waitFor(() -> "2".equals(ShareConfig.getConfigString(home, "usdoctorpay", null)));
		home.findViewById(R.id.index_btn_02_index).performClick();
		AppProcess.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals("101_doct", intent.getStringExtra("userId"));
		// Status 4 is the expired case; the chat shows the expiry dialog as soon as setup
		// completes.
		assertEquals(4, intent.getIntExtra("status", 0));
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("本次服务已到期", ((TextView) dialog.findViewById(R.id.remindDialogMessage)).getText().toString());
		dialog.findViewById(R.id.remindDialogPositiveButton).performClick();
		Intent renew = shadowOf(chat).getNextStartedActivity();
		assertEquals(BuyPrivateDoctorActivity.class.getName(), renew.getComponent().getClassName());
		assertEquals("101", renew.getStringExtra("docid"));
		// Renewal passes doctor 101 and the fee as the string "30", and the chat screen finishes.
		assertEquals("30", renew.getStringExtra("serviceFee"));
		assertTrue(chat.isFinishing());
	}
}

