/*
 * Stores one lipid reading per row through the content provider at AUTHORITIES_URI, and converts
 * rows to and from objects and JSON. Every query, update and delete except updateMyXueZhiUid
 * filters on the login uid from LoginUtil, while inserts take the uid from the object. Rows read
 * back pass through ModelUtil.query and then parseFromDatabase, and server data enters through
 * parseMyXueZhiSimpleData and insertMyXueZhiList. Upload is a two-call sequence that shares
 * lastBatchMaxId: getMyXueZhiUpdateDataJson collects UPDATE_NO rows and records their highest Id,
 * then updateMyXueZhiAllUpdateState marks rows up to that Id as UPDATE_YES. All methods are static
 * synchronized, so they share one class lock.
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
 * 血脂
 */
public class MyXueZhi implements Serializable {
	private final static String TAG = "MyXueZhi";

	private static final long serialVersionUID = 1L;
	/**
	 * Every storage method parses this same URI, so all users' rows live in one provider table and
	 * are told apart only by the Uid column.
	 */
	private static final String AUTHORITIES_URI = "content://com.zalvilix.app360.contentprovider/MyXueZhi";

	/**
	 * 已更新
	 */
	public final static int UPDATE_YES = 11;
	/**
	 * 未更新
	 */
	public final static int UPDATE_NO = 10;

	public static final int TEST_TYPE_DEVICE = 0;
	public static final int TEST_TYPE_MANUAL = 1;

	/** 唯一标识 */
	public int id;
	/** 用户id */
	public String uid;
	/** 总胆固醇 */
	public double danguchun;
	/** 甘油三酯 */
	public double ganyou;
	/** 高密度脂蛋白 */
	public double gaodanbai;
	/** 低密度脂蛋白 */
	public double didanbai;
	/** 测试日期 */
	public String date;
	/** 测试时间 */
	public String time;
	/** 测试时间戳 */
	public long checkTime;
	/** 是否已经同步远端数据库(UPDATE_YES表示已更新，UPDATE_NO表示未更新) */
	public int updateState;
	/** 其它内容 */
	public String otherContent;
	/** 时间标记 */
	public long timeFlag;
	/**
	 * 数据类型
	 */
	public int type;

	/**
	 * Copies every field except id into column values, and returns the Id that the provider puts
	 * as the last segment of the returned URI; a URI ending in /42 gives 42.
	 */
	public static synchronized int insertMyXueZhiRecorder(Context cx,
			MyXueZhi myxuezhi) {
		ContentResolver contentResolver = cx.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("Uid", myxuezhi.uid);
		values.put("DanGuChun", myxuezhi.danguchun);
		values.put("GanYou", myxuezhi.ganyou);
		values.put("GaoDanBai",
				myxuezhi.gaodanbai);
		values.put("DiDanBai", myxuezhi.didanbai);
		values.put("Date", myxuezhi.date);
		values.put("Time", myxuezhi.time);
		values.put("CheckTime", myxuezhi.checkTime);
		values.put("TimeFlag", myxuezhi.timeFlag);
		values.put("UpdateState",
				myxuezhi.updateState);
		values.put("OtherContent",
				myxuezhi.otherContent);
		values.put("Type", myxuezhi.type);

		Uri insertUri = contentResolver.insert(Uri.parse(AUTHORITIES_URI),
				values);

		String myxuezhiId = insertUri.getLastPathSegment();
		return Integer.parseInt(myxuezhiId);
	}

	/**
	 * Deletes by Id but also requires the login uid, so an Id that belongs to another user's row
	 * deletes nothing and returns false.
	 */
	public static synchronized boolean deleteMyXueZhiRecorder(Context cx,
			int xuetongId) {
		ContentResolver contentResolver = cx.getContentResolver();

		String whereClause = "Uid=? and Id=?";
		String whereValue[] = { LoginUtil.getLoginUid(cx),
				String.valueOf(xuetongId) };

		int deleteRow = contentResolver.delete(Uri.parse(AUTHORITIES_URI),
				whereClause, whereValue);
		return deleteRow > 0;
	}

	/** 最近一次上传批次里最大的 Id：之后才存下的读数不在批次里 */
	private static int lastBatchMaxId;

	/**
	 * Marks as UPDATE_YES the login user's rows whose Id is at most lastBatchMaxId, so
	 * getMyXueZhiUpdateDataJson must run first. If a batch holds Ids 7, 5 and 3, lastBatchMaxId is
	 * 7, and a row 8 saved during the upload stays UPDATE_NO for the next batch. While
	 * lastBatchMaxId is still 0, only rows with an Id of at most 0 match.
	 */
	public static synchronized boolean updateMyXueZhiAllUpdateState(Context cx) {
		ContentResolver contentResolver = cx.getContentResolver();

		ContentValues values = new ContentValues();
		values.put("UpdateState", UPDATE_YES);

		String where = "Uid=? and Id<=?";
		String[] selectionArgs = { LoginUtil.getLoginUid(cx), String.valueOf(lastBatchMaxId) };
		int updateRow = contentResolver.update(Uri.parse(AUTHORITIES_URI),
				values, where, selectionArgs);
		return updateRow > 0;
	}

	/**
	 * Marks the rows found by timeFlag as synced; if several rows share that timeFlag, all of them
	 * are updated.
	 */
	public static synchronized boolean updateMyXueZhiSimpleUpdateState(
			Context cx, long timeFlag) {
		ContentResolver contentResolver = cx.getContentResolver();

		ContentValues values = new ContentValues();
		values.put("UpdateState", UPDATE_YES);

		String where = "Uid=? and TimeFlag=?";
		String[] selectionArgs = { LoginUtil.getLoginUid(cx),
				String.valueOf(timeFlag) };
		int updateRow = contentResolver.update(Uri.parse(AUTHORITIES_URI),
				values, where, selectionArgs);
		return updateRow > 0;
	}

	/**
	 * Rewrites Uid to the current login uid on every row whose Uid equals the single selection
	 * argument, and returns true only if at least one row changed.
	 */
	public static synchronized boolean updateMyXueZhiUid(Context cx) {
		ContentResolver contentResolver = cx.getContentResolver();

		ContentValues values = new ContentValues();
		values.put("Uid", LoginUtil.getLoginUid(cx));

		String where = "Uid=?";
		String[] selectionArgs = { "" };
		int updateRow = contentResolver.update(Uri.parse(AUTHORITIES_URI),
				values, where, selectionArgs);
		return updateRow > 0;
	}

	/**
	 * Returns the first row that matches the uid and timeFlag, or null when none does; no sort
	 * order is given, so when duplicates exist the provider decides which one comes first.
	 */
	public static synchronized MyXueZhi getMyXueZhiByTimeFlag(Context cx,
			long timeFlag) {
		MyXueZhi myXueZhi = null;

		ContentResolver contentResolver = cx.getContentResolver();
		String where = "Uid =? and TimeFlag=?";
		String[] selectionArgs = { LoginUtil.getLoginUid(cx),
				String.valueOf(timeFlag) };
		Cursor cursor = contentResolver.query(Uri.parse(AUTHORITIES_URI), null,
				where, selectionArgs, null);
		ArrayList<HashMap<String, Object>> list = ModelUtil.query(cursor);
		if (list != null && list.size() != 0) {
			HashMap<String, Object> map = list.get(0);
			myXueZhi = parseFromDatabase(map);
		}

		return myXueZhi;
	}

	/**
	 * Collects the login user's UPDATE_NO rows with the highest Id first, which
	 * getMyXueZhiUpdateDataJson relies on; it returns null instead of an empty list when nothing
	 * is pending.
	 */
	public static synchronized ArrayList<MyXueZhi> getMyXueZhiUpdateDataList(
			Context cx) {
		ContentResolver contentResolver = cx.getContentResolver();
		String where = "Uid=? and UpdateState=?";
		String[] selectionArgs = { LoginUtil.getLoginUid(cx),
				String.valueOf(UPDATE_NO) };
		Cursor cursor = contentResolver.query(Uri.parse(AUTHORITIES_URI), null,
				where, selectionArgs, "Id desc");
		ArrayList<HashMap<String, Object>> list = ModelUtil.query(cursor);
		ArrayList<MyXueZhi> myXueTongList = new ArrayList<MyXueZhi>();
		if (list != null && list.size() != 0) {
			for (int i = 0; i < list.size(); i++) {
				HashMap<String, Object> map = list.get(i);
				MyXueZhi myXueZhi = parseFromDatabase(map);
				myXueTongList.add(myXueZhi);
			}
		} else {
			myXueTongList = null;
		}

		return myXueTongList;
	}

	/**
	 * Matches Date by prefix through LIKE with a trailing %, so with the yyyy-MM-dd format that
	 * parseMyXueZhiSimpleData writes, a yyyy-MM prefix returns a whole month. Results come newest
	 * CheckTime first, and the method returns null when nothing matches.
	 */
	public static synchronized ArrayList<MyXueZhi> getMyXueZhiOfDateList(
			Context cx, String date) {

		ContentResolver contentResolver = cx.getContentResolver();

		String where = "Uid=? and Date like ?";
		String[] selectionArgs = { LoginUtil.getLoginUid(cx), date + "%" };
		Cursor cursor = contentResolver.query(Uri.parse(AUTHORITIES_URI), null,
				where, selectionArgs, "CheckTime desc");
		ArrayList<HashMap<String, Object>> list = ModelUtil.query(cursor);

		ArrayList<MyXueZhi> myXueTongList = new ArrayList<MyXueZhi>();
		if (list != null && list.size() != 0) {
			for (int i = 0; i < list.size(); i++) {
				HashMap<String, Object> map = list.get(i);
				MyXueZhi myXueZhi = parseFromDatabase(map);
				myXueTongList.add(myXueZhi);
			}
		} else {
			myXueTongList = null;
		}

		return myXueTongList;
	}

	/**
	 * Builds the upload payload from getMyXueZhiUpdateDataList and records lastBatchMaxId for
	 * updateMyXueZhiAllUpdateState; it returns null when no rows are pending.
	 */
	public static synchronized JSONArray getMyXueZhiUpdateDataJson(Context cx) {
		JSONArray myXueTongJson = null;

		ArrayList<MyXueZhi> myXueTongList = getMyXueZhiUpdateDataList(cx);
		// The list is newest Id first.
		lastBatchMaxId = myXueTongList != null && myXueTongList.size() > 0 ? myXueTongList.get(0).id : 0;
		if (myXueTongList != null && myXueTongList.size() > 0) {
			try {
				myXueTongJson = new JSONArray();
				for (MyXueZhi listItem : myXueTongList) {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("uid", listItem.uid);
					jsonObject.put("tc", listItem.danguchun);
					jsonObject.put("tg", listItem.ganyou);
					jsonObject.put("hdl", listItem.gaodanbai);
					jsonObject.put("ldl", listItem.didanbai);
					jsonObject.put("checkTime", listItem.checkTime);
					jsonObject.put("type", listItem.type);
					jsonObject.put("timeFlag", listItem.timeFlag);
					// dataType is fixed at 1, the same value getMyXueZhiSimpleUpdateDataJson
					// sends.
					jsonObject.put("dataType", 1);
					jsonObject.put("updateState", listItem.updateState);
					myXueTongJson.put(jsonObject);
				}
				LogUtilBase.LogD("MyXueZhi data", myXueTongJson.toString());
			} catch (JSONException e) {
				// After a JSONException the array built so far is still returned, without the
				// failing object or any that follow it.
				LogUtilBase.LogD("JSONException:", Log.getStackTraceString(e));
			}
		}

		return myXueTongJson;
	}

	/**
	 * Wraps one reading in a one-element array with the same keys as the batch payload, for
	 * uploading a single record; null input gives null, and lastBatchMaxId is left unchanged.
	 */
	public static synchronized JSONArray getMyXueZhiSimpleUpdateDataJson(
			Context cx, MyXueZhi myXueTong) {
		JSONArray myXueTongJson = null;

		if (myXueTong != null) {
			try {
				myXueTongJson = new JSONArray();

				{
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("uid", myXueTong.uid);
					jsonObject.put("tc", myXueTong.danguchun);
					jsonObject.put("tg", myXueTong.ganyou);
					jsonObject.put("hdl", myXueTong.gaodanbai);
					jsonObject.put("ldl", myXueTong.didanbai);
					jsonObject.put("checkTime", myXueTong.checkTime);
					jsonObject.put("type", myXueTong.type);
					jsonObject.put("timeFlag", myXueTong.timeFlag);
					jsonObject.put("dataType", 1);
					jsonObject.put("updateState", myXueTong.updateState);
					myXueTongJson.put(jsonObject);
				}
				LogUtilBase.LogD("myXueZhi simple data", myXueTongJson.toString());
			} catch (JSONException e) {
				LogUtilBase.LogD("JSONException:", Log.getStackTraceString(e));
			}
		}

		return myXueTongJson;
	}

	/**
	 * Returns null for a null or empty map.
	 */
	public static synchronized MyXueZhi parseFromDatabase(
			HashMap<String, Object> map) {
		MyXueZhi myxuezhi = null;

		if (map != null && map.size() != 0) {
			myxuezhi = new MyXueZhi();
			// Each value goes through String.valueOf before parsing, so a missing key becomes the
			// text "null" and is passed to the UtilityBase parser in that form.
			myxuezhi.id = UtilityBase.parseInt(String.valueOf(map
					.get("Id")));
			myxuezhi.uid = UtilityBase.parseString(String.valueOf(map
					.get("Uid")));
			myxuezhi.danguchun = UtilityBase.parseDouble(String.valueOf(map
					.get("DanGuChun")));
			myxuezhi.ganyou = UtilityBase.parseDouble(String.valueOf(map
					.get("GanYou")));
			myxuezhi.gaodanbai = UtilityBase.parseDouble(String.valueOf(map
					.get("GaoDanBai")));
			myxuezhi.didanbai = UtilityBase.parseDouble(String.valueOf(map
					.get("DiDanBai")));
			myxuezhi.date = UtilityBase.parseString(String.valueOf(map
					.get("Date")));
			myxuezhi.time = UtilityBase.parseString(String.valueOf(map
					.get("Time")));
			myxuezhi.checkTime = UtilityBase.parseLong(String.valueOf(map
					.get("CheckTime")));
			myxuezhi.type = UtilityBase.parseInt(String.valueOf(map
					.get("Type")));
			myxuezhi.timeFlag = UtilityBase.parseLong(String.valueOf(map
					.get("TimeFlag")));
			// otherContent is not read back, so it stays null on parsed objects.
			myxuezhi.updateState = UtilityBase.parseInt(String.valueOf(map
					.get("UpdateState")));
		}
		return myxuezhi;
	}

	/**
	 * Checks only whether any row for the login user has this exact CheckTime; it reads no columns
	 * and closes the cursor itself.
	 */
	public static synchronized boolean getMyXueZhiDataByCheckTime(Context cx,
			long checkTime) {
		boolean has = false;

		ContentResolver contentResolver = cx.getContentResolver();
		String where = "Uid=? and CheckTime=?";
		String[] selectionArgs = { LoginUtil.getLoginUid(cx),
				String.valueOf(checkTime) };
		Cursor cursor = contentResolver.query(Uri.parse(AUTHORITIES_URI), null,
				where, selectionArgs, "Id desc");

		if (cursor.moveToFirst()) {
			has = true;
		}
		cursor.close();

		return has;
	}

	/**
	 * Runs the same lookup as getMyXueZhiDataByCheckTime, but parses and returns the first
	 * matching row, or null.
	 */
	public static synchronized MyXueZhi getMyXueZhiByCheckTime(Context cx,
			long checkTime) {
		MyXueZhi myXueZhi = null;

		ContentResolver contentResolver = cx.getContentResolver();
		String where = "Uid=? and CheckTime=?";
		String[] selectionArgs = { LoginUtil.getLoginUid(cx),
				String.valueOf(checkTime) };
		Cursor cursor = contentResolver.query(Uri.parse(AUTHORITIES_URI), null,
				where, selectionArgs, null);
		ArrayList<HashMap<String, Object>> list = ModelUtil.query(cursor);
		if (list != null && list.size() != 0) {
			HashMap<String, Object> map = list.get(0);
			myXueZhi = parseFromDatabase(map);
		}

		return myXueZhi;
	}

	/**
	 * Deletes only UPDATE_YES rows whose Date starts with the given prefix, so readings still
	 * waiting for upload are kept.
	 */
	public static synchronized boolean deleteMyXueZhiList(Context cx, String date) {
		ContentResolver contentResolver = cx.getContentResolver();

		String whereClause = "Uid=? and Date like ? and UpdateState=?";
		String whereValue[] = { LoginUtil.getLoginUid(cx), date + "%",
				String.valueOf(MyXueZhi.UPDATE_YES) };

		int deleteRow = contentResolver.delete(Uri.parse(AUTHORITIES_URI),
				whereClause, whereValue);
		return deleteRow > 0;
	}

	/**
	 * Inserts one row per element without an Id, so the provider assigns it. A failed insert is
	 * only logged, through whether the returned URI is non-null, and the loop continues.
	 */
	public static synchronized void insertMyXueZhiList(Context cx,
			ArrayList<MyXueZhi> list) {
		ContentResolver cr = cx.getContentResolver();

		for (MyXueZhi testRecord : list) {
			ContentValues values = new ContentValues();
			values.put("Uid", testRecord.uid);
			values.put("DanGuChun",
					testRecord.danguchun);
			values.put("GanYou", testRecord.ganyou);
			values.put("GaoDanBai",
					testRecord.gaodanbai);
			values.put("DiDanBai", testRecord.didanbai);
			values.put("Date", testRecord.date);
			values.put("Time", testRecord.time);
			values.put("CheckTime",
					testRecord.checkTime);
			values.put("OtherContent",
					testRecord.otherContent);
			values.put("TimeFlag",
					testRecord.timeFlag);
			values.put("UpdateState",
					testRecord.updateState);
			values.put("Type", testRecord.type);
			Uri insertUri = cr
					.insert(Uri.parse(AUTHORITIES_URI), values);

			LogUtilBase.LogD(TAG, "insert myXueZhi " + testRecord.date + " "
					+ testRecord.time + String.valueOf(insertUri != null));
		}
	}

	/**
	 * Maps a server JSON object to a reading already marked UPDATE_YES. If a key is missing, the
	 * JSONException is logged and the partly filled object is returned, with fields after the
	 * failing key left at their defaults.
	 */
	public static synchronized MyXueZhi parseMyXueZhiSimpleData(
			JSONObject object) {
		MyXueZhi listItem = null;
		if (object != null) {
			listItem = new MyXueZhi();
			try {
				listItem.updateState = UPDATE_YES;
				listItem.uid = object.getString("uid");
				listItem.type = object.getInt("valuetype");
				listItem.danguchun = object.getDouble("danguchun");
				listItem.ganyou = object.getDouble("ganyou");
				listItem.gaodanbai = object.getDouble("gaodanbai");
				listItem.didanbai = object.getDouble("didanbai");
				// 服务端返回秒，转换为毫秒
				listItem.checkTime = object.getLong("measuretime") * 1000;
				// Date and time are formatted from the converted milliseconds, so they must follow
				// the multiplication above.
				listItem.date = DateUtilBase.stringFromDate(new Date(
						listItem.checkTime), "yyyy-MM-dd");
				listItem.time = DateUtilBase.stringFromDate(new Date(
						listItem.checkTime), "HH:mm");
				listItem.timeFlag = object.getLong("timeFlag");
			} catch (JSONException e) {
				LogUtilBase.LogD("JSONException:", Log.getStackTraceString(e));
			}
		}
		return listItem;
	}

}
