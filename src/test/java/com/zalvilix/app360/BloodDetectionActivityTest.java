/*
 * Exercises BloodDetectionActivity and BloodCheckNewActivity with hand entry and with readings
 * injected through BleDeviceManager's simulate methods. It checks the MyBlood rows stored for uid
 * 1001 and the upload lines in StubServer's log. Before each test, simulated devices are reset and
 * the uid is logged in. rows() reads every row back, and saves and uploads that finish on other
 * threads are awaited with AppProcess.waitFor.
 */
package com.zalvilix.app360;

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
import android.widget.ListView;
import android.widget.TextView;

import com.evnemex.comm.mylibrary.BleDeviceManager;
import com.zalvilix.app360.data.db.MyBlood;
import com.zalvilix.app360_2.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** 旧版血糖画面：手动录入的读数、蓝牙血糖仪（经旧版库的广播）测得的读数，存为 MyBlood 行并上传 */
@RunWith(RobolectricTestRunner.class)
public class BloodDetectionActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * One uid is written to the login settings and used to query rows, so both refer to the same
	 * account.
	 */
	private final String uid = "1001";

	@Before
	public void startProcess() throws Exception {
		AppProcess.start();
		// Called before login, so every test starts from BleDeviceManager's reset state.
		BleDeviceManager.simulateReset();
		AppProcess.login(uid);
	}

	private List<MyBlood> rows() {
		// The range 0 to Long.MAX_VALUE covers every time, so all of this uid's rows come back.
		List<MyBlood> rows = MyBlood.getMyBloodRecorderByTime(app, uid, 0, Long.MAX_VALUE);
		// The query can give null when there are no rows. Turning that into an empty list keeps
		// isEmpty() and size() usable.
		return rows == null ? java.util.Collections.<MyBlood>emptyList() : rows;
	}

	/** 最近的提示：文字提示写在提示的视图里，资源提示记在 ShadowToast 里 */
	private String toast(boolean fromResource) {
		return fromResource ? ShadowToast.getTextOfLatestToast()
				: ((TextView) ShadowToast.getLatestToast().getView().findViewById(com.zalvilix.lib.R.id.toast_text)).getText().toString();
	}

	private static ListView listIn(View view) {
		// This is a depth-first search for the first ListView that has an adapter, so the picker's
		// list is found without knowing its id. It returns null if the tree holds none.
		if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
			return (ListView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView found = listIn(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** 手动录入：时段选“早餐前”，填数值，点完成 */
	private Activity enter(String date, String time, String value) {
		Activity a = Robolectric.buildActivity(BloodDetectionActivity.class).setup().get();
		// btn_record switches the screen to hand entry before the fields are filled.
		a.findViewById(R.id.btn_record).performClick();
		((TextView) a.findViewById(R.id.textview_date)).setText(date);
		((TextView) a.findViewById(R.id.textview_time)).setText(time);
		a.findViewById(R.id.layout_state).performClick();
		ListView states = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		// Picks item 1 of the state list. The saving test expects state 2 for this pick.
		states.performItemClick(states.getAdapter().getView(1, null, states), 1, 1);
		((TextView) a.findViewById(R.id.edittext_record)).setText(value);
		a.findViewById(R.id.finishButton).performClick();
		// Callers poll isFinishing rather than checking it at once.
		return a;
	}

	@Test
	public void handReadingIsStoredAndUploaded() throws Exception {
		Activity a = enter("2024-03-05", "07:30", "6.8");
		AppProcess.waitFor(a::isFinishing);
		assertEquals(app.getString(R.string.app_update_data_success), toast(true));
		MyBlood row = rows().get(0);
		assertEquals(6.8, row.value, 0);
		assertEquals(2, row.state);
		// Hand entry stores code 15, while a meter reading below stores code 0.
		assertEquals(15, row.code);
		assertEquals(MyBlood.UPDATE_YES, row.updateState);
		// The line must start with the uid, the table and this row's timeFlag, then a space, so a
		// longer timeFlag with the same digits at its start cannot match.
		assertTrue(StubServer.start().log().stream().anyMatch(l -> l.startsWith("dataSubmit 保存 uid=1001 myBloods timeFlag=" + row.timeFlag + " ")));
	}

	/** 录入的检查：空、高于 33.3、低于 1.1 只提示（超出的改成边界值），同一分钟已有记录时不再保存 */
	@Test
	public void handReadingChecks() throws Exception {
		// An empty value only brings up the prompt to enter one.
		Activity a = enter("2024-03-05", "12:10", "");
		assertEquals(app.getString(R.string.blood_record_input_value_info), toast(true));
		((TextView) a.findViewById(R.id.edittext_record)).setText("40");
		a.findViewById(R.id.finishButton).performClick();
		assertEquals(app.getString(R.string.blood_value_highest), toast(true));
		assertEquals("33.3", ((TextView) a.findViewById(R.id.edittext_record)).getText().toString());
		((TextView) a.findViewById(R.id.edittext_record)).setText("1.0");
		a.findViewById(R.id.finishButton).performClick();
		assertEquals(app.getString(R.string.blood_value_lowest), toast(true));
		// Nothing has been stored after three refused attempts.
		assertTrue(rows().isEmpty());
		// Pressing finish again without editing saves 1.1, which shows the low case also rewrote
		// the field to the bound.
		a.findViewById(R.id.finishButton).performClick();
		AppProcess.waitFor(a::isFinishing);
		assertEquals(1.1, rows().get(0).value, 0);

		// Another entry at the same date and minute brings up the already-recorded prompt and
		// leaves one row.
		enter("2024-03-05", "12:10", "9.0");
		AppProcess.waitFor(() -> app.getString(R.string.blood_record_update_toast).equals(toast(true)));
		assertEquals(1, rows().size());
	}

	@Test
	public void bleMeterReadingReachesBloodCheckNew() throws Exception {
		Activity detection = Robolectric.buildActivity(BloodDetectionActivity.class).setup().get();
		// With btn_aike chosen, finish opens BloodCheckNewActivity instead of saving.
		detection.findViewById(R.id.btn_aike).performClick();
		detection.findViewById(R.id.finishButton).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(BloodCheckNewActivity.class.getName(), next.getComponent().getClassName());
		// Building from the started intent passes its state extra on to the stored row.
		Activity a = Robolectric.buildActivity(BloodCheckNewActivity.class, next).setup().get();
		BleDeviceManager.simulateDevice("BLE-0001", "00:11:22:33:44:55");
		// Sends a reading of 100 with flag 0 from the device that has just appeared.
		BleDeviceManager.simulateGlucoseResult("00:11:22:33:44:55", 100, 0);
		// Waits for the row and its upload flag together, because the flag is set only after the
		// upload.
		AppProcess.waitFor(() -> !rows().isEmpty() && rows().get(0).updateState == MyBlood.UPDATE_YES);
		TextView state = (TextView) a.findViewById(R.id.blood_ble_connect_state_textview);
		assertTrue(state.getText().toString().endsWith(":BLE-0001"));
		// 100 mg/dL is about 5.6 mmol/L, and both the screen and the row must show that value.
		assertEquals("5.6", ((TextView) a.findViewById(R.id.blood_ble_blood_value_textview)).getText().toString());
		MyBlood row = rows().get(0);
		assertEquals(5.6, row.value, 0);
		assertEquals(0, row.code);
		assertEquals(1, row.type);
		// The stored state comes from the intent extra, with -1 if the extra is absent.
		assertEquals(next.getIntExtra("state", -1), row.state);
		assertTrue(StubServer.start().log().stream().anyMatch(l -> l.startsWith("dataSubmit 保存 uid=1001 myBloods timeFlag=" + row.timeFlag + " ")));
	}

	/** 手动录入过后再开的画面回到默认的血糖仪方式：点下一步打开 BloodCheckNewActivity */
	@Test
	public void newScreenStartsInMeterModeAfterHandMode() throws Exception {
		// Switches only this first screen to hand entry. The second screen must not inherit the
		// mode.
		Robolectric.buildActivity(BloodDetectionActivity.class).setup().get().findViewById(R.id.btn_record).performClick();
		Activity a = Robolectric.buildActivity(BloodDetectionActivity.class).setup().get();
		a.findViewById(R.id.finishButton).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		// A null start gives a failed comparison instead of a NullPointerException.
		assertEquals(BloodCheckNewActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
	}

	/** 血酮读数（flag 0x1000）在血糖画面上不显示也不保存 */
	@Test
	public void bleKetoneReadingIsNotSavedAsGlucose() throws Exception {
		Activity a = Robolectric.buildActivity(BloodCheckNewActivity.class).setup().get();
		BleDeviceManager.simulateDevice("BLE-0003", "00:11:22:33:44:57");
		TextView state = (TextView) a.findViewById(R.id.blood_ble_connect_state_textview);
		// Waits for the connection before sending the reading, so an unsaved row cannot come from
		// the reading arriving too early.
		AppProcess.waitFor(() -> state.getText().toString().endsWith(":BLE-0003"));
		// Same value 100 as in the saved case, but with flag 0x1000.
		BleDeviceManager.simulateGlucoseResult("00:11:22:33:44:57", 100, 0x1000);
		// One idle() runs the posted handling. Nothing is awaited, because the expected outcome is
		// that nothing changes.
		shadowOf(Looper.getMainLooper()).idle();
		TextView device = (TextView) a.findViewById(R.id.blood_ble_device_state_textview);
		assertFalse(app.getString(R.string.blood_ble_blood_check_result).equals(device.getText().toString()));
		assertTrue(rows().isEmpty());
	}

	/** 超出 10–600 mg/dL 的读数只提示，不保存；Glucose 型血糖仪直接给 mmol/L */
	@Test
	public void bleMeterReadingsOutOfRangeAreNotSaved() throws Exception {
		Activity a = Robolectric.buildActivity(BloodCheckNewActivity.class).setup().get();
		BleDeviceManager.simulateDevice("BLE-0002", "00:11:22:33:44:56");
		// 9 is below the lower limit of 10.
		BleDeviceManager.simulateGlucoseResult("00:11:22:33:44:56", 9, 0);
		TextView device = (TextView) a.findViewById(R.id.blood_ble_device_state_textview);
		AppProcess.waitFor(() -> app.getString(R.string.blood_ble_blood_min_value).equals(device.getText().toString()));
		BleDeviceManager.simulateDevice("Glucose-01", "00:11:22:33:44:66");
		// This overload gives mmol/L directly. 40.0 is above the upper limit, since 600 mg/dL is
		// about 33.3 mmol/L.
		BleDeviceManager.simulateGlucoseResult("00:11:22:33:44:66", 40.0);
		AppProcess.waitFor(() -> app.getString(R.string.blood_ble_blood_max_value).equals(device.getText().toString()));
		assertTrue(rows().isEmpty());
		// After the refused readings, the screen stays open and starts nothing.
		assertFalse(a.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
