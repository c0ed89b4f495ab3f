/*
 * Robolectric tests of the older blood-pressure screen and the manual record screen. Each reading
 * ends up as an Intent for BloodPressureDataDetailActivity, and savedThroughDetail builds that
 * activity and waits for the stored row. Every test signs in a new user id made from
 * System.nanoTime(), so rows() sees only readings saved in that test. HealthDataModule is created
 * with the application in @Before, before rows() asks for it with getInstance(null).
 */
package com.zalvilix.app360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.evnemex.comm.mylibrary.BleDeviceManager;
import com.zalvilix.app360_2.R;
import com.zalvilix.bloodpressure.activity.BloodPressureDataDetailActivity;
import com.zendelor.module.HealthDataConst;
import com.zendelor.module.HealthDataModule;

import enuo.device.model.BloodPressure;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 旧版血压画面：经典蓝牙血压计测得的结果、“记录”里手动录入的读数，都经血压详情保存并上传 */
@RunWith(RobolectricTestRunner.class)
public class MainBloodPressureActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * A user id that is new for each test; rows() queries by it.
	 */
	private String uid;

	@Before
	public void startProcess() throws Exception {
		AppProcess.start();
		// Resets the simulated Bluetooth device manager before the screen looks for a device.
		BleDeviceManager.simulateReset();
		uid = "i12" + System.nanoTime();
		AppProcess.login(uid);
		HealthDataModule.getInstance(app);
	}

	/** 画面打开的下一个画面（经 startActivity），没有时为 null */
	private Intent next() {
		// getNextStartedActivity removes the intent it returns, so each call yields the next
		// launch, and null when there is none.
		return shadowOf(app).getNextStartedActivity();
	}

	/** 打开血压详情，等它的保存线程存下读数、上传并在服务器确认后改上传状态 */
	private BloodPressure savedThroughDetail(Intent detail) throws Exception {
		assertEquals(BloodPressureDataDetailActivity.class.getName(), detail.getComponent().getClassName());
		// Building the detail activity starts its save; the test itself never clicks anything
		// there.
		Robolectric.buildActivity(BloodPressureDataDetailActivity.class, detail).setup();
		// Done only when the user has at least one row and that first row's update state is 11.
		AppProcess.waitFor(() -> !rows().isEmpty() && rows().get(0).getUpdateState() == 11);
		return rows().get(0);
	}

	private List<BloodPressure> rows() {
		// The range 0 to Long.MAX_VALUE covers every timestamp, so all of the user's rows come
		// back.
		return HealthDataModule.getInstance(null).queryPressureData(uid, 0, Long.MAX_VALUE);
	}

	@Test
	public void classicCuffResultIsSavedThroughDetail() throws Exception {
		MainBloodPressureActivity screen = Robolectric.buildActivity(MainBloodPressureActivity.class).setup().get();
		// Puts a simulated classic cuff with systolic 128, diastolic 82 and pulse 71; the
		// assertions below expect these same numbers in the intent and in the saved row.
		ClassicCuff.put("RBP-01", "00:11:22:33:44:77", 128, 82, 71);
		// The start button becomes clickable once the device is found; only then is the state text
		// expected to read the connect-device string.
		AppProcess.waitFor(() -> screen.findViewById(R.id.blood_pressure_start_btn).isClickable());
		assertEquals(app.getString(R.string.blood_pressure_connnect_device), ((TextView) screen.findViewById(R.id.bluetooth_connnect_state_tv)).getText().toString());
		screen.findViewById(R.id.blood_pressure_start_btn).performClick();
		Intent[] detail = new Intent[1];
		// The assignment inside the lambda keeps the first non-null intent, because next() removes
		// it and a second call would return null.
		AppProcess.waitFor(() -> (detail[0] = next()) != null);
		assertEquals(128, detail[0].getIntExtra("sys", 0));
		BloodPressure row = savedThroughDetail(detail[0]);
		assertEquals(128, row.getBloodPressureHigh().intValue());
		assertEquals(82, row.getBloodPressureLow().intValue());
		assertEquals(71, row.getHeartRate().intValue());
		// Also checks that the cuff reading was saved with the normal data type.
		assertEquals(HealthDataConst.EnuoPressureDeviceDataTypeNormal, row.getDataType().intValue());
	}

	/** “记录”：手动录入的读数经详情保存（两个旧画面都不带 deviceName，按普通设备保存） */
	@Test
	public void handReadingIsSavedThroughDetailWithoutDeviceName() throws Exception {
		Activity screen = Robolectric.buildActivity(MainBloodPressureActivity.class).setup().get();
		// On the blood-pressure screen the top-bar right button opens the record screen.
		screen.findViewById(R.id.topbarRightTV).performClick();
		Intent record = next();
		assertEquals(RecordBloodPressureActivity.class.getName(), record.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(RecordBloodPressureActivity.class, record).setup().get();
		((TextView) a.findViewById(R.id.blood_pressure_high_et)).setText("135");
		((TextView) a.findViewById(R.id.blood_pressure_low_et)).setText("88");
		((TextView) a.findViewById(R.id.blood_pressure_heart_et)).setText("64");
		// Saving on the record screen with valid values opens the detail screen instead of saving
		// directly.
		a.findViewById(R.id.topbarRightTV).performClick();
		Intent detail = next();
		assertFalse(detail.hasExtra("deviceName"));
		BloodPressure row = savedThroughDetail(detail);
		assertEquals(135, row.getBloodPressureHigh().intValue());
		assertEquals(88, row.getBloodPressureLow().intValue());
		assertEquals(64, row.getHeartRate().intValue());
		assertEquals(HealthDataConst.EnuoPressureDeviceDataTypeNormal, row.getDataType().intValue());
	}

	/** 录入的检查：空、超出 40–220、收缩压不高于舒张压，各有提示且不打开详情 */
	@Test
	public void recordChecksRefuseBadInput() {
		Activity a = Robolectric.buildActivity(RecordBloodPressureActivity.class).setup().get();
		// Each case is {systolic, diastolic, heart rate, expected message}: empty systolic; heart
		// rate 230 above 220; systolic 39 below 40; systolic 90 not above diastolic 90.
		String[][] cases = { { "", "80", "70", String.format(app.getString(R.string.blood_pressure_empty_toast), "收缩压") },
				{ "120", "80", "230", String.format(app.getString(R.string.blood_pressure_input_toast), "心率") },
				{ "39", "30", "70", String.format(app.getString(R.string.blood_pressure_input_toast), "收缩压") },
				{ "90", "90", "70", app.getString(R.string.blood_pressure_input_toast1) } };
		for (String[] c : cases) {
			((TextView) a.findViewById(R.id.blood_pressure_high_et)).setText(c[0]);
			((TextView) a.findViewById(R.id.blood_pressure_low_et)).setText(c[1]);
			((TextView) a.findViewById(R.id.blood_pressure_heart_et)).setText(c[2]);
			a.findViewById(R.id.topbarRightTV).performClick();
			// 文字提示写在提示的视图里，资源提示记在 ShadowToast 里
			TextView shown = (TextView) ShadowToast.getLatestToast().getView().findViewById(com.zalvilix.lib.R.id.toast_text);
			// The identity check c == cases[3] picks out the last case, whose message is read from
			// the toast text rather than from the toast view.
			assertEquals(c[3], c == cases[3] ? ShadowToast.getTextOfLatestToast() : shown.getText().toString());
			// No detail screen was started for any rejected input.
			assertNull(next());
		}
	}
}
