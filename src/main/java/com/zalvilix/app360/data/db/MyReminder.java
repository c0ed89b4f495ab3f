/*
 * Stores reminder records through a content provider and works out, for each reminder, how many
 * seconds remain until it next fires. Rows are written and read column by column through
 * ContentValues and Cursor. The synchronized loaders rebuild MyReminder objects and fill
 * remainTimeToday by calling findRemainTimeFromNow with the current hour, minute and Calendar day
 * of week. That calculation reads two bit masks: timemask selects which of the eight time slots
 * are active, and repeat selects weekdays; helpers build and test both masks. updateAllReminder
 * uses the same result to disable expired reminders and to tell the caller whether a refresh is
 * needed, and a self-check routine runs fixed cases against the calculation.
 */
package com.zalvilix.app360.data.db;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

/**
 * Each instance mirrors one provider row, plus remainTimeToday, which is computed in memory and is
 * not among the columns any method here writes.
 */
public class MyReminder {

	/**
	 * Values stored in the Type column. Only REMINDER_TYPE_2HOUR changes behaviour here, in
	 * updateAllReminder. REMINDER_TYPE_MAX equals the count of the six types above it.
	 */
	public static final int REMINDER_TYPE_BLOOD = 0;
	public static final int REMINDER_TYPE_MEDICINE = 1;
	public static final int REMINDER_TYPE_SPORT = 2;
	public static final int REMINDER_TYPE_OTHER = 3;
	public static final int REMINDER_TYPE_2HOUR = 4;
	public static final int REMINDER_TYPE_FOOD = 5;
	public static final int REMINDER_TYPE_MAX = 6;

	/**
	 * Every query, insert, update and delete in this class targets this one table URI, narrowing
	 * rows with an Id selection where needed.
	 */
	private static final String AUTHORITIES = "content://com.zalvilix.app360.contentprovider/MyReminderData";
	public static final Uri CONTENT_URI_REMINDER = Uri.parse(AUTHORITIES);
	/**
	 * Row key as read back from the Id column. insertReminder does not write it; the key comes
	 * from the URI the provider returns.
	 */
	public int id;
	public String sid;
	public String name;
	/**
	 * Weekday bit mask: bit 1 is Monday up to bit 7 for Sunday, as mapped by
	 * TransformFromDayOfWeekToIndex. Zero means no repeat: a slot then counts only if it is still
	 * later today, otherwise it yields 0.
	 */
	public int repeat;
	public int type;
	/**
	 * Zero means disabled, and any nonzero value counts as enabled. updateAllReminder writes 0
	 * here for expired reminders, and the widget sort puts zero-valued entries last.
	 */
	public long enable;
	/**
	 * Slot times in seconds after midnight; for example, 10:30 is 10*3600+30*60 = 37800. A slot
	 * takes part only if it is greater than zero and its bit in timemask is set.
	 */
	public long time1;
	public long time2;
	public long time3;
	public long time4;
	public long time5;
	public long time6;
	public long time7;
	public long time8;
	/**
	 * Bit n (1 to 8) enables slot timeN; bit 0 is never tested.
	 */
	public int timemask;
	/**
	 * updateReminderRefreshStamp stores Calendar milliseconds here. None of the loaders copy it
	 * into objects.
	 */
	public long refresh;
	public int updateState;
	/**
	 * Seconds from now until the nearest active slot, with 0 meaning none lies ahead. Only the
	 * three bulk loaders fill it, through findRemainTimeFromNow.
	 */
	public long remainTimeToday;

	/**
	 * Writes every persisted column except Id, including Refresh and UpdateState. It returns the
	 * numeric row id parsed from the last path segment of the URI the insert returns.
	 */
	public static long insertReminder(Activity act, MyReminder reminderInfo) {
		ContentValues valuesReminder = new ContentValues();
		valuesReminder.put("Uid", reminderInfo.sid);	
		valuesReminder.put("Name", reminderInfo.name);
		valuesReminder.put("Type", reminderInfo.type);
		valuesReminder.put("Repeat", reminderInfo.repeat);
		valuesReminder.put("Enable", reminderInfo.enable);
		valuesReminder.put("Time1", reminderInfo.time1);
		valuesReminder.put("Time2", reminderInfo.time2);
		valuesReminder.put("Time3", reminderInfo.time3);
		valuesReminder.put("Time4", reminderInfo.time4);
		valuesReminder.put("Time5", reminderInfo.time5);
		valuesReminder.put("Time6", reminderInfo.time6);
		valuesReminder.put("Time7", reminderInfo.time7);
		valuesReminder.put("Time8", reminderInfo.time8);
		valuesReminder.put("TimeMask", reminderInfo.timemask);
		valuesReminder.put("Refresh", reminderInfo.refresh);
		valuesReminder.put("UpdateState", reminderInfo.updateState);
		Uri uri = act.getContentResolver().insert(CONTENT_URI_REMINDER,
				valuesReminder);
		return ContentUris.parseId(uri);
	}

	/**
	 * Removes rows whose Id equals id. The id is concatenated into the selection, so no selection
	 * arguments are passed.
	 */
	public static void deleteReminder(Context act, int id) {
		act.getContentResolver().delete(CONTENT_URI_REMINDER, "Id="+id, null);
	}

	/**
	 * Overwrites the schedule columns of the row with the given id. Refresh and UpdateState are
	 * left out, so their stored values survive an edit. reminderInfo.id is ignored in favour of
	 * the id argument.
	 */
	public static void updateReminder(Context act, MyReminder reminderInfo, int id) {
		ContentValues cv = new ContentValues();
		cv.put("Uid", reminderInfo.sid);	
		cv.put("Name", reminderInfo.name);
		cv.put("Enable", reminderInfo.enable);
		cv.put("Type", reminderInfo.type);
		cv.put("Repeat", reminderInfo.repeat);
		cv.put("Time1", reminderInfo.time1);
		cv.put("Time2", reminderInfo.time2);
		cv.put("Time3", reminderInfo.time3);
		cv.put("Time4", reminderInfo.time4);
		cv.put("Time5", reminderInfo.time5);
		cv.put("Time6", reminderInfo.time6);
		cv.put("Time7", reminderInfo.time7);
		cv.put("Time8", reminderInfo.time8);
		cv.put("TimeMask", reminderInfo.timemask);
	
		act.getContentResolver().update(CONTENT_URI_REMINDER, cv, "Id="+id, null);
	}

	/**
	 * Changes only Enable. updateAllReminder uses it to switch off reminders that have no slot
	 * left ahead.
	 */
	public static void updateReminderEnable(Context act, long enable, int id) {
		ContentValues cv = new ContentValues();
		cv.put("Enable", enable);
		act.getContentResolver().update(CONTENT_URI_REMINDER, cv, "Id="+id, null);
	}
	/**
	 * Changes only Refresh for one row; updateReminderRefreshStamp passes the current time in
	 * milliseconds.
	 */
	public static void updateReminderRefresh(Context act, long refresh, int id) {
		ContentValues cv = new ContentValues();
		cv.put("Refresh", refresh);
		act.getContentResolver().update(CONTENT_URI_REMINDER, cv, "Id="+id, null);
	}
	
	/**
	 * Returns one MyReminder per row in cursor order. When the cursor is null or has no rows it
	 * returns null, not an empty array. remainTimeToday, Refresh and UpdateState stay at their
	 * defaults.
	 */
	public static MyReminder[] queryReminder(Context act) {
		MyReminder []reminderInfoList = null;

		// The condition starts empty, so the AND joint is skipped and no filter is added to the
		// query.
		String queryCondition = "";
		if (queryCondition.length() > 0) {
			queryCondition += " AND ";
		}

		Uri reminderUri = CONTENT_URI_REMINDER;
		String[] colum = { "Id", "Uid", "Name", "Repeat", "Type", "Enable", "Time1", 
				"Time2", "Time3", "Time4", "Time5", "Time6", "Time7", "Time8" , "TimeMask"};
		Cursor reminderCursor = act.getContentResolver().query(reminderUri, colum,
				queryCondition, null, null);
		if (reminderCursor != null && reminderCursor.moveToFirst()) {
			// The array is sized from getCount before the loop, so each row fills the next slot
			// through i++.
			reminderInfoList = new MyReminder[reminderCursor.getCount()];
			int i = 0;
			do {
				MyReminder reminderInfo = new MyReminder();
				reminderInfo.id = reminderCursor.getInt(reminderCursor
						.getColumnIndex("Id"));
				reminderInfo.sid = reminderCursor.getString(reminderCursor
						.getColumnIndex("Uid"));
				reminderInfo.name = reminderCursor.getString(reminderCursor
						.getColumnIndex("Name"));
				reminderInfo.repeat = reminderCursor.getInt(reminderCursor
						.getColumnIndex("Repeat"));
				reminderInfo.time1 = reminderCursor.getLong(reminderCursor
						.getColumnIndex("Time1"));
				reminderInfo.time2 = reminderCursor.getLong(reminderCursor
						.getColumnIndex("Time2"));
				reminderInfo.time3 = reminderCursor.getLong(reminderCursor
						.getColumnIndex("Time3"));
				reminderInfo.time4 = reminderCursor.getLong(reminderCursor
						.getColumnIndex("Time4"));
				reminderInfo.time5 = reminderCursor.getLong(reminderCursor
						.getColumnIndex("Time5"));
				reminderInfo.time6 = reminderCursor.getLong(reminderCursor
						.getColumnIndex("Time6"));
				reminderInfo.time7 = reminderCursor.getLong(reminderCursor
						.getColumnIndex("Time7"));
				reminderInfo.time8 = reminderCursor.getLong(reminderCursor
						.getColumnIndex("Time8"));		
				reminderInfo.type = reminderCursor.getInt(reminderCursor
						.getColumnIndex("Type"));
				reminderInfo.timemask = reminderCursor.getInt(reminderCursor
						.getColumnIndex("TimeMask"));						
				// Enable is read as int and widened into the long field.
				reminderInfo.enable = reminderCursor.getInt(reminderCursor
						.getColumnIndex("Enable"));
				reminderInfoList[i++] = reminderInfo;
			} while (reminderCursor.moveToNext());
		}

		// The cursor is closed on every path, including when there were no rows.
		if (reminderCursor != null) {
			reminderCursor.close();
		}

		return reminderInfoList;
	}

	/**
	 * Looks up the row with the given Id and returns it, or null when nothing matches. Only the
	 * first matching row is copied.
	 */
	public static MyReminder queryReminderWithId(Context act, int id) {
		MyReminder reminderInfo = null;

		String queryCondition = "";
		if (queryCondition.length() > 0) {
			queryCondition += " AND ";
		}
		// The id is quoted as text inside the selection.
		queryCondition += " Id='" + id + "' ";

		Uri reminderUri = CONTENT_URI_REMINDER;
		String[] colum = { "Id", "Uid", "Name", "Repeat", "Type", "Enable", 
				"Time1", "Time2", "Time3", "Time4", "Time5", "Time6", "Time7", "Time8","TimeMask"};
		Cursor reminderCursor = act.getContentResolver().query(reminderUri, colum,
				queryCondition, null, null);
		if (reminderCursor != null && reminderCursor.moveToFirst()) {
			reminderInfo = new MyReminder();
			reminderInfo.id = reminderCursor.getInt(reminderCursor
					.getColumnIndex("Id"));
			reminderInfo.sid = reminderCursor.getString(reminderCursor
					.getColumnIndex("Uid"));
			reminderInfo.name = reminderCursor.getString(reminderCursor
					.getColumnIndex("Name"));
			reminderInfo.repeat = reminderCursor.getInt(reminderCursor
					.getColumnIndex("Repeat"));
			reminderInfo.time1 = reminderCursor.getLong(reminderCursor
					.getColumnIndex("Time1"));
			reminderInfo.time2 = reminderCursor.getLong(reminderCursor
					.getColumnIndex("Time2"));
			reminderInfo.time3 = reminderCursor.getLong(reminderCursor
					.getColumnIndex("Time3"));
			reminderInfo.time4 = reminderCursor.getLong(reminderCursor
					.getColumnIndex("Time4"));
			reminderInfo.time5 = reminderCursor.getLong(reminderCursor
					.getColumnIndex("Time5"));
			reminderInfo.time6 = reminderCursor.getLong(reminderCursor
					.getColumnIndex("Time6"));
			reminderInfo.time7 = reminderCursor.getLong(reminderCursor
					.getColumnIndex("Time7"));
			reminderInfo.time8 = reminderCursor.getLong(reminderCursor
					.getColumnIndex("Time8"));													
			reminderInfo.timemask = reminderCursor.getInt(reminderCursor
					.getColumnIndex("TimeMask"));		
			reminderInfo.type = reminderCursor.getInt(reminderCursor
					.getColumnIndex("Type"));					
			reminderInfo.enable = reminderCursor.getInt(reminderCursor
					.getColumnIndex("Enable"));
		}

		while (reminderCursor != null && reminderCursor.moveToNext()) {
		}

		if (reminderCursor != null) {
			reminderCursor.close();
		}

		return reminderInfo;
	}

	/**
	 * Refills reminderList with every row and computes each remainTimeToday against the current
	 * clock. The list is cleared first, so repeated calls do not duplicate entries. Synchronized
	 * on the class, so it never runs at the same time as the other synchronized loaders and
	 * updaters.
	 */
	static public synchronized void loadReminderFromDBForActivity(Context context,
			ArrayList<MyReminder> reminderList) {
		if (reminderList != null) {
			if (reminderList.size() > 0) {
				reminderList.clear();
			}
		}
		ContentResolver cr = context.getContentResolver();
		
		// A null projection requests all columns; only the schedule columns are then read by name.
		Cursor cursor = cr.query(MyReminder.CONTENT_URI_REMINDER, null, null,
				null, null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				MyReminder reminderInfo = new MyReminder();
				reminderInfo.id = cursor.getInt(cursor.getColumnIndex("Id"));
				reminderInfo.sid = cursor.getString(cursor.getColumnIndex("Uid"));
				reminderInfo.name = cursor.getString(cursor.getColumnIndex("Name"));
				reminderInfo.repeat = cursor.getInt(cursor.getColumnIndex("Repeat"));
				reminderInfo.time1 = cursor.getLong(cursor.getColumnIndex("Time1"));
				reminderInfo.time2 = cursor.getLong(cursor.getColumnIndex("Time2"));
				reminderInfo.time3 = cursor.getLong(cursor.getColumnIndex("Time3"));
				reminderInfo.time4 = cursor.getLong(cursor.getColumnIndex("Time4"));
				reminderInfo.time5 = cursor.getLong(cursor.getColumnIndex("Time5"));
				reminderInfo.time6 = cursor.getLong(cursor.getColumnIndex("Time6"));
				reminderInfo.time7 = cursor.getLong(cursor.getColumnIndex("Time7"));
				reminderInfo.time8 = cursor.getLong(cursor.getColumnIndex("Time8"));				
				reminderInfo.timemask = cursor.getInt(cursor.getColumnIndex("TimeMask"));	
				reminderInfo.type = cursor.getInt(cursor.getColumnIndex("Type"));
				reminderInfo.enable = cursor.getInt(cursor.getColumnIndex("Enable"));
				// Three separate Calendar.getInstance calls supply hour, minute and DAY_OF_WEEK
				// (Sunday=1 to Saturday=7), the numbering findRemainTimeFromNow expects.
				reminderInfo.remainTimeToday = findRemainTimeFromNow(reminderInfo, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE), Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
				Log.d("reminder debug", " find remain:"+reminderInfo.remainTimeToday);				
				reminderList.add(reminderInfo);
			} while (cursor.moveToNext());
		}

		if (cursor != null) {
			cursor.close();
		}

	}

	/**
	 * Refills reminderList with only the reminders that have an upcoming slot (remainTimeToday >
	 * 0). It then sorts them so that enabled ones come before disabled ones and, within each
	 * group, the soonest comes first.
	 */
	static public synchronized void loadReminderFromDBForWidget(Context context,
			ArrayList<MyReminder> reminderList) {
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(MyReminder.CONTENT_URI_REMINDER, null, null,
				null, null);
		// The list is cleared after the query but before reading, so it holds only this call's
		// results.
		reminderList.clear();

		if (cursor != null && cursor.moveToFirst()) {
			do {
				MyReminder reminderInfo = new MyReminder();
				reminderInfo.id = cursor.getInt(cursor.getColumnIndex("Id"));
				reminderInfo.sid = cursor.getString(cursor.getColumnIndex("Uid"));
				reminderInfo.name = cursor.getString(cursor.getColumnIndex("Name"));
				reminderInfo.repeat = cursor.getInt(cursor.getColumnIndex("Repeat"));
				reminderInfo.time1 = cursor.getLong(cursor.getColumnIndex("Time1"));
				reminderInfo.time2 = cursor.getLong(cursor.getColumnIndex("Time2"));
				reminderInfo.time3 = cursor.getLong(cursor.getColumnIndex("Time3"));
				reminderInfo.time4 = cursor.getLong(cursor.getColumnIndex("Time4"));
				reminderInfo.time5 = cursor.getLong(cursor.getColumnIndex("Time5"));
				reminderInfo.time6 = cursor.getLong(cursor.getColumnIndex("Time6"));
				reminderInfo.time7 = cursor.getLong(cursor.getColumnIndex("Time7"));
				reminderInfo.time8 = cursor.getLong(cursor.getColumnIndex("Time8"));				
				reminderInfo.timemask = cursor.getInt(cursor.getColumnIndex("TimeMask"));	
				reminderInfo.type = cursor.getInt(cursor.getColumnIndex("Type"));
				reminderInfo.enable = cursor.getInt(cursor.getColumnIndex("Enable"));	
				reminderInfo.remainTimeToday = findRemainTimeFromNow(reminderInfo, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE), Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
				if (reminderInfo.remainTimeToday > 0) {
					reminderList.add(reminderInfo);
				}
			} while (cursor.moveToNext());
		}
		
		// For example, enabled A with 600 s, disabled B with 60 s and enabled C with 3600 s sort
		// as A, C, B. Equal enable state with equal remaining time compares as 0.
		Collections.sort(reminderList, new Comparator<MyReminder>() {
			public int compare(MyReminder o1, MyReminder o2) {
				int result = -1; // enabled reminders first, then the nearest one
				if (o1.enable == 0 && o2.enable != 0) {
					result = 1;
				} else if (o1.enable != 0 && o2.enable == 0) {
					result = -1;
				} else if (o1.remainTimeToday >= o2.remainTimeToday) {
					if (o1.remainTimeToday == o2.remainTimeToday) {
						result = 0;
					} else {
						result = 1;
					}
				}

				return result;
			}
		});


		// The cursor stays open through the sort and is closed only afterwards.
		if (cursor != null) {
			cursor.close();
		}
	}
	
	/**
	 * Recomputes every reminder's remaining time and returns true if any needs the display
	 * refreshed. A two-hour-type reminder only raises the flag, when its remaining time is 0 or at
	 * least 7200 s, and is never written. Any other type with remaining time 0 is disabled in the
	 * provider and also raises the flag.
	 */
	static public synchronized boolean updateAllReminder(Context context) {
		boolean needRefresh = false;
		
		ContentResolver cr = context.getContentResolver();
		Log.d("reminder debug", " updateAllReminder query begin");	
		Cursor cursor = cr.query(MyReminder.CONTENT_URI_REMINDER, null, null,
				null, null);
		Log.d("reminder debug", " updateAllReminder query end");
		if (cursor != null && cursor.moveToFirst()) {
			do {
				MyReminder reminderInfo = new MyReminder();
				reminderInfo.id = cursor.getInt(cursor.getColumnIndex("Id"));
				reminderInfo.sid = cursor.getString(cursor.getColumnIndex("Uid"));
				reminderInfo.name = cursor.getString(cursor.getColumnIndex("Name"));
				reminderInfo.repeat = cursor.getInt(cursor.getColumnIndex("Repeat"));
				reminderInfo.time1 = cursor.getLong(cursor.getColumnIndex("Time1"));
				reminderInfo.time2 = cursor.getLong(cursor.getColumnIndex("Time2"));
				reminderInfo.time3 = cursor.getLong(cursor.getColumnIndex("Time3"));
				reminderInfo.time4 = cursor.getLong(cursor.getColumnIndex("Time4"));
				reminderInfo.time5 = cursor.getLong(cursor.getColumnIndex("Time5"));
				reminderInfo.time6 = cursor.getLong(cursor.getColumnIndex("Time6"));
				reminderInfo.time7 = cursor.getLong(cursor.getColumnIndex("Time7"));
				reminderInfo.time8 = cursor.getLong(cursor.getColumnIndex("Time8"));				
				reminderInfo.timemask = cursor.getInt(cursor.getColumnIndex("TimeMask"));	
				reminderInfo.type = cursor.getInt(cursor.getColumnIndex("Type"));
				reminderInfo.enable = cursor.getInt(cursor.getColumnIndex("Enable"));	
				reminderInfo.remainTimeToday = findRemainTimeFromNow(reminderInfo, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE), Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
				if(reminderInfo.type == REMINDER_TYPE_2HOUR) {
					if (reminderInfo.remainTimeToday == 0 || reminderInfo.remainTimeToday >= (2*60*60)) {
						needRefresh = true;
					}
				} else {
					// With the current clock, a repeating reminder with an active slot always gets
					// a positive value, so only non-repeating or slotless reminders reach here.
					// For example, a single 09:00 non-repeating slot checked at 10:00 gives 0.
					if (reminderInfo.remainTimeToday == 0) {
						reminderInfo.enable = 0;
						Log.d("reminder debug", " updateAllReminder update begin");	
						// Writes the change at once for this row while the cursor is still open on
						// the same table; the in-memory object is then dropped.
						updateReminderEnable(context, reminderInfo.enable, reminderInfo.id);
						Log.d("reminder debug", " updateAllReminder update end");
						needRefresh = true;
					}
				}
			} while (cursor.moveToNext());
		}
		
		if (cursor != null) {
			cursor.close();
		}
		
		return needRefresh;
	}
	
	
	/**
	 * Stamps the current time in milliseconds into Refresh of only the first row the query
	 * returns. Other rows keep their previous value, and nothing happens when the table is empty.
	 */
	static public synchronized void  updateReminderRefreshStamp(Context context) {	
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(MyReminder.CONTENT_URI_REMINDER, null, null,null, null);
		if (cursor != null && cursor.moveToFirst()) {
			MyReminder reminderInfo = new MyReminder(); 
			reminderInfo.id = cursor.getInt(cursor.getColumnIndex("Id"));
			updateReminderRefresh(context, Calendar.getInstance().getTimeInMillis(), reminderInfo.id);
		}
		
		if (cursor != null) {
			cursor.close();
		}
		
	}
	/**
	 * Entry point for the built-in checks of findRemainTimeFromNow. It only reports through Log.e
	 * and returns nothing.
	 */
	public static void testCaseRun() {
		testFindRemainTimeFromNow();
	}
	/**
	 * Each block builds a reminder with the static mask builders. Those builders OR into shared
	 * statics, so they are reset to 0 first. The first failing case logs its number and ends the
	 * run, and one MyReminder object is reused across all cases.
	 */
	static void testFindRemainTimeFromNow() {
		MyReminder reminderInfo = new MyReminder();
		long resultTime = 0;
		long nowHour =0, nowMin =0;
		
		{
			reminderInfo.name = "test-1";
			MyReminder.mTime1Hour = 10;
			MyReminder.mTime1Min = 30;
			reminderInfo.time1 = MyReminder.mTime1Hour*60*60+MyReminder.mTime1Min*60;
			MyReminder.mTimeMask = 0;
			MyReminder.setTimeMask(1);
			reminderInfo.timemask = MyReminder.mTimeMask;
	
			MyReminder.mWeekRepeatMask = 0;
			MyReminder.setDayOfWeekMask(1);
			reminderInfo.repeat = MyReminder.mWeekRepeatMask;
			
			nowHour = 10;
			nowMin = 20;
			// Monday-only reminder at 10:30, checked on Monday at 10:20. todayOnRepeat is true and
			// the slot is still ahead, so the answer is 37800 - 37200 = 600 s.
			resultTime = findRemainTimeFromNow(reminderInfo, nowHour, nowMin, MyReminder.TransformFromIndexToDayOfWeek[1]);
			if (resultTime != (10*60)) {
				Log.e("REMINDER TEST ERROR !!!", " test case 1");
				return;
			}
		}
		
		{
			reminderInfo.name = "test-2";
			MyReminder.mTime1Hour = 10;
			MyReminder.mTime1Min = 30;
			reminderInfo.time1 = MyReminder.mTime1Hour*60*60+MyReminder.mTime1Min*60;
			MyReminder.mTimeMask = 0;
			MyReminder.setTimeMask(1);
			reminderInfo.timemask = MyReminder.mTimeMask;
	
			MyReminder.mWeekRepeatMask = 0;
			MyReminder.setDayOfWeekMask(1);
			reminderInfo.repeat = MyReminder.mWeekRepeatMask;
			
			nowHour = 10;
			nowMin = 40;
			resultTime = findRemainTimeFromNow(reminderInfo, nowHour, nowMin, MyReminder.TransformFromIndexToDayOfWeek[1]);
			// Same reminder checked at 10:40. The slot has passed and no other weekday is set, so
			// nextDayPass ends at 7 and the result is 37800 + 7*86400 - 38400 = 604200.
			if (resultTime != (24*60*60*7-(60*10))) {
				Log.e("REMINDER TEST ERROR !!!", " test case 2");
				return;
			}
		}
		
		{
			reminderInfo.name = "test-3";
			MyReminder.mTime1Hour = 10;
			MyReminder.mTime1Min = 30;
			reminderInfo.time1 = MyReminder.mTime1Hour*60*60+MyReminder.mTime1Min*60;
			MyReminder.mTimeMask = 0;
			MyReminder.setTimeMask(1);
			reminderInfo.timemask = MyReminder.mTimeMask;
	
			MyReminder.mWeekRepeatMask = 0;
			MyReminder.setDayOfWeekMask(2);
			reminderInfo.repeat = MyReminder.mWeekRepeatMask;
			
			nowHour = 10;
			nowMin = 40;
			resultTime = findRemainTimeFromNow(reminderInfo, nowHour, nowMin, MyReminder.TransformFromIndexToDayOfWeek[1]);
			// Tuesday-only reminder, checked Monday at 10:40. Today is not a repeat day and
			// Tuesday is one day ahead, so the result is 37800 + 86400 - 38400 = 85800.
			if (resultTime != (24*60*60*1-(60*10))) {
				Log.e("REMINDER TEST ERROR !!!", " test case 3");
				return;
			}
		}
		{
			reminderInfo.name = "test-4";
			MyReminder.mTime1Hour = 10;
			MyReminder.mTime1Min = 30;
			reminderInfo.time1 = MyReminder.mTime1Hour*60*60+MyReminder.mTime1Min*60;
			MyReminder.mTimeMask = 0;
			MyReminder.setTimeMask(1);
			reminderInfo.timemask = MyReminder.mTimeMask;
	
			MyReminder.mWeekRepeatMask = 0;
			MyReminder.setDayOfWeekMask(2);
			reminderInfo.repeat = MyReminder.mWeekRepeatMask;
			
			nowHour = 10;
			nowMin = 30;
			// Tuesday-only reminder, checked Wednesday at 10:30. The scan from Thursday reaches
			// Tuesday after six days, giving 37800 + 6*86400 - 37800 = 518400.
			resultTime = findRemainTimeFromNow(reminderInfo, nowHour, nowMin, MyReminder.TransformFromIndexToDayOfWeek[3]);
			if (resultTime != (24*60*60*6)) {
				Log.e("REMINDER TEST ERROR !!!", " test case 4");
				return;
			}
		}		
		
		{
			reminderInfo.name = "test-5";
			MyReminder.mTime1Hour = 10;
			MyReminder.mTime1Min = 30;
			reminderInfo.time1 = MyReminder.mTime1Hour*60*60+MyReminder.mTime1Min*60;
			MyReminder.mTimeMask = 0;
			MyReminder.setTimeMask(1);
			reminderInfo.timemask = MyReminder.mTimeMask;
	
			MyReminder.mWeekRepeatMask = 0;
			MyReminder.setDayOfWeekMask(3);
			reminderInfo.repeat = MyReminder.mWeekRepeatMask;
			
			nowHour = 10;
			nowMin = 20;
			resultTime = findRemainTimeFromNow(reminderInfo, nowHour, nowMin, MyReminder.TransformFromIndexToDayOfWeek[3]);
			if (resultTime != (10*60)) {
				Log.e("REMINDER TEST ERROR !!!", " test case 5");
				return;
			}
		}	
		
		{
			reminderInfo.name = "test-6";
			MyReminder.mTime1Hour = 10;
			MyReminder.mTime1Min = 30;
			reminderInfo.time1 = MyReminder.mTime1Hour*60*60+MyReminder.mTime1Min*60;
			MyReminder.mTimeMask = 0;
			MyReminder.setTimeMask(1);
			reminderInfo.timemask = MyReminder.mTimeMask;
	
			MyReminder.mWeekRepeatMask = 0;
			MyReminder.setDayOfWeekMask(1);
			MyReminder.setDayOfWeekMask(2);
			MyReminder.setDayOfWeekMask(3);
			MyReminder.setDayOfWeekMask(4);
			MyReminder.setDayOfWeekMask(5);
			MyReminder.setDayOfWeekMask(6);
			MyReminder.setDayOfWeekMask(7);
			reminderInfo.repeat = MyReminder.mWeekRepeatMask;
			
			nowHour = 10;
			nowMin = 20;
			resultTime = findRemainTimeFromNow(reminderInfo, nowHour, nowMin, MyReminder.TransformFromIndexToDayOfWeek[3]);
			if (resultTime != (10*60)) {
				Log.e("REMINDER TEST ERROR !!!", " test case 6");
				return;
			}
		}	
		
		{
			reminderInfo.name = "test-7";
			MyReminder.mTime1Hour = 10;
			MyReminder.mTime1Min = 30;
			reminderInfo.time1 = MyReminder.mTime1Hour*60*60+MyReminder.mTime1Min*60;
			MyReminder.mTimeMask = 0;
			MyReminder.setTimeMask(1);
			reminderInfo.timemask = MyReminder.mTimeMask;
	
			MyReminder.mWeekRepeatMask = 0;
			MyReminder.setDayOfWeekMask(1);
			MyReminder.setDayOfWeekMask(2);
			MyReminder.setDayOfWeekMask(3);
			MyReminder.setDayOfWeekMask(4);
			MyReminder.setDayOfWeekMask(5);
			MyReminder.setDayOfWeekMask(6);
			MyReminder.setDayOfWeekMask(7);
			reminderInfo.repeat = MyReminder.mWeekRepeatMask;
			
			nowHour = 10;
			nowMin = 40;
			resultTime = findRemainTimeFromNow(reminderInfo, nowHour, nowMin, MyReminder.TransformFromIndexToDayOfWeek[3]);
			if (resultTime != (24*60*60*1-(60*10))) {
				Log.e("REMINDER TEST ERROR !!!", " test case 7");
				return;
			}
		}
		
		{
			reminderInfo.name = "test-8";
			MyReminder.mTime1Hour = 10;
			MyReminder.mTime1Min = 30;
			reminderInfo.time1 = MyReminder.mTime1Hour*60*60+MyReminder.mTime1Min*60;
			MyReminder.mTimeMask = 0;
			MyReminder.setTimeMask(1);
			reminderInfo.timemask = MyReminder.mTimeMask;
	
			MyReminder.mWeekRepeatMask = 0;
			MyReminder.setDayOfWeekMask(1);
			MyReminder.setDayOfWeekMask(2);
			MyReminder.setDayOfWeekMask(3);
			MyReminder.setDayOfWeekMask(4);
			MyReminder.setDayOfWeekMask(5);
			MyReminder.setDayOfWeekMask(6);
			MyReminder.setDayOfWeekMask(7);
			reminderInfo.repeat = MyReminder.mWeekRepeatMask;
			
			nowHour = 10;
			nowMin = 30;
			// Every day set, checked at exactly 10:30. A slot equal to now counts as passed, so
			// the next one is tomorrow, 86400 s away.
			resultTime = findRemainTimeFromNow(reminderInfo, nowHour, nowMin, MyReminder.TransformFromIndexToDayOfWeek[3]);
			if (resultTime != (24*60*60*1)) {
				Log.e("REMINDER TEST ERROR !!!", " test case 8");
				return;
			}
		}	
		
		{
			reminderInfo.name = "test-9";
			MyReminder.mTime1Hour = 6;
			MyReminder.mTime1Min = 30;
			reminderInfo.time1 = MyReminder.mTime1Hour*60*60+MyReminder.mTime1Min*60;
			MyReminder.mTime1Hour = 10;
			MyReminder.mTime1Min = 30;
			reminderInfo.time2 = MyReminder.mTime1Hour*60*60+MyReminder.mTime1Min*60;			
			MyReminder.mTimeMask = 0;
			MyReminder.setTimeMask(1);
			MyReminder.setTimeMask(2);
			reminderInfo.timemask = MyReminder.mTimeMask;
	
			MyReminder.mWeekRepeatMask = 0;
			MyReminder.setDayOfWeekMask(1);
			MyReminder.setDayOfWeekMask(2);
			MyReminder.setDayOfWeekMask(3);
			MyReminder.setDayOfWeekMask(7);
			reminderInfo.repeat = MyReminder.mWeekRepeatMask;
			
			nowHour = 10;
			nowMin = 30;
			resultTime = findRemainTimeFromNow(reminderInfo, nowHour, nowMin, MyReminder.TransformFromIndexToDayOfWeek[1]);
			// Slots 06:30 and 10:30 on Mon, Tue, Wed and Sun, checked Monday at 10:30. Both have
			// passed today and Tuesday is next, giving 72000 and 86400; the smaller, 72000, is
			// kept.
			if (resultTime != (24*60*60*1-(60*60*4))) {
				Log.e("REMINDER TEST ERROR !!!", " test case 9");
			}
		}			
		
	}
	
	/**
	 * Steps a Calendar day number forward, wrapping Saturday (7) to Sunday (1). Any input of 7 or
	 * more gives 1.
	 */
	private static int addOneDayOfWeek(int nowDayOfWeek) {
		int dayOfWeek = nowDayOfWeek;
		if (dayOfWeek >= 7) {
			dayOfWeek = 1;
		} else {
			dayOfWeek++;
		}
		return dayOfWeek;
	}
	
	/**
	 * Seconds until one slot fires. With repeat 0 it is the gap to a slot still later today, or 0
	 * once the slot is at or before now. Otherwise, if today is a repeat day and the slot is
	 * ahead, the gap is today's; if the slot has passed, nextDayPass whole days are added. If
	 * today is not a repeat day, the slot is placed nextDayPass days ahead. findRemainTimeFromNow
	 * passes at most 7, so the cap equals a full week.
	 */
	private static long caculateTimeRemain(boolean todayOnRepeat, int nextDayPass, int repeat, long reminderTime, long nowSecond) {
		long resultTime = 0;
		if (repeat == 0) {
			resultTime = reminderTime;
			if (resultTime > nowSecond) {
				resultTime -= nowSecond;
			} else {
				resultTime = 0;
			}
		} else {
			//一天的秒数 (24*60*60)= 86400
			//一周的秒数
			if(todayOnRepeat) {
				resultTime = reminderTime;
				if (resultTime <= nowSecond) {
					if (nextDayPass >= 7) {
						resultTime += (86400*7);
					} else {
						resultTime += (86400*nextDayPass);
					}
				}
			} else {
				resultTime = reminderTime + (86400*nextDayPass);
			}
			// Subtracting now after adding whole days keeps the result positive for any slot above
			// 0 while nowSecond is under one day. For example, slot 37800, now 38400 and
			// nextDayPass 1 give 37800+86400-38400 = 85800.
			resultTime -= nowSecond;
		}
		return resultTime;
	}	

	/**
	 * Returns the seconds until the nearest active slot, or 0 when none lies ahead. nowDayOfWeek
	 * must be a Calendar day number from 1 to 7, since it indexes TransformFromDayOfWeekToIndex.
	 * Each enabled slot goes through caculateTimeRemain, and the smallest positive result is kept.
	 */
	public static long findRemainTimeFromNow(MyReminder reminderInfo, long nowHour, long nowMin, int nowDayOfWeek) {
		int from = 0;
		long nowSecond = 0;
		long remainTime = 0;
		long resultTime = 0;
		int nextDayPass = 0;
		boolean todayOnRepeat = false;
		
		// Seconds after midnight in whole minutes; the seconds of the current minute are not
		// counted.
		nowSecond = nowHour * 60 *60  + nowMin * 60 ;		
		// For a repeating reminder, this first notes whether today is a repeat day, then counts
		// days forward from tomorrow to the next repeat day. If no other day is set, the loop
		// stops with nextDayPass = 7, the same weekday next week.
		if (reminderInfo.repeat > 0) {
			if (getDayOfWeekMask(reminderInfo.repeat, MyReminder.TransformFromDayOfWeekToIndex[nowDayOfWeek])) {
				todayOnRepeat = true;
			}
			from = addOneDayOfWeek(nowDayOfWeek);
			nextDayPass = 1;
			do {
				if(getDayOfWeekMask(reminderInfo.repeat, MyReminder.TransformFromDayOfWeekToIndex[from])){
					break;
				}
				from = addOneDayOfWeek(from);
				nextDayPass++;
			} while (nextDayPass < 7);
		}
		
		if (reminderInfo.time1 > 0 && getTimeMask(reminderInfo.timemask, 0+1)) {
			resultTime = caculateTimeRemain(todayOnRepeat, nextDayPass, reminderInfo.repeat, reminderInfo.time1, nowSecond);
			// A zero remainTime is replaced by any result, so an earlier passed slot (0) does not
			// hide a later one; after that, only a smaller positive result wins. For example,
			// non-repeating slots 06:30 and 10:30 checked at 10:00 give 0 then 1800, and 1800 is
			// returned.
			if (remainTime == 0) {
				remainTime = resultTime;
			} else if (resultTime > 0 && resultTime < remainTime) {
				remainTime = resultTime;
			}
		}
		
		// Slots 2 to 8 repeat the same steps, each gated by its own timemask bit (bit N for slot
		// N).
		if (reminderInfo.time2 > 0 && getTimeMask(reminderInfo.timemask, 1+1)) {
			resultTime = caculateTimeRemain(todayOnRepeat, nextDayPass, reminderInfo.repeat, reminderInfo.time2, nowSecond);
			if (remainTime == 0) {
				remainTime = resultTime;
			} else if (resultTime > 0 && resultTime < remainTime) {
				remainTime = resultTime;
			}
		}
		
		if (reminderInfo.time3 > 0 && getTimeMask(reminderInfo.timemask, 2+1)) {
			resultTime = caculateTimeRemain(todayOnRepeat, nextDayPass, reminderInfo.repeat, reminderInfo.time3, nowSecond);
			if (remainTime == 0) {
				remainTime = resultTime;
			} else if (resultTime > 0 && resultTime < remainTime) {
				remainTime = resultTime;
			}
		}		

		if (reminderInfo.time4 > 0 && getTimeMask(reminderInfo.timemask, 3+1)) {
			resultTime = caculateTimeRemain(todayOnRepeat, nextDayPass, reminderInfo.repeat, reminderInfo.time4, nowSecond);
			if (remainTime == 0) {
				remainTime = resultTime;
			} else if (resultTime > 0 && resultTime < remainTime) {
				remainTime = resultTime;
			}
		}
		
		if (reminderInfo.time5 > 0 && getTimeMask(reminderInfo.timemask, 4+1)) {
			resultTime = caculateTimeRemain(todayOnRepeat, nextDayPass, reminderInfo.repeat, reminderInfo.time5, nowSecond);
			if (remainTime == 0) {
				remainTime = resultTime;
			} else if (resultTime > 0 && resultTime < remainTime) {
				remainTime = resultTime;
			}
		}
		
		if (reminderInfo.time6 > 0 && getTimeMask(reminderInfo.timemask, 5+1)) {
			resultTime = caculateTimeRemain(todayOnRepeat, nextDayPass, reminderInfo.repeat, reminderInfo.time6, nowSecond);
			if (remainTime == 0) {
				remainTime = resultTime;
			} else if (resultTime > 0 && resultTime < remainTime) {
				remainTime = resultTime;
			}
		}
		
		if (reminderInfo.time7 > 0 && getTimeMask(reminderInfo.timemask, 6+1)) {
			resultTime = caculateTimeRemain(todayOnRepeat, nextDayPass, reminderInfo.repeat, reminderInfo.time7, nowSecond);
			if (remainTime == 0) {
				remainTime = resultTime;
			} else if (resultTime > 0 && resultTime < remainTime) {
				remainTime = resultTime;
			}
		}
		
		if (reminderInfo.time8 > 0 && getTimeMask(reminderInfo.timemask, 7+1)) {
			resultTime = caculateTimeRemain(todayOnRepeat, nextDayPass, reminderInfo.repeat, reminderInfo.time8, nowSecond);
			if (remainTime == 0) {
				remainTime = resultTime;
			} else if (resultTime > 0 && resultTime < remainTime) {
				remainTime = resultTime;
			}
		}
		
		return remainTime;
	}
	
	/**
	 * Maps Calendar's DAY_OF_WEEK (Sunday=1 to Saturday=7) to the repeat bit index, where Monday
	 * is bit 1 and Sunday is bit 7. Entry 0 is padding so the Calendar value can index the array
	 * directly.
	 */
	public static final int[] TransformFromDayOfWeekToIndex = { 
		0, 
		/*Sunday*/	7 
		/*Monday*/	,1 
		/*Tuesday*/	,2 
		/*Wednesday*/	,3 
		/*Thursday*/	,4
		/*Friday*/	,5
		/*Saturday*/	,6
	};
	
	/**
	 * The inverse mapping, from repeat bit index 1 to 7 (Monday to Sunday) to the Calendar day
	 * number. The self-checks use it to pass a Calendar day into findRemainTimeFromNow.
	 */
	public static final int[] TransformFromIndexToDayOfWeek = { 
		0, 
		/*Monday*/	2,
		/*Tuesday*/	3,
		/*Wednesday*/	4, 
		/*Thursday*/	5, 
		/*Friday*/	6,
		/*Saturday*/	7,
		/*Sunday*/	1
	};
	/**
	 * Static accumulator that setDayOfWeekMask ORs into, as mTimeMask is for setTimeMask. Both are
	 * shared by all callers, so they must be set to 0 before building a new mask and read off
	 * right after.
	 */
	public static int mWeekRepeatMask = 0;
	private static int mTimeMask = 0;	
	/**
	 * Scratch hour and minute the self-checks use to compute slot seconds.
	 */
	static int mTime1Hour = 0;
	static int mTime1Min = 0;
	/**
	 * Tests bit index of weekMask. The index is a shift count, so only 0 to 31 address distinct
	 * bits.
	 */
	private static boolean getDayOfWeekMask(int weekMask, int index) {
		boolean rv = false;
		int value = (weekMask >> index) & (0x00000001);
		if(value == 1) {
			rv = true;
		}
		return rv;
	}
	/**
	 * The same bit test for the slot mask, called with 1 to 8.
	 */
	private static boolean getTimeMask(int timeMask, int index) {
		boolean rv = false;
		int value = (timeMask >> index) & (0x00000001);
		if(value == 1) {
			rv = true;
		}
		return rv;
	}	
	/**
	 * ORs bit index into the shared mWeekRepeatMask; for example, indexes 1 and 3 after a reset
	 * give 10 (Monday and Wednesday).
	 */
	public static void setDayOfWeekMask(int index) {
		int value = 1;
		value = value << index;
		mWeekRepeatMask = mWeekRepeatMask | value;
	}
	/**
	 * Returns repeat with bit index set and touches no shared state; for example, (0, 7) gives
	 * 128, Sunday only.
	 */
	public static int setRepeatMaskWithDayOfWeek(int repeat, int index) {
		int value = 1;
		value = value << index;
		return (repeat | value);
	}
	
	/**
	 * ORs a slot bit into the shared mTimeMask; setTimeMask(1) then setTimeMask(2), starting from
	 * 0, give 6, enabling time1 and time2.
	 */
	private static void setTimeMask(int index) {
		int value = 1;
		value = value << index;
		mTimeMask = mTimeMask | value;
	}	
	/**
	 * Returns mask with bit index set and leaves the statics alone; for example, (0, 1) gives 2,
	 * enabling slot time1.
	 */
	public static int setTimeMaskWithIndex(int mask, int index) {
		int value = 1;
		value = value << index;
		return (mask | value);
	}
	
}
