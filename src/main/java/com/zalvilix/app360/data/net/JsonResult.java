/*
 * Wraps a response envelope: parseJsonResult copies the raw data value and the status block's code
 * and msg into public fields.
 */
package com.zalvilix.app360.data.net;

import android.util.Log;

import com.zalvilix.lib.utils.LogUtilBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述 接口返回对象，数据属性data类型不确定。
 * code;//内部状态{0:失败,1:成功}
 * msg;//内部信息提示
 */
public class JsonResult {
	//成功码
	public static final int CODE_SUCCESS = 1;
	//失败码
	public static final int CODE_FAIL = 0;
	
	//内部状态{0:失败,1:成功}
	public int code;
	//内部信息提示
	public String msg;
	//数据体
	public Object data;
	
	/** 
	 * @描述 解析json中的data与status对象
	 * */
	public static JsonResult parseJsonResult(JSONObject obj){
		JsonResult result = new JsonResult();
		if(obj != null){
			try {
				// data and status are read in separate try blocks, so a missing data key does not
				// stop code and msg from being read.
				result.data = obj.get("data");
			} catch (JSONException e) {
			//可能没有data字段
				LogUtilBase.LogD("JSONException:",Log.getStackTraceString(e));	
			}
			//成功标识
			try {
				JSONObject json = obj.getJSONObject("status");
				// If obj is null or status or code is missing, code stays 0, the same value as
				// CODE_FAIL.
				result.code = json.getInt("code");
				result.msg = json.getString("msg");
			} catch (JSONException e) {
				LogUtilBase.LogD("JSONException:",Log.getStackTraceString(e));
			}

		}
		return result;
	}
}
