/*
 * Covers the hidden calibration menu and the static flags it sets on BloodCodeInputActivity, which
 * the measuring screens read. Each test starts the app process first. One test opens the menu with
 * eleven logo clicks and toggles each switch, one computes a value offline on the jar screen, and
 * one checks that an empty field does not end the calibration screen. The last sets a forced
 * temperature and then takes a headset-meter measurement that must use it.
 */
package com.zalvilix.app360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalvilix.app360_2.R;
import com.zalvilix.bloodglucose.activity.BloodGlucose_AudioDeviceActivity;
import com.zalvilix.bloodglucose.activity.BloodGlucose_NormalResultActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import bell202.AudioJackMeter;

/** 隐藏的血糖仪校准：关于页连点标志 11 次进入菜单；开关、离线计算、强制温度 */
@RunWith(RobolectricTestRunner.class)
public class CorrectActivitiesTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		AppProcess.start();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void aboutLogoOpensMenuWhoseSwitchesSetMeasuringFlags() throws Exception {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// Eleven clicks open CorrectMainActivity, which AppProcess.next then fetches.
		for (int i = 0; i < 11; i++) {
			about.findViewById(R.id.about_image).performClick();
		}
		CorrectMainActivity menu = AppProcess.next(CorrectMainActivity.class).get();
		// Each button flips one static flag and relabels itself: the result button turns saving
		// off, compansationVal turns the compensation value on, and the temperature button turns
		// useRawValue on.
		menu.findViewById(R.id.correct_result_button).performClick();
		assertFalse(BloodCodeInputActivity.saveCompansationVal);
		assertEquals(app.getString(R.string.correct_discard_result), text(menu, R.id.correct_result_button));
		menu.findViewById(R.id.compansationVal).performClick();
		assertTrue(BloodCodeInputActivity.useCompansationVal);
		assertEquals("电阻条（是）", text(menu, R.id.compansationVal));
		menu.findViewById(R.id.correct_temperature_button).performClick();
		assertTrue(BloodCodeInputActivity.useRawValue);
		menu.findViewById(R.id.correct_jar_button).performClick();
		AppProcess.next(CorrectJarActivity.class);
	}

	/** 离线计算：校正码序号 1、25 ℃、电流 400 → (400 × 0.94 − 150) / 1.8 / 18 = 6.98；表里没有的温度不出结果 */
	@Test
	public void jarComputesFromCodeTemperatureAndCurrent() {
		CorrectJarActivity jar = Robolectric.buildActivity(CorrectJarActivity.class).setup().get();
		((TextView) jar.findViewById(R.id.correct_test_code_edit)).setText("1");
		((TextView) jar.findViewById(R.id.correct_temperature_edit)).setText("25.0");
		((TextView) jar.findViewById(R.id.correct_current_edit)).setText("400");
		// 376 − 150 = 226, and 226 / 1.8 / 18 = 6.975, shown to one decimal as 7.0.
		jar.findViewById(R.id.correct_save_button).performClick();
		assertEquals("7.0", text(jar, R.id.correct_result_text));
		((TextView) jar.findViewById(R.id.correct_temperature_edit)).setText("16.3");
		// No result is computed for 16.3 ℃, so the text keeps the previous 7.0.
		jar.findViewById(R.id.correct_save_button).performClick();
		assertEquals("7.0", text(jar, R.id.correct_result_text));
	}

	/** 校准画面：温度没填就点写入，画面不崩 */
	@Test
	public void libTemperatureWriteWithEmptyFieldKeepsScreen() {
		CorrectLibActivity lib = Robolectric.buildActivity(CorrectLibActivity.class).setup().get();
		// Clicking write with the temperature field empty must leave the activity running.
		lib.findViewById(R.id.correct_temperature_write).performClick();
		assertFalse(lib.isFinishing());
	}

	/** 强制温度 25 ℃：仪器量得 16.3 ℃（表里没有），下一次测量仍按 25 ℃ 算出 7.0 */
	@Test
	public void forcedTemperatureIsUsedByNextMeasurement() throws Exception {
		ActivityController<CorrectForceTempActivity> force = Robolectric.buildActivity(CorrectForceTempActivity.class).setup();
		((CheckBox) force.get().findViewById(R.id.enable_force_temp)).setChecked(true);
		((TextView) force.get().findViewById(R.id.correct_temperature_edit)).setText("25");
		// The flag is asserted only after pause(), the lifecycle step by which the screen must
		// have stored the checkbox and the entered 25.
		force.pause();
		assertTrue(BloodCodeInputActivity.forceTemp);

		// This class's setUp sends no headset broadcast, so the sticky plug-in state is sent here
		// before the meter is attached.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		AudioJackMeter.attach(0);
		AudioJackMeter.insertStrip();
		AudioJackMeter.dripBlood(16.3, 400);
		BloodGlucose_AudioDeviceActivity audio = Robolectric.buildActivity(BloodGlucose_AudioDeviceActivity.class).setup().get();
		audio.findViewById(R.id.btn_next).performClick();
		// Idling the main looper 100 ms lets the measurement's delayed steps run before the result
		// screen is fetched.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent result = AppProcess.next(BloodGlucose_NormalResultActivity.class).getIntent();
		// tempDouble carries the computed reading: 7.0, the same as the jar result at 25 ℃ for
		// current 400, although the meter reported 16.3 ℃.
		assertEquals(7.0, result.getDoubleExtra("tempDouble", 0), 0);
	}
}
