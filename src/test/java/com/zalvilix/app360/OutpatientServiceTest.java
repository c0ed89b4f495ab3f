/*
 * Walks the outpatient booking flow across five screens. The clinic tab leads to the doctor list,
 * a search narrows it, the doctor detail opens the booking screen, and submitting returns to the
 * list's my-bookings tab, whose rows open a status screen. Each next screen is built from the
 * intent the previous one started, so extras pass as they do in the app. The second test checks
 * that a search with no results leaves the earlier row in place and that tapping it still opens
 * that row's doctor. Each test logs in itself rather than in setup.
 */
package com.zalvilix.app360;

import static com.zalvilix.app360.AppProcess.login;
import static com.zalvilix.app360.PrivateDoctorTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

/** 门诊预约：找可预约的医生，在详情里预约加号，“我的预约”列出它，预约状态与医生一周的出诊时间 */
@RunWith(RobolectricTestRunner.class)
public class OutpatientServiceTest {
	@Before
	public void startProcess() throws Exception {
		AppProcess.start();
	}

	/** 预约时段按钮里第一个可选的（医生出诊的半天） */
	private static Button firstOpenSlot(ViewGroup days) {
		for (int i = 0; i < days.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) days.getChildAt(i);
			for (int j = 1; j < row.getChildCount(); j++) {
				if (row.getChildAt(j).isEnabled()) {
					return (Button) row.getChildAt(j);
				}
			}
		}
		throw new AssertionError("no open slot");
	}

	@Test
	public void bookADoctorAndSeeTheBookingsStatus() throws Exception {
		login("1001");
		// 从网络诊所的“门诊预约”进入
		IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
		// The clinic tab is opened only once the home screen has stored usdoctorpay as "0".
		AppProcess.waitFor(() -> "0".equals(com.zalvilix.app360.utils.ShareConfig.getConfigString(home, "usdoctorpay", null)));
		home.findViewById(R.id.index_btn_02_index).performClick();
		home.findViewById(R.id.animation_relayout_outpatient).performClick();
		// The controller is kept so this screen can later be paused and resumed to reload its
		// lists.
		ActivityController<OutpatientServiceActivity> controller = Robolectric.buildActivity(OutpatientServiceActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		OutpatientServiceActivity screen = controller.get();
		ListView doctors = (ListView) screen.findViewById(R.id.listview_order_list);
		// Two doctors are listed before any search, and typing one character and searching must
		// leave one.
		AppProcess.waitFor(() -> doctors.getAdapter() != null && doctors.getAdapter().getCount() == 2);
		((TextView) screen.findViewById(R.id.edittext_outpatient)).setText("张");
		screen.findViewById(R.id.search_order_doctor_list).performClick();
		AppProcess.waitFor(() -> doctors.getAdapter().getCount() == 1);
		View row = doctors.getAdapter().getView(0, null, doctors);
		assertEquals("张明", text(row, R.id.order_doctor_name_textview));
		assertEquals("预约加号：20元/次", text(row, R.id.order_plus_textview));
		doctors.performItemClick(row, 0, 0);

		// The row click started the detail screen, and that intent carries the chosen doctor into
		// it.
		DoctorDetailActivity detail = Robolectric.buildActivity(DoctorDetailActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		AppProcess.waitFor(() -> detail.findViewById(R.id.all_ll).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.layout_yuyue_doctor).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), intent.getComponent().getClassName());
		OrderDetailActivity book = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
		// Enabled buttons follow the doctor's working half-days, so the test takes the first open
		// one and not a fixed button.
		firstOpenSlot((ViewGroup) book.findViewById(R.id.order_detail_days_layout)).performClick();
		book.findViewById(R.id.order_detail_submit_button).performClick();
		AppProcess.waitFor(book::isFinishing);
		assertEquals("预约已提交，请等待医生确认。", ShadowToast.getTextOfLatestToast());

		// 回到门诊预约：“我的预约”列出它（在种子里医生已确认的那个之后）
		controller.pause().resume();
		// After pause and resume, the my-bookings list must hold two rows: the confirmed seeded
		// booking at 0 and the new one at 1.
		ListView mine = (ListView) screen.findViewById(R.id.listview_my_order_doctor_list);
		AppProcess.waitFor(() -> mine.getAdapter() != null && mine.getAdapter().getCount() == 2);
		// The list is filled while its tab is hidden, and tapping the tab must make the layout
		// visible.
		screen.findViewById(R.id.textview_my_outpatient_service).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.my_doctor_layout).getVisibility());
		assertEquals("预约已提交，请等待医生确认！", text(mine.getAdapter().getView(1, null, mine), R.id.order_doctor_message_textview));
		mine.performItemClick(mine.getAdapter().getView(1, null, mine), 1, 1);
		OrderStatusActivity waiting = Robolectric.buildActivity(OrderStatusActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		assertEquals("预约已提交，请等待医生确认。", text(waiting, R.id.order_status_tv));
		assertEquals(View.VISIBLE, waiting.findViewById(R.id.order_wait_title).getVisibility());

		// 医生已确认的预约：状态与医生一周的出诊时间（张明周一、三、五、日上午出诊）
		View confirmed = mine.getAdapter().getView(0, null, mine);
		assertEquals("预约成功", text(confirmed, R.id.order_doctor_message_textview));
		mine.performItemClick(confirmed, 0, 0);
		OrderStatusActivity status = Robolectric.buildActivity(OrderStatusActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		assertEquals("您已预约成功！", text(status, R.id.order_status_tv));
		// Weekday colors arrive after a load, so the test waits for week1 to turn red, marking a
		// working day. week2 must keep the plain black text color.
		AppProcess.waitFor(() -> ((TextView) status.findViewById(R.id.order_reminder_week1)).getCurrentTextColor()
				== status.getResources().getColor(com.zalvilix.lib.R.color.color_red));
		assertEquals(status.getResources().getColor(R.color.color_textview_black),
				((TextView) status.findViewById(R.id.order_reminder_week2)).getCurrentTextColor());
	}

	/** 搜不到医生时，上一次搜到的行仍在，点它打开的是这位医生 */
	@Test
	public void aRowLeftByAnEmptySearchOpensItsDoctor() throws Exception {
		// The first search leaves one row, and the second search finds nothing.
		login("1001");
		OutpatientServiceActivity screen = Robolectric.buildActivity(OutpatientServiceActivity.class).setup().get();
		ListView doctors = (ListView) screen.findViewById(R.id.listview_order_list);
		((TextView) screen.findViewById(R.id.edittext_outpatient)).setText("李");
		screen.findViewById(R.id.search_order_doctor_list).performClick();
		AppProcess.waitFor(() -> doctors.getAdapter() != null && doctors.getAdapter().getCount() == 1);
		((TextView) screen.findViewById(R.id.edittext_outpatient)).setText("欧阳");
		screen.findViewById(R.id.search_order_doctor_list).performClick();
		// The no-data view marks the empty search as done, but the adapter still holds the earlier
		// row, so row 0 can still be built and clicked.
		AppProcess.waitFor(() -> screen.findViewById(R.id.out_re_layout_no_data).getVisibility() == View.VISIBLE);
		doctors.performItemClick(doctors.getAdapter().getView(0, null, doctors), 0, 0);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(DoctorDetailActivity.class.getName(), intent.getComponent().getClassName());
		// The doctor is passed to the detail screen as the orderDoctorDetail extra.
		assertEquals("李华", ((com.zalvilix.app360.data.db.OrderDoctorDetail) intent.getSerializableExtra("orderDoctorDetail")).getName());
	}
}
