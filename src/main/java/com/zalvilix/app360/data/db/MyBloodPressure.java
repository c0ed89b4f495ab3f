/*
 * Holds one blood-pressure reading and the static helpers that store, read and sync readings
 * through a single content provider table. Readings come in through the insert methods or from
 * server JSON through parseMyBloodPressureSimpleData. They are read back as ModelUtil.query maps
 * that parseFromDatabase turns into objects. Uploads go one of two ways: a batch built by
 * getMyBloodPressureUpdateDataJson and then confirmed by updateMyBloodPressureAllUpdateState, or
 * one reading built by getMyBloodPressureSimpleUpdateDataJson and confirmed by its timeFlag. The
 * batch path shares lastBatchMaxId, so the JSON must be built before the confirming update; every
 * method is static synchronized, so that field is only touched under the class lock. Apart from
 * updateMyBloodPressureUid, every query, update and delete is limited to the logged-in uid from
 * LoginUtil.
 */
package com.zalvilix.app360.data.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.lib.utils.DateUtilBase;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.ModelUtil;
import com.zalvilix.lib.utils.UtilityBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * <strong>记录我的血压数据</strong>
 * </p>
 */
public class MyBloodPressure implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final String TAG = "MyBloodPressure";
	/**
	 * Every method reads or writes the table behind this one provider URI; the column names used
	 * below ("Uid", "High", "Low", "Heart" and so on) are that table's, not the field names.
	 */
	private static final String AUTHORITIES_URI = "content://com.zalvilix.app360.contentprovider/MyBloodPressure";

	/**
	 * UpdateState 未更新
	 */
	public static final int UPDATE_NO = 10;

	/**
	 * UpdateState 已更新
	 */
	public static final int UPDATE_YES = 11;

	/**
	 * 设备
	 */
	public static final int TEST_TYPE_DEVICE = 0;

	/**
	 * 手动录入
	 */
	public static final int TEST_TYPE_MANUAL = 1;

	/**
	 * Row Id given by the provider; it stays 0 on objects built in code or parsed from server
	 * JSON, and is only filled in by parseFromDatabase.
	 */
	public int id;
	public String uid;
	public int bloodPressureLow; //	舒张压
	public int bloodPressureHigh;//	收缩压
	public int heartRate; //心率
	public String date; //yyyy-MM-dd
	public String time; //HH:mm
	/**
	 * Milliseconds, since parseMyBloodPressureSimpleData multiplies the server's seconds by 1000
	 * and feeds the result to new Date(long).
	 */
	public long checkTime;// 测量的时间
	public int updateState;// 更新状态 10：未更新，更新到服务器   11：已更新
	public int type;// 数据的来源
	public long timeFlag; //每次测量的时间戳


	/**
	 * 插入我的血压数据
	 * */
	public synchronized static int insertMyBloodPressureRecorder(Context mContext, MyBloodPressure myBloodPressure) {
		// Stores the uid carried by the object, not the logged-in uid, so the caller must set it.
		// The new row Id is taken from the last path segment of the URI the provider returns and
		// is not written back into the object's id field.
		ContentResolver resolver = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("Uid", myBloodPressure.uid);
		values.put("High", myBloodPressure.bloodPressureHigh);
		values.put("Low", myBloodPressure.bloodPressureLow);
		values.put("Heart", myBloodPressure.heartRate);
		values.put("Date", myBloodPressure.date);
		values.put("Time", myBloodPressure.time);
		values.put("CheckTime", myBloodPressure.checkTime);
		values.put("TimeFlag", myBloodPressure.timeFlag);
		values.put("UpdateState", myBloodPressure.updateState);
		values.put("Type", myBloodPressure.type);
		Uri uri = resolver.insert(Uri.parse(AUTHORITIES_URI), values);
		String lastId = uri.getLastPathSegment();
		return Integer.parseInt(lastId);
	}

	/**
	 * 根据id删除数据
	 * */
	public synchronized static boolean deleteMyBloodPressureRecorder(Context mContext, int id) {
		// The delete also requires the logged-in uid, so an Id that belongs to another uid deletes
		// nothing and the method returns false.
		ContentResolver resolver = mContext.getContentResolver();
		int i = resolver.delete(Uri.parse(AUTHORITIES_URI), "Uid=? and Id=?",
				new String[]{LoginUtil.getLoginUid(mContext), String.valueOf(id)});
		if (i > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 将上传过的数据UpdateState设为已更新
	 */
	/** 最近一次上传批次里最大的 Id：之后才存下的读数不在批次里 */
	private static int lastBatchMaxId;

	/**
	 * Meant to run after the upload of the JSON from getMyBloodPressureUpdateDataJson succeeds.
	 * lastBatchMaxId is a plain static, so it is 0 in a fresh process or after an empty batch, and
	 * then only Ids at or below 0 match. Example: a batch of pending Ids 7, 5 and 3 sets it to 7;
	 * a reading stored as Id 8 during the upload stays UPDATE_NO for the next batch.
	 */
	public synchronized static boolean updateMyBloodPressureAllUpdateState(Context mContext) {
		ContentResolver resolver = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("UpdateState", UPDATE_YES);
		// Marks the logged-in user's rows up to the last batch as updated; rows saved after the
		// batch was built stay pending.
		int i = resolver.update(Uri.parse(AUTHORITIES_URI), values, "Uid=? and Id<=?", new String[]{LoginUtil.getLoginUid(mContext), String.valueOf(lastBatchMaxId)});
		if (i > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 将上传过的数据UpdateState设为已更新
	 */
	public synchronized static boolean updateMyBloodPressureSimpleUpdateState(Context mContext, long timeFlag) {
		ContentResolver resolver = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("UpdateState", UPDATE_YES);
		// Confirms a single upload from getMyBloodPressureSimpleUpdateDataJson; every row of the
		// user with that timeFlag is marked, so duplicate timeFlags are marked together.
		int i = resolver.update(Uri.parse(AUTHORITIES_URI), values, "Uid=? and TimeFlag=?", new String[]{LoginUtil.getLoginUid(mContext), String.valueOf(timeFlag)});
		if (i > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 更新我的血压数据Uid
	 */
	public synchronized static boolean updateMyBloodPressureUid(Context mContext) {
		ContentResolver resolver = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("Uid", LoginUtil.getLoginUid(mContext));
		// Gives rows stored with an empty Uid the logged-in uid. This lets readings saved while no
		// uid was set be claimed by the current user.
		int i = resolver.update(Uri.parse(AUTHORITIES_URI), values, "Uid=?", new String[]{""});
		if (i > 0) {
			return true;
		} else {
			return false;
		}
	}

	public static synchronized MyBloodPressure getMyBloodPressureByTimeFlag(Context mContext, long timeFlag) {
		MyBloodPressure myBloodPressure;
		ContentResolver resolver = mContext.getContentResolver();
		// No sort order is given, so if several rows share the timeFlag, which one comes back
		// depends on the provider's order.
		Cursor cursor = resolver.query(Uri.parse(AUTHORITIES_URI), null, "Uid =? and TimeFlag=?", new String[]{LoginUtil.getLoginUid(mContext), String.valueOf(timeFlag)}, null);
		ArrayList<HashMap<String, Object>> arrayList = ModelUtil.query(cursor);
		if (arrayList == null || arrayList.size() == 0) {
			myBloodPressure = null;
		} else {
			HashMap<String, Object> dictionary = arrayList.get(0);
			myBloodPressure = parseFromDatabase(dictionary);
		}
		return myBloodPressure;
	}

	/**
	 * 提取我的血压未更新数据列表
	 */
	public synchronized static ArrayList<MyBloodPressure> getMyBloodPressureUpdateDataList(Context mContext) {
		ArrayList<MyBloodPressure> myBloodPressures;
		ContentResolver resolver = mContext.getContentResolver();
		// Newest Id first; getMyBloodPressureUpdateDataJson relies on this order to read the
		// batch's largest Id from element 0.
		Cursor cursor = resolver.query(Uri.parse(AUTHORITIES_URI), null, "Uid=? and UpdateState=?", new String[]{LoginUtil.getLoginUid(mContext), String.valueOf(UPDATE_NO)}, "Id desc");
		ArrayList<HashMap<String, Object>> arrayList = ModelUtil.query(cursor);
		myBloodPressures = new ArrayList<>();
		if (arrayList == null || arrayList.size() == 0) {
			// An empty result gives null, not an empty list, so callers must check for null.
			myBloodPressures = null;
		} else {
			for (int i = 0; i < arrayList.size(); i++) {
				HashMap<String, Object> dictionary = arrayList.get(i);
				MyBloodPressure myBloodprePressure = parseFromDatabase(dictionary);
				myBloodPressures.add(myBloodprePressure);
			}
		}
		return myBloodPressures;
	}

	/**
	 * 根据日期提取我的血压列表
	 */
	public synchronized static ArrayList<MyBloodPressure> getMyBloodPressureOfDateList(Context mContext, String date) {
		ArrayList<MyBloodPressure> myBloodPressures;
		ContentResolver resolver = mContext.getContentResolver();
		// The like pattern is the given text plus a trailing wildcard, so it matches by prefix: a
		// yyyy-MM text selects every day of that month. Rows come back newest measurement first.
		Cursor cursor = resolver.query(Uri.parse(AUTHORITIES_URI), null, "Uid=? and Date like ?", new String[]{LoginUtil.getLoginUid(mContext), date + "%"}, "CheckTime desc");
		ArrayList<HashMap<String, Object>> arrayList = ModelUtil.query(cursor);
		myBloodPressures = new ArrayList<>();
		if (arrayList == null || arrayList.size() == 0) {
			myBloodPressures = null;
		} else {
			for (int i = 0; i < arrayList.size(); i++) {
				HashMap<String, Object> dictionary = arrayList.get(i);
				MyBloodPressure myBloodPressure = parseFromDatabase(dictionary);
				myBloodPressures.add(myBloodPressure);
			}
		}
		return myBloodPressures;
	}

	/**
	 * 提取我的血压的json数据
	 */
	public synchronized static JSONArray getMyBloodPressureUpdateDataJson(Context mContext) {
		ArrayList<MyBloodPressure> myBloodPressures = getMyBloodPressureUpdateDataList(mContext);
		// The list is newest Id first.
		lastBatchMaxId = myBloodPressures != null && myBloodPressures.size() > 0 ? myBloodPressures.get(0).id : 0;
		JSONArray jsonArray = null;
		if (myBloodPressures != null && myBloodPressures.size() > 0) {
			try {
				jsonArray = new JSONArray();
				for (MyBloodPressure myBloodPressure : myBloodPressures) {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("uid", myBloodPressure.uid);
					jsonObject.put("bloodPressureHigh", myBloodPressure.bloodPressureHigh);
					jsonObject.put("bloodPressureLow", myBloodPressure.bloodPressureLow);
					// The server keys differ in case and naming from the columns, including
					// "HeartRate"; dataType is always 1 for blood-pressure rows.
					jsonObject.put("HeartRate", myBloodPressure.heartRate);
					jsonObject.put("checkTime", myBloodPressure.checkTime);
					jsonObject.put("type", myBloodPressure.type);
					jsonObject.put("timeFlag", myBloodPressure.timeFlag);
					jsonObject.put("dataType", 1);
					jsonObject.put("updateState", myBloodPressure.updateState);
					jsonArray.put(jsonObject);
				}
				LogUtilBase.LogD("my bloodPressure data", jsonArray.toString());
			} catch (JSONException e) {
				LogUtilBase.LogD("JSONException:", Log.getStackTraceString(e));
			}
		}

		return jsonArray;
	}

	/**
	 * 提取我的血压的简单json数据
	 */
	public synchronized static JSONArray getMyBloodPressureSimpleUpdateDataJson(Context mContext, MyBloodPressure myBloodPressure) {
		// Builds the same object shape as the batch JSON, but for one reading; a null reading
		// gives null.
		JSONArray jsonArray = null;
		if (myBloodPressure != null) {
			try {
				jsonArray = new JSONArray();
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("uid", myBloodPressure.uid);
				jsonObject.put("bloodPressureHigh", myBloodPressure.bloodPressureHigh);
				jsonObject.put("bloodPressureLow", myBloodPressure.bloodPressureLow);
				jsonObject.put("HeartRate", myBloodPressure.heartRate);
				jsonObject.put("checkTime", myBloodPressure.checkTime);
				jsonObject.put("type", myBloodPressure.type);
				jsonObject.put("timeFlag", myBloodPressure.timeFlag);
				jsonObject.put("dataType", 1);
				jsonObject.put("updateState", myBloodPressure.updateState);
				jsonArray.put(jsonObject);
				LogUtilBase.LogD("my bloodPressure simple data", jsonArray.toString());
			} catch (JSONException e) {
				LogUtilBase.LogD("JSONException:", Log.getStackTraceString(e));
			}
		}
		return jsonArray;
	}

	/**
	 * 将数据库中的dictionary解析为MyBloodPressure实体数据
	 *
	 * @param dictionary
	 * @return MyBloodPressure
	 */
	public synchronized static MyBloodPressure parseFromDatabase(HashMap<String, Object> dictionary) {
		MyBloodPressure myBloodPressure;
		// A null or empty map gives null, which callers pass through as "not found".
		if (dictionary == null || dictionary.size() == 0) {
			return null;
		} else {
			myBloodPressure = new MyBloodPressure();
			// Each value goes through String.valueOf first, so a missing key or SQL null reaches
			// UtilityBase as the text "null"; what it becomes depends on those parsers.
			myBloodPressure.id = UtilityBase.parseInt(String.valueOf(dictionary.get("Id")));
			myBloodPressure.uid = UtilityBase.parseString(String.valueOf(dictionary.get("Uid")));
			myBloodPressure.bloodPressureHigh = UtilityBase.parseInt(String.valueOf(dictionary.get("High")));
			myBloodPressure.bloodPressureLow = UtilityBase.parseInt(String.valueOf(dictionary.get("Low")));
			myBloodPressure.heartRate = UtilityBase.parseInt(String.valueOf(dictionary.get("Heart")));
			myBloodPressure.date = UtilityBase.parseString(String.valueOf(dictionary.get("Date")));
			myBloodPressure.time = UtilityBase.parseString(String.valueOf(dictionary.get("Time")));
			myBloodPressure.checkTime = UtilityBase.parseLong(String.valueOf(dictionary.get("CheckTime")));
			myBloodPressure.type = UtilityBase.parseInt(String.valueOf(dictionary.get("Type")));
			myBloodPressure.timeFlag = UtilityBase.parseLong(String.valueOf(dictionary.get("TimeFlag")));
			myBloodPressure.updateState = UtilityBase.parseInt(String.valueOf(dictionary.get("UpdateState")));
		}

		return myBloodPressure;

	}

	public static synchronized boolean getMyBloodPressureDataByCheckTime(Context mContext, long checkTime) {
		ContentResolver resolver = mContext.getContentResolver();
		// Only checks whether a matching row exists; the sort order does not change the answer,
		// and the cursor is closed in finally on both paths.
		Cursor cursor = resolver.query(Uri.parse(AUTHORITIES_URI), null, "Uid=? and CheckTime=?", new String[]{LoginUtil.getLoginUid(mContext), String.valueOf(checkTime)}, "Id desc");
		try {
			if (cursor.moveToFirst()) {
				return true;
			} else {
				return false;
			}
		} finally {
			cursor.close();
		}
	}

	public static synchronized MyBloodPressure getMyBloodPressureByCheckTime(Context mContext, long checkTime) {
		MyBloodPressure myBloodPressure;
		ContentResolver resolver = mContext.getContentResolver();
		// Same lookup as getMyBloodPressureDataByCheckTime, but returns the parsed first row, or
		// null when none match.
		Cursor cursor = resolver.query(Uri.parse(AUTHORITIES_URI), null, "Uid=? and CheckTime=?", new String[]{LoginUtil.getLoginUid(mContext), String.valueOf(checkTime)}, null);
		ArrayList<HashMap<String, Object>> arrayList = ModelUtil.query(cursor);
		if (arrayList == null || arrayList.size() == 0) {
			myBloodPressure = null;
		} else {
			HashMap<String, Object> dictionary = arrayList.get(0);
			myBloodPressure = parseFromDatabase(dictionary);
		}
		return myBloodPressure;
	}

	/**
	 * 根据日期删除我的血压列表（已上传更新过的数据）
	 */
	public synchronized static boolean deleteMyBloodPressureList(Context mContext, String date) {
		ContentResolver resolver = mContext.getContentResolver();
		// Only rows already marked UPDATE_YES are removed, so readings still waiting to be
		// uploaded survive a delete by date.
		int i = resolver.delete(Uri.parse(AUTHORITIES_URI), "Uid=? and Date like ? and UpdateState=?",
				new String[]{LoginUtil.getLoginUid(mContext), date + "%", String.valueOf(UPDATE_YES)});
		if (i > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 插入我的血压数据列表
	 */
	public synchronized static void insertMyBloodPressureList(Context mContext, ArrayList<MyBloodPressure> myBloodPressures) {
		ContentResolver resolver = mContext.getContentResolver();
		// Each reading is a separate insert, not one batch, so a failure part way through leaves
		// the earlier rows stored. The log line only records whether the provider returned a URI.
		for (MyBloodPressure myBloodPressure : myBloodPressures) {
			ContentValues values = new ContentValues();
			values.put("Uid", myBloodPressure.uid);
			values.put("High", myBloodPressure.bloodPressureHigh);
			values.put("Low", myBloodPressure.bloodPressureLow);
			values.put("Heart", myBloodPressure.heartRate);
			values.put("Date", myBloodPressure.date);
			values.put("Time", myBloodPressure.time);
			values.put("CheckTime", myBloodPressure.checkTime);
			values.put("TimeFlag", myBloodPressure.timeFlag);
			values.put("UpdateState", myBloodPressure.updateState);
			values.put("Type", myBloodPressure.type);
			Uri uri = resolver.insert(Uri.parse(AUTHORITIES_URI), values);
			LogUtilBase.LogD(TAG, "insert myBloodPressure " + myBloodPressure.date + " " + myBloodPressure.time + String.valueOf((uri != null)));
		}

	}

	public static synchronized MyBloodPressure parseMyBloodPressureSimpleData(JSONObject jsonObject) {
		MyBloodPressure myBloodPressure = null;
		if (jsonObject != null) {
			myBloodPressure = new MyBloodPressure();
			try {
				// Readings that come from the server are marked as already updated, so the upload
				// queries never send them back.
				myBloodPressure.updateState = MyBloodPressure.UPDATE_YES;
				myBloodPressure.uid = jsonObject.getString("uid");
				myBloodPressure.type =jsonObject.getInt("valuetype");
				myBloodPressure.bloodPressureHigh = jsonObject.getInt("systolicpressure");
				myBloodPressure.bloodPressureLow = jsonObject.getInt("diastolicpressure");
				myBloodPressure.heartRate = jsonObject.getInt("pulse");
				// The server gives seconds; for example measuretime 90 becomes checkTime 90000 ms.
				// date and time are then derived from that value, so they always agree with
				// checkTime.
				myBloodPressure.checkTime = jsonObject.getLong("measuretime") * 1000;
				myBloodPressure.date = DateUtilBase.stringFromDate(new Date(myBloodPressure.checkTime), "yyyy-MM-dd");
				myBloodPressure.time = DateUtilBase.stringFromDate(new Date(myBloodPressure.checkTime), "HH:mm");
				myBloodPressure.timeFlag = jsonObject.getLong("timeFlag");
			} catch (JSONException e) {
				LogUtilBase.LogD("JSONException:", Log.getStackTraceString(e));
				// Any missing or mistyped key throws, and the half-filled object is dropped so the
				// caller gets null rather than a partial reading.
				myBloodPressure = null;
			}

		}
		return myBloodPressure;
	}
}
