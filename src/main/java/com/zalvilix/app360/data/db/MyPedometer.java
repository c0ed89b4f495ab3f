/*
 * Stores pedometer records as rows behind one content-provider URI, turns them into JSON for
 * upload, and builds them from server JSON. Rows are filtered by the logged-in uid from LoginUtil,
 * except that rows with an empty Uid can be listed and then reassigned to the current uid. The
 * UpdateState column drives the upload cycle: queries select UPDATE_NO rows, the JSON builders
 * serialize them, and the two update-state methods set UPDATE_YES by uid alone or by uid and
 * TimeFlag. Records parsed from the server arrive already marked UPDATE_YES. Every method is
 * static synchronized, so calls within one process run one at a time on the class lock.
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
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.utils.UtilityBase;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 计步实体对象
 */
public class MyPedometer {
    /**
     * Log tag, used only by the batch insert.
     */
    private static final String TAG = "MyPedometer";
    /**
     * Every insert, query, update and delete here targets this one URI. The column names used in
     * ContentValues and selections must match the provider's table.
     */
    private static final String AUTHORITIES_URI = "content://com.zalvilix.app360.contentprovider/MyPedometerData";

    /**
     * UpdateState values. Selections pass them through String.valueOf, so the provider compares
     * against "10" or "11".
     */
    public static final int UPDATE_NO = 10;			//未更新
    public static final int UPDATE_YES = 11;		//已更新

    /**
     * Filled only when a row is read back through parseFromDatabase. Neither insert method writes
     * Id, so the provider supplies it.
     */
    public int id;									//数据库主鍵標示
    public String uid;								//用户ID
    /**
     * startTime, endTime and usedTime are in milliseconds. The server sends seconds, and
     * parseMyPedometerDataDetail multiplies by 1000, so 1500 becomes 1500000.
     */
    public long startTime;							//开始计步时间
    public long endTime;							//结束计步时间
    public long usedTime;							//计步时间
    public int steps;								//计步步数
    public int distance;							//计步距离
    public int calorie;								//计步卡路里
    public int completion;							//卡路里完成比
    /**
     * Stored as "yyyy-MM-dd" by both the today query and the server parse. Exact-date queries and
     * the month-prefix delete depend on this format.
     */
    public String dateStr;							//记录日期
    public String otherContent;						//扩展内容字段

    /**
     * Also multiplied from seconds to milliseconds on parse. updatePedometerSimpleUpdateState uses
     * it as the key that picks one record to mark.
     */
    public long timeFlag;							//时间标识
    public int calorieSum;							//总卡路里值
    public int calorieBase;							//基础卡路里值
    public int caloriePlan;							//计划卡路里值

    /**
     * Only UPDATE_NO rows are chosen for upload, so this value decides whether a row is sent
     * again.
     */
    public int updateState;							//本地记录是否已上传的状态(10-未更新，11-已更新)


    /**
     * 添加计步记录
     * @param context
     * @param myPedometer
     * @return
     */
    public synchronized static boolean insertMyPedometerRecorder(Context context, MyPedometer myPedometer) {
        ContentResolver resolve = context.getContentResolver();
        ContentValues values = new ContentValues();
        // Every field except id is mapped to its column. The same mapping is repeated in
        // insertMyPedometerDataDetail and must stay in step with it.
        values.put("Uid", myPedometer.uid);
        values.put("StartTime", myPedometer.startTime);
        values.put("EndTime", myPedometer.endTime);
        values.put("UsedTime", myPedometer.usedTime);
        values.put("Steps", myPedometer.steps);
        values.put("Distance", myPedometer.distance);
        values.put("Calorie", myPedometer.calorie);
        values.put("Completion", myPedometer.completion);
        values.put("DateStr", myPedometer.dateStr);
        values.put("OtherContent", myPedometer.otherContent);
        values.put("TimeFlag", myPedometer.timeFlag);
        values.put("CalorieSum", myPedometer.calorieSum);
        values.put("CalorieBase", myPedometer.calorieBase);
        values.put("CaloriePlan", myPedometer.caloriePlan);
        values.put("UpdateState", myPedometer.updateState);

        Uri uri = resolve.insert(Uri.parse(AUTHORITIES_URI), values);
        // A non-null URI means the provider accepted the row. A null URI is reported as false.
        return uri != null;
    }

    /**
     * 将未登录时的计步记录uid更新为当前登录uid
     * @param context
     * @return
     */
    public synchronized static boolean updateMyPedometerUid(Context context) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        // Takes the uid of the current login at call time.
        values.put("Uid", LoginUtil.getLoginUid(context));

        // Reassigns every row whose Uid is the empty string, the same set that
        // getMyPedomterNoLoginData returns. Returns false when no such rows exist.
        int count = resolver.update(Uri.parse(AUTHORITIES_URI), values, "Uid=?", new String[]{""});
        return count > 0;
    }

    /**
     * 获取未上传过更新的数据
     * @param context
     * @param needCurrentDay(true 获取当天的未更新数据，false 获取所有未更新数据)
     * @return
     */
    public synchronized static ArrayList<MyPedometer> getMyPedometerUpdateDataList(Context context, boolean needCurrentDay) {
        ContentResolver resolve = context.getContentResolver();

        Cursor cursor = null;
        // When true, the query also requires DateStr to equal today's date, formatted as
        // "yyyy-MM-dd" from the device clock.
        if (needCurrentDay) {
            //获取今天日期
            String todayDateStr = DateUtilBase.stringFromDate(new Date(System.currentTimeMillis()), "yyyy-MM-dd");
            cursor = resolve.query(Uri.parse(AUTHORITIES_URI), null, "Uid=? and UpdateState=? and DateStr=?",
                    new String[]{LoginUtil.getLoginUid(context), String.valueOf(UPDATE_NO), todayDateStr}, "Id desc");
        } else {
            // Every unsent row of the current uid, newest Id first.
            cursor = resolve.query(Uri.parse(AUTHORITIES_URI), null, "Uid=? and UpdateState=?", new String[]{LoginUtil.getLoginUid(context), String.valueOf(UPDATE_NO)}, "Id desc");
        }

        // The maps are read by column name in parseFromDatabase.
        ArrayList<HashMap<String, Object>> list = ModelUtil.query(cursor);
        ArrayList<MyPedometer> mpl = new ArrayList<MyPedometer>();
        if (list != null && list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                HashMap<String, Object> dic = list.get(i);
                MyPedometer mp = parseFromDatabase(dic);
                mpl.add(mp);
            }
        } else {
            // No rows gives null, not an empty list, so callers must check for null before
            // iterating.
            mpl = null;
        }

        return mpl;
    }

    /**
     * 检测当前是否已经存在了数据信息
     * @param context
     * @return
     */
    public synchronized static boolean checkCurrentIfData(Context context) {
        // The date argument is passed as an empty string.
        ArrayList<MyPedometer> mpl = getMyPedomterDataList(context, "");
        // Returns true only when that list is non-null and holds at least one record.
        if (mpl != null && mpl.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * 获取计步表需要上传的更新数据信息Json
     * @param context
     * @param needCurrentDay 是否只获取当天的未更新数据
     * @return
     */
    public synchronized static JSONArray getMyPedometerUpdateDataJson(Context context, boolean needCurrentDay) {
        // Stays null when there are no unsent rows, so callers get null rather than an empty
        // array.
        JSONArray jsonArray = null;
        ArrayList<MyPedometer> mpl = getMyPedometerUpdateDataList(context, needCurrentDay);
        if (mpl != null && mpl.size() > 0) {
            try {
                // The array is created before the loop. If put throws partway through, the records
                // added so far are still returned.
                jsonArray = new JSONArray();
                for (MyPedometer mp : mpl) {
                    JSONObject jsonObject = new JSONObject();
                    // The local Id goes into the JSON along with the column fields.
                    jsonObject.put("id", mp.id);
                    jsonObject.put("uid", mp.uid);
                    jsonObject.put("startTime", mp.startTime);
                    jsonObject.put("endTime", mp.endTime);
                    jsonObject.put("usedTime", mp.usedTime);
                    jsonObject.put("steps", mp.steps);
                    jsonObject.put("distance", mp.distance);
                    jsonObject.put("calorie", mp.calorie);
                    jsonObject.put("completion", mp.completion);
                    jsonObject.put("dateStr", mp.dateStr);
                    jsonObject.put("otherContent", mp.otherContent);
                    jsonObject.put("timeFlag", mp.timeFlag);
                    jsonObject.put("calorieSum", mp.calorieSum);
                    jsonObject.put("calorieBase", mp.calorieBase);
                    jsonObject.put("caloriePlan", mp.caloriePlan);
                    jsonObject.put("updateState", mp.updateState);
                    // dataType is not a stored column. It is the same constant for every record.
                    jsonObject.put("dataType", Const.CURRENT_TYPE_DATA);
                    jsonArray.put(jsonObject);
                }
                // The whole payload is logged at debug level.
                LogUtilBase.LogD("my pedometer data", jsonArray.toString());
            } catch (JSONException e) {
                LogUtilBase.LogD("JSONException:", Log.getStackTraceString(e));
            }
        }

        return jsonArray;
    }

    /**
     * 获取单条计步记录需要上传的更新数据信息Json
     * @param context
     * @param mp
     * @return
     */
    public synchronized static JSONArray getMyPedometerSimpleUpdateDataJson(Context context, MyPedometer mp) {
        // A null mp returns null. Otherwise the array holds exactly one object with the same keys
        // as the batch version.
        JSONArray jsonArray = null;
        if (mp != null) {
            try {
                jsonArray = new JSONArray();

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", mp.id);
                jsonObject.put("uid", mp.uid);
                jsonObject.put("startTime", mp.startTime);
                jsonObject.put("endTime", mp.endTime);
                jsonObject.put("usedTime", mp.usedTime);
                jsonObject.put("steps", mp.steps);
                jsonObject.put("distance", mp.distance);
                jsonObject.put("calorie", mp.calorie);
                jsonObject.put("completion", mp.completion);
                jsonObject.put("dateStr", mp.dateStr);
                jsonObject.put("otherContent", mp.otherContent);
                jsonObject.put("timeFlag", mp.timeFlag);
                jsonObject.put("calorieSum", mp.calorieSum);
                jsonObject.put("calorieBase", mp.calorieBase);
                jsonObject.put("caloriePlan", mp.caloriePlan);
                jsonObject.put("updateState", mp.updateState);
                // Must be kept in step with the batch builder above so both payloads have
                // identical fields.
                jsonObject.put("dataType", Const.CURRENT_TYPE_DATA);
                jsonArray.put(jsonObject);
                LogUtilBase.LogD("my pedometer simple data", jsonArray.toString());
            } catch (JSONException e) {
                LogUtilBase.LogD("JSONException:", Log.getStackTraceString(e));
            }
        }

        return jsonArray;
    }

    /**
     * 将当前登录用户的所有计步记录标记为已更新
     * @param context
     * @return
     */
    public synchronized static boolean updatePedometerAllUpdateState(Context context) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        // Marks every row of the current uid as sent, whatever its date and even if it was already
        // UPDATE_YES.
        values.put("UpdateState", UPDATE_YES);

        // Returns true if at least one row changed.
        int count = resolver.update(Uri.parse(AUTHORITIES_URI), values, "Uid=?", new String[]{LoginUtil.getLoginUid(context)});
        return count > 0;
    }

    /**
     * 将指定时间标识的计步记录标记为已更新
     * @param context
     * @param pedoTimeFlag
     * @return
     */
    public synchronized static boolean updatePedometerSimpleUpdateState(Context context, long pedoTimeFlag) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("UpdateState", UPDATE_YES);

        // Both values are compared as strings. A pedoTimeFlag of 1500000 matches rows whose
        // TimeFlag is 1500000 for the current uid only.
        int count = resolver.update(Uri.parse(AUTHORITIES_URI), values, "Uid=? and TimeFlag=?", new String[]{LoginUtil.getLoginUid(context), String.valueOf(pedoTimeFlag)});
        return count > 0;
    }

    /**
     * 删除当前登录用户的MyPedometer信息
     * @param context
     * @param uid
     * @return
     */
    public synchronized static boolean deleteAllMyPedometer(Context context, String uid) {
        ContentResolver resolve = context.getContentResolver();

        // The selection takes its uid from LoginUtil. Returns true if at least one row was
        // removed.
        int count = resolve.delete(Uri.parse(AUTHORITIES_URI), "Uid=?", new String[] { LoginUtil.getLoginUid(context) });
        return count > 0 ? true : false;
    }

    /**
     * 删除本地指定月份已更新的计步纪录
     * @param context
     * @param dateStr
     * @return
     */
    public synchronized static boolean deleteMonthMyPedometer(Context context, String dateStr) {
        ContentResolver resolve = context.getContentResolver();

        // A trailing % makes LIKE a prefix match. A "yyyy-MM" prefix matches every "yyyy-MM-dd"
        // day in that month.
        String date = dateStr + "%";

        // Only rows already marked UPDATE_YES are deleted, so unsent records in that month
        // survive.
        int count = resolve.delete(Uri.parse(AUTHORITIES_URI), "Uid=? and DateStr like ? and UpdateState=?", new String[] { LoginUtil.getLoginUid(context), date, String.valueOf(UPDATE_YES) });
        return count > 0 ;
    }

    /**
     * 获取计步表中uid的所有计步记录(根据dateStr获取uid当天的所有计步记录, 为空获取所有的 id降序排列列表)
     * @param context
     * @param dateStr
     * @return
     */
    public synchronized static ArrayList<MyPedometer> getMyPedomterDataList(Context context, String dateStr) {
        ContentResolver resolve = context.getContentResolver();
        Cursor cursor = null;
        // An empty dateStr selects every date for the uid.
        if (StringUtilBase.stringIsEmpty(dateStr)) {
            cursor = resolve.query(Uri.parse(AUTHORITIES_URI), null, "Uid=?", new String[]{LoginUtil.getLoginUid(context)}, "Id desc");
        } else {
            // Otherwise DateStr must match exactly, so the caller must pass the same "yyyy-MM-dd"
            // format.
            cursor = resolve.query(Uri.parse(AUTHORITIES_URI), null, "Uid=? and DateStr=?", new String[]{LoginUtil.getLoginUid(context), dateStr}, "Id desc");
        }

        ArrayList<HashMap<String, Object>> list = ModelUtil.query(cursor);
        ArrayList<MyPedometer> mpl = new ArrayList<MyPedometer>();
        if (list != null && list.size() != 0) {
            for (int i = 0; i < list.size(); i ++) {
                HashMap<String, Object> dic = list.get(i);
                MyPedometer mp = parseFromDatabase(dic);
                mpl.add(mp);
            }
        } else {
            // As with the other lists, no rows gives null.
            mpl = null;
        }

        return mpl;
    }

    /**
     * 获取计步表中uid在dateStr当天的未更新计步记录(id降序排列列表)
     * @param context
     * @param dateStr
     * @return
     */
    public synchronized static ArrayList<MyPedometer> getMyPedomterTodayDataList(Context context, String dateStr) {
        ContentResolver resolve = context.getContentResolver();
        Cursor cursor = null;
        // Works like the needCurrentDay branch of getMyPedometerUpdateDataList, except the caller
        // chooses the date.
        cursor = resolve.query(Uri.parse(AUTHORITIES_URI), null, "Uid=? and DateStr=? and UpdateState=?",
                new String[]{LoginUtil.getLoginUid(context), dateStr, String.valueOf(UPDATE_NO)}, "Id desc");

        ArrayList<HashMap<String, Object>> list = ModelUtil.query(cursor);
        ArrayList<MyPedometer> mpl = new ArrayList<MyPedometer>();
        if (list != null && list.size() != 0) {
            for (int i = 0; i < list.size(); i ++) {
                HashMap<String, Object> dic = list.get(i);
                MyPedometer mp = parseFromDatabase(dic);
                mpl.add(mp);
            }
        } else {
            mpl = null;
        }

        return mpl;
    }

    /**
     * 获取计步表中未登录时(uid为空)的所有计步记录
     * @param context
     * @return
     */
    public synchronized static ArrayList<MyPedometer> getMyPedomterNoLoginData(Context context) {
        ContentResolver resolve = context.getContentResolver();
        Cursor cursor = null;
        // Selects rows stored with an empty Uid, newest Id first.
        cursor = resolve.query(Uri.parse(AUTHORITIES_URI), null, "Uid=?", new String[]{""}, "Id desc");

        ArrayList<HashMap<String, Object>> list = ModelUtil.query(cursor);
        ArrayList<MyPedometer> mpl = new ArrayList<MyPedometer>();
        if (list != null && list.size() != 0) {
            for (int i = 0; i < list.size(); i ++) {
                HashMap<String, Object> dic = list.get(i);
                MyPedometer mp = parseFromDatabase(dic);
                mpl.add(mp);
            }
        } else {
            // Returns null when there are no such rows.
            mpl = null;
        }

        return mpl;
    }

    /**
     * 转换数据库数据对象
     * @param dic
     * @return
     */
    public synchronized static MyPedometer parseFromDatabase(HashMap<String, Object> dic) {
        MyPedometer mp = null;
        // A null or empty map gives a null record. The list builders add that result to their
        // lists unchanged.
        if (null == dic || dic.size() == 0) {
            mp = null;
        } else {
            mp = new MyPedometer();

            // These columns go through String.valueOf, which accepts any value type in the map.
            mp.id = UtilityBase.parseInt(String.valueOf(dic.get("Id")));
            mp.uid = UtilityBase.parseString(String.valueOf(dic.get("Uid")));
            mp.startTime = UtilityBase.parseLong(String.valueOf(dic.get("StartTime")));
            mp.endTime = UtilityBase.parseLong(String.valueOf(dic.get("EndTime")));
            // These columns are cast straight to String, so the map must hold their values as
            // String objects.
            mp.usedTime = UtilityBase.parseLong((String)dic.get("UsedTime"));
            mp.steps = UtilityBase.parseInt((String)dic.get("Steps"));
            mp.distance = UtilityBase.parseInt((String)dic.get("Distance"));
            mp.calorie = UtilityBase.parseInt((String)dic.get("Calorie"));
            mp.completion = UtilityBase.parseInt((String)dic.get("Completion"));
            mp.dateStr = UtilityBase.parseString(String.valueOf(dic.get("DateStr")));
            mp.otherContent = UtilityBase.parseString(String.valueOf(dic.get("OtherContent")));
            mp.timeFlag = UtilityBase.parseLong(String.valueOf(dic.get("TimeFlag")));
            mp.calorieSum = UtilityBase.parseInt((String)dic.get("CalorieSum"));
            mp.calorieBase = UtilityBase.parseInt((String)dic.get("CalorieBase"));
            mp.caloriePlan = UtilityBase.parseInt((String)dic.get("CaloriePlan"));
            // A round trip keeps the stored UPDATE_NO or UPDATE_YES value.
            mp.updateState = UtilityBase.parseInt(String.valueOf(dic.get("UpdateState")));
        }

        return mp;
    }

    /**
     * 转换计步详情对象(服务端时间单位为秒)
     * @param json
     * @return
     */
    public synchronized static MyPedometer parseMyPedometerDataDetail(JSONObject json) {
        MyPedometer myPedometer = null;
        // A null json gives null.
        if (null == json) {
            myPedometer = null;
        } else {
            try {
                myPedometer = new MyPedometer();
                myPedometer.uid = json.getString("uid");
                // Server times are in seconds. A starttime of 1500 becomes 1500000 ms, and the
                // long literal keeps the product in long arithmetic.
                myPedometer.startTime = json.getLong("starttime") * 1000l;
                myPedometer.endTime = json.getLong("endtime") * 1000l;
                myPedometer.usedTime = json.getLong("time") * 1000l;
                myPedometer.steps = json.getInt("pace");
                myPedometer.distance = json.getInt("mileage");
                myPedometer.calorie = json.getInt("calorie");
                myPedometer.completion = json.getInt("completion");
                // The date seconds become milliseconds, then a Date, then "yyyy-MM-dd", so these
                // rows match the date-based queries.
                myPedometer.dateStr = DateUtilBase.stringFromDate(new Date(json.getLong("date") * 1000l), "yyyy-MM-dd");
                myPedometer.otherContent = json.getString("otherContent");
                myPedometer.timeFlag = json.getLong("timeFlag") * 1000l;
                myPedometer.calorieSum = json.getInt("caloriesum");
                myPedometer.calorieBase = json.getInt("caloriebase");
                myPedometer.caloriePlan = json.getInt("calorieplan");
                // Server records count as already sent, so they are never chosen for upload again.
                myPedometer.updateState = UPDATE_YES;
            } catch (JSONException e) {
                // Any missing or mistyped key drops the whole record to null, not a partly filled
                // object.
                LogUtilBase.LogD("JSONException:", Log.getStackTraceString(e));
                myPedometer = null;
            }

        }

        return myPedometer;
    }

    /**
     * 批量添加计步纪录
     * @param context
     * @param myPedometerList
     */
    public synchronized static void insertMyPedometerDataDetail(Context context, ArrayList<MyPedometer> myPedometerList) {
        ContentResolver resolve = context.getContentResolver();
        // Each element becomes its own insert. There is no transaction, so earlier rows remain
        // stored even if a later insert fails.
        for (MyPedometer myPedometer : myPedometerList) {
            // Column mapping is identical to insertMyPedometerRecorder.
            ContentValues values = new ContentValues();
            values.put("Uid", myPedometer.uid);
            values.put("StartTime", myPedometer.startTime);
            values.put("EndTime", myPedometer.endTime);
            values.put("UsedTime", myPedometer.usedTime);
            values.put("Steps", myPedometer.steps);
            values.put("Distance", myPedometer.distance);
            values.put("Calorie", myPedometer.calorie);
            values.put("Completion", myPedometer.completion);
            values.put("DateStr", myPedometer.dateStr);
            values.put("OtherContent", myPedometer.otherContent);
            values.put("TimeFlag", myPedometer.timeFlag);
            values.put("CalorieSum", myPedometer.calorieSum);
            values.put("CalorieBase", myPedometer.calorieBase);
            values.put("CaloriePlan", myPedometer.caloriePlan);
            values.put("UpdateState", myPedometer.updateState);

            Uri uri = resolve.insert(Uri.parse(AUTHORITIES_URI), values);
            // Each result is only logged, with the insert outcome printed as true or false. The
            // method returns nothing, so callers cannot see which rows failed.
            LogUtilBase.LogD(TAG, "insert myPedometer " + myPedometer.dateStr + " " + myPedometer.startTime + String.valueOf(uri != null));
        }
    }

}
