/*
 * Tests manual entry on the blood glucose screen against HealthDataModule storage and GlucoseApi's
 * upload handling. Each test logs in as a fresh uid. enter drives the screen from switching to
 * manual input through saving, and rows reads every stored row for that uid. The server-side check
 * reads back through the app's own DataNetWorkModule query. GlucoseApi.refuseUploads is reset
 * after each test so that a refusal does not carry into the next one.
 */
package com.zalvilix.bloodglucose.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import com.zalvilix.app360.AppProcess;
import com.zalvilix.app360_2.R;
import com.zendelor.module.HealthDataModule;
import com.zendelor.module.network.DataNetWorkCacheModule;
import com.zendelor.module.network.DataNetWorkModule;

import enuo.device.model.Glucose;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.GlucoseApi;

/** 血糖检测画面的手动录入：保存为 Glucose 行、上传到服务器、服务器确认后改上传状态 */
@RunWith(RobolectricTestRunner.class)
public class BloodGlucoseActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	// 数据库与上传模块是进程内的单例，各测试用自己的用户，互不相扰
	private String uid;

	@Before
	public void startProcess() throws Exception {
		AppProcess.start();
		// nanoTime makes the uid unique for each test within the process, so rows() never sees
		// rows from an earlier test.
		uid = "hF" + System.nanoTime();
		AppProcess.login(uid);
		// 首页 IndexActivity 启动时所做：打开血糖数据库，启动补传定时器
		HealthDataModule.getInstance(app);
		DataNetWorkCacheModule.getInstance();
	}

	@After
	public void serverTakesUploads() {
		// Running after every test, even one that failed, matters because the flag is static and
		// would otherwise refuse uploads in later tests.
		GlucoseApi.refuseUploads = false;
	}

	/** 打开画面，切到手动录入，填日期、时间、数值，点保存 */
	private BloodGlucoseActivity enter(String date, String time, String value) {
		BloodGlucoseActivity a = Robolectric.buildActivity(BloodGlucoseActivity.class).setup().get();
		// Switching to manual input comes first, and the fields filled after it are the ones the
		// save reads.
		a.findViewById(R.id.tv_input).performClick();
		((TextView) a.findViewById(R.id.tv_calendar)).setText(date);
		((TextView) a.findViewById(R.id.tv_clock)).setText(time);
		((TextView) a.findViewById(R.id.et_input)).setText(value);
		// The click on btn_cancel is what saves on this screen, as the rows that follow it in the
		// tests show.
		a.findViewById(R.id.btn_cancel).performClick();
		return a;
	}

	private List<Glucose> rows() {
		// setUp has already created the module with the application before this call passes null,
		// and the range from 0 to Long.MAX_VALUE covers every check time.
		return HealthDataModule.getInstance(null).queryGlucoseData(uid, 0, Long.MAX_VALUE);
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void handEnteredValueIsStoredUploadedAndMarked() throws Exception {
		BloodGlucoseActivity a = enter("2024-03-05", "07:30", "6.5");
		AppProcess.waitFor(a::isFinishing);
		assertEquals(app.getString(R.string.app_update_data_success), toast());
		Glucose row = rows().get(0);
		assertEquals(1, rows().size());
		assertEquals(6.5, row.getValue(), 0);
		// 11 is the state after an accepted upload, in contrast to 10 in the refused-upload test.
		assertEquals(11, row.getUpdateState().intValue());
		// 服务器保存的记录：经应用自己的列表查询读回
		List<Glucose> server = new ArrayList<Glucose>();
		// Using the row's own time flag as both bounds limits the answer to that one check time;
		// failures are ignored, so the wait below never sees a result.
		DataNetWorkModule.getInstance().getGlucoseData(uid, row.getCheckTimeFlag(), row.getCheckTimeFlag(), new DataNetWorkModule.GlucoseResultCallback() {
			public void onFailure(IOException e) {
			}

			public void onResponse(List<Glucose> list) {
				server.addAll(list);
			}
		});
		AppProcess.waitFor(() -> !server.isEmpty());
		// A matching server id ties the local row to that exact server record.
		assertEquals(row.getServerId(), server.get(0).getServerId());
		assertEquals(6.5, server.get(0).getValue(), 0);
		assertEquals(row.getState(), server.get(0).getState());
	}

	@Test
	public void valueOutOfRangeIsCorrectedNotSaved() {
		// 40 is above the accepted range, so the screen replaces it with 33.3 and shows the
		// highest-value toast without saving; 1.0 likewise becomes 1.1.
		BloodGlucoseActivity a = enter("2024-03-05", "07:30", "40");
		assertEquals(app.getString(R.string.blood_value_highest), toast());
		assertEquals("33.3", ((TextView) a.findViewById(R.id.et_input)).getText().toString());
		((TextView) a.findViewById(R.id.et_input)).setText("1.0");
		a.findViewById(R.id.btn_cancel).performClick();
		assertEquals(app.getString(R.string.blood_value_lowest), toast());
		assertEquals("1.1", ((TextView) a.findViewById(R.id.et_input)).getText().toString());
		// No row and a screen still open show that neither corrected entry was saved.
		assertTrue(rows().isEmpty());
		assertFalse(a.isFinishing());
	}

	@Test
	public void secondValueInSameMinuteIsRefused() throws Exception {
		// The second entry uses the same date and minute, so it collides with this stored row.
		BloodGlucoseActivity first = enter("2024-03-05", "12:10", "8.2");
		AppProcess.waitFor(first::isFinishing);
		enter("2024-03-05", "12:10", "9.0");
		AppProcess.waitFor(() -> app.getString(R.string.blood_record_update_toast).equals(toast()));
		assertEquals(1, rows().size());
		// The kept value is the first one, 8.2, so the refused entry did not overwrite it.
		assertEquals(8.2, rows().get(0).getValue(), 0);
	}

	@Test
	public void refusedRowStaysUnsentAndIsSentAgain() throws Exception {
		// The flag is set before entering, so the very first upload is refused.
		GlucoseApi.refuseUploads = true;
		BloodGlucoseActivity a = enter("2024-03-05", "18:45", "5.4");
		AppProcess.waitFor(a::isFinishing);
		assertEquals(app.getString(R.string.app_update_data_fail), toast());
		assertEquals(10, rows().get(0).getUpdateState().intValue());
		// The server id stays null because no server accepted the row.
		assertNull(rows().get(0).getServerId());
		// 服务器恢复接收后，补传定时器把这一行再发一次
		GlucoseApi.refuseUploads = false;
		// getUpdateState() returns an Integer, and == 11 unboxes it, so the wait ends once the
		// stored state becomes 11.
		AppProcess.waitFor(() -> rows().get(0).getUpdateState() == 11);
		// Still exactly one row shows the resend updated the existing row rather than adding
		// another.
		assertEquals(1, rows().size());
	}
}
