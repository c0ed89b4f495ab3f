/*
 * Tests manual entry on the blood pressure screen: the fields are filled and save is clicked. The
 * tests then check the toast, the stored BloodPressure row, the server copy fetched back through
 * DataNetWorkModule, and the row's upload state. Setup restarts the process, logs in a fresh user,
 * and starts the database and the resend timer, so a refused upload can later be retried without
 * the screen. PressureApi.refuseUploads is a static switch on the stub server; the @After step
 * clears it after every test so later uploads are accepted.
 */
package com.zalvilix.bloodpressure.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;

import com.zalvilix.app360.AppProcess;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.ui.wheel.WheelView;
import com.zendelor.module.HealthDataModule;
import com.zendelor.module.network.DataNetWorkCacheModule;
import com.zendelor.module.network.DataNetWorkModule;

import enuo.device.model.BloodPressure;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.PressureApi;

/** 血压检测画面的手动录入：检查、保存为 BloodPressure 行、上传到服务器、服务器确认后改上传状态 */
@RunWith(RobolectricTestRunner.class)
public class BloodPressureActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	// 数据库与上传模块是进程内的单例，各测试用自己的用户
	private String uid;

	@Before
	public void startProcess() throws Exception {
		AppProcess.start();
		// nanoTime keeps each test's user distinct within the shared database.
		uid = "bp" + System.nanoTime();
		AppProcess.login(uid);
		// 首页 IndexActivity 启动时所做：打开数据库，启动补传定时器
		HealthDataModule.getInstance(app);
		DataNetWorkCacheModule.getInstance();
	}

	@After
	public void serverTakesUploads() {
		PressureApi.refuseUploads = false;
	}

	/** 打开画面，切到手动录入，填日期、时间、收缩压、舒张压、心率，点保存 */
	private BloodPressureActivity enter(String date, String time, String sys, String dia, String heart) {
		BloodPressureActivity a = Robolectric.buildActivity(BloodPressureActivity.class).setup().get();
		// Shows the manual entry form before its fields are filled.
		a.findViewById(R.id.tv_input).performClick();
		((TextView) a.findViewById(R.id.tv_calendar)).setText(date);
		((TextView) a.findViewById(R.id.tv_clock)).setText(time);
		((TextView) a.findViewById(R.id.et_input_systolic)).setText(sys);
		((TextView) a.findViewById(R.id.et_input_diastolic)).setText(dia);
		((TextView) a.findViewById(R.id.et_input_heart)).setText(heart);
		a.findViewById(R.id.btn_cancel).performClick();
		return a;
	}

	private List<BloodPressure> rows() {
		return HealthDataModule.getInstance(null).queryPressureData(uid, 0, Long.MAX_VALUE);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void handEnteredReadingIsStoredUploadedAndMarked() throws Exception {
		BloodPressureActivity a = enter("2024-03-05", "07:30", "128", "84", "72");
		// The screen finishing marks the end of saving and uploading; the toast and row are read
		// after it.
		AppProcess.waitFor(a::isFinishing);
		assertEquals(app.getString(R.string.app_update_data_success), toast());
		assertEquals(1, rows().size());
		BloodPressure row = rows().get(0);
		assertEquals(128, (int) row.getBloodPressureHigh());
		assertEquals(84, (int) row.getBloodPressureLow());
		assertEquals(72, (int) row.getHeartRate());
		// 11 marks a row accepted by the server, against 10 in the refused-upload test.
		assertEquals(11, (int) row.getUpdateState());
		// 服务器保存的记录：经应用自己的列表查询读回
		List<BloodPressure> server = new ArrayList<BloodPressure>();
		// Start and end are both checkTimeFlag, so only this reading comes back from the server.
		DataNetWorkModule.getInstance().getBloodPressure(uid, row.getCheckTimeFlag(), row.getCheckTimeFlag(), new DataNetWorkModule.BPResultCallback() {
			public void onFailure(IOException e) {
			}

			public void onResponse(List<BloodPressure> list) {
				server.addAll(list);
			}
		});
		AppProcess.waitFor(() -> !server.isEmpty());
		assertEquals(row.getServerId(), server.get(0).getServerId());
		assertEquals(row.getCheckTimeFlag(), server.get(0).getCheckTimeFlag());
		assertEquals(84, (int) server.get(0).getBloodPressureLow());
	}

	/** 范围、收缩压须高于舒张压：提示且不保存；相差不足 30 时问一次，“仍然上传”才保存；同一分钟的第二条被拒 */
	@Test
	public void checksRefuseConfirmAndRejectSameMinute() throws Exception {
		// 240 is above the systolic range. The checks the test meets are the ranges for systolic,
		// diastolic and heart rate, then systolic above diastolic; each one refuses with a toast
		// and saves nothing.
		BloodPressureActivity a = enter("2024-03-06", "08:00", "240", "80", "70");
		assertEquals("收缩压应为60-230之间的整数", toast());
		((TextView) a.findViewById(R.id.et_input_systolic)).setText("120");
		((TextView) a.findViewById(R.id.et_input_diastolic)).setText("30");
		a.findViewById(R.id.btn_cancel).performClick();
		assertEquals("舒张压应为40-150之间的整数", toast());
		((TextView) a.findViewById(R.id.et_input_diastolic)).setText("80");
		((TextView) a.findViewById(R.id.et_input_heart)).setText("230");
		a.findViewById(R.id.btn_cancel).performClick();
		assertEquals("心率应为40-220之间的整数", toast());
		((TextView) a.findViewById(R.id.et_input_heart)).setText("70");
		((TextView) a.findViewById(R.id.et_input_systolic)).setText("75");
		a.findViewById(R.id.btn_cancel).performClick();
		assertEquals("收缩压应大于舒张压", toast());
		assertTrue(rows().isEmpty());

		((TextView) a.findViewById(R.id.et_input_systolic)).setText("100");
		// 100 over 80 differs by 20, under 30, so a confirm dialog appears instead of saving.
		a.findViewById(R.id.btn_cancel).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.check_data), ((TextView) confirm.findViewById(com.zalvilix.lib.R.id.DialogContentText)).getText().toString());
		// DialogButton2 clears the systolic field and keeps the screen open; DialogButton1 below
		// uploads anyway.
		confirm.findViewById(com.zalvilix.lib.R.id.DialogButton2).performClick();
		assertEquals("", ((TextView) a.findViewById(R.id.et_input_systolic)).getText().toString());
		assertTrue(rows().isEmpty());
		assertFalse(a.isFinishing());

		BloodPressureActivity b = enter("2024-03-06", "08:00", "100", "80", "70");
		ShadowDialog.getLatestDialog().findViewById(com.zalvilix.lib.R.id.DialogButton1).performClick();
		AppProcess.waitFor(b::isFinishing);
		assertEquals(1, rows().size());
		// Same date and minute as the saved row, so it is refused and the stored row keeps
		// systolic 100.
		enter("2024-03-06", "08:00", "130", "85", "75");
		assertEquals(app.getString(R.string.blood_pressure_same_time_toast), toast());
		assertEquals(1, rows().size());
		assertEquals(100, (int) rows().get(0).getBloodPressureHigh());
	}

	/** 先给昨天选了晚于现在的钟点，再把日期改成今天：将来的测量时间被拒，日期不变 */
	@Test
	public void todayWithALaterHourIsRefused() throws Exception {
		// Waits until the time is before 23:59, so the 23:59 picked below is later than now on
		// today's date.
		AppProcess.waitFor(() -> Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60 + Calendar.getInstance().get(Calendar.MINUTE) < 23 * 60 + 59);
		Calendar today = Calendar.getInstance(), day = Calendar.getInstance();
		day.add(Calendar.DATE, -1);
		String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
		BloodPressureActivity a = Robolectric.buildActivity(BloodPressureActivity.class).setup().get();
		a.findViewById(R.id.tv_input).performClick();
		((TextView) a.findViewById(R.id.tv_calendar)).setText(yesterday);
		a.findViewById(R.id.ll_time_clock).performClick();
		Dialog time = ShadowDialog.getLatestDialog();
		((WheelView) time.findViewById(R.id.hour)).setCurrentItem(23);
		((WheelView) time.findViewById(R.id.minute)).setCurrentItem(59);
		time.findViewById(com.zalvilix.lib.R.id.DialogButton1).performClick();
		assertEquals("23:59", ((TextView) a.findViewById(R.id.tv_clock)).getText().toString());
		a.findViewById(R.id.ll_time_calendar).performClick();
		Dialog date = ShadowDialog.getLatestDialog();
		((WheelView) date.findViewById(R.id.year)).setCurrentItem(today.get(Calendar.YEAR) - 1900);
		((WheelView) date.findViewById(R.id.month)).setCurrentItem(today.get(Calendar.MONTH));
		((WheelView) date.findViewById(R.id.day)).setCurrentItem(today.get(Calendar.DAY_OF_MONTH) - 1);
		date.findViewById(com.zalvilix.lib.R.id.DialogButton1).performClick();
		// Today at 23:59 would be in the future, so the toast appears and yesterday's date stays.
		assertEquals(app.getString(R.string.blood_record_after_date), toast());
		assertEquals(yesterday, ((TextView) a.findViewById(R.id.tv_calendar)).getText().toString());
	}

	@Test
	public void refusedRowStaysUnsentAndIsSentAgain() throws Exception {
		// Set before saving, so the upload fails, leaving update state 10, no serverId and the
		// fail toast.
		PressureApi.refuseUploads = true;
		BloodPressureActivity a = enter("2024-03-07", "18:45", "135", "88", "80");
		AppProcess.waitFor(a::isFinishing);
		assertEquals(app.getString(R.string.app_update_data_fail), toast());
		assertEquals(10, (int) rows().get(0).getUpdateState());
		assertNull(rows().get(0).getServerId());
		// 服务器恢复接收后，补传定时器把这一行再发一次
		PressureApi.refuseUploads = false;
		// With uploads accepted again, the resend timer started in setup sends the row, which
		// moves to 11 without a second row appearing.
		AppProcess.waitFor(() -> rows().get(0).getUpdateState() == 11);
		assertEquals(1, rows().size());
	}
}
