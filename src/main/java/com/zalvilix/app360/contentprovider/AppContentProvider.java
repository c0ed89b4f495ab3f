package com.zalvilix.app360.contentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zalvilix.app360.utils.DBHelper;
import com.zalvilix.lib.utils.LogUtilBase;

/**
 * 通过URI访问本地主表数据库（main.db）中的各张表
 */
public class AppContentProvider extends ContentProvider  {
	
	/**
	 * Match codes returned by MATCHER, one per table path; they are distinct from each other and
	 * from UriMatcher.NO_MATCH (-1), which is all getTableName's switch relies on.
	 */
	private static final int MEDICINELIB = 1;
	private static final int MYMEDICINE = 2;
	private static final int MYBLOOD = 3;
	private static final int MYPEDOMTER = 4;
	private static final int MYREMINDER = 5;
	private static final int MYREMINDERALARM = 11;
	private static final int MYPEDOMTERSUM = 7;
	private static final int MYWEIGHT = 8;
	private static final int MYFOODMANAGER = 9;
	private static final int MYFOODPIC = 10;
	private static final int MYBAODIANFAVORITE = 12;
	private static final int MYBLOODPRESSURE = 13;
	private static final int MYMESSAGE = 14;
	private static final int MYSTOREADDRESS = 15;
	private static final int LOGINACCOUNTS = 16;
	private static final int MYXUETONG = 17;
	private static final int MYXUEZHI = 18;
	private static final int CHATMESSAGE = 19;


	/**
	 * Authority shared by every registered URI.
	 */
	private static final String AUTHORITIES = "com.zalvilix.app360.contentprovider";
	/**表名**/
	private static final String TABLE_MEDICINELIB="MedicineLib";
	private static final String TABLE_MYMEDICINE="MyMedicine";
	private static final String TABLE_MYBLOOD="MyBlood";
	private static final String TABLE_MYXUETONG="MyXueTong";
	private static final String TABLE_MYXUEZHI="MyXueZhi";  //血脂
	private static final String TABLE_MYPEDOMETER="MyPedometerData";
	private static final String TABLE_MYREMINDER="MyReminderData";
	private static final String TABLE_MYREMINDER_ALARM="MyReminderAlarm";
	private static final String TABLE_MYPEDOMETERSUM = "MyPedometerDataSum";
	private static final String TABLE_MYWEIGHT = "MyWeight";
	private static final String TABLE_MYFOODMANAGER = "MyFoodManagerWrite";
	private static final String TABLE_MYFOODPIC = "MyFoodPic";
	private static final String TABLE_MYBAODIAN_FAVORITE = "MyBaodianFavorite";
	private static final String TABLE_MYBLOODPRESSURE = "MyBloodPressure";
	private static final String TABLE_MYMESSAGE = "MyMessage";
	private static final String TABLE_MYSTOREADDRESS = "MyStoreAddress";
	private static final String TABLE_LOGIN_ACCOUNTS = "LoginAccounts";
	private static final String TABLE_CHATMESSAGE = "ChatMessage";



	/**
	 * NO_MATCH makes match() return -1 for any unregistered URI, which lands in getTableName's
	 * default branch.
	 */
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	
	static{
		// Each path is registered as the bare table name, so the URI path and the table name are
		// the same string; a new table needs a constant, a registration here and a case in
		// getTableName.
		MATCHER.addURI(AUTHORITIES, TABLE_MEDICINELIB, MEDICINELIB);
		MATCHER.addURI(AUTHORITIES, TABLE_MYMEDICINE, MYMEDICINE);
		MATCHER.addURI(AUTHORITIES, TABLE_MYBLOOD, MYBLOOD);
		MATCHER.addURI(AUTHORITIES, TABLE_MYPEDOMETER, MYPEDOMTER);
		MATCHER.addURI(AUTHORITIES, TABLE_MYREMINDER, MYREMINDER);
		MATCHER.addURI(AUTHORITIES, TABLE_MYREMINDER_ALARM, MYREMINDERALARM);
		MATCHER.addURI(AUTHORITIES, TABLE_MYPEDOMETERSUM, MYPEDOMTERSUM);
		MATCHER.addURI(AUTHORITIES, TABLE_MYWEIGHT, MYWEIGHT);
		MATCHER.addURI(AUTHORITIES, TABLE_MYFOODMANAGER, MYFOODMANAGER);
		MATCHER.addURI(AUTHORITIES, TABLE_MYFOODPIC, MYFOODPIC);
		MATCHER.addURI(AUTHORITIES, TABLE_MYBAODIAN_FAVORITE, MYBAODIANFAVORITE);
		MATCHER.addURI(AUTHORITIES, TABLE_MYBLOODPRESSURE, MYBLOODPRESSURE);
		MATCHER.addURI(AUTHORITIES, TABLE_MYMESSAGE, MYMESSAGE);
		MATCHER.addURI(AUTHORITIES, TABLE_MYSTOREADDRESS, MYSTOREADDRESS);
		MATCHER.addURI(AUTHORITIES, TABLE_LOGIN_ACCOUNTS, LOGINACCOUNTS);
		MATCHER.addURI(AUTHORITIES, TABLE_MYXUETONG, MYXUETONG);
		MATCHER.addURI(AUTHORITIES, TABLE_MYXUEZHI, MYXUEZHI);
		MATCHER.addURI(AUTHORITIES, TABLE_CHATMESSAGE, CHATMESSAGE);


	}
	
	
	@Override
	public boolean onCreate() {
		// Runs the database check with the provider's context before any other call; returning
		// true reports the provider as loaded.
		DBHelper.checkDatabase(getContext());
		LogUtilBase.LogD(null, "AppContentProvider onCreate");
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		LogUtilBase.LogD(null, "AppContentProvider query");
		// Group-by and having are passed as null, so only the caller's projection, selection,
		// arguments and sort order reach SQL; the caller must close the returned Cursor.
		DBHelper dbHelper = DBHelper.getInstance("main.db");
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String table="";
		table=getTableName(uri);
		return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		LogUtilBase.LogD(null, "AppContentProvider getType");
		String table="";
		table=getTableName(uri);
		// Every matched URI is reported as a directory type, e.g. vnd.android.cursor.dir/MyWeight;
		// an unknown URI throws from getTableName.
		return "vnd.android.cursor.dir/" + table;
	}

	@Override public synchronized Uri insert(Uri uri, ContentValues values) {
		LogUtilBase.LogD(null, "AppContentProvider insert");
		DBHelper dbHelper = DBHelper.getInstance("main.db");
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String table="";
		table=getTableName(uri);
		// "name" is the null-column hack: when values is empty, SQLite inserts a row with NULL in
		// that column. insert returns -1 if the row is not added.
		long id = db.insert(table, "name", values);
		// A null observer argument means no registered observer is skipped when the change is
		// broadcast.
		getContext().getContentResolver().notifyChange(uri, null);
		// For example, a new MyWeight row with id 5 yields the table URI with /5 appended; a
		// failed insert appends -1.
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		LogUtilBase.LogD(null, "AppContentProvider delete");
		DBHelper dbHelper = DBHelper.getInstance("main.db");
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String table="";
		table=getTableName(uri);
		// A null selection deletes every row of the table; the result is the number of rows
		// removed.
		int num = db.delete(table, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return num;
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		LogUtilBase.LogD(null, "AppContentProvider update");
		DBHelper dbHelper = DBHelper.getInstance("main.db");
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String table="";
		table=getTableName(uri);
		int num = db.update(table, values,  selection, selectionArgs);
		// Observers are notified even when no row matched and num is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return num;
	}
	
	/**
	 * Resolves a URI to its table name; only paths registered in the static block match, so a URI
	 * with an extra segment such as an appended row id throws IllegalArgumentException.
	 */
	private String getTableName(Uri uri){
		String table = "";
		switch (MATCHER.match(uri)) {
		case MEDICINELIB:
			table=TABLE_MEDICINELIB;
			break;
		case MYMEDICINE:
			table=TABLE_MYMEDICINE;
			break;
		case MYBLOOD:
			table=TABLE_MYBLOOD;
			break;
		case MYBLOODPRESSURE:
			table=TABLE_MYBLOODPRESSURE;
			break;
		case MYXUETONG:
			table=TABLE_MYXUETONG;
			break;
		case MYXUEZHI:
			table=TABLE_MYXUEZHI;
			break;
		case MYPEDOMTER:
			table=TABLE_MYPEDOMETER;
			break;
		case MYPEDOMTERSUM:
			table=TABLE_MYPEDOMETERSUM;
			break;
		case MYREMINDER:
			table=TABLE_MYREMINDER;
			break;
		case MYREMINDERALARM:
			table=TABLE_MYREMINDER_ALARM;
			break;
		case MYWEIGHT:
			table=TABLE_MYWEIGHT;
			break;
		case MYFOODMANAGER:
			table=TABLE_MYFOODMANAGER;
			break;
		case MYFOODPIC:
			table=TABLE_MYFOODPIC;
			break;
		case MYBAODIANFAVORITE:
			table=TABLE_MYBAODIAN_FAVORITE;
			break;
		case MYMESSAGE:
			table=TABLE_MYMESSAGE;
			break;
		case MYSTOREADDRESS:
			table=TABLE_MYSTOREADDRESS;
			break;
		case LOGINACCOUNTS:
			table=TABLE_LOGIN_ACCOUNTS;
			break;
		case CHATMESSAGE:
			table=TABLE_CHATMESSAGE;
			break;
		default:
			// Reached when match returns NO_MATCH, for example on a wrong authority or an
			// unregistered table name.
			throw new IllegalArgumentException("Unknown Uri:" + uri.toString());
		}
		return table;
	}



}
