/*
 * Stores blood-glucose readings for the logged-in user through a content provider, and converts
 * them to and from JSON for syncing. Every query, update and delete is limited to the uid from
 * LoginUtil, except updateMyXueTongUid, which reassigns the uid itself; cursor rows become objects
 * through ModelUtil.query and parseFromDatabase. Uploading needs a fixed call order:
 * getMyXueTongUpdateDataJson collects the UPDATE_NO rows and records their largest Id in
 * lastBatchMaxId, and only afterwards does updateMyXueTongAllUpdateState mark the rows up to that
 * Id as UPDATE_YES. Every static method is synchronized on the class, so within the process these
 * calls run one at a time.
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
 * One reading row: the fields mirror the provider columns and are filled either by
 * parseFromDatabase or by parseMyXueTongSimpleData.
 */
public class MyXueTong implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private static final String TAG = "MyXueTong";
	/**
	 * Values of the UpdateState column. UPDATE_NO rows are picked for the next upload; UPDATE_YES
	 * rows are never picked again and are the only ones deleteMyXueTongList removes.
	 */
	public static final int UPDATE_NO = 10;
	public static final int UPDATE_YES = 11;
	public static final int TEST_TYPE_DEVICE = 0;
	public static final int TEST_TYPE_MANUAL = 1;
	/**
	 * Every insert, query, update and delete in this class targets this one table Uri.
	 */
	private static final String AUTHORITIES_URI = "content://com.zalvilix.app360.contentprovider/MyXueTong";
	
	public int id;
	public String uid;
	public double value;
	public String date;
	public String time;
	/**
	 * Milliseconds when filled from JSON, because measuretime is multiplied by 1000;
	 * getMyXueTongDataByCheckTime looks readings up by this value.
	 */
	public long checkTime;
	/**
	 * Key used to find or mark a single reading in getMyXueTongByTimeFlag and
	 * updateMyXueTongSimpleUpdateState.
	 */
	public long timeFlag;
	public int type;
	public int updateState;
	
	/**
	 * 插入血糖数据
	 * 
	 * @param context
	 * @param xuetong
	 * @return
	 */
	public synchronized static int insertMyXueTongRecorder(Context context, MyXueTong xuetong) {
		ContentResolver contentResolver = context.getContentResolver();

		ContentValues contentValues = new ContentValues();
		// The row keeps the object's own uid, not the login uid, so the caller must set it.
		contentValues.put("Uid", xuetong.uid);
		contentValues.put("Value", xuetong.value);
		contentValues.put("Date", xuetong.date);
		contentValues.put("Time", xuetong.time);
		contentValues.put("CheckTime", xuetong.checkTime);
		contentValues.put("TimeFlag", xuetong.timeFlag);
		contentValues.put("UpdateState", xuetong.updateState);
		contentValues.put("Type", xuetong.type);

		// The returned Uri is expected to end in the new row's Id: a Uri ending in /42 makes this
		// method return 42.
		Uri inertedUri = contentResolver.insert(Uri.parse(AUTHORITIES_URI), contentValues);
		String s = inertedUri.getLastPathSegment();
		return Integer.parseInt(s);
	}
	
	/**
	 * 删除血糖数据
	 * 
	 * @param context
	 * @param xuetongId
	 * @return
	 */
	public synchronized static boolean deleteMyXueTongRecorder(Context context, int xuetongId) {
			ContentResolver contentResolver = context.getContentResolver();
	
			// A row is deleted only if it also belongs to the logged-in uid; a wrong Id or a
			// foreign row gives false.
			int ret = contentResolver.delete(Uri.parse(AUTHORITIES_URI), "Uid=? and Id=?",
					new String[] { LoginUtil.getLoginUid(context),String.valueOf(xuetongId) });
			return ret > 0;
	
		}
	
	/**
	 * 修改所有当前血糖记录状态为已更新
	 * 
	 * @param context
	 * @return
	 */
	/** 最近一次上传批次里最大的 Id：之后才存下的读数不在批次里 */
	private static int lastBatchMaxId;

	/**
	 * Must run after getMyXueTongUpdateDataJson, which is the only place lastBatchMaxId is set.
	 * Before any batch exists it is 0, so only rows with Id <= 0 match.
	 */
	public synchronized static boolean updateMyXueTongAllUpdateState(Context context){
		ContentResolver contentResolver = context.getContentResolver();

		ContentValues values = new ContentValues();
		values.put("UpdateState", UPDATE_YES);

		// Marks the current uid's rows up to the last batch, not only the UPDATE_NO ones; rows
		// saved after the batch was built stay pending. Returns true if any row matched.
		int ret = contentResolver.update(Uri.parse(AUTHORITIES_URI), values, "Uid=? and Id<=?", 
				new String[]{LoginUtil.getLoginUid(context), String.valueOf(lastBatchMaxId)});
		
		return ret > 0;
	}

	/**
	 * 修改单个当前血糖记录状态并已更新
	 * @param context
	 * @param timeFlag
	 * @return
	 */
	public synchronized static boolean updateMyXueTongSimpleUpdateState(Context context, long timeFlag){
		ContentResolver contentResolver = context.getContentResolver();

		ContentValues values = new ContentValues();
		values.put("UpdateState", UPDATE_YES);

		// Every row of this uid sharing the timeFlag is marked, and true means at least one row
		// matched.
		int ret = contentResolver.update(Uri.parse(AUTHORITIES_URI), values, "Uid=? and TimeFlag=?", 
				new String[]{LoginUtil.getLoginUid(context), String.valueOf(timeFlag), });
		
		return ret > 0;
	}
	
	/**
	 * 将所有数据的uid设置为当前登录的uid
	 * @param context
	 * @return
	 */
	public synchronized static boolean updateMyXueTongUid(Context context){
		ContentResolver contentResolver = context.getContentResolver();

		ContentValues values = new ContentValues();
		values.put("Uid", LoginUtil.getLoginUid(context));

		// Rows whose Uid equals the selection argument get the logged-in uid; rows already holding
		// any other uid are left alone.
		int ret = contentResolver.update(Uri.parse(AUTHORITIES_URI), values, "Uid=?", 
				new String[]{ "" });
		
		return ret > 0;
	}
	

	/**
	 * 查询当前血糖记录
	 * 
	 * @param context
	 * @param timeFlag
	 * @return
	 */
	public synchronized static MyXueTong getMyXueTongByTimeFlag(Context context, long timeFlag) {
		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(Uri.parse(AUTHORITIES_URI), null, "Uid =? and TimeFlag=?",
				new String[]{LoginUtil.getLoginUid(context), String.valueOf(timeFlag)}, null);
		ArrayList<HashMap<String, Object>> list = ModelUtil.query(cursor);
		MyXueTong myXueTong = null;
	
		// When several rows match, only the first is returned; when none match, the result is
		// null.
		if(null != list && list.size() != 0){
	
			HashMap<String, Object> data = list.get(0);
	
			myXueTong = parseFromDatabase(data);
	
		}
	
		return myXueTong;
	}

	/**
	 * 查询所有更新状态为未更新的血糖记录
	 * 
	 * @param context
	 * @return
	 */
	public synchronized static ArrayList<MyXueTong> getMyXueTongUpdateDataList(Context context) {
		
		ContentResolver contentResolver = context.getContentResolver();
		// The "Id desc" order matters: getMyXueTongUpdateDataJson reads index 0 as the largest Id
		// of the batch.
		Cursor cursor = contentResolver.query(Uri.parse(AUTHORITIES_URI), null, "Uid=? and UpdateState=?",
				new String[]{ LoginUtil.getLoginUid(context), String.valueOf(UPDATE_NO) }, "Id desc");
		ArrayList<HashMap<String, Object>> list = ModelUtil.query(cursor);
		ArrayList<MyXueTong> myXueTongDataList = new ArrayList<MyXueTong>();
		if (null != list && list.size() != 0) {
			for (int i = 0; i < list.size(); i++) {
				HashMap<String, Object> data = list.get(i);
				MyXueTong myXueTong = parseFromDatabase(data);				
				myXueTongDataList.add(myXueTong);

			}

		} else {
			// Callers get null rather than an empty list when nothing is pending, so they must
			// check for null.
			myXueTongDataList = null;
		}

		return myXueTongDataList;
	}

	/**
	 * 查询血糖按测试的时间降序
	 * 
	 * @param context
	 * @param dateStr	yyyy-MM-dd
	 * @return
	 */
	public synchronized static ArrayList<MyXueTong> getMyXueTongOfDateList(Context context, String dateStr) {
		
		ContentResolver contentResolver = context.getContentResolver();
		// A LIKE prefix match on the yyyy-MM-dd Date column: a full day matches that day, and a
		// yyyy-MM prefix matches every day of that month.
		Cursor cursor = contentResolver.query(Uri.parse(AUTHORITIES_URI), null, "Uid=? and Date like ?",
				new String[]{LoginUtil.getLoginUid(context), dateStr +"%"}, "CheckTime desc");
		ArrayList<HashMap<String, Object>> list = ModelUtil.query(cursor);
		ArrayList<MyXueTong> xuetongMonthDataList = new ArrayList<MyXueTong>();
		if (null != list && list.size() != 0) {
			for (int i = 0; i < list.size(); i++) {
				HashMap<String, Object> data = list.get(i);
				
				MyXueTong dataXuetong = parseFromDatabase(data);
				xuetongMonthDataList.add(dataXuetong);
				
			}
		
		}else{
			// As with the pending list, no match yields null, not an empty list.
			xuetongMonthDataList = null;
		}
		
		return xuetongMonthDataList;
		
	}
	
	/**
	 * 获得血糖更新数据的Json对象
	 * 
	 * @param ctx
	 * @return
	 */
	public synchronized static JSONArray getMyXueTongUpdateDataJson(Context ctx){
		JSONArray jsonArray = null;
		// Example: pending rows with Id 7, 5 and 3 give lastBatchMaxId 7. A reading saved as Id 8
		// while the upload runs stays UPDATE_NO after the later marking. With no pending rows the
		// list is null and lastBatchMaxId becomes 0.
		ArrayList<MyXueTong> xuetongSyncResult = getMyXueTongUpdateDataList(ctx);
		// The list is newest Id first.
		lastBatchMaxId = null != xuetongSyncResult && xuetongSyncResult.size()>0 ? xuetongSyncResult.get(0).id : 0;
		if(null != xuetongSyncResult && xuetongSyncResult.size()>0){
			
			try {
				// The array is created before the loop, so a JSONException, which is only logged,
				// returns the objects added before it instead of null.
				jsonArray = new JSONArray();
				for (MyXueTong xuetongResult : xuetongSyncResult){
					
					JSONObject json = new JSONObject();
					json.put("uid", xuetongResult.uid);
					json.put("value", xuetongResult.value);
					// Keys are renamed for the payload: checkTime is sent as testtime and type as
					// testtype.
					json.put("testtime", xuetongResult.checkTime);
					json.put("testtype", xuetongResult.type);
					json.put("dateStr", xuetongResult.date);
					json.put("timeFlag", xuetongResult.timeFlag);
					json.put("dataType", 1);
					// The payload always says UPDATE_NO; the local rows change state only through
					// updateMyXueTongAllUpdateState.
					json.put("updateState", UPDATE_NO);
					jsonArray.put(json);
				}
				LogUtilBase.LogD("MyXueTong data", jsonArray.toString());
			} catch (JSONException e) {
				LogUtilBase.LogD("JSONException:", Log.getStackTraceString(e));
			}
		
		}
		return jsonArray;
	}
	
	/**
	 * 获得单个血糖更新的Json对象
	 * @param ctx
	 * @param simpleData
	 * @return
	 */
	public synchronized static JSONArray getMyXueTongSimpleUpdateDataJson(Context ctx, MyXueTong simpleData){
		JSONArray jsonArray = null;
		// A null reading gives a null result; otherwise a one-element array, whose local row can
		// then be marked by its timeFlag through updateMyXueTongSimpleUpdateState.
		if(null != simpleData){
			
			try {
				jsonArray = new JSONArray();
				
				JSONObject json = new JSONObject();
				json.put("uid", simpleData.uid);
				json.put("value", simpleData.value);
				json.put("testtime", simpleData.checkTime);
				json.put("testtype", simpleData.type);
				json.put("dateStr", simpleData.date);
				json.put("timeFlag", simpleData.timeFlag);
				json.put("dataType", 1);
				json.put("updateState", UPDATE_NO);
				jsonArray.put(json);
			
				LogUtilBase.LogD("myXueTong simple data", jsonArray.toString());
			} catch (JSONException e) {
				LogUtilBase.LogD("JSONException:", Log.getStackTraceString(e));
			}
		
		}
		return jsonArray;
	}

	public synchronized static MyXueTong parseFromDatabase(HashMap<String, Object> data) {
		MyXueTong xuetong = null;
		// A null or empty map gives null, so callers that pass ModelUtil rows must handle a null
		// result.
		if(null != data && data.size() != 0){
			
			xuetong = new MyXueTong();
			// Each value goes through String.valueOf first, so the UtilityBase parsers always
			// receive a String, whatever type ModelUtil stored.
			xuetong.id = UtilityBase.parseInt((String.valueOf(data.get("Id"))));
			xuetong.uid = UtilityBase.parseString((String.valueOf(data.get("Uid"))));
			xuetong.value = UtilityBase.parseDouble((String.valueOf(data.get("Value"))));
			xuetong.date = UtilityBase.parseString((String.valueOf(data.get("Date"))));
			xuetong.time = UtilityBase.parseString((String.valueOf(data.get("Time"))));
			xuetong.checkTime = UtilityBase.parseLong((String.valueOf(data.get("CheckTime"))));
			xuetong.type = UtilityBase.parseInt((String.valueOf(data.get("Type"))));
			xuetong.timeFlag = UtilityBase.parseLong((String.valueOf(data.get("TimeFlag"))));
			xuetong.updateState = UtilityBase.parseInt((String.valueOf(data.get("UpdateState"))));
		
		}
		
		return xuetong;
	}
	
    /**
     * 判断是否存在当前血糖数据库
     * @param context
     * @param checkTime
     * @return 存在返回true
     */
    public synchronized static boolean getMyXueTongDataByCheckTime(Context context, long checkTime){
    	ContentResolver contentResolver = context.getContentResolver();
    	Cursor cursor = contentResolver.query(Uri.parse(AUTHORITIES_URI), null, "Uid=? and CheckTime=?",
    			new String[]{LoginUtil.getLoginUid(context), String.valueOf(checkTime)}, "Id desc");
    	// moveToFirst is false on an empty cursor, so existence is known without reading columns;
    	// the cursor is closed here, and the sort order does not affect the result.
    	boolean exists = cursor.moveToFirst();
    	cursor.close();
    	return exists;
    }
    
    /**
     * 根据CheckTime 获取单个血糖数据
     * @param context
     * @param checkTime
     * @return 
     */
    public synchronized static MyXueTong getMyXueTongByCheckTime(Context context, long checkTime){
    	ContentResolver contentResolver = context.getContentResolver();
    	// Uses the same selection as getMyXueTongDataByCheckTime, but returns the first matching
    	// row parsed, or null.
    	Cursor cursor = contentResolver.query(Uri.parse(AUTHORITIES_URI), null, "Uid=? and CheckTime=?",
    			new String[]{LoginUtil.getLoginUid(context), String.valueOf(checkTime)}, null);
    	
    	ArrayList<HashMap<String, Object>> list = ModelUtil.query(cursor);
        MyXueTong myXueTong = null;
    	
    	if(null != list && list.size() != 0){
    
    		HashMap<String, Object> data = list.get(0);
    
    		myXueTong = parseFromDatabase(data);
    
    	}
    	
    	return myXueTong;
    }
    
    /**
     * 根据日期删除血糖数据
     * @param ctx
     * @param Date
     * @return whether delete successfully
     */
    public synchronized static boolean deleteMyXueTongList(Context ctx, String Date){
    	ContentResolver contentResolver = ctx.getContentResolver();
		// Only rows already marked UPDATE_YES are removed, so readings still waiting for upload
		// survive deletion of their date.
		int ret = contentResolver.delete(Uri.parse(AUTHORITIES_URI), "Uid=? and Date like ? and "
				+ "UpdateState=?", new String[] { LoginUtil.getLoginUid(ctx), Date + "%", String.valueOf(UPDATE_YES)});
		
		return ret > 0;
    }
    
    /**
     * 插入血糖数据List
     * @param ctx
     * @param myXueTongList
     */
    public synchronized static void insertMyXueTongList(Context ctx, ArrayList<MyXueTong> myXueTongList){
    	ContentResolver contentResolver = ctx.getContentResolver();
		
		// The list must be non-null. Each reading is inserted separately, and a failed insert is
		// only logged, with the result of the null check appended, while the loop goes on.
		for (MyXueTong myXueTong : myXueTongList){
			ContentValues contentValues = new ContentValues();
			contentValues.put("Uid", myXueTong.uid);
			contentValues.put("Value", myXueTong.value);
			contentValues.put("Date", myXueTong.date);
			contentValues.put("Time", myXueTong.time);
			contentValues.put("CheckTime", myXueTong.checkTime);
			contentValues.put("TimeFlag", myXueTong.timeFlag);
			contentValues.put("UpdateState", myXueTong.updateState);
			contentValues.put("Type", myXueTong.type);
			
			Uri inertedUri = contentResolver.insert(Uri.parse(AUTHORITIES_URI), contentValues);
			
			LogUtilBase.LogD(TAG, "insert myXueTong " + myXueTong.date + " " + myXueTong.time 
					+ String.valueOf(inertedUri != null));
		}
    }
    
    /**
     * 解析单血糖
     * @param jsonObject
     * @return
     */
    public synchronized static MyXueTong parseMyXueTongSimpleData(JSONObject jsonObject){
    	MyXueTong xuetong = null;
    	
    	if(null != jsonObject){
    		xuetong = new MyXueTong();
    		try {
    			// Set before parsing, so readings built from JSON are never picked up by
    			// getMyXueTongUpdateDataList for upload.
    			xuetong.updateState = UPDATE_YES;
				xuetong.uid = jsonObject.getString("uid");
				xuetong.type = jsonObject.getInt("valuetype");
				xuetong.value = jsonObject.getDouble("value");
				// measuretime is in seconds: a value of 1000 gives a checkTime of 1000000 ms, and
				// both date and time are formatted from that value.
				xuetong.checkTime = jsonObject.getLong("measuretime") * 1000;
				xuetong.date = DateUtilBase.stringFromDate(
						new Date(xuetong.checkTime), "yyyy-MM-dd");
				xuetong.time = DateUtilBase.stringFromDate(
						new Date(xuetong.checkTime), "HH:mm");
				xuetong.timeFlag = jsonObject.getLong("timeFlag");
			} catch (JSONException e) {
				LogUtilBase.LogD("JSONException:",
						Log.getStackTraceString(e));
			}
    	}
    	
    	return xuetong;
    }
    
	
    
}
