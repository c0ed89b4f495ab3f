/*
 * Tracks the app's activities in one static stack and ends them singly, by class, or all at once.
 * addActivity pushes an activity once, and currentActivity reads the most recently pushed one. The
 * finish methods remove activities from the stack and call finish on any that are still live.
 * AppExit finishes all of them, then kills the process. Static helpers also read installed package
 * info, report the server environment and launch another app's activity.
 */
package com.zalvilix.lib.config;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;

import com.zalvilix.lib.utils.ConstBase;
import com.zalvilix.lib.utils.LogUtilBase;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 应用程序 Activity 管理类：用于 Activity 管理和应用程序退出
 */
public class AppManager {
	private static final String TAG = "AppManager";
	/**
	 * The stack is static and private, so it is shared by every caller of the singleton; only the
	 * finish methods here remove entries.
	 */
	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	private AppManager() {
	}

	/**
	 * 单一实例
	 */
	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 添加 Activity 到堆栈（已在堆栈中的不重复添加）
	 */
	public void addActivity(Activity activity) {
		// The contains check keeps duplicates out, so one Stack.remove in finishActivity fully
		// removes an activity.
		if (activity != null && !activityStack.contains(activity)) {
			activityStack.add(activity);
		}
	}

	/**
	 * 获取当前 Activity（堆栈中最后一个压入的），堆栈为空时返回 null
	 */
	public Activity currentActivity() {
		synchronized (activityStack) {
			if (activityStack.isEmpty()) {
				return null;
			}
			return activityStack.lastElement();
		}
	}

	/**
	 * 从堆栈移除指定的 Activity，尚未结束时结束它
	 */
	public void finishActivity(Activity activity) {
		if (activity == null) {
			return;
		}
		activityStack.remove(activity);
		// Skipping finish for an activity that is already finishing or destroyed lets the same
		// activity be passed here more than once.
		if (!activity.isFinishing() && !activity.isDestroyed()) {
			activity.finish();
		}
	}

	/**
	 * 结束指定类名的全部 Activity
	 */
	public void finishActivity(Class<?> cls) {
		// Iterates over a copy because finishActivity removes from activityStack; removing while
		// iterating the stack itself would throw ConcurrentModificationException.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (activity.getClass().equals(cls)) {
				// equals, not isInstance, so subclasses of cls are left running.
				finishActivity(activity);
			}
		}
	}

	/**
	 * 结束全部 Activity
	 */
	public void finishAllActivity() {
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			finishActivity(activity);
		}
		// Each entry was already removed inside the loop; clear leaves the stack empty in any
		// case.
		activityStack.clear();
	}

	/**
	 * 退出应用程序：结束全部 Activity 后结束进程
	 */
	public void AppExit(Context context) {
		try {
			finishAllActivity();
		} catch (Exception e) {
			LogUtilBase.LogE(TAG, "AppExit: " + e);
		}
		// Runs even when finishing threw, so the process always ends.
		Process.killProcess(Process.myPid());
	}

	/**
	 * 获取已安装应用的版本号，未安装返回 0
	 */
	public static int getVersionCode(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * 当前服务器环境的说明（正式环境为空串），显示在版本号后面
	 */
	public static String getCurrentEnvironment() {
		// Any host other than the two test hosts yields the empty string.
		if (ConstBase.HOST_ONLINE_TEST.equals(ConstBase.ENUO_HOST)) {
			return "（测试环境）";
		} else if (ConstBase.HOST_TEST.equals(ConstBase.ENUO_HOST)) {
			return "（内网测试环境）";
		}
		return "";
	}

	/**
	 * 是否安装了包含指定 Activity 的应用
	 * 
	 * @param packageName  应用包名
	 * @param className    Activity 全类名
	 */
	public static boolean checkIfInstallApplication(Context context, String packageName, String className) {
		try {
			context.getPackageManager().getActivityInfo(new ComponentName(packageName, className), 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 启动其它应用的指定 Activity
	 * 
	 * @param extras       传递的参数，可为 null
	 * @param packageName  应用包名
	 * @param className    Activity 全类名
	 */
	public static void jumpApplication(Context context, Bundle extras, String packageName, String className) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(packageName, className));
		if (extras != null) {
			intent.putExtras(extras);
		}
		// Starting an activity from a non-Activity context, such as an Application or Service,
		// needs FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// Throws ActivityNotFoundException when the component is absent; checkIfInstallApplication
		// can be used to check first.
		context.startActivity(intent);
	}
}
