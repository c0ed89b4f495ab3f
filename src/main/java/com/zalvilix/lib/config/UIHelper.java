package com.zalvilix.lib.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;

import com.zalvilix.lib.widget.BufferProgressDialog;
import com.zalvilix.lib.widget.CustomToast;

/**
 * 公用的ui层处理
 * 
 */
public class UIHelper {
	public static BufferProgressDialog profressDialog = null;
	
	/**
	 * 显示Toast提示（始终显示在底部）
	 * 
	 * @param context  上下文
	 * @param msg      提示信息，资源Id
	 * @param gravity  显示的位置（未使用）
	 */
	public static void showToast(Context context, int msg, int gravity) {
		CustomToast lToast = CustomToast.getInstance(context);
		lToast.setView(null);
		lToast.setGravity(Gravity.BOTTOM, 0, 0);
		lToast.setDuration(0);
		lToast.setText(msg);
		lToast.show();
	}
	
	/**
	 * 显示Toast提示（始终显示在底部）
	 * 
	 * @param context  上下文
	 * @param msg      提示信息
	 * @param gravity  显示的位置（未使用）
	 */
	public static void showToast(Context context, String msg, int gravity){
		CustomToast lToast = CustomToast.getInstance(context);
		lToast.setView(null);
		lToast.setGravity(Gravity.BOTTOM, 0, 0);
		lToast.setDuration(0);
		lToast.setText(msg);
		lToast.show();
	}
	
	/**
	 * 在UI线程中进行操作
	 * 
	 * @param runnable
	 * @param delay  延时时间
	 */
	public static void postInUIThread(Runnable runnable, long delay) {
		// A Handler on the main looper lets this be called from any thread. With a delay of 0 the
		// runnable is still queued and runs after the main thread's current work.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(runnable, delay);
	}
}
