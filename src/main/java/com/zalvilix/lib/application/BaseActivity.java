/*
 * Base activity that registers each instance with AppManager in onCreate and removes it in
 * onDestroy, and forwards create, resume and pause to UmengHelper. When the static mNeedSwipeBack
 * flag is set, it also attaches a swipe-back layout. It owns one lazily built
 * BufferProgressDialog: showProgressDialog creates it at most once, and hideProgressDialog
 * destroys it and clears the field so the next show builds a fresh one.
 */
package com.zalvilix.lib.application;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;

import com.zalvilix.lib.R;
import com.zalvilix.lib.config.AppManager;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.UmengHelper;
import com.zalvilix.lib.widget.BufferProgressDialog;
import com.zalvilix.lib.widget.SwipeBackLayout;

/**
 * 基础Activity
 */
public class BaseActivity extends FragmentActivity {
	/**
	 * Static, so it affects every BaseActivity subclass, and it must be set before onCreate runs
	 * to have any effect.
	 */
	public static boolean mNeedSwipeBack = false;
	private BufferProgressDialog mProfressDialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mNeedSwipeBack) {
			SwipeBackLayout mSwipeBackLayout = (SwipeBackLayout) LayoutInflater.from(this).inflate(R.layout.base, null);
			mSwipeBackLayout.attachToActivity(this);
		}
		AppManager.getAppManager().addActivity(this);
		UmengHelper.onError(this);
		UmengHelper.updateOnlineConfig(this);
		LogUtilBase.LogE("curActivity", getClass().getName());
	}
	
	@Override
    public void onResume() {
		super.onResume();
		UmengHelper.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		UmengHelper.onPause(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Paired with addActivity in onCreate so AppManager stops holding this instance once it is
		// destroyed.
		AppManager.getAppManager().finishActivity(this);
	}
	
	/**
	 * Activity之间跳转的时候，添加切换动画
	 * 
	 * @param infrom
	 * @param resAnimEnter  这里的动画都要求是View动画并且存放在Res/anim/目录中
	 * @param resAnimExit
	 */
	public void startActivityAnim(Intent infrom, int resAnimEnter, int resAnimExit) {
		if (infrom == null) {
			return;
		}
		startActivity(infrom);
		// Passing 0 as the exit animation leaves the current activity without a transition of its
		// own.
		overridePendingTransition(resAnimEnter, 0);
	}
	
	/**
	 * Activity之间结束的时候，添加切换动画
	 * 
	 * @param resAnimEnter
	 * @param resAnimExit
	 */
	public void finishActivityAnim(int resAnimEnter, int resAnimExit) {
		finish();
		overridePendingTransition(0, resAnimExit);
	}
	
	/**
	 * 显示全局加载动画
	 * 
	 * @param needUiThread        参数
	 */
	public void showProgressDialog(boolean needUiThread) {
		if (mProfressDialog == null) {
			if (needUiThread) {
				// With needUiThread the dialog is built later on the main looper, so the field is
				// still null when this method returns.
				UIHelper.postInUIThread(new Runnable() {
					public void run() {
						// Checked again because another posted call may have created the dialog
						// between queueing and running.
						if (mProfressDialog == null) {
							mProfressDialog = new BufferProgressDialog(BaseActivity.this);
						}
					}
				}, 0);
			} else {
				mProfressDialog = new BufferProgressDialog(BaseActivity.this);
			}
		}
	}
	
	/**
	 * 隐藏全局加载动画
	 * 
	 * @param needUiThread    是否放到UI线程中
	 * @param needToast       是否需要toast提示
	 */
	public void hideProgressDialog(boolean needUiThread, final boolean needToast) {
		if (needUiThread) {
			UIHelper.postInUIThread(new Runnable() {
				public void run() {
					hideProgressDialog(needToast);
				}
			}, 0);
		} else {
			hideProgressDialog(needToast);
		}
	}
	
	/**
	 * 隐藏动画,不可外调
	 * 
	 * @param needToast
	 */
	private void hideProgressDialog(boolean needToast) {
		// The toast is shown whether or not a dialog exists.
		if (needToast) {
			UIHelper.showToast(getApplicationContext(), R.string.lib_check_network, Gravity.CENTER);
		}
		if (mProfressDialog != null) {
			mProfressDialog.destroyProgressDialog();
			// Clearing the field lets a later showProgressDialog create a new dialog.
			mProfressDialog = null;
		}
	}
}
