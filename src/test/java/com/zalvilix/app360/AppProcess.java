package com.zalvilix.app360;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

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
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
			Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
		}
	}
}
