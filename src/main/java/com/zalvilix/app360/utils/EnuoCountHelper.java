/*
 * Sends a start report and an exit report to a counting endpoint and records in AppConfig each one
 * the server accepted, so each is sent until its first success. enuoCountBegin and enuoCountExit
 * read the stored flag and, if it is unset, call onBegin or onExit on the shared instance. Those
 * build a payload from the device id and a type code (1 begin, 2 exit) and post it asynchronously
 * with this object as callback. RequestComplete sets the matching flag by task name; RequestError
 * only logs, so a later call sends again. DEBUG set to true suppresses both posts.
 */
package com.zalvilix.app360.utils;

import com.zalvilix.app360.core.Setting;
import com.zalvilix.app360.core.WebApi;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.core.RequestUtl;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.UtilityBase;

/**
 * 逻辑辅助类 统一发送请求数据统计
 * 
 */
public class EnuoCountHelper implements AsyncRequest{
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static EnuoCountHelper mEnuoCountHelper;
	private static final String REQUEST_COUNT_BEGIN = "request_count_begin";
	private static final String REQUEST_COUNT_EXIT = "request_count_exit";
	public static boolean DEBUG = false;
	
	/**
	 * Computed once when the class loads: 3 when UtilityBase.isPlug() is true, otherwise 1.
	 */
	private static final int DEVICE_ID = UtilityBase.isPlug() ? 3 : 1;
	
    public static EnuoCountHelper getInstance() {
		if (mEnuoCountHelper == null) {
			mEnuoCountHelper = new EnuoCountHelper();
		}
		return mEnuoCountHelper;
	}
    
    /**
     * 发送开始数据统计
     * @param deviceId 设备Id
     */
	public void onBegin(int deviceId) {
		if (!DEBUG) {
			String content = RequestUtl.getUserInfo(deviceId, 1);
			LogUtilBase.LogD(null, content);
			// The task name is handed back to RequestComplete or RequestError so the two reports
			// can be told apart.
			WebApi.postDataReturnJson(Setting.getEnuoNurseCount(), content,
					this, REQUEST_COUNT_BEGIN);
		}
	}

	/**
	  * 发送结束数据统计
	  * @param deviceId 设备Id
	  */
	public void onExit(int deviceId) {
		if (!DEBUG) {
			String content = RequestUtl.getUserInfo(deviceId, 2);
			LogUtilBase.LogD(null, content);
			WebApi.postDataReturnJson(Setting.getEnuoNurseCount(), content,
					this, REQUEST_COUNT_EXIT);
		}
	}

	@Override
	public void RequestComplete(Object taskName, Object result) {
		if (taskName.equals(REQUEST_COUNT_BEGIN)) {
			LogUtilBase.LogD(null, "REQUEST_COUNT_BEGIN success");
			// Same key that enuoCountBegin reads, so after this no further start report is sent.
			AppConfig.setConfig("enuoCountBegin", true);
		} else if (taskName.equals(REQUEST_COUNT_EXIT)) {
			LogUtilBase.LogD(null, "REQUEST_COUNT_EXIT success");
			AppConfig.setConfig("enuoCountExit", true);
		}
	}

	@Override
	public void RequestError(Object taskName, int code, String msg) {
		// No flag is set on error, so the next enuoCountBegin or enuoCountExit call sends the
		// report again.
		if (taskName.equals(REQUEST_COUNT_BEGIN)) {
			LogUtilBase.LogD(null, "REQUEST_COUNT_BEGIN error");
		} else if (taskName.equals(REQUEST_COUNT_EXIT)) {
			LogUtilBase.LogD(null, "REQUEST_COUNT_EXIT error");
		}
	}
	
	/**
	* 发送开始数据统计（仅在尚未成功发送时）
	*/
	public void enuoCountBegin() {
		// Defaults to false, so a device with no stored flag sends the report.
		boolean enuoCountBegin = AppConfig.getConfigBoolean(
				"enuoCountBegin", false);
		if (!enuoCountBegin) {
			EnuoCountHelper.getInstance().onBegin(DEVICE_ID);
		}
	}
	
	/**
	* 发送结束数据统计（仅在尚未成功发送时）
	*/
	public void enuoCountExit() {
		boolean enuoCountExit = AppConfig.getConfigBoolean(
				"enuoCountExit", false);
		if (!enuoCountExit) {
			EnuoCountHelper.getInstance().onExit(DEVICE_ID);
		}
	}
}
