/*
 * Drives the blood glucose screens under Robolectric using a simulated Bluetooth manager and an
 * in-process stub server. Most tests log a user in, open the device screen, feed meter readings
 * through BleDeviceManager and follow the activities the app starts through AppProcess.next. setUp
 * restarts the process, clears simulated devices and opens the glucose database, so each test
 * starts with no meters. Stored rows are checked through HealthDataModule and uploads through the
 * stub server's request log. The last test builds the result screen straight from an intent to
 * check its share panel.
 */
package com.zalvilix.bloodglucose.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnemex.comm.mylibrary.BleDevice;
import com.evnemex.comm.mylibrary.BleDeviceManager;
import com.zalvilix.app360.AppProcess;
import com.zalvilix.app360_2.R;
import com.zendelor.module.HealthDataModule;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import lib.nurse.share.utils.PopShareShow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import enuo.device.model.Glucose;
import server.StubServer;

/** 用蓝牙血糖仪测血糖（设备页 → 检测 → 结果页 → 保存上传）与分享结果 */
@RunWith(RobolectricTestRunner.class)
public class BloodGlucoseDeviceTest {
	/**
	 * Two meter addresses. Tests pass the same one to simulateDevice and to simulateGlucoseResult,
	 * so each reading comes from the meter that was connected.
	 */
	private static final String AIKE = "00:11:22:33:44:55", HMD = "00:11:22:33:44:66";
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// The process restarts before devices are reset and before the database module is built
		// with the real application, because rows() later passes null for the context and relies
		// on this call having run.
		AppProcess.start();
		BleDeviceManager.simulateReset();
		// 首页 IndexActivity 打开时建立血糖数据库
		HealthDataModule.getInstance(app);
	}

	/**
	 * Reads every glucose row of one user over the range 0 to Long.MAX_VALUE; the list stays empty
	 * until the app has stored a reading.
	 */
	private List<Glucose> rows(String uid) {
		return HealthDataModule.getInstance(null).queryGlucoseData(uid, 0, Long.MAX_VALUE);
	}

	/** 在血糖检测的设备页等到血糖仪连上，返回检测画面 */
	private ActivityController<BloodGlucose_DeviceDetectionActivity> connectMeter(String name, String mac) throws InterruptedException {
		// setup() takes the device screen to resumed. The simulated device appearing afterwards is
		// expected to open the detection screen, which is returned as a controller so a test can
		// pause and resume it.
		Robolectric.buildActivity(BloodGlucoseActivity.class).setup();
		BleDeviceManager.simulateDevice(name, mac);
		return AppProcess.next(BloodGlucose_DeviceDetectionActivity.class);
	}

	/**
	 * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
	 * is not in the activity's layout.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 对话框里应用加入的列表（有内容的那个 ListView） */
	private static ListView list(View root) {
		// Depth-first search returning the first ListView that has at least one item, so an empty
		// ListView met earlier is skipped; returns null when nothing matches.
		if (root instanceof ListView && ((ListView) root).getCount() > 0) {
			return (ListView) root;
		}
		// The loop condition also tests for ViewGroup, so a leaf view ends the search of its
		// branch at once.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			ListView v = list(((ViewGroup) root).getChildAt(i));
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	@Test
	public void meterReadingShowsVerdictAndIsStored() throws Exception {
		// Each test logs in its own user id so rows saved by one test do not appear in another's
		// queries.
		AppProcess.login("2001");
		connectMeter("BLE-0001", AIKE);
		BleDeviceManager.simulateGlucoseResult(AIKE, 100, 0);
		BloodGlucose_NormalResultActivity result = AppProcess.next(BloodGlucose_NormalResultActivity.class).get();
		assertEquals("5.6", text(result, R.id.tv_result_show));
		// 改时段为早餐前（空腹）
		result.findViewById(R.id.tv_result_time_type).performClick();
		// Item 1 of the period list is clicked with a null view; the next assertion expects it to
		// be breakfast-before.
		list(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 1, 1);
		assertEquals("早餐前", text(result, R.id.tv_result_time_type));
		// Changing the period reclassifies the same 5.6, so the verdict switches to the
		// before-breakfast normal text.
		assertEquals(app.getString(R.string.bloodGlucose_result_nomal_eat_before_normal), text(result, R.id.tv_result_show_content));
		((TextView) result.findViewById(R.id.ed_remark)).setText("早饭前");
		// btn_cancel acts as save here: it finishes the screen, and the test then waits for the
		// stored row and the upload.
		result.findViewById(R.id.btn_cancel).performClick();
		assertTrue(result.isFinishing());
		StubServer server = StubServer.start();
		// Polls until both the local row and a dataSubmit request in the server log exist, so the
		// order in which they happen does not matter.
		AppProcess.waitFor(() -> !rows("2001").isEmpty() && server.log().stream().anyMatch(l -> l.contains("newnurse/dataSubmit")));
		Glucose row = rows("2001").get(0);
		assertEquals(5.6, row.getValue(), 0);
		// State 2 is the breakfast-before period picked in the dialog. dataType 5 is what this
		// meter path is expected to store, against 4 for the HMD meter below.
		assertEquals(2, (int) row.getState());
		assertEquals(5, (int) row.getDataType());
		assertEquals("早饭前", row.getOtherContent());
	}

	/** 血酮结果不处理；低于 1.1 进异常结果页，不保存 */
	@Test
	public void ketoneRefusedAndLowReadingShowsAbnormalScreen() throws Exception {
		AppProcess.login("2002");
		connectMeter("BLE-0001", AIKE);
		// The test expects a reading sent with flag 0x1000 to be refused as ketone data: a toast
		// appears and no screen is started.
		BleDeviceManager.simulateGlucoseResult(AIKE, 50, 0x1000);
		// Runs queued main-thread work so any toast posted there exists before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		// 应用的 CustomToast 把文字放在自己的布局里
		assertEquals("接收到血酮数据,该页面只能处理血糖数据", ((TextView) ShadowToast.getLatestToast().getView().findViewById(com.zalvilix.lib.R.id.toast_text)).getText().toString());
		// Null means the refused reading started no activity.
		assertNull(shadowOf(app).getNextStartedActivity());
		// Raw value 15 is expected to fall under the low limit named in the method's comment,
		// giving the abnormal screen with LO.
		BleDeviceManager.simulateGlucoseResult(AIKE, 15, 0);
		BloodGlucose_AbnormalResultActivity abnormal = AppProcess.next(BloodGlucose_AbnormalResultActivity.class).get();
		assertEquals("LO", text(abnormal, R.id.tv_result_show));
		assertEquals(app.getString(R.string.bloodGlucose_result_show_lo_content), text(abnormal, R.id.tv_result_show_content));
		abnormal.findViewById(R.id.btn_cancel).performClick();
		// Result code 101 is what the abnormal screen sets on closing; together with the empty
		// rows this confirms nothing was saved.
		assertEquals(101, shadowOf(abnormal).getResultCode());
		assertTrue(rows("2002").isEmpty());
	}

	/** 两台血糖仪：检测页显示“更多”，选择页列出两台，连上选中的那台并由它测量 */
	@Test
	public void severalMetersAreListedAndThePickedOneMeasures() throws Exception {
		AppProcess.login("2003");
		// The controller is kept so the detection screen's lifecycle can be driven by hand while
		// the chooser is in front.
		ActivityController<BloodGlucose_DeviceDetectionActivity> detection = connectMeter("BLE-0001", AIKE);
		// A second meter appearing while the first is connected is what makes the more button
		// visible.
		BleDeviceManager.simulateDevice("Glucose-01", HMD);
		shadowOf(Looper.getMainLooper()).idle();
		View more = detection.get().findViewById(R.id.btn_device_more);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		// Robolectric does not pause an activity when it starts another, so pause() stands for the
		// detection screen losing the foreground.
		detection.pause();
		BloodGlucose_DeviceChooseActivity choose = AppProcess.next(BloodGlucose_DeviceChooseActivity.class).get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView meters = (ListView) choose.findViewById(R.id.listview);
		assertEquals(2, meters.getCount());
		// getView builds row 1 straight from the adapter without laying out the list. Row 1 is
		// expected to be HMD, the meter added second.
		View row = meters.getAdapter().getView(1, null, meters);
		assertEquals("好轻松血糖仪", ((TextView) row.findViewById(R.id.tv_deviceName)).getText().toString());
		assertEquals(HMD, ((TextView) row.findViewById(R.id.tv_device_SN)).getText().toString());
		row.findViewById(R.id.btn_conn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(choose.isFinishing());
		// Picking HMD stores its address in the detection screen's static field and leaves AIKE
		// disconnected.
		assertEquals(HMD, BloodGlucose_DeviceDetectionActivity.deviceMacAddress);
		assertEquals(BleDevice.DeviceConnectState.Disconnect, BleDeviceManager.get(null).getDevice(AIKE).getDeviceState());
		// The screen is resumed before the reading is sent, so it is in the foreground when the
		// reading arrives.
		detection.resume();
		// This overload takes the value itself. The result intent carries it as tempDouble, with
		// dataType 4.
		BleDeviceManager.simulateGlucoseResult(HMD, 7.8);
		Intent result = AppProcess.next(BloodGlucose_NormalResultActivity.class).getIntent();
		assertEquals(7.8, result.getDoubleExtra("tempDouble", 0), 0);
		assertEquals(4, result.getIntExtra("dataType", 0));
	}

	/** 没有血糖仪：15 秒后提示未发现设备（测试打断应用等待 15 秒的线程，省去真等） */
	@Test
	public void noMeterShowsMessage() throws Exception {
		// No simulated device exists, so the screen opens in its connecting state.
		BloodGlucoseActivity screen = Robolectric.buildActivity(BloodGlucoseActivity.class).setup().get();
		assertEquals(app.getString(R.string.bloodGlucose_devices_conns), text(screen, R.id.tv_device_describe));
		// Each poll interrupts every thread with a BloodGlucoseActivity frame on its stack, then
		// checks for the no-device text. startsWith also matches inner and anonymous classes,
		// whose names are the outer name plus $. The poll repeats because the waiting thread may
		// not have started yet.
		AppProcess.waitFor(() -> {
			for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
				if (Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().startsWith(BloodGlucoseActivity.class.getName()))) {
					e.getKey().interrupt();
				}
			}
			return text(screen, R.id.tv_device_describe).equals(app.getString(R.string.bloodGlucose_devices_no));
		});
	}

	/** 分享：未装 QQ 时提示；“更多”用系统选择器发出文字 */
	@Test
	public void shareMoreSendsChooser() throws Exception {
		// Built straight from an intent holding value 5.6 and state 2, so no meter or login is
		// needed; state 2 gives the breakfast-before wording that the shared text starts with.
		Intent intent = new Intent(app, BloodGlucose_NormalResultActivity.class).putExtra("tempDouble", 5.6).putExtra("state", 2);
		BloodGlucose_NormalResultActivity result = Robolectric.buildActivity(BloodGlucose_NormalResultActivity.class, intent).setup().get();
		result.findViewById(R.id.iv_share).performClick();
		// PopShareShow.pop is a static popup, read directly to reach its grid of share targets.
		GridView grid = (GridView) PopShareShow.pop.getContentView().findViewById(com.zalvilix.lib.share.R.id.share_gridview);
		assertEquals(7, grid.getCount());
		// Position 2 is a target whose app is absent in the test environment; clicking it shows a
		// reminder toast and closes the popup.
		grid.getAdapter().getView(2, null, grid).findViewById(com.zalvilix.lib.share.R.id.framelayout).performClick();
		assertEquals(app.getString(R.string.share_QQ_reminder_message), ShadowToast.getTextOfLatestToast());
		assertFalse(PopShareShow.pop.isShowing());

		// The popup was dismissed, so share is clicked again and the grid is fetched afresh.
		result.findViewById(R.id.iv_share).performClick();
		grid = (GridView) PopShareShow.pop.getContentView().findViewById(com.zalvilix.lib.share.R.id.share_gridview);
		// Position 6 is the last of the seven items, the more entry that goes through the system
		// chooser.
		View other = grid.getAdapter().getView(6, null, grid);
		assertEquals("更多", ((TextView) other.findViewById(com.zalvilix.lib.share.R.id.share_tv)).getText().toString());
		other.findViewById(com.zalvilix.lib.share.R.id.framelayout).performClick();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT; its plain text starts
		// with the period, the value and the unit.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("我今天的早餐前血糖值：5.6mmol/L"));
	}
}
