package com.zalvilix.bloodglucose.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zalvilix.app360.AppProcess;
import com.zalvilix.app360_2.R;
import com.zendelor.module.HealthDataModule;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import bell202.AudioJackMeter;
import enuo.device.model.Glucose;
import server.StubServer;

/** 耳机口血糖仪：插上耳机 → 音频测量画面 → 插试纸、滴血 → 应用由温度、校正码、电流算出血糖 → 结果页保存上传 */
@RunWith(RobolectricTestRunner.class)
public class BloodGlucoseAudioDeviceTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		AppProcess.start();
		HealthDataModule.getInstance(app);
		app.getSharedPreferences("com.zalvilix.app360_2.loginsettings", Context.MODE_PRIVATE).edit().putString("uid", "3001").commit();
		// 插上耳机：系统的粘性广播，状态 1
		app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
	}

	private <T extends Activity> ActivityController<T> next(Class<T> cls) throws Exception {
		Intent[] started = new Intent[1];
		AppProcess.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(cls.getName(), started[0].getComponent().getClassName());
		return Robolectric.buildActivity(cls, started[0]).setup();
	}

	/** 血糖画面转到音频测量画面，点“下一步” */
	private ActivityController<BloodGlucose_AudioDeviceActivity> startTest() throws Exception {
		Robolectric.buildActivity(BloodGlucoseActivity.class).setup();
		ActivityController<BloodGlucose_AudioDeviceActivity> audio = next(BloodGlucose_AudioDeviceActivity.class);
		audio.get().findViewById(R.id.btn_next).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return audio;
	}

	@Test
	public void stripReadingIsComputedStoredAndUploaded() throws Exception {
		AudioJackMeter.attach(0, "A0001");
		AudioJackMeter.insertStrip();
		AudioJackMeter.dripBlood(25.0, 400);
		startTest();
		BloodGlucose_NormalResultActivity result = next(BloodGlucose_NormalResultActivity.class).get();
		// 校正码 1（表中 1.8、150），25 ℃ 系数 0.94：(400 × 0.94 − 150) / 1.8 / 18 = 6.98
		assertEquals(7.0, result.getIntent().getDoubleExtra("tempDouble", 0), 0);
		result.findViewById(R.id.btn_cancel).performClick();
		StubServer server = StubServer.start();
		AppProcess.waitFor(() -> !rows().isEmpty() && server.log().stream().anyMatch(l -> l.contains("newnurse/dataSubmit")));
		assertEquals(7.0, rows().get(0).getValue(), 0);
		assertEquals(6, (int) rows().get(0).getDataType());
	}

	private List<Glucose> rows() {
		return HealthDataModule.getInstance(null).queryGlucoseData("3001", 0, Long.MAX_VALUE);
	}
}
