/*
 * Keeps blood-glucose readings in a content-provider table, turns rows into MyBlood objects and
 * back, and builds the JSON used to upload them. Rows are written from MyBlood fields or from
 * server JSON read by parseMyBloodSimpleData, and read back through ModelUtil.query and
 * parseFromDatabase. Uploading is two steps that share lastBatchMaxId: getMyBloodUpdateDataJson
 * collects the logged-in user's pending rows and records their highest Id, then
 * updateMyBloodAllUpdateState marks rows up to that Id as uploaded, so it must run after the JSON
 * was built. Every method is static synchronized on the class, so calls made in one process run
 * one at a time.
 */
package com.zalvilix.app360.data.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.zalvilix.app360.utils.Const;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.lib.utils.DateUtilBase;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.ModelUtil;
import com.zalvilix.lib.utils.UtilityBase;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 血糖数据
 */
public class MyBlood {

    /**
     * Every method sends its selection to this one table Uri, so the column names used below must
     * match what the provider stores.
     */
    private static final String AUTHORITIES_URI = "content://com.zalvilix.app360.contentprovider/MyBlood";

    private static final String TAG = "MyBlood";

    /**
     * State values group into two bands in getMyBloodAbnormalDateList: this one, STATE_DAWN_BEFORE
     * and the three before-meal states use the upper bound 8.0, and the three after-meal states
     * use 11.1.
     */
    public static final int STATE_SLEEP = 1;
    /**
     * 早餐後
     */
    public static final int STATE_BREAKFIRST_AFTER = 3;
    /**
     * 早餐前
     */
    public static final int STATE_BREAKFIRST_BEFORE = 2;
    /**
     * 中餐前
     */
    public static final int STATE_LUNCH_BEFORE = 4;
    /**
     * 中餐後
     */
    public static final int STATE_LUNCH_AFTER = 5;
    /**
     * 晚餐前
     */
    public static final int STATE_DINNER_BEFORE = 6;
    /**
     * 晚餐後
     */
    public static final int STATE_DINNER_AFTER = 7;

    public static final int STATE_DAWN_BEFORE = 8;
    /**
     * id
     */
    public int id;

    /**
     * uid
     */
    public String uid;

    public int type;

    public int code;
    /**
     * 温度
     */
    public double temperature;
    /**
     * 上传的数值
     */
    public double value;
    /**
     * 测试时间
     */
    public long time;
    /**
     * 步骤，血糖几个状态，空腹和三餐，以及睡前
     */
    public int state;
    /**
     * 日期
     */
    public String dateStr;
    /**
     * 记录其他数据
     */
    public String otherContent;

    /**
     * Used as the key for single-record lookups and updates by time flag; readings parsed from
     * server JSON get it in milliseconds (the server value times 1000).
     */
    public long timeFlag;

    /**
     * 标示是否上传到服务器的状态 ，10表示未上传，11表示已上传
     */
    public int updateState;

    public static final int UPDATE_NO = 10;

    public static final int UPDATE_YES = 11;

    /**
     * Filled from the server's "valuetype" field and sent back under "testType".
     */
    public int testType;

    /**
     * Id is not put into the values, so the provider assigns it; the new Id is read from the last
     * segment of the returned Uri, so a Uri ending in "/42" yields 42.
     */
    public static synchronized int insertMyBloodRecorder(Context context, MyBlood record) {
        int id = 0;
        ContentResolver cv = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("Uid", record.uid);
        values.put("Type", record.type);
        values.put("Code", record.code);
        values.put("Temperature", record.temperature);
        values.put("Value", record.value);
        values.put("Time", record.time);
        values.put("state", record.state);
        values.put("DateStr", record.dateStr);
        values.put("OtherContent", record.otherContent);
        values.put("TimeFlag", record.timeFlag);
        values.put("UpdateState", record.updateState);
        values.put("TestType", record.testType);
        Uri result = cv.insert(Uri.parse(AUTHORITIES_URI), values);
        String idStr = result.getLastPathSegment();
        id = Integer.parseInt(idStr);
        return id;
    }

    /**
     * Writes the logged-in uid into every row that matches the Uid selection; returns true only
     * when at least one row changed.
     */
    public static synchronized boolean updateMyBloodUid(Context context) {
        boolean isSuccess = true;
        ContentResolver cv = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("Uid", LoginUtil.getLoginUid(context));
        int result = cv.update(Uri.parse(AUTHORITIES_URI), values, "Uid=?", new String[] { "" });
        isSuccess = result > 0;
        return isSuccess;
    }

    /** 最近一次上传批次里最大的 Id：之后才存下的读数不在批次里 */
    private static int lastBatchMaxId;

    /**
     * Depends on lastBatchMaxId having been set by getMyBloodUpdateDataJson; while it is still 0
     * only rows with Id at most 0 can match. Returns false when nothing was marked.
     */
    public static synchronized boolean updateMyBloodAllUpdateState(Context context) {
        boolean isSuccess = true;
        ContentResolver cv = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("UpdateState", UPDATE_YES);
        // Marks the logged-in user's rows up to the last batch as uploaded. Rows added after the
        // batch was built stay pending for the next upload.
        int result = cv.update(Uri.parse(AUTHORITIES_URI), values, "Uid=? and Id<=?",
                new String[] { LoginUtil.getLoginUid(context), String.valueOf(lastBatchMaxId) });
        isSuccess = result > 0;
        return isSuccess;
    }

    /**
     * Single-record counterpart of the batch update, keyed by the reading's time flag and limited
     * to the logged-in user; pairs with getMyBloodSimpleUpdateDataJson, which does not touch
     * lastBatchMaxId.
     */
    public static synchronized boolean updateMyBloodSimpleUpdateState(Context context, long timeFlag) {
        boolean isSuccess = true;
        ContentResolver cv = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("UpdateState", UPDATE_YES);
        int result = cv.update(Uri.parse(AUTHORITIES_URI), values, "Uid=? and TimeFlag=?", new String[] {
                LoginUtil.getLoginUid(context), String.valueOf(timeFlag) });
        isSuccess = result > 0;
        return isSuccess;
    }

    /**
     * The selection has no Uid term, so rows of every user with this time flag get the new
     * OtherContent.
     */
    public static synchronized boolean updateMyBloodOtherContentByTimeFlag(Context context, long timeFlag,
            String otherContent) {
        boolean isSuccess = true;
        ContentResolver cv = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("OtherContent", otherContent);
        int result = cv.update(Uri.parse(AUTHORITIES_URI), values, "TimeFlag=?", new String[] { String
                .valueOf(timeFlag) });
        isSuccess = result > 0;
        return isSuccess;
    }

    /**
     * Deletes only when the row belongs to the logged-in user; returns false when no row matched,
     * for example an Id of another user.
     */
    public static synchronized boolean deleteMyBloodRecorder(Context context, int id) {
        boolean isSuccess = true;
        ContentResolver cv = context.getContentResolver();
        int result = cv.delete(Uri.parse(AUTHORITIES_URI), "Uid=? and id=?", new String[] {
                LoginUtil.getLoginUid(context), String.valueOf(id) });
        isSuccess = result > 0;
        return isSuccess;
    }

    /**
     * Only checks existence: true when the logged-in user has at least one reading at exactly this
     * time, so the sort order does not change the result.
     */
    public static synchronized boolean getMyBloodDataByTime(Context context, long time) {
        boolean isSuccess = true;
        ContentResolver cv = context.getContentResolver();

        Cursor cursor = cv.query(Uri.parse(AUTHORITIES_URI), null, "Uid=? and Time=?", new String[] {
                LoginUtil.getLoginUid(context), String.valueOf(time) }, "Id desc");
        isSuccess = cursor.moveToFirst();
        cursor.close();
        return isSuccess;
    }

    /**
     * No Uid term and no sort order, so with several matching rows whichever one the provider
     * returns first is used; null when none match.
     */
    public static synchronized MyBlood getMyBloodByTimeFlag(Context context, long timeFlag) {
        MyBlood record = null;
        ContentResolver cv = context.getContentResolver();
        Cursor cursor = cv.query(Uri.parse(AUTHORITIES_URI), null, "TimeFlag=?",
                new String[] { String.valueOf(timeFlag) }, null);
        ArrayList<HashMap<String, Object>> dataList = ModelUtil.query(cursor);
        if (dataList != null && dataList.size() != 0) {
            HashMap<String, Object> rawHashMap = dataList.get(0);
            record = MyBlood.parseFromDatabase(rawHashMap);
        }
        return record;
    }
    
    /**
     * Same as the time-flag lookup but limited to the logged-in user and matched on exact Time;
     * null when no row matches.
     */
    public static synchronized MyBlood getMyBloodByTime(Context context, long time) {
        MyBlood record = null;
        ContentResolver cv = context.getContentResolver();
        Cursor cursor = cv.query(
                Uri.parse(AUTHORITIES_URI),
                null,
                "Uid=? and Time=?",
                new String[] { LoginUtil.getLoginUid(context),
                        String.valueOf(time) }, null);
        ArrayList<HashMap<String, Object>> dataList = ModelUtil.query(cursor);
        if (dataList != null && dataList.size() != 0) {
            HashMap<String, Object> rawHashMap = dataList.get(0);
            record = MyBlood.parseFromDatabase(rawHashMap);
        }
        return record;
    }

    /**
     * Pending means UpdateState equals UPDATE_NO; the Id desc order is what lets
     * getMyBloodUpdateDataJson take the first element as the highest Id. Returns null, not an
     * empty list, when nothing is pending.
     */
    public static synchronized ArrayList<MyBlood> getMyBloodUpdateDataList(Context context) {
        ContentResolver cv = context.getContentResolver();
        Cursor cursor = cv.query(Uri.parse(AUTHORITIES_URI), null, "Uid=? and UpdateState=?", new String[] {
                LoginUtil.getLoginUid(context), String.valueOf(UPDATE_NO) }, "Id desc");
        ArrayList<HashMap<String, Object>> dataList = ModelUtil.query(cursor);
        ArrayList<MyBlood> myBloodList = new ArrayList<MyBlood>();
        if (dataList != null && dataList.size() != 0) {
            for (int i = 0; i < dataList.size(); i++) {
                HashMap<String, Object> rawHashMap = dataList.get(i);
                MyBlood record = MyBlood.parseFromDatabase(rawHashMap);
                myBloodList.add(record);
            }
        } else {
            myBloodList = null;
        }

        return myBloodList;
    }

    /**
     * Same shape as the pending list: rows whose Uid equals the fixed selection argument, newest
     * Id first, or null when none.
     */
    public static synchronized ArrayList<MyBlood> getMyBloodNoLoginData(Context context) {
        ContentResolver cv = context.getContentResolver();
        Cursor cursor = cv.query(Uri.parse(AUTHORITIES_URI), null, "Uid=?", new String[] { "" },
                "Id desc");
        ArrayList<HashMap<String, Object>> dataList = ModelUtil.query(cursor);
        ArrayList<MyBlood> myBloodList = new ArrayList<MyBlood>();
        if (dataList != null && dataList.size() != 0) {
            for (int i = 0; i < dataList.size(); i++) {
                HashMap<String, Object> rawHashMap = dataList.get(i);
                MyBlood record = MyBlood.parseFromDatabase(rawHashMap);
                myBloodList.add(record);
            }
        } else {
            myBloodList = null;
        }

        return myBloodList;
    }

    /**
     * 获取fromTime到endTime之间的数据
     * 
     * @param context
     * @param uid
     * @param fromTime
     * @param endTime
     * @return
     */
    public static synchronized ArrayList<MyBlood> getMyBloodRecorderByTime(Context context, String uid, long fromTime,
            long endTime) {
        ContentResolver cv = context.getContentResolver();
        // Both bounds are strict, so with fromTime 1000 and endTime 2000 readings at 1000 or 2000
        // are left out. The uid comes from the caller, not from LoginUtil.
        Cursor cursor = cv.query(Uri.parse(AUTHORITIES_URI), null, "Uid=? and Time>? and Time<?", new String[] { uid,
                String.valueOf(fromTime), String.valueOf(endTime) }, "Id desc");
        ArrayList<HashMap<String, Object>> dataList = ModelUtil.query(cursor);
        ArrayList<MyBlood> myBloodList = new ArrayList<MyBlood>();
        if (dataList != null && dataList.size() != 0) {
            for (int i = 0; i < dataList.size(); i++) {
                HashMap<String, Object> rawHashMap = dataList.get(i);
                MyBlood record = MyBlood.parseFromDatabase(rawHashMap);
                // parseFromDatabase returns null only for a null or empty row map, and such rows
                // are skipped here.
                if (record != null) {
                    myBloodList.add(record);
                }
            }
        } else {
            myBloodList = null;
        }

        return myBloodList;
    }

    public static synchronized ArrayList<MyBlood> getMyBloodOfDateList(Context context, String dateStr) {
        ContentResolver cv = context.getContentResolver();
        // DateStr is matched as a prefix, so a yyyy-MM prefix returns every day of that month for
        // yyyy-MM-dd strings; a % or _ inside dateStr also acts as a LIKE wildcard.
        Cursor cursor = cv.query(Uri.parse(AUTHORITIES_URI), null, "Uid=? and DateStr like ?", new String[] {
                LoginUtil.getLoginUid(context), dateStr + "%" }, "Id desc ");
        ArrayList<HashMap<String, Object>> dataList = ModelUtil.query(cursor);
        ArrayList<MyBlood> myBloodList = new ArrayList<MyBlood>();
        if (dataList != null && dataList.size() != 0) {
            for (int i = 0; i < dataList.size(); i++) {
                HashMap<String, Object> rawHashMap = dataList.get(i);
                MyBlood record = MyBlood.parseFromDatabase(rawHashMap);
                myBloodList.add(record);
            }
        } else {
            myBloodList = null;
        }

        return myBloodList;
    }

    /**
     * 获取血糖为异常的
     * 
     * @param context
     * @param dateStr
     * @param isUpdate 是否只查询已上传的数据
     * @return
     */
    public static synchronized ArrayList<MyBlood> getMyBloodAbnormalDateList(Context context, String dateStr,
            boolean isUpdate) {
        ContentResolver cv = context.getContentResolver();
        Cursor cursor = null;
        // With isUpdate true only rows already marked UPDATE_YES are read; otherwise pending rows
        // are included too.
        if (isUpdate) {
            cursor = cv.query(Uri.parse(AUTHORITIES_URI), null, "Uid=? and DateStr like ? and UpdateState=?",
                    new String[] { LoginUtil.getLoginUid(context), dateStr + "%", String.valueOf(UPDATE_YES) },
                    "Id desc");
        } else {
            cursor = cv.query(Uri.parse(AUTHORITIES_URI), null, "Uid=? and DateStr like ? ", new String[] {
                    LoginUtil.getLoginUid(context), dateStr + "%" }, "Id desc");
        }

        ArrayList<HashMap<String, Object>> dataList = ModelUtil.query(cursor);
        ArrayList<MyBlood> myBloodList = new ArrayList<MyBlood>();
        if (dataList != null && dataList.size() != 0) {
            for (int i = 0; i < dataList.size(); i++) {
                HashMap<String, Object> rawHashMap = dataList.get(i);
                MyBlood record = MyBlood.parseFromDatabase(rawHashMap);
                // Before-meal, dawn and sleep readings count as abnormal above 8.0 or below 3.9;
                // both bounds are exclusive, so exactly 8.0 or 3.9 is normal.
                if (record.state == STATE_BREAKFIRST_BEFORE || record.state == STATE_LUNCH_BEFORE
                        || record.state == STATE_DINNER_BEFORE || record.state == STATE_DAWN_BEFORE
                        || record.state == STATE_SLEEP) {
                    if (record.value > 8.0 || record.value < 3.9) {
                        myBloodList.add(record);
                    }
                } else if (record.state == STATE_BREAKFIRST_AFTER || record.state == STATE_LUNCH_AFTER
                        || record.state == STATE_DINNER_AFTER) {
                    if (record.value > 11.1 || record.value < 3.9) {
                        myBloodList.add(record);
                    }
                }
            }
        } else {
            // Null only when the query found no rows at all; rows that exist but are all in range
            // give an empty list instead.
            myBloodList = null;
        }

        return myBloodList;
    }

    public static synchronized JSONArray getMyBloodUpdateDataJson(Context context) {
        JSONArray jArray = null;
        // Each call resets lastBatchMaxId, to 0 when nothing is pending, so a later
        // updateMyBloodAllUpdateState always refers to the most recent batch built here.
        ArrayList<MyBlood> myBloodList = MyBlood.getMyBloodUpdateDataList(context);
        // The list is newest Id first.
        lastBatchMaxId = myBloodList != null && myBloodList.size() > 0 ? myBloodList.get(0).id : 0;
        if (myBloodList != null && myBloodList.size() > 0) {
            try {
                jArray = new JSONArray();
                for (MyBlood myBlood : myBloodList) {
                        JSONObject jfriend = new JSONObject();
                        jfriend.put("id", myBlood.id);
                        jfriend.put("uid", myBlood.uid);
                        jfriend.put("type", myBlood.type);
                        jfriend.put("code", myBlood.code);
                        jfriend.put("temperature", myBlood.temperature);
                        jfriend.put("value", myBlood.value);
                        jfriend.put("time", myBlood.time);
                        jfriend.put("state", myBlood.state);
                        jfriend.put("dateStr", myBlood.dateStr);
                        jfriend.put("otherContent", myBlood.otherContent);
                        jfriend.put("timeFlag", myBlood.timeFlag);
                        jfriend.put("updateState", myBlood.updateState);
                        // Every object carries the same dataType constant from Const alongside the
                        // stored fields.
                        jfriend.put("dataType", Const.CURRENT_TYPE_DATA);
                        jfriend.put("testType", myBlood.testType);
                        jArray.put(jfriend);
                }
                LogUtilBase.LogD("my blood data", jArray.toString());
                Log.i("NETWORK data:", jArray.toString());
            } catch (JSONException e) {
                LogUtilBase.LogD(
                        "JSONException:", Log.getStackTraceString(e));
            }
        }
        // Null when there is nothing pending, so callers must check before sending.
        return jArray;
    }

    /**
     * Wraps one reading in a one-element array with the same keys as the batch JSON; a null
     * reading gives a null array.
     */
    public static synchronized JSONArray getMyBloodSimpleUpdateDataJson(Context context, MyBlood myBlood) {
        JSONArray jArray = null;
        if (myBlood != null) {
            try {
                jArray = new JSONArray();
                JSONObject jfriend = new JSONObject();
                jfriend.put("id", myBlood.id);
                jfriend.put("uid", myBlood.uid);
                jfriend.put("type", myBlood.type);
                jfriend.put("code", myBlood.code);
                jfriend.put("temperature", myBlood.temperature);
                jfriend.put("value", myBlood.value);
                jfriend.put("time", myBlood.time);
                jfriend.put("state", myBlood.state);
                jfriend.put("dateStr", myBlood.dateStr);
                jfriend.put("otherContent", myBlood.otherContent);
                jfriend.put("timeFlag", myBlood.timeFlag);
                jfriend.put("updateState", myBlood.updateState);
                jfriend.put("dataType", Const.CURRENT_TYPE_DATA);
                jfriend.put("testType", myBlood.testType);
                jArray.put(jfriend);
                LogUtilBase.LogD("my blood simple data", jArray.toString());
            } catch (JSONException e) {
                LogUtilBase.LogD(
                        "JSONException:", Log.getStackTraceString(e));
            }
        }
        return jArray;
    }

    /**
     * Map keys must match the column names exactly as insert writes them, including the lowercase
     * "state". Fields read through String.valueOf turn a missing key into the text "null" before
     * UtilityBase parses it, while the (String) casts pass null straight through.
     */
    public static synchronized MyBlood parseFromDatabase(HashMap<String, Object> rawData) {
        MyBlood data;
        if (rawData == null || rawData.size() == 0)
            return null;
        data = new MyBlood();
        data.id = UtilityBase.parseInt(String.valueOf(rawData.get("Id")));
        data.uid = UtilityBase.parseString(String.valueOf(rawData.get("Uid")));
        data.type = UtilityBase.parseInt(String.valueOf(rawData.get("Type")));
        data.code = UtilityBase.parseInt(String.valueOf(rawData.get("Code")));
        data.temperature = UtilityBase.parseDouble((String) rawData.get("Temperature"));
        data.value = UtilityBase.parseDouble((String) rawData.get("Value"));
        data.time = UtilityBase.parseLong((String) rawData.get("Time"));

        data.state = UtilityBase.parseInt((String) rawData.get("state"));
        data.dateStr = UtilityBase.parseString(String.valueOf(rawData.get("DateStr")));
        data.otherContent = UtilityBase.parseString(String.valueOf(rawData
                .get("OtherContent")));
        data.timeFlag = UtilityBase.parseLong(String.valueOf(rawData.get("TimeFlag")));
        data.updateState = UtilityBase
                .parseInt(String.valueOf(rawData.get("UpdateState")));
        data.testType = UtilityBase.parseInt(String.valueOf(rawData
                .get("TestType")));
        return data;
    }

    /**
     * Removes all rows for the uid passed in, whatever their upload state; returns false when that
     * user had no rows.
     */
    public static synchronized boolean deleteAllMyBlood(Context context, String uid) {
        boolean isSuccess = true;
        ContentResolver cv = context.getContentResolver();
        int result = cv.delete(Uri.parse(AUTHORITIES_URI), "Uid=?", new String[] { uid });
        isSuccess = result > 0;
        return isSuccess;
    }

    /**
     * Only rows already uploaded (UPDATE_YES) for the logged-in user and this date prefix are
     * removed, so pending readings survive.
     */
    public static synchronized boolean deleteMyBloodList(Context context, String date) {
        boolean isSuccess = true;
        ContentResolver cv = context.getContentResolver();
        int result = cv.delete(Uri.parse(AUTHORITIES_URI), "Uid=? and DateStr like ? and UpdateState=?", new String[] {
                LoginUtil.getLoginUid(context), date + "%", String.valueOf(UPDATE_YES) });
        isSuccess = result > 0;
        return isSuccess;
    }

    /**
     * Inserts one row per record with separate provider calls, so a failure part way leaves the
     * earlier rows stored; each record's Id is ignored and assigned by the provider.
     */
    public static synchronized void insertMyBloodList(Context context, ArrayList<MyBlood> myBloodList) {
        ContentResolver cv = context.getContentResolver();
        for (MyBlood record : myBloodList) {
            ContentValues values = new ContentValues();
            values.put("Uid", record.uid);
            values.put("Type", record.type);
            values.put("Code", record.code);
            values.put("Temperature", record.temperature);
            values.put("Value", record.value);
            values.put("Time", record.time);
            values.put("state", record.state);
            values.put("DateStr", record.dateStr);
            values.put("OtherContent", record.otherContent);
            values.put("TimeFlag", record.timeFlag);
            values.put("UpdateState", record.updateState);
            values.put("TestType", record.testType);
            Uri uri = cv.insert(Uri.parse(AUTHORITIES_URI), values);
            // The log line ends with true or false for whether the provider returned a Uri for the
            // insert.
            LogUtilBase.LogD(TAG,
                    "insert myBlood " + record.time + " " + record.state + String.valueOf((uri != null)));
        }

    }

    /**
     * Server field names differ from the column names: testtime feeds time, subtype feeds state
     * and valuetype feeds testType. A missing or mistyped field throws JSONException and the whole
     * record becomes null.
     */
    public static synchronized MyBlood parseMyBloodSimpleData(JSONObject json) {
        MyBlood record = null;
        if (json != null) {
            try {
                record = new MyBlood();
                record.uid = json.getString("uid");
                record.type = json.getInt("type");
                record.code = json.getInt("code");
                record.temperature = json.getDouble("temperature");
                record.value = json.getDouble("value");
                // The server value is multiplied by 1000 into milliseconds, so 90 becomes 90000;
                // timeFlag is scaled the same way below.
                record.time = json.getLong("testtime") * 1000;
                record.state = json.getInt("subtype");
                // DateStr is derived from the scaled time, not read from the JSON, so it always
                // has the yyyy-MM-dd form the prefix queries match against.
                record.dateStr = DateUtilBase.stringFromDate(new Date(record.time),
                        "yyyy-MM-dd");
                record.otherContent = json.getString("otherContent");
                record.timeFlag = json.getLong("timeFlag") * 1000;
                // Records from the server are marked as uploaded so that getMyBloodUpdateDataList
                // never sends them back; id stays 0 until the provider assigns one on insert.
                record.updateState = UPDATE_YES;
                record.testType = json.getInt("valuetype");
            } catch (JSONException e) {
                LogUtilBase.LogD(
                        "JSONException:", Log.getStackTraceString(e));
                record = null;
            }
        }
        return record;
    }
}
