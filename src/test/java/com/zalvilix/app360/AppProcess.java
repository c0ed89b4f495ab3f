package com.zalvilix.app360;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/**
 * Android 启动应用进程时先创建清单里的每个 ContentProvider（DBHelper 由 AppContentProvider 取得 Context 并安装数据库），
 * Robolectric 不会自己这样做，测试与启动命令在打开第一个画面前调用 start()。
 * 同时启动本地替身服务器（stubs/server），经 JVM 的 HTTP 代理设置接住应用的所有 http 请求。
 */
public final class AppProcess {
	public static void start() throws Exception {
		// 下拉框像 Android 那样在布局后才回调 onItemSelected（带上选中的那一项），不在 setSelection 时以 null 回调
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
			Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
		}
	}

	/** 应用的网络请求在后台线程里完成：反复执行主线程上排队的任务，直到条件成立（最多 10 秒） */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(10);
		}
	}
}
