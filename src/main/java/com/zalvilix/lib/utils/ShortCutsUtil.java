/*
 * Adds and removes home-screen shortcuts by broadcasting install and uninstall intents to the
 * launcher. It checks for an existing shortcut by querying launcher favorites tables. Creation and
 * deletion both build their target with getLaunchIntent, so a deletion carries the same intent the
 * shortcut was created with. The existence check compares titles only, tries each listed provider
 * in turn, and treats a failed query as no match in that provider.
 */
package com.zalvilix.lib.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

/**
 * 桌面快捷方式（通过桌面 Launcher 的广播添加/删除）
 */
public class ShortCutsUtil {
	/**
	 * These broadcasts go to the launcher, and nothing comes back to the sender to confirm the
	 * result.
	 */
	private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
	private static final String ACTION_UNINSTALL_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";
	/**
	 * 各版本 Launcher 保存快捷方式的数据表
	 */
	private static final String[] FAVORITES_URIS = {
			"content://com.android.launcher.settings/favorites?notify=true",
			"content://com.android.launcher2.settings/favorites?notify=true",
			"content://com.android.launcher3.settings/favorites?notify=true" };

	/**
	 * 创建快捷方式
	 * 
	 * @param context
	 * @param cls      点击快捷方式打开的 Activity
	 * @param iconId   图标资源 id
	 * @param nameId   名称字符串资源 id
	 */
	public static void createShortCut(Context context, Class<?> cls, int iconId, int nameId) {
		Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
		// The name is resolved from the string resource at call time, so it follows the locale
		// that is current when the shortcut is created.
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(nameId));
		// 不允许重复创建
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, getLaunchIntent(context, cls));
		// An icon resource reference is sent rather than a bitmap, so the launcher loads the icon
		// from this package.
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, iconId));
		context.sendBroadcast(shortcut);
	}

	/**
	 * 删除快捷方式（名称与启动 Intent 需与创建时一致）
	 */
	public static void deleteShortCut(Context context, Class<?> cls, int iconId, int nameId) {
		Intent shortcut = new Intent(ACTION_UNINSTALL_SHORTCUT);
		// The uninstall request identifies the shortcut by the same name and launch intent used at
		// creation. Changing getLaunchIntent would therefore change which shortcuts this call can
		// match.
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(nameId));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, getLaunchIntent(context, cls));
		context.sendBroadcast(shortcut);
	}

	/**
	 * 桌面上是否已有该名称的快捷方式
	 */
	public static boolean isAddShortCut(Context context, int nameId) {
		String title = context.getString(nameId);
		ContentResolver cr = context.getContentResolver();
		for (String uri : FAVORITES_URIS) {
			Cursor c = null;
			try {
				// The title is passed as a selection argument, so quotes in the name are bound as
				// data rather than spliced into the query.
				c = cr.query(Uri.parse(uri), new String[] { "title" }, "title=?", new String[] { title }, null);
				if (c != null && c.getCount() > 0) {
					// One provider with a matching row is enough. The finally block still closes
					// the cursor on this early return.
					return true;
				}
			} catch (Exception e) {
				// 该 Launcher 不存在或没有读取权限
				LogUtilBase.LogD("ShortCutsUtil", "query " + uri + " failed: " + e);
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		return false;
	}

	private static Intent getLaunchIntent(Context context, Class<?> cls) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// setClass makes the intent explicit, targeting the given Activity class inside the
		// caller's package.
		intent.setClass(context, cls);
		return intent;
	}
}
