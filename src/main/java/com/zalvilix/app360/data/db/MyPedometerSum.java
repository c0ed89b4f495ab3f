/*
 * Stores and reads per-day pedometer totals (steps, calories, used time, completion) through the
 * content provider at AUTHORITIES_URI, one row per user, month string and day number. Writers copy
 * the public fields into ContentValues column by column, while readers turn the cursor into maps
 * with ModelUtil.query and build objects with parseFromDatabase. Most selections are scoped to the
 * uid returned by LoginUtil.getLoginUid, except the empty-Uid methods and deleteAllMyPedometerSum,
 * which takes the uid as an argument. Every method is static synchronized, so calls within the
 * process run one at a time on the class lock.
 */
package com.zalvilix.app360.data.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.ModelUtil;
import com.zalvilix.lib.utils.UtilityBase;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的计步记录
 */
public class MyPedometerSum {
    /**
     * Parsed again on each call; every query, insert, update and delete in this class targets this
     * one URI.
     */
    public static final String AUTHORITIES_URI = "content://com.zalvilix.app360.contentprovider/MyPedometerDataSum";
    public static final String TAG = "MyPedometer";
    public static final int UPDATE_NO = 10;
    public static final int UPDATE_YES = 11;
    /**
     * Filled only by parseFromDatabase from the Id column; neither insert nor update writes it.
     */
    public int id;
    public String uid;
    /**
     * Compared as a plain string in every selection, so writes and queries must use the same month
     * text for a row to match.
     */
    public String dateMonth;
    /**
     * Bound as text through Integer.toString in selections, e.g. day 5 becomes "5".
     */
    public int day;
    public int stepSum;
    public int calorieSum;
    public long usedTimeSum;
    public int completionSum;
    /**
     * Written by both insert paths but left out of updateMyPedometerDataSum, so it keeps its first
     * stored value.
     */
    public long timeFlag;
    public int updateState;

    /***
     * 插入单条计步汇总记录
     *
     * @param context
     * @param recorder
     * @return 是否插入成功
     */
    public static synchronized boolean insertMyPedometerRecorder(Context context, MyPedometerSum recorder) {
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("Uid", recorder.uid);
        values.put("DateMonth", recorder.dateMonth);
        values.put("Day", recorder.day);
        values.put("StepSum", recorder.stepSum);
        values.put("CalorieSum", recorder.calorieSum);
        values.put("UsedTimeSum", recorder.usedTimeSum);
        values.put("CompletionSum", recorder.completionSum);
        values.put("TimeFlag", recorder.timeFlag);
        values.put("UpdateState", recorder.updateState);

        // Success is judged only by the provider returning a non-null row URI.
        Uri uri = cr.insert(Uri.parse(AUTHORITIES_URI), values);
        return uri != null;
    }


    /******
     * 获取单月的计步数据
     *
     * @param context
     * @param month
     * @return 无数据时返回 null
     */
    public static synchronized ArrayList<MyPedometerSum> getMyPedomterDataList(Context context, String month) {
        ContentResolver cr = context.getContentResolver();
        // Limited to the logged-in uid; "Day desc" puts day 31 before day 1 within the month.
        Cursor cursor = cr.query(Uri.parse(AUTHORITIES_URI), null, "Uid=? and DateMonth=?", new String[]{LoginUtil.getLoginUid(context), month},
                "Day desc");
        ArrayList<HashMap<String, Object>> mapList = ModelUtil.query(cursor);
        ArrayList<MyPedometerSum> recorders = new ArrayList<MyPedometerSum>();

        if (mapList != null && mapList.size() != 0) {
            for (int index = 0; index < mapList.size(); index++) {
                HashMap<String, Object> record = mapList.get(index);
                MyPedometerSum sum = MyPedometerSum.parseFromDatabase(record);
                recorders.add(sum);
            }
        } else {
            // An empty result gives null rather than an empty list, so callers must null-check
            // before iterating.
            recorders = null;
        }
        return recorders;
    }

    /**
     * 获取数据库中的未登录状态数据，此时UID为空
     *
     * @param context
     * @return 无数据时返回 null
     */
    public static synchronized ArrayList<MyPedometerSum> getMyPedomterNoLoginData(Context context) {
        ContentResolver cr = context.getContentResolver();
        // Matches rows whose Uid is the empty string, which the doc comment describes as data
        // saved while logged out; there is no month filter here.
        Cursor cursor = cr.query(Uri.parse(AUTHORITIES_URI), null, "Uid=?",
                new String[]{""}, "Id desc");
        ArrayList<HashMap<String, Object>> mapList = ModelUtil.query(cursor);
        ArrayList<MyPedometerSum> recorders = new ArrayList<MyPedometerSum>();

        if (mapList != null && mapList.size() != 0) {
            for (int index = 0; index < mapList.size(); index++) {
                HashMap<String, Object> record = mapList.get(index);
                MyPedometerSum sum = MyPedometerSum.parseFromDatabase(record);
                recorders.add(sum);
            }
        } else {
            recorders = null;
        }
        return recorders;
    }

    /***
     * 获取单天的数据
     *
     * @param context
     * @param month
     * @param currentDay
     * @return 无数据时返回 null
     */
    public static synchronized MyPedometerSum getTodayPedometerSum(Context context, String month, int currentDay) {
        ContentResolver cr = context.getContentResolver();
        MyPedometerSum sum = null;
        // Limited to the logged-in uid and the given month and day.
        Cursor cursor = cr.query(Uri.parse(AUTHORITIES_URI), null, "Uid=? and DateMonth=? and Day=?", new String[]{LoginUtil.getLoginUid(context), month, Integer.toString(currentDay)},
                "Id desc");
        ArrayList<HashMap<String, Object>> mapList = ModelUtil.query(cursor);
        if (mapList != null && mapList.size() != 0) {
            // If the same day has several rows, "Id desc" makes this the one with the highest Id.
            HashMap<String, Object> record = mapList.get(0);
            sum = MyPedometerSum.parseFromDatabase(record);
        }

        return sum;
    }

    /***
     * 将UID为空的数据改为当前登录用户的uid
     * @param context
     * @return 是否有数据被更新
     */
    public static synchronized boolean updateMyPedometerSumUid(Context context) {
        int i = 0;
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("Uid", LoginUtil.getLoginUid(context));
        // Moves every empty-Uid row to the logged-in uid; a second call finds none and returns
        // false.
        i = cr.update(Uri.parse(AUTHORITIES_URI), values, "Uid=?", new String[]{""});
        return i > 0;
    }

    /***
     * 更新单个计步数据
     *
     * @param context
     * @param recorder
     * @return 是否有数据被更新
     */
    public static synchronized boolean updateMyPedometerDataSum(Context context, MyPedometerSum recorder) {
        int i = 0;
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("Uid", recorder.uid);
        values.put("DateMonth", recorder.dateMonth);
        values.put("Day", recorder.day);
        values.put("StepSum", recorder.stepSum);
        values.put("CalorieSum", recorder.calorieSum);
        values.put("UsedTimeSum", recorder.usedTimeSum);
        values.put("CompletionSum", recorder.completionSum);
        values.put("UpdateState", recorder.updateState);
        // Rows are matched by the logged-in Uid, DateMonth and Day, and every matching row takes these values,
        // Uid included. TimeFlag is not in the values, so the stored TimeFlag is kept.
        i = cr.update(Uri.parse(AUTHORITIES_URI), values, "Uid=? and DateMonth=? and Day=?", new String[]{LoginUtil.getLoginUid(context), recorder.dateMonth, Integer.toString(recorder.day)});
        // False when no row exists for that user, month and day, which is the same case where
        // checkPedometByMonth returns false.
        return i > 0;
    }

    /**
     * 将数据cursor获取的hashmap 转换为 MyPedometerSum
     *
     * @param data
     * @return data 为空时返回 null
     */
    public static synchronized MyPedometerSum parseFromDatabase(HashMap<String, Object> data) {
        MyPedometerSum recorder = null;
        // A null or empty map yields null instead of an object with zero fields.
        if (data != null && data.size() != 0) {
            recorder = new MyPedometerSum();
            // The first four columns pass through String.valueOf, which turns any stored type,
            // null included, into text; the remaining columns are cast, so their map values must
            // be String or null.
            recorder.id = UtilityBase.parseInt(String.valueOf(data.get("Id")));
            recorder.uid = UtilityBase.parseString(String.valueOf(data.get("Uid")));
            recorder.dateMonth = UtilityBase.parseString(String.valueOf(data.get("DateMonth")));
            recorder.day = UtilityBase.parseInt(String.valueOf(data.get("Day")));
            recorder.usedTimeSum = UtilityBase.parseLong((String) data.get("UsedTimeSum"));
            recorder.stepSum = UtilityBase.parseInt((String) data.get("StepSum"));
            recorder.calorieSum = UtilityBase.parseInt((String) data.get("CalorieSum"));
            recorder.completionSum = UtilityBase.parseInt((String) data.get("CompletionSum"));
            recorder.timeFlag = UtilityBase.parseLong((String) data.get("TimeFlag"));
            recorder.updateState = UtilityBase.parseInt((String) data.get("UpdateState"));
        }
        return recorder;
    }

    /***
     * 该月该天日期的数据是否已经存在
     *
     * @param context
     * @param month
     * @param day
     * @return 是否存在
     */
    public static synchronized boolean checkPedometByMonth(Context context, String month, int day) {
        boolean isCheck = false;
        ContentResolver cr = context.getContentResolver();
        // The match uses month and day for the logged-in user only.
        Cursor cursor = cr.query(Uri.parse(AUTHORITIES_URI), null, "Uid=? and DateMonth=? and Day=?", new String[]{LoginUtil.getLoginUid(context), month, Integer.toString(day)}, null);
        ArrayList<HashMap<String, Object>> mapList = ModelUtil.query(cursor);
        // True only when at least one row matches and its first map is non-null.
        if (mapList != null && mapList.size() != 0)
            isCheck = mapList.get(0) != null;
        return isCheck;
    }

    /**
     * 删除指定用户的全部数据
     *
     * @param context
     * @param uid
     * @return 是否有数据被删除
     */
    public static synchronized boolean deleteAllMyPedometerSum(Context context, String uid) {
        ContentResolver cr = context.getContentResolver();
        int i = 0;
        // Uses the uid argument, not the logged-in uid; passing "" removes the logged-out rows.
        i = cr.delete(Uri.parse(AUTHORITIES_URI), "Uid=?", new String[]{uid});
        return i > 0;
    }

    /**
     * 批量插入计步汇总数据
     *
     * @param context
     * @param sumList
     */
    public static synchronized void insertMyPedometerList(Context context, ArrayList<MyPedometerSum> sumList) {
        ContentResolver cr = context.getContentResolver();
        // One provider insert per element; the method itself does not check whether that day
        // already has a row, so a repeat adds a second one.
        for (MyPedometerSum sum : sumList) {
            ContentValues values = new ContentValues();
            values.put("Uid", sum.uid);
            values.put("DateMonth", sum.dateMonth);
            values.put("Day", sum.day);
            values.put("StepSum", sum.stepSum);
            values.put("CalorieSum", sum.calorieSum);
            values.put("UsedTimeSum", sum.usedTimeSum);
            values.put("CompletionSum", sum.completionSum);
            values.put("TimeFlag", sum.timeFlag);
            values.put("UpdateState", sum.updateState);

            Uri uri = cr.insert(Uri.parse(AUTHORITIES_URI), values);
            // A failed insert is only logged here and the loop goes on with the next element.
            LogUtilBase.LogD(TAG, "insert myPedometer " + sum.day + " " + String.valueOf(uri != null));
        }

    }

    /**
     * 删除单个月的全部数据
     *
     * @param context
     * @param month
     * @return 是否有数据被删除
     */
    public static synchronized boolean deleteMonthMyPedometerSum(Context context, String month) {
        ContentResolver cr = context.getContentResolver();
        int i = 0;
        // Only the logged-in user's rows for that month go; other users' data for the same month
        // stays.
        i = cr.delete(Uri.parse(AUTHORITIES_URI), "Uid=? and DateMonth=?", new String[]{LoginUtil.getLoginUid(context), month});
        return i > 0;
    }

}
