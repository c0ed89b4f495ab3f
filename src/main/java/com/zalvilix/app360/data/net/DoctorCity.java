/*
 * Builds a hospital entry (id, name, doctor count) from one JSON object with parseDoctorCity.
 */
package com.zalvilix.app360.data.net;

import android.util.Log;

import com.zalvilix.lib.utils.LogUtilBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页城市医院
 */
public class DoctorCity {

	public String hospitalId;
	public String hospitalName;
	//医生数量
	public String hospitalNums;
	
	//解析并返回实例对象
    public static  DoctorCity parseDoctorCity(JSONObject obj){
        DoctorCity doctorCity = null;
        if(obj != null){
        	doctorCity = new DoctorCity();
            // getString throws on the first missing key, leaving that field and later ones null;
            // the partly filled object is still returned, and only a null obj gives null.
            try {
                doctorCity.hospitalId = obj.getString("hospitalid");
                doctorCity.hospitalName = obj.getString("hospitalname");
                doctorCity.hospitalNums = obj.getString("doctnum");
            } catch (JSONException e) {
                LogUtilBase.LogD("JSONException:",Log.getStackTraceString(e));
            }
        }
        return doctorCity;
    }
}
