/*
 * Runs the headset-jack glucose meter flow through the app's audio screens. Before each screen
 * opens, AudioJackMeter is set up to decide what the meter answers: attached or detached, strip
 * inserted or pulled, blood dripped at a given temperature and current. setUp logs in as 3001 and
 * sends a sticky headset-plugged broadcast, so every screen created later sees the jack as
 * plugged. startTest opens the glucose screen, follows it to the audio screen and taps next. The
 * tests then check the visible steps, toasts, the result screen, stored rows and the StubServer
 * log. One test sets the model to ENUO and instruments an extra package for the text screen.
 */
package com.zalvilix.bloodglucose.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zalvilix.app360.AppProcess;
import com.zalvilix.app360.utils.AppConfig;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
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
		AppProcess.login("3001");
		// 插上耳机：系统的粘性广播，状态 1
		app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
	}

	/** 血糖画面转到音频测量画面，点“下一步” */
	private ActivityController<BloodGlucose_AudioDeviceActivity> startTest() throws Exception {
		Robolectric.buildActivity(BloodGlucoseActivity.class).setup();
		// The glucose screen itself chooses the audio screen, and AppProcess.next picks up the
		// activity it started.
		ActivityController<BloodGlucose_AudioDeviceActivity> audio = AppProcess.next(BloodGlucose_AudioDeviceActivity.class);
		audio.get().findViewById(R.id.btn_next).performClick();
		// A short idle lets the work posted by the click run before the test looks at the steps.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return audio;
	}

	@Test
	public void stripReadingIsComputedStoredAndUploaded() throws Exception {
		// 试纸校正码 05：BloodCodeInputActivity 在同一个键下存的是码轮的位置 4
		AppConfig.setConfig("appBloodTestCode", 4);
		// The meter is prepared before the screen opens, so its answers are ready when the screen
		// starts talking to it.
		AudioJackMeter.attach(0);
		AudioJackMeter.insertStrip();
		AudioJackMeter.dripBlood(25.0, 400);
		ActivityController<BloodGlucose_AudioDeviceActivity> audio = startTest();
		assertEquals("05", ((TextView) audio.get().findViewById(R.id.tv_code_num)).getText().toString());
		BloodGlucose_NormalResultActivity result = AppProcess.next(BloodGlucose_NormalResultActivity.class).get();
		// 校正码 05（表中 1.8、210），25 ℃ 系数 0.94：(400 × 0.94 − 210) / 1.8 / 18 = 5.12
		assertEquals(5.1, result.getIntent().getDoubleExtra("tempDouble", 0), 0);
		assertEquals(5, result.getIntent().getIntExtra("code", 0));
		result.findViewById(R.id.btn_cancel).performClick();
		StubServer server = StubServer.start();
		// Both conditions are awaited together because the row and the upload are written
		// asynchronously.
		AppProcess.waitFor(() -> !rows().isEmpty() && server.log().stream().anyMatch(l -> l.contains("newnurse/dataSubmit")));
		assertEquals(5.1, rows().get(0).getValue(), 0);
		assertEquals(6, (int) rows().get(0).getDataType());
		// After pause, the setting must still hold wheel position 4, not the code 5 shown on the
		// result.
		audio.pause();
		assertEquals(4, AppConfig.getConfigInt("appBloodTestCode", 0));
	}

	/** 拔出试纸回到第一步；再点“下一步”等仪器回答，不会立刻因准备超时而关闭 */
	@Test
	public void pulledStripReturnsToFirstStepAndNextWaitsAgain() throws Exception {
		AudioJackMeter.attach(0);
		AudioJackMeter.insertStrip();
		BloodGlucose_AudioDeviceActivity audio = startTest().get();
		View blood = audio.findViewById(R.id.ll_threeStep_content);
		AppProcess.waitFor(() -> blood.getVisibility() == View.VISIBLE);
		// 等滴血的画面上过了 12 秒
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		AudioJackMeter.pullStrip();
		AppProcess.waitFor(() -> app.getString(R.string.pull_test_strip).equals(toast()));
		assertEquals(View.VISIBLE, audio.findViewById(R.id.btn_next).getVisibility());
		audio.findViewById(R.id.btn_next).performClick();
		// Three seconds after the new click are well under that timeout; the screen must stay open
		// and return to the second step once the meter answers.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(audio.isFinishing());
		AppProcess.waitFor(() -> audio.findViewById(R.id.ll_twoStep_content).getVisibility() == View.VISIBLE);
	}

	/** 等结果时按返回被拒（不到 6 秒），再离开画面：回来时回到第一步，不停在没有超时的等结果画面上 */
	@Test
	public void leavingAfterRefusedBackReturnsToFirstStep() throws Exception {
		AudioJackMeter.attach(0);
		AudioJackMeter.insertStrip();
		AudioJackMeter.dripBlood(25.0, 400);
		ActivityController<BloodGlucose_AudioDeviceActivity> audio = startTest();
		View waiting = audio.get().findViewById(R.id.ll_fourStep_content);
		AppProcess.waitFor(() -> waiting.getVisibility() == View.VISIBLE);
		// With the meter detached, the screen keeps waiting without an answer, which the back
		// press and the pause then exercise.
		AudioJackMeter.detach();
		// onKeyDown is called directly so the activity's own back handling runs.
		audio.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(app.getString(R.string.device_not_ready), toast());
		// Pausing and resuming plays leaving and returning, and the next button showing again
		// means the screen went back to the first step.
		audio.pause().resume();
		assertEquals(View.VISIBLE, audio.get().findViewById(R.id.btn_next).getVisibility());
	}

	/** 仪器不回答：约 10 秒后提示准备超时并关闭；拔掉耳机：提示并关闭 */
	@Test
	public void noAnswerOrUnplugClosesTheScreen() throws Exception {
		AudioJackMeter.detach();
		BloodGlucose_AudioDeviceActivity silent = startTest().get();
		// With the detached meter silent, twelve seconds go past the roughly ten-second ready
		// timeout.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		assertEquals(app.getString(R.string.ready_timeout), toast());
		assertTrue(silent.isFinishing());
		// The screen must also finish with result code 101 for its caller.
		assertEquals(101, shadowOf(silent).getResultCode());

		// This screen is built directly, without startTest, since only its reaction to the unplug
		// is checked.
		BloodGlucose_AudioDeviceActivity audio = Robolectric.buildActivity(BloodGlucose_AudioDeviceActivity.class).setup().get();
		// A new sticky broadcast with state 0 reaches the receiver the screen registered once the
		// looper idles.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.device_pull_out), toast());
		assertTrue(audio.isFinishing());
	}

	/** 内置血糖仪的机型（ENUO）转到文字测量画面；还没出结果就离开画面，画面随即关闭（那一版的 JNI 库不在，插桩后其 native 方法什么都不做） */
	@Test
	@Config(instrumentedPackages = "com.android.bsbuddy.transf")
	public void textScreenLeftBeforeResultCloses() throws Exception {
		// The model name makes the glucose screen start the text screen instead of the audio one.
		ShadowBuild.setModel("ENUO");
		Robolectric.buildActivity(BloodGlucoseActivity.class).setup();
		ActivityController<BloodGlucose_AudioDeviceTextActivity> text = AppProcess.next(BloodGlucose_AudioDeviceTextActivity.class);
		text.pause();
		// A short idle after pause lets the screen's reaction run before the finishing check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		assertTrue(text.get().isFinishing());
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private List<Glucose> rows() {
		// 3001 matches the uid logged in during setUp.
		return HealthDataModule.getInstance(null).queryGlucoseData("3001", 0, Long.MAX_VALUE);
	}
}
