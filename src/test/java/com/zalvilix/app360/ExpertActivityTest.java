/*
 * Tests two expert-clinic flows for logged-in users. In the first, a row of the expert list leads
 * to the BloodZixunActivity message board, where a post is made. The board is then destroyed and
 * rebuilt from the same intent, and the post must come back from the server. In the second, the
 * ZiXunDoctorInfoActivity, ZiXunDoctorOrderActivity and ZixunPayListActivity screens are walked
 * through for doctor 101. The payment step must report the order unpaid and stay open. AppProcess
 * restarts before each test, and each test logs in its own user.
 */
package com.zalvilix.app360;

import static com.zalvilix.app360.AppProcess.login;
import static com.zalvilix.app360.PrivateDoctorTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilix.app360_2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** 专家诊所：进行中的服务 → 留言板，留言由服务器保存并显示 */
@RunWith(RobolectricTestRunner.class)
public class ExpertActivityTest {
	@Before
	public void startProcess() throws Exception {
		AppProcess.start();
	}

	@Test
	public void aServiceOpensTheMessageBoardWhereAPostIsKept() throws Exception {
		login("1001");
		ExpertActivity experts = Robolectric.buildActivity(ExpertActivity.class).setup().get();
		ListView list = (ListView) experts.findViewById(R.id.listview_my_expert_list);
		// The list loads asynchronously, and user 1001 must have exactly one service.
		AppProcess.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		// The click goes to the row's inner layout rather than through performItemClick on the
		// list.
		row.findViewById(R.id.doctorListItemLayout).performClick();
		// 医生 id 以留言板读取的键交给它
		Intent intent = shadowOf(experts).getNextStartedActivity();
		assertEquals(BloodZixunActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("103", intent.getStringExtra("doctorId"));

		ActivityController<BloodZixunActivity> controller = Robolectric.buildActivity(BloodZixunActivity.class, intent).setup();
		BloodZixunActivity board = controller.get();
		ListView messages = (ListView) board.findViewById(R.id.liuyan_listview);
		// Waiting for the adapter keeps the later count checks from reading an unset adapter.
		AppProcess.waitFor(() -> messages.getAdapter() != null);
		((TextView) board.findViewById(R.id.liuyanEdittext)).setText("饭后总是犯困");
		board.findViewById(R.id.submitLiuyanBtn).performClick();
		// A ListView adapter counts header and footer views as items. So a message exists only
		// once the count exceeds both; with one header and one footer, a count of 3 means one
		// message.
		AppProcess.waitFor(() -> messages.getAdapter().getCount() > messages.getHeaderViewsCount() + messages.getFooterViewsCount());
		// The board is taken through pause, stop and destroy before a new one is built from the
		// same intent.
		controller.pause().stop().destroy();

		// 再进留言板：留言从服务器读回
		BloodZixunActivity again = Robolectric.buildActivity(BloodZixunActivity.class, intent).setup().get();
		ListView kept = (ListView) again.findViewById(R.id.liuyan_listview);
		AppProcess.waitFor(() -> kept.getAdapter() != null && kept.getAdapter().getCount() > kept.getHeaderViewsCount() + kept.getFooterViewsCount());
		// The first message sits right after the headers, so its position equals
		// getHeaderViewsCount().
		View first = kept.getAdapter().getView(kept.getHeaderViewsCount(), null, kept);
		assertEquals("饭后总是犯困", text(first, R.id.comment_user_content_btn));
	}

	/** 旧的咨询家族：医生信息 → 在线预约 → 订单 → 支付：付款按钮仍可用，订单未支付 */
	@Test
	public void orderingAnExpertEndsUnpaid() throws Exception {
		login("2012");
		Intent info = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ZiXunDoctorInfoActivity.class)
				.putExtra("doctorId", "101").putExtra("serviceType", 1);
		ZiXunDoctorInfoActivity doctor = Robolectric.buildActivity(ZiXunDoctorInfoActivity.class, info).setup().get();
		// The order button is looked up only after it exists, since the doctor info is filled in
		// asynchronously.
		AppProcess.waitFor(() -> doctor.findViewById(R.id.infoViewOnlineOrderBtn) != null);
		assertEquals("市第一人民医院", text(doctor, R.id.infoHospitalValueTextView));
		doctor.findViewById(R.id.infoViewOnlineOrderBtn).performClick();

		ZiXunDoctorOrderActivity order = Robolectric.buildActivity(ZiXunDoctorOrderActivity.class, shadowOf(doctor).getNextStartedActivity()).setup().get();
		// For serviceType 1 the fee is shown as "30元" and passed on as the int 30.
		assertEquals("30元", text(order, R.id.infoServiceTotalValueTextView));
		View pay = order.findViewById(R.id.infoViewPayBtn);
		pay.performClick();
		// 去支付后按钮仍可用（没有落到服务协议的开关里）
		assertEquals(true, pay.isEnabled());
		Intent payIntent = shadowOf(order).getNextStartedActivity();
		assertEquals(ZixunPayListActivity.class.getName(), payIntent.getComponent().getClassName());
		assertEquals(30, payIntent.getIntExtra("totalServiceFees", 0));

		ZixunPayListActivity payList = Robolectric.buildActivity(ZixunPayListActivity.class, payIntent).setup().get();
		ListView types = (ListView) payList.findViewById(R.id.pay_list_listview);
		// Selects the first payment type before pressing pay.
		types.getAdapter().getView(0, null, types).findViewById(R.id.payListItemImageButton).performClick();
		payList.findViewById(R.id.pay_list_button).performClick();
		AppProcess.waitFor(() -> "订单尚未支付".equals(ShadowToast.getTextOfLatestToast()));
		// The pay list screen stays open after the unpaid toast.
		assertEquals(false, payList.isFinishing());
	}
}

