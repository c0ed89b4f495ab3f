package com.zalvilix.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 滑动开关
 * 
 * 项目中只用到它的监听接口OnSwitchListener。
 */
public class MySlipSwitch extends View {

	/**
	 * 开关状态变化的监听
	 */
	public interface OnSwitchListener {
		/**
		 * @param isSwitchOn 是否打开
		 * @param bindId     绑定的id
		 */
		void onSwitched(boolean isSwitchOn, int bindId);
	}

	public MySlipSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
