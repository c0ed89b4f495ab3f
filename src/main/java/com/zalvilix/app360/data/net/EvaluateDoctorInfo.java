/*
 * Parses a doctor-detail JSON response down to four display strings (title, hospital, name,
 * department) found under result.data.
 */
package com.zalvilix.app360.data.net;

import android.util.Log;

import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.StringUtilBase;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EvaluateDoctorInfo implements Serializable {
    private static final long serialVersionUID = 2202983370784457899L;
	// 头衔
	public String title;
	// 医院
	public String hospitalName;
	// 姓名
	public String doctName;
	// 科室
	public String department;

	
	//解析并返回实例对象
    public static  EvaluateDoctorInfo parseDoctorInfo(String json){
    	EvaluateDoctorInfo doctorInfo = null;
    	if (!StringUtilBase.stringIsEmpty(json)) {
			JSONTokener jsonTokener = new JSONTokener(json);
			try {
    			// result and data are required; if either is missing, the JSONException is logged
    			// and null is returned.
    			JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
    			JSONObject result = jsonObject.getJSONObject("result");
    			JSONObject data = result.getJSONObject("data");
    			
				doctorInfo = new EvaluateDoctorInfo();
				// Each getString throws on a missing key, so later fields can stay null on a
				// returned, partly filled object.
				doctorInfo.title = data.getString("title");
				doctorInfo.hospitalName = data.getString("hospitalname");
				doctorInfo.doctName = data.getString("doctname");
				doctorInfo.department = data.getString("department");
			} catch (JSONException e) {
				LogUtilBase.LogD("JSONException:",Log.getStackTraceString(e));
			}
    	}               
		return doctorInfo;
    }
}
