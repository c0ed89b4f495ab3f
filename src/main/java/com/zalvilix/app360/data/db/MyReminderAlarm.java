/*
 * Stores reminder alarm entries (name, type, reminder number and a year-to-minute time) through
 * the provider at CONTENT_URI_REMINDER_ALARM. Inserts return the new row id from the returned URI,
 * deletes and the id query select on that Id, and both queries copy each cursor row into a fresh
 * object in an array.
 */
package com.zalvilix.app360.data.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class MyReminderAlarm {
    private static final String AUTHORITIES = "content://com.zalvilix.app360.contentprovider/MyReminderAlarm";
    /**
     * Parsed once and shared by every method here.
     */
    public static final Uri CONTENT_URI_REMINDER_ALARM = Uri.parse(AUTHORITIES);

    public int id;
    public String name;
    public String type;
    /**
     * Stored in the "Reminder" column; min below goes to "Minute".
     */
    public int reminid;
    public int year;
    public int month;
    public int day;
    public int hour;
    public int min;

    public static long insertAlarmset(Context act,
                                      MyReminderAlarm alarmsetInfo) {
        long sId = 0;

        ContentValues valuesReminderAlarm = new ContentValues();
        valuesReminderAlarm.put("Name", alarmsetInfo.name);
        valuesReminderAlarm.put("Type", alarmsetInfo.type);
        valuesReminderAlarm.put("Reminder", alarmsetInfo.reminid);
        valuesReminderAlarm.put("Year", alarmsetInfo.year);
        valuesReminderAlarm.put("Month", alarmsetInfo.month);
        valuesReminderAlarm.put("Day", alarmsetInfo.day);
        valuesReminderAlarm.put("Hour", alarmsetInfo.hour);
        valuesReminderAlarm.put("Minute", alarmsetInfo.min);
        Uri uri = act.getContentResolver().insert(
                MyReminderAlarm.CONTENT_URI_REMINDER_ALARM,
                valuesReminderAlarm);

        // ContentUris.parseId reads the numeric last path segment, e.g. a returned URI ending in
        // /12 gives 12.
        sId = ContentUris.parseId(uri);
        return sId;
    }

    public static void deleteAlarmset(Context act, int id) {
        // The int is concatenated into the selection, e.g. id 7 gives "Id=7"; the deleted count is
        // not returned.
        act.getContentResolver().delete(
                MyReminderAlarm.CONTENT_URI_REMINDER_ALARM, "Id=" + id, null);
    }

    public static MyReminderAlarm[] queryAlarmset(Context act) {
        // No condition is added here, so unlike queryAlarmsetWithId there is no Id filter.
        String queryCondition = "";

        if (queryCondition.length() > 0) {
            queryCondition += " AND ";
        }

        Uri queryUri = MyReminderAlarm.CONTENT_URI_REMINDER_ALARM;
        String[] projection = {"Id", "Name", "Type", "Reminder", "Year",
                "Month", "Day", "Hour", "Minute"};
        Cursor cursor = act.getContentResolver().query(queryUri, projection,
                queryCondition, null, null);
        MyReminderAlarm[] alarmsetInfoList = null;
        // Returns null when the cursor is null or has no rows; otherwise the array is sized to
        // getCount so index fills it exactly.
        if (cursor != null && cursor.moveToFirst()) {
            alarmsetInfoList = new MyReminderAlarm[cursor.getCount()];
            int index = 0;
            do {
                MyReminderAlarm alarmsetInfo = new MyReminderAlarm();
                // getColumnIndex finds each name because the projection lists every column read
                // here.
                alarmsetInfo.id = cursor.getInt(cursor.getColumnIndex("Id"));
                alarmsetInfo.name = cursor.getString(cursor
                        .getColumnIndex("Name"));
                alarmsetInfo.type = cursor.getString(cursor
                        .getColumnIndex("Type"));
                alarmsetInfo.reminid = cursor.getInt(cursor
                        .getColumnIndex("Reminder"));
                alarmsetInfo.year = cursor.getInt(cursor.getColumnIndex("Year"));
                alarmsetInfo.month = cursor.getInt(cursor.getColumnIndex("Month"));
                alarmsetInfo.day = cursor.getInt(cursor.getColumnIndex("Day"));
                alarmsetInfo.hour = cursor.getInt(cursor.getColumnIndex("Hour"));
                alarmsetInfo.min = cursor.getInt(cursor.getColumnIndex("Minute"));
                alarmsetInfoList[index] = alarmsetInfo;
                index++;
            } while (cursor.moveToNext());
        }
        // Closed whether or not rows were read; the objects were already copied out.
        if (cursor != null) {
            cursor.close();
        }
        return alarmsetInfoList;
    }

    public static MyReminderAlarm[] queryAlarmsetWithId(Context act,
                                                                int id) {
        String queryCondition = "";
        String queryString = "";
        if (queryCondition.length() > 0) {
            queryCondition += " AND ";
        }
        // The id is quoted as text, e.g. 5 gives " Id='5' ".
        queryString += " Id='" + id + "' ";

        queryCondition += queryString;

        Uri queryUri = MyReminderAlarm.CONTENT_URI_REMINDER_ALARM;
        String[] projection = {"Id", "Name", "Type", "Reminder", "Year",
                "Month", "Day", "Hour", "Minute"};
        Cursor cursor = act.getContentResolver().query(queryUri, projection,
                queryCondition, null, null);
        MyReminderAlarm[] alarmsetInfoList = null;
        // Yields an array sized to the matching row count, or null when no row has that Id.
        if (cursor != null && cursor.moveToFirst()) {
            alarmsetInfoList = new MyReminderAlarm[cursor.getCount()];
            int index = 0;
            do {
                MyReminderAlarm alarmsetInfo = new MyReminderAlarm();
                alarmsetInfo.id = cursor.getInt(cursor.getColumnIndex("Id"));
                alarmsetInfo.name = cursor.getString(cursor
                        .getColumnIndex("Name"));
                alarmsetInfo.type = cursor.getString(cursor
                        .getColumnIndex("Type"));
                alarmsetInfo.reminid = cursor.getInt(cursor
                        .getColumnIndex("Reminder"));
                alarmsetInfo.year = cursor.getInt(cursor.getColumnIndex("Year"));
                alarmsetInfo.month = cursor.getInt(cursor.getColumnIndex("Month"));
                alarmsetInfo.day = cursor.getInt(cursor.getColumnIndex("Day"));
                alarmsetInfo.hour = cursor.getInt(cursor.getColumnIndex("Hour"));
                alarmsetInfo.min = cursor.getInt(cursor.getColumnIndex("Minute"));
                alarmsetInfoList[index] = alarmsetInfo;
                index++;
            } while (cursor.moveToNext());
        }
        // Closed on both paths before the array is returned.
        if (cursor != null) {
            cursor.close();
        }
        return alarmsetInfoList;
    }

}
