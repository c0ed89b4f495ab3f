package com.zalvilix.lib.widget;

/**
 * 滑动开关
 * 
 * 项目中只用到它的监听接口OnSwitchListener，控件本身不在这里。
 */
public class MySlipSwitch {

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
}
