package com.zalvilix.app360;

import static com.zalvilix.app360.PrivateDoctorTest.login;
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

/** issue 16 job 8：专家诊所：进行中的服务 → 留言板，留言由服务器保存并显示 */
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
		AppProcess.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.doctorListItemLayout).performClick();
		// 医生 id 以留言板读取的键交给它
		Intent intent = shadowOf(experts).getNextStartedActivity();
		assertEquals(BloodZixunActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("103", intent.getStringExtra("doctorId"));

		ActivityController<BloodZixunActivity> controller = Robolectric.buildActivity(BloodZixunActivity.class, intent).setup();
		BloodZixunActivity board = controller.get();
		ListView messages = (ListView) board.findViewById(R.id.liuyan_listview);
		AppProcess.waitFor(() -> messages.getAdapter() != null);
		((TextView) board.findViewById(R.id.liuyanEdittext)).setText("饭后总是犯困");
		board.findViewById(R.id.submitLiuyanBtn).performClick();
		AppProcess.waitFor(() -> messages.getAdapter().getCount() == messages.getHeaderViewsCount() + messages.getFooterViewsCount() + 1);
		controller.pause().stop().destroy();

		// 再进留言板：留言从服务器读回
		BloodZixunActivity again = Robolectric.buildActivity(BloodZixunActivity.class, intent).setup().get();
		ListView kept = (ListView) again.findViewById(R.id.liuyan_listview);
		AppProcess.waitFor(() -> kept.getAdapter() != null && kept.getAdapter().getCount() > kept.getHeaderViewsCount() + kept.getFooterViewsCount());
		View first = kept.getAdapter().getView(kept.getHeaderViewsCount(), null, kept);
		assertEquals("饭后总是犯困", text(first, R.id.comment_user_content_btn));
	}
}
