package com.zalvilix.app360;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * 启动命令（README）：在 Robolectric 下像系统桌面一样从清单的启动 Activity 打开应用（全新安装），
 * 推进时钟走完闪屏，跟随应用自己启动的每个 Activity，打印其名字，并把每个画面存为 target/screens/ 下的 PNG。
 * -Dstart.uid=用户ID 时以已登录的状态启动。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	private final File screens = new File(System.getProperty("start.screens", "target/screens"));
	private int shown = 0;

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String uid = System.getProperty("start.uid", "");
		if (uid.length() > 0) {
			app.getSharedPreferences("com.zalvilix.app360_2.loginsettings", Context.MODE_PRIVATE).edit().putString("uid", uid).commit();
		}
		screens.mkdirs();
		AppProcess.start();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		while (intent != null) {
			Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			System.out.println("Activity: " + activity.getClass().getSimpleName());
			shoot(activity);
			intent = null;
			// 每次推进半秒，最多 10 秒，等应用自己打开下一个画面
			for (int i = 0; i < 20 && intent == null; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
				intent = shadowOf(app).getNextStartedActivity();
			}
		}
	}

	private void shoot(Activity activity) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View decor = activity.getWindow().getDecorView();
		int w = decor.getWidth() > 0 ? decor.getWidth() : 480, h = decor.getHeight() > 0 ? decor.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File(screens, String.format("%02d_%s.png", ++shown, activity.getClass().getSimpleName()));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + file.getPath());
	}
}
