package com.zalvilix.lib.application;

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
 * 基础FragmentActivity，与BaseActivity相同，只是父类为FragmentActivity
 */
public class BaseFragmentActivity extends FragmentActivity {
	/**
	 * Static, so setting it affects every activity created afterwards, not just one.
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
		AppManager.getAppManager().finishActivity(this);
	}
	
	/**
	 * 显示全局加载动画
	 * 
	 * @param needUiThread        是否放到UI线程中
	 */
	public void showProgressDialog(boolean needUiThread) {
		if (mProfressDialog == null) {
			if (needUiThread) {
				UIHelper.postInUIThread(new Runnable() {
					public void run() {
						mProfressDialog = new BufferProgressDialog(BaseFragmentActivity.this);
					}
				}, 0);
			} else {
				mProfressDialog = new BufferProgressDialog(BaseFragmentActivity.this);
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
		if (needToast) {
			UIHelper.showToast(getApplicationContext(), R.string.lib_check_network, Gravity.CENTER);
		}
		if (mProfressDialog != null) {
			mProfressDialog.destroyProgressDialog();
			mProfressDialog = null;
		}
	}
}
