/*
 * Feeds synthetic accelerometer readings to the listeners registered with the shadow
 * SensorManager, and wraps a pedometer session around them. startWalk builds StepService and makes
 * binding return that same instance's binder. It then taps start on the pedometer screen, creates
 * and starts the service, and walks. stopWalk taps stop, destroys the service and waits until
 * today's local pedometer list is gone. The controller sits in a static field shared by both
 * methods, so startWalk must run before service() or stopWalk.
 */
package com.zalvilix.app360;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.zalvilix.app360.data.db.MyPedometer;
import com.zalvilix.app360.service.StepService;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.utils.DateUtilBase;

import java.util.Date;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * 手机的加速度计由 Robolectric 的传感器阴影代替：测试与启动命令用 walk() 交给已注册的监听者（计步服务里应用自己的 StepDetector）
 * 一段走路的读数：先静止片刻，再每步一个竖直方向 ±3 m/s² 的起伏（每步 25 个读数，约 50 Hz、每秒两步）。
 */
public final class Walking {
	public static void walk(int steps) {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// If no default sensor exists, one is added, so that lookups find it and listeners
		// registered for it receive the events.
		if (accelerometer == null) {
			accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
			shadowOf(sensors).addSensor(accelerometer);
		}
		// Thirty readings at rest come before the first step, so walk(2) sends 30 + 50 = 80
		// events.
		for (int i = -30; i < steps * 25; i++) {
			// Negative i keeps z at gravity; from 0 the sine adds up to ±3, so i = 6 gives about
			// 9.81 + 3·sin(1.51) ≈ 12.8.
			float z = SensorManager.GRAVITY_EARTH + (i < 0 ? 0 : 3 * (float) Math.sin(2 * Math.PI * i / 25));
			// Timestamps start at 0 and grow by 20,000,000 ns (20 ms), so one 25-reading step
			// lasts half a second.
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(accelerometer).setValues(new float[] { 0, 0, z }).setTimestamp((i + 30) * 20000000L).build());
		}
	}

	private static ServiceController<StepService> service;

	/**
	 * 在计步页点开始，走 steps 步（还没停）。
	 * 系统为 startService 创建服务，绑定时交出同一个实例的 StepBinder，stopService 时销毁它（stopWalk）。
	 */
	public static MainPedoMeterActivity startWalk(int steps) {
		Application app = RuntimeEnvironment.getApplication();
		service = Robolectric.buildService(StepService.class);
		// The binder is registered before the activity is built, so the activity's bindService
		// receives this instance's binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StepService.class), service.get().new StepBinder());
		MainPedoMeterActivity pedometer = Robolectric.buildActivity(MainPedoMeterActivity.class).setup().get();
		pedometer.findViewById(R.id.button_on_off).performClick();
		// The controller takes the system's part after the tap; startCommand(0, 1) passes no flags
		// and start id 1.
		service.create().startCommand(0, 1);
		// Idling before walking lets posted setup run, so the step listener is registered before
		// readings arrive.
		shadowOf(Looper.getMainLooper()).idle();
		walk(steps);
		shadowOf(Looper.getMainLooper()).idle();
		return pedometer;
	}

	/** 正在计步的服务（系统销毁它时用） */
	public static ServiceController<StepService> service() {
		return service;
	}

	/** 点停止，等这次走路存好并传到服务器 */
	public static void stopWalk(MainPedoMeterActivity pedometer) throws Exception {
		pedometer.findViewById(R.id.button_on_off).performClick();
		service.destroy();
		String today = DateUtilBase.stringFromDate(new Date(), "yyyy-MM-dd");
		// Completion is detected when today's pedometer query returns null, meaning the day's
		// local list has been cleared.
		AppProcess.waitFor(() -> MyPedometer.getMyPedomterTodayDataList(RuntimeEnvironment.getApplication(), today) == null);
	}
}
