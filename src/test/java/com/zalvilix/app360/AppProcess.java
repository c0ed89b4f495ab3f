/*
 * Shared setup and polling helpers for the Robolectric tests. start() must run before any activity
 * is built, and login() seeds the uid the app reads. next() and waitFor() let a test follow
 * screens the app opens after background work. waitFor idles the main looper on every round, so
 * callbacks posted from other threads run on the test thread between checks.
 */
package com.zalvilix.app360;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Context;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
		// The provider list is read from the app's own manifest with GET_PROVIDERS, so every
		// declared provider is created with its declared ProviderInfo and authority.
		for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
			// asSubclass fails at once if a manifest entry names a class that is not a
			// ContentProvider.
			Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
		}
		ProviderInfo media = new ProviderInfo();
		media.authority = MediaStore.AUTHORITY;
		// Registering under MediaStore.AUTHORITY makes the app's media store calls resolve to
		// MediaScanner.
		Robolectric.buildContentProvider(MediaScanner.class).create(media);
	}

	/** 以这个 uid 登录：应用从登录设置里读 uid */
	public static void login(String uid) {
		// commit() writes synchronously, so the next activity built already sees the uid.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.zalvilix.app360_2.loginsettings", Context.MODE_PRIVATE).edit()
				.putString("uid", uid).commit();
	}

	/**
	 * 系统媒体库的替身：应用以 file:// 地址启动相机时，Android 先请媒体库登记这个文件（MediaStore.scanFile），
	 * 把相机的输出地址换成媒体库给的地址。Robolectric 没有媒体库；这里给回的就是这个文件的地址
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			// The provider has no state to set up, so it just reports a successful create.
			return true;
		}

		/**
		 * The remaining operations do nothing and return null or 0.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/** 等应用打开下一个画面，确认是 cls，像系统那样建立它 */
	public static <T extends Activity> ActivityController<T> next(Class<T> cls) throws InterruptedException {
		// A one-element array lets the lambda keep the intent it found, because a lambda can only
		// capture effectively final locals.
		Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so a started screen is seen only
		// once.
		waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		org.junit.Assert.assertEquals(cls.getName(), started[0].getComponent().getClassName());
		// Building from the started intent keeps its extras.
		return Robolectric.buildActivity(cls, started[0]).setup();
	}

	/** 应用的网络请求在后台线程里完成：反复执行主线程上排队的任务，直到条件成立（最多 30 秒，机器忙时后台任务慢） */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// The deadline is 30000 ms from now. A condition that turns true after 200 ms returns
		// after about twenty 10 ms rounds.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// The looper is idled before every check, so queued main-thread work, including
			// results posted by background threads, has run first.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Sleeping lets background threads make progress before the next idle.
			Thread.sleep(10);
		}
	}
}
