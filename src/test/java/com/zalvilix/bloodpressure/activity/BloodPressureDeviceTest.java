/*
 * Robolectric tests that drive the blood pressure screens against devices simulated through
 * BleDeviceManager. Each test builds BloodPressureActivity and then makes a cuff appear or send
 * data. It then idles the main looper so posted UI work has run before views, toasts, result codes
 * or stored rows are checked. AppProcess.next yields a controller for the next screen of a given
 * class. AppProcess.waitFor repeats its condition until it holds, which covers background saving
 * and uploading.
 */
package com.zalvilix.bloodpressure.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evnemex.comm.mylibrary.BleDeviceManager;
import com.zalvilix.app360.AppProcess;
import com.zalvilix.app360.IndexActivity;
import com.zalvilix.app360_2.R;
import com.zendelor.module.HealthDataModule;

import java.util.Arrays;
import java.util.List;
import java.util.Map;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import enuo.device.model.BloodPressure;
import server.StubServer;

/** 用血压计测血压（设备页 → 检测 → 结果详情 → 保存上传）、切换血压计、分享结果 */
@RunWith(RobolectricTestRunner.class)
public class BloodPressureDeviceTest {
	private static final String RBP = "00:11:22:33:44:77", RBP2 = "00:11:22:33:44:78", CLINK = "00:11:22:33:44:88";
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		AppProcess.start();
		BleDeviceManager.simulateReset();
		// 首页 IndexActivity 打开时建立数据库
		HealthDataModule.getInstance(app);
	}

	/**
	 * The range 0 to Long.MAX_VALUE covers any timestamp, so every stored reading of the user is
	 * returned.
	 */
	private List<BloodPressure> rows(String uid) {
		return HealthDataModule.getInstance(null).queryPressureData(uid, 0, Long.MAX_VALUE);
	}

	/** 在血压检测的设备页等到血压计连上，返回检测画面 */
	private ActivityController<BloodPressure_DeviceDetectionActivity> connectCuff(String name, String mac) throws InterruptedException {
		// setup runs the device page through create, start and resume before the cuff is
		// simulated; the caller opens the returned detection controller with get.
		Robolectric.buildActivity(BloodPressureActivity.class).setup();
		BleDeviceManager.simulateDevice(name, mac);
		return AppProcess.next(BloodPressure_DeviceDetectionActivity.class);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void cuffReadingShowsLevelAndIsStored() throws Exception {
		AppProcess.login("3001");
		BloodPressure_DeviceDetectionActivity detection = connectCuff("RBP-01", RBP).get();
		assertEquals(app.getString(R.string.pressure_maibobo), text(detection, R.id.tv_title));
		detection.findViewById(R.id.btn_device_start_test).performClick();
		// The last argument, 170, is what the detection screen shows while measuring; the first
		// three become systolic, diastolic and heart rate on the detail screen.
		BleDeviceManager.simulateBloodPressureResult(RBP, 150, 95, 105, 60, 120, 170);
		shadowOf(Looper.getMainLooper()).idle();
		// 充气中的袖带压力
		assertEquals("170", text(detection, R.id.textview_bp_value));
		BloodPressureDataDetailActivity detail = AppProcess.next(BloodPressureDataDetailActivity.class).get();
		assertEquals("150", text(detail, R.id.pressure_high_data));
		assertEquals("95", text(detail, R.id.pressure_low_data));
		assertEquals("105", text(detail, R.id.heart_rate_data));
		// 150/95 为第 4 级（需注意），心率 105 为偏快
		assertTrue(shown(detail, R.id.layout_blood_pressure_state4_mark));
		assertTrue(shown(detail, R.id.layout_heart_rate_state3_mark));
		assertEquals(app.getString(R.string.pressure_status_string4) + app.getString(R.string.heart_ate_status_string3), text(detail, R.id.pressure_suggest));
		// The server is started only after the reading is shown. The wait then lasts until row 0
		// reaches update state 11, and the expected log line is built from that row's server id.
		StubServer server = StubServer.start();
		AppProcess.waitFor(() -> !rows("3001").isEmpty() && rows("3001").get(0).getUpdateState() == 11);
		BloodPressure row = rows("3001").get(0);
		assertEquals(150, (int) row.getBloodPressureHigh());
		assertEquals(105, (int) row.getHeartRate());
		assertEquals(3, (int) row.getDataType());
		assertTrue(server.log().contains("血压 3001: 150/95 心率 105 id " + row.getServerId()));
	}

	/** 低功耗血压计：电量够才开始，充气中显示袖带压力；电量不足时提示 */
	@Test
	public void bleCuffStartsOnPowerAndShowsLivePressure() throws Exception {
		BloodPressure_DeviceDetectionActivity detection = connectCuff("ClinkBlood-01", CLINK).get();
		assertEquals(app.getString(R.string.pressure_pangao), text(detection, R.id.tv_title));
		detection.findViewById(R.id.btn_device_start_test).performClick();
		// Straight after the click the button shows a literal label, not a resource string, before
		// any frame arrives.
		assertEquals("准备测量", text(detection, R.id.btn_device_start_test));
		BleDeviceManager.simulateReceivedData(CLINK, new byte[]{4, 0, (byte) 0xb5, 30});
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.blood_pressure_device_no_power), ShadowToast.getTextOfLatestToast());
		// 电量不足：按钮回到“开始测量”，可再试
		assertEquals(app.getString(R.string.blood_pressure_start_test), text(detection, R.id.btn_device_start_test));
		// Both frames are queued before one idle, so only the end state is checked: the live value
		// 135 and the stop label.
		BleDeviceManager.simulateReceivedData(CLINK, new byte[]{4, 0, (byte) 0xb5, 80});
		BleDeviceManager.simulateReceivedData(CLINK, new byte[]{5, 0, (byte) 0xb7, 0, (byte) 135});
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("135", text(detection, R.id.textview_bp_value));
		assertEquals(app.getString(R.string.blood_pressure_stop_test), text(detection, R.id.btn_device_start_test));
	}

	/** 两台血压计时可切换；选择页上一台也没有了，返回 106，检测页把它交回血压检测页，回到首页 */
	@Test
	public void twoCuffsOpenChooseAndNoCuffLeftGoesHome() throws Exception {
		ActivityController<BloodPressureActivity> bp = Robolectric.buildActivity(BloodPressureActivity.class).setup();
		BleDeviceManager.simulateDevice("RBP-01", RBP);
		ActivityController<BloodPressure_DeviceDetectionActivity> detection = AppProcess.next(BloodPressure_DeviceDetectionActivity.class);
		// Kept because receiveResult finds the request that a result answers through the intent
		// that started it.
		Intent toDetection = shadowOf(bp.get()).getNextStartedActivityForResult().intent;
		BleDeviceManager.simulateDevice("RBP-02", RBP2);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(detection.get(), R.id.tv_changeDevice));
		detection.get().findViewById(R.id.tv_changeDevice).performClick();
		// Robolectric does not pause the detection screen by itself when the choose screen opens,
		// so the test does it.
		detection.pause();
		BloodPressure_DeviceChooseActivity choose = AppProcess.next(BloodPressure_DeviceChooseActivity.class).get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, ((ListView) choose.findViewById(R.id.listview)).getCount());
		Intent toChoose = shadowOf(detection.get()).getNextStartedActivityForResult().intent;
		// Both devices leave while the choose page is open. Results are then passed back by hand
		// in stack order: from the choose page to the detection page, and from there to the device
		// page.
		BleDeviceManager.simulateDeviceGone(RBP);
		BleDeviceManager.simulateDeviceGone(RBP2);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(choose, R.id.ll_noDevices));
		choose.findViewById(R.id.btn_back).performClick();
		assertEquals(106, shadowOf(choose).getResultCode());
		// The detection page finishes with the same code, 106, that it received, so the code
		// reaches the device page, which then opens IndexActivity.
		shadowOf(detection.get()).receiveResult(toChoose, 106, null);
		assertTrue(detection.get().isFinishing());
		assertEquals(106, shadowOf(detection.get()).getResultCode());
		shadowOf(bp.get()).receiveResult(toDetection, 106, null);
		assertTrue(bp.get().isFinishing());
		assertEquals(IndexActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** 没有血压计：15 秒后提示未发现设备（测试打断应用等待 15 秒的线程，省去真等） */
	@Test
	public void noCuffShowsMessage() throws Exception {
		BloodPressureActivity screen = Robolectric.buildActivity(BloodPressureActivity.class).setup().get();
		assertEquals(app.getString(R.string.bloodPressure_devices_conns), text(screen, R.id.tv_device_describe));
		// Each poll interrupts every thread whose stack has a frame of BloodPressureActivity or of
		// a nested or anonymous class of it, since their names share that prefix. Repeating this
		// on every poll also catches a thread that began waiting after an earlier poll.
		AppProcess.waitFor(() -> {
			for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
				if (Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().startsWith(BloodPressureActivity.class.getName()))) {
					e.getKey().interrupt();
				}
			}
			return text(screen, R.id.tv_device_describe).equals(app.getString(R.string.bloodGlucose_devices_no));
		});
	}
}
