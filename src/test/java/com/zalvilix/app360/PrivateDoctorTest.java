/*
 * Tests the private doctor list and following. User 2001 sees three doctors and filters by
 * hospital with a keyword, which leaves one. That doctor's detail screen then follows and
 * unfollows while the home screen's clinic tab lists, then hides, the doctor. The second test
 * serves one doctor row whose time fields are blank and checks that it is still listed. The two
 * text helpers are package-visible and statically imported by the outpatient test.
 */
package com.zalvilix.app360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilix.app360.utils.ShareConfig;
import com.zalvilix.app360_2.R;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** 私人医生列表、搜索、医生详情、关注后出现在网络诊所的“我的医生”里 */
@RunWith(RobolectricTestRunner.class)
public class PrivateDoctorTest {
	@Before
	public void startProcess() throws Exception {
		AppProcess.start();
	}

	/**
	 * Reads a TextView's text by id from a row or any other view.
	 */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Same lookup from an activity's content.
	 */
	static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void searchFollowAndShowUnderMyDoctors() throws Exception {
		AppProcess.login("2001");
		PrivateDoctorActivity list = Robolectric.buildActivity(PrivateDoctorActivity.class).setup().get();
		ListView doctors = (ListView) list.findViewById(R.id.listview_private_doctor_list);
		AppProcess.waitFor(() -> doctors.getAdapter() != null);
		assertEquals(3, doctors.getAdapter().getCount());

		// 按医院找
		((android.widget.Spinner) list.findViewById(R.id.privateDoctorSpinner)).setSelection(2, false);
		// The main looper is idled so the spinner's selection is delivered before the search runs
		// with it.
		shadowOf(Looper.getMainLooper()).idle();
		((TextView) list.findViewById(R.id.edittext_search_doctor)).setText("中心");
		list.findViewById(R.id.img_search_doctor).performClick();
		// Hospital filter plus keyword leave one of the three doctors.
		AppProcess.waitFor(() -> doctors.getAdapter().getCount() == 1);
		View row = doctors.getAdapter().getView(0, null, doctors);
		assertEquals("李华", text(row, R.id.private_doctor_name_textview));
		assertEquals("免费", text(row, R.id.private_doctor_service_textview));
		doctors.performItemClick(row, 0, 0);

		Intent intent = shadowOf(list).getNextStartedActivity();
		DoctorDetailActivity detail = Robolectric.buildActivity(DoctorDetailActivity.class, intent).setup().get();
		// The detail content becomes visible only after its data has loaded.
		AppProcess.waitFor(() -> detail.findViewById(R.id.all_ll).getVisibility() == View.VISIBLE);
		assertEquals("市中心医院 心内科", text(detail, R.id.doctor_detail_hospital_textview));
		assertEquals("关注", text(detail, R.id.textview_attent));
		detail.findViewById(R.id.textview_attent).performClick();
		// Following turns the button to 取消关注 and raises the fan count to 1.
		AppProcess.waitFor(() -> text(detail, R.id.textview_attent).equals("取消关注"));
		assertEquals("粉丝 1", text(detail, R.id.textview_fans));

		// 网络诊所的“我的医生”
		IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
		AppProcess.waitFor(() -> "0".equals(ShareConfig.getConfigString(home, "usdoctorpay", null)));
		home.findViewById(R.id.index_btn_02_index).performClick();
		ListView mine = (ListView) home.findViewById(R.id.clinic_doctor_listview);
		// The doctor just followed must be the only one under my doctors.
		AppProcess.waitFor(() -> mine.getAdapter() != null && mine.getAdapter().getCount() == 1);
		assertEquals("李华", text(mine.getAdapter().getView(0, null, mine), R.id.order_doctor_name_textview));

		// 取消关注后不再列出
		detail.findViewById(R.id.textview_attent).performClick();
		AppProcess.waitFor(() -> text(detail, R.id.textview_attent).equals("关注"));
		// After unfollowing, tapping the empty-doctors layout reloads, and the list must be
		// hidden.
		home.findViewById(R.id.layout_my_doctor_nor).performClick();
		AppProcess.waitFor(() -> home.findViewById(R.id.layout_my_doctor_nor).getVisibility() == View.VISIBLE);
		assertTrue(mine.getVisibility() == View.GONE);
	}

	/** 服务器的一行没有回复时间、也没有开始时间：这一行照样列出，整张列表不因它作废 */
	@Test
	public void doctorRowWithoutTimesIsStillListed() throws Exception {
		AppProcess.login("2001");
		// LinkedHashMap keeps the keys in insertion order. Every text field starts blank,
		// including both times, and then only id, name, deadline, service type and audit type are
		// filled.
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (String key : new String[] { "head", "title", "message", "replytime", "hospitalname", "hospitalid", "timestart" }) {
			row.put(key, "");
		}
		row.put("doctid", "102");
		row.put("doctname", "李华");
		row.put("deadline", 0);
		row.put("servicetype", 1);
		row.put("audittype", "2");
		StubServer server = StubServer.start();
		// on() hands back a handler, kept here and put back in finally so that later tests get the
		// usual clinicMyDoc reply even if an assertion fails.
		StubServer.Handler mine = server.on("patclinic/clinicMyDoc", r -> StubServer.envelope(1, "ok", Collections.singletonList(row)));
		try {
			IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
			AppProcess.waitFor(() -> "0".equals(ShareConfig.getConfigString(home, "usdoctorpay", null)));
			home.findViewById(R.id.index_btn_02_index).performClick();
			ListView list = (ListView) home.findViewById(R.id.clinic_doctor_listview);
			// One row listed shows the blank times did not drop it or void the list.
			AppProcess.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
			assertEquals("李华", text(list.getAdapter().getView(0, null, list), R.id.order_doctor_name_textview));
		} finally {
			server.on("patclinic/clinicMyDoc", mine);
		}
	}
}
