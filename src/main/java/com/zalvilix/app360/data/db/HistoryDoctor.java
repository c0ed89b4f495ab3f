/*
 * Holds one entry of a doctor message history list, built from a JSON object by
 * parseDoctorListItem; it implements Serializable with a fixed serialVersionUID.
 */
package com.zalvilix.app360.data.db;

import android.util.Log;

import com.zalvilix.lib.utils.LogUtilBase;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryDoctor implements Serializable {
	private static final long serialVersionUID = -4716690137180724102L;
	/** 医生id */
	public String docId;
	/** 医生姓名 */
	public String name;
	/** 医生头像 */
	public String headImagePath;
	/** 医生头衔 */
	public String title;
	/*** 消息内容 */
	public String message;
	/** 消息时间 */
	public String replytime;
	public String servicetype;

	public String isevaluate;

	/** 所属医院 */
	public String hospital;

	/**
	 * JSONObject.getString throws when a key is missing. Because fields are filled in order, one
	 * missing key leaves that field and every later one null, and the partial object is still
	 * returned. A null input returns null.
	 */
	public static HistoryDoctor parseDoctorListItem(JSONObject obj) {
		if (obj != null) {
			HistoryDoctor doctor = new HistoryDoctor();
			try {
				doctor.docId = obj.getString("doctid");
				doctor.name = obj.getString("doctname");
				doctor.headImagePath = obj.getString("head");
				doctor.title = obj.getString("title");
				doctor.message = obj.getString("messages");
				doctor.replytime = obj.getString("addtime");

				doctor.servicetype = obj.getString("servicetype");
				
				doctor.isevaluate = obj.getString("isevaluate");
			} catch (JSONException e) {
				LogUtilBase.LogD("JSONException:", Log.getStackTraceString(e));
			}
			return doctor;
		}
		return null;
	}

}
