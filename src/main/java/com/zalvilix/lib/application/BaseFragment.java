package com.zalvilix.lib.application;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * 基础Fragment
 * 
 * 加载动画交给所在的BaseFragmentActivity显示和隐藏，与Activity共用同一个加载框。
 */
public class BaseFragment extends Fragment {

	/**
	 * 显示全局加载动画
	 * 
	 * @param needUiThread 是否放到UI线程中
	 */
	public void showProgressDialog(boolean needUiThread) {
		FragmentActivity activity = getActivity();
		// A fragment no longer attached, or hosted elsewhere, shows nothing.
		if (activity instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) activity).showProgressDialog(needUiThread);
		}
	}

	/**
	 * 隐藏全局加载动画
	 * 
	 * @param needUiThread 是否放到UI线程中
	 * @param needToast    是否需要toast提示
	 */
	public void hideProgressDialog(boolean needUiThread, boolean needToast) {
		FragmentActivity activity = getActivity();
		if (activity instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) activity).hideProgressDialog(needUiThread, needToast);
		}
	}

	/**
	 * 在本Fragment的视图中查找控件，视图还没有创建时在所在Activity中查找
	 * 
	 * @param id 控件Id
	 * @return 找到的控件，没有则为null
	 */
	public View findViewById(int id) {
		View root = getView();
		if (root != null) {
			return root.findViewById(id);
		}
		FragmentActivity activity = getActivity();
		return activity != null ? activity.findViewById(id) : null;
	}
}
