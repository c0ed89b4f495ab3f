/*
 * Gives access to three SQLite files that ship as raw resources. On the first check, each missing
 * file is created through the open helper and then overwritten with the bundled copy. Later opens
 * run versioned schema steps on the main file. checkDatabase must run first, because it stores the
 * Context that getInstance, createDatabase, copyDB and getDatabaseVersion all read. Each query and
 * execute method opens the database, works on it and closes it before it returns, and turns any
 * failure into a logged empty result, empty string or false.
 */
package com.zalvilix.app360.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zalvilix.app360_2.R;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.StringUtilBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 数据库帮助类
 * 
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String TAG = "DBHelper";
	//主数据库
	public static final String DATABASE_NAME_MAIN = "main.db";
	//城市数据库
	public static final String DATABASE_NAME_CITY = "city.db";
	//国家省市及区数据库
	public static final String DATABASE_NAME_PROVINCE_CITY = "china_province_city.db";

	/**
	 * File name given to the helper: upgrade uses it to limit schema changes to the main file, and
	 * copyDB uses it to pick the raw resource.
	 */
	private String dbName;
	
	/**
	 * Shared by every instance and set only by checkDatabase; until then getInstance returns null
	 * and the other context users cannot resolve a path.
	 */
	private static Context context = null;

	// 旧的写死的数据库位置，已不再使用：数据库文件在 context.getDatabasePath(名字)
	@SuppressLint("SdCardPath")
	private final static String DATABASE_PATH = "/data/data/com.zalvilix.app360_2/databases/";
	// 在此定义数据库版本，生产环境要清楚每个版本应用具体如何升级，以此为依据
	private static final int DATABASE_NEW_VERSION = 9;
	//数据库是否升级
	public static boolean mIsUpgrade = false;

	/**
	 * 创建实例
	 * 
	 * @param dbName
	 *            数据库文件名称
	 * @return 返回创建的实例，上下文未设置时返回null
	 */
	public static synchronized DBHelper getInstance(String dbName) {
		// Each call builds a new helper rather than reusing one, so callers own it and should
		// close it.
		if (context == null) {
			LogUtilBase.LogD(null, "context is null");
			return null;
		}
		// The version passed here (9) is compared with the file's stored user_version on the first
		// getReadableDatabase or getWritableDatabase call; SQLiteOpenHelper calls onCreate when
		// the stored value is 0 and onUpgrade when it is lower.
		return new DBHelper(dbName, DATABASE_NEW_VERSION);
	}

	private DBHelper(String dbName, int dbVersion) {
		super(context, dbName, null, dbVersion);
		this.dbName = dbName;
	}

	/**
	 * No tables are created here: a fresh empty file only gets its version stamped, and
	 * createDatabase then replaces it with the bundled copy, whose own stored version decides
	 * which upgrade steps run on the next open.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		if (newVersion > oldVersion) {
			LogUtilBase.LogD(null, "onUpgrade==>oldVersion" + oldVersion + "   newVersion=" + newVersion);
			//主数据库升级处理
			mIsUpgrade = true;
			// Steps run one version at a time in ascending order, so each can rely on tables from
			// earlier steps. Example: stored 6, target 9 calls upgrade(7), upgrade(8), upgrade(9);
			// versions with no case, such as 3 to 5, fall to default and change nothing.
			for (int i = oldVersion + 1; i <= newVersion; i++) {
				upgrade(database, i);
			}
		}
	}

	/**
	 * 关闭数据库
	 */
	@Override
	protected void finalize() throws Throwable {
		if (this != null) {
			// Releases any connection this helper still holds when the object is collected.
			close();
			LogUtilBase.LogD(null, "DBHelper close");
		}
		super.finalize();
	}

	private void upgrade(SQLiteDatabase database, int version) {
		LogUtilBase.LogD(null, "dbhelper version="+version);
		String sql = "";
		// Only versions 2, 6, 7, 8 and 9 change the schema, and every case acts only on main.db,
		// so the city and province files just have their version raised. A statement that finds
		// its column or table already present throws out of onUpgrade, and the helper's upgrade
		// transaction is then rolled back.
		switch (version) {
		case 2:
			// 添加健步行卡路里的信息
			if (dbName.equals(DBHelper.DATABASE_NAME_MAIN)) {
				// Requires MyPedometerData to exist already in the bundled main file; the three
				// new columns default to 0 for existing rows.
				sql = "alter table MyPedometerData add column CalorieSum INTEGER default 0";
				database.execSQL(sql);
				sql = "alter table MyPedometerData add column CalorieBase INTEGER default 0";
				database.execSQL(sql);
				sql = "alter table MyPedometerData add column CaloriePlan INTEGER default 0";
				database.execSQL(sql);
				
				// 创建收藏记录表
				sql = "create table MyBaodianFavorite ("
						+ "[Id] INTEGER DEFAULT '0' PRIMARY KEY AUTOINCREMENT,"
						+ "[NewsId] INTEGER NOT NULL," + "[AppType] VARCHAR(50) NOT NULL,"
						+ "[ImageUrl] VARCHAR(50)," + "[Introduction] TEXT NOT NULL,"
						+ "[Title] VARCHAR(50) NOT NULL,"
						+ "[Author] VARCHAR(50) NOT NULL,"
						+ "[PubDate] VARCHAR(50) NOT NULL)";
				database.execSQL(sql);
				LogUtilBase.LogD(TAG, "" + version);
				
			}
			break;
			
		case 6:
			//创建血压表
			if (dbName.equals(DBHelper.DATABASE_NAME_MAIN)) {
				sql = "create table MyBloodPressure ("
						+ "[Id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT DEFAULT ('0'),  "
						+ "[Uid] VARCHAR(20) NOT NULL, "
						+ "[High] INTEGER NOT NULL, "
						+ "[Low] INTEGER NOT NULL, "
						+ "[Heart] INTEGER NOT NULL, "
						+ "[Date] VARCHAR(20) NOT NULL,  "
						+ "[Time] VARCHAR(20) NOT NULL, "
						+ "[TimeFlag] LONG NOT NULL,  "
						+ "[UpdateState] INTEGER NOT NULL, "
						+ "[Type] INTEGER NOT NULL, "
						+ "[CheckTime] LONG NOT NULL)";
				database.execSQL(sql);
			}
			break;
			
		case 7:
			//创建消息表
			if (dbName.equals(DBHelper.DATABASE_NAME_MAIN)) {
				sql = "create table MyMessage("
						+ "[Id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT DEFAULT ('0'),"
						+ "[Uid] VARCHAR(20) NOT NULL,"
						+ "[MsgType] INTEGER NOT NULL,"
						+ "[PubTime] VARCHAR(30) NOT NULL,"
						+ "[Topic] TEXT NOT NULL,"
						+ "[Content] TEXT NOT NULL,"
						+ "[IfRead] INTEGER NOT NULL"
						+ ")";
				database.execSQL(sql);
			}
			break;
			
		case 8:
			//创建地址表
			if (dbName.equals(DBHelper.DATABASE_NAME_MAIN)) {
				sql = "CREATE TABLE [MyStoreAddress] ("
						+ "[Id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT DEFAULT ('0'), "
						+ "[Uid] VARCHAR(20) NOT NULL, "
						+ "[Name] VARCHAR(20) NOT NULL, "
						+ "[Phone] VARCHAR(20) NOT NULL, "
						+ "[City] VARCHAR(20) NOT NULL,"
						+ "[Address] VARCHAR(20) NOT NULL,  "
						+ "[Flag] LONG NOT NULL)";
				database.execSQL(sql);
			}
			break;
			
		// One version step creates four tables, each guarded by the same main-file check.
		case 9:
			//本地缓存登录帐号
			if (dbName.equals(DBHelper.DATABASE_NAME_MAIN)) {
				sql = "CREATE TABLE [LoginAccounts] ("
						+ "[Id] integer PRIMARY KEY AUTOINCREMENT, "
						+ "[account] VARCHAR(50) NOT NULL, "
						+ "[password] VARCHAR(50) NOT NULL, "
						+ "[Uid] VARCHAR(50) NOT NULL);";
				database.execSQL(sql);
			}
			
			//血糖
			if (dbName.equals(DBHelper.DATABASE_NAME_MAIN)) {
				sql = "CREATE TABLE [MyXueTong] ("
						+ "[Id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT DEFAULT ('0'), "
						+ "[Uid] VARCHAR(20) NOT NULL, "
						+ "[Value] DOUBLE NOT NULL, "
						+ " [Date] VARCHAR(20) NOT NULL, "
						+ "[Time] VARCHAR(20) NOT NULL, "
						+ "[TimeFlag] LONG NOT NULL, "
						+ "[UpdateState] INTEGER NOT NULL, "
						+ "[Type] INTEGER NOT NULL, "
						+ "[CheckTime] LONG NOT NULL)";
				database.execSQL(sql);
			}
			
			//血脂
			if (dbName.equals(DBHelper.DATABASE_NAME_MAIN)) {
				sql = "CREATE TABLE [MyXueZhi] ("
						+ "[Id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT DEFAULT ('0'), "
						+ "[Uid] VARCHAR(20) NOT NULL, "
						+ "[DanGuChun] DOUBLE NOT NULL,"
						+ "[GanYou] DOUBLE NOT NULL,"
						+ "[GaoDanBai] DOUBLE NOT NULL,"
						+ "[DiDanBai] DOUBLE NOT NULL,  "
						+ " [Date] VARCHAR(20) NOT NULL, "
						+ "[Time] VARCHAR(20) NOT NULL, "
						+ "[TimeFlag] LONG NOT NULL, "
						+ "[OtherContent] VARCHAR(100), "
						+ "[UpdateState] INTEGER NOT NULL, "
						+ "[Type] INTEGER NOT NULL, "
						+ "[CheckTime] LONG NOT NULL);";
				database.execSQL(sql);
			}
			
			//健康小助手(聊天记录)
			if (dbName.equals(DBHelper.DATABASE_NAME_MAIN)) {
				sql = "CREATE TABLE [ChatMessage] ("
						+ "[Id] INTEGER NOT NULL DEFAULT (0), "
						+ "[Uid] VARCHAR(50), "
						+ "[Mid] VARCHAR(50), "
						+ "[Question] VARCHAR(50), "
						+ "[Time] LONG);";
				database.execSQL(sql);
			}
			
			break;
			
		default:
			break;
		}
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	/**
	 * 检查数据库，主要是在应用启动时执行，同时传递上下文
	 * 
	 * @param c
	 *            Activity传递的上下文
	 */
	synchronized public static void checkDatabase(Context c) {
		DBHelper dbHelper = null;
		// Must be set before the getInstance calls below, or each returns null and that file is
		// skipped.
		context = c;
		// 主数据库
		dbHelper = DBHelper.getInstance(DATABASE_NAME_MAIN);
		if (dbHelper != null) {
			dbHelper.createDatabase();
			dbHelper.close();
			dbHelper = null;
		}

		// 城市数据库
		dbHelper = DBHelper.getInstance(DATABASE_NAME_CITY);
		if (dbHelper != null) {
			dbHelper.createDatabase();
			dbHelper.close();
			dbHelper = null;
		}

		// 国家省市及区数据库
		dbHelper = DBHelper.getInstance(DATABASE_NAME_PROVINCE_CITY);
		if (dbHelper != null) {
			dbHelper.createDatabase();
			dbHelper.close();
			dbHelper = null;
		}
	}

	/**
	 * 判断数据库文件是否存在，不存在则创建
	 */
	private void createDatabase() {
		String dbPath = context.getDatabasePath(dbName).getPath();
		File dbFile = new File(dbPath);
		// An existing file is left as is, so the bundled copy is written only once; later schema
		// changes come only through onUpgrade.
		if (!dbFile.exists()) {
			try {
				// Opening creates the databases directory and an empty file, so that
				// FileOutputStream in copyDB has a parent directory. It is closed before the file
				// is overwritten.
				SQLiteDatabase db = getReadableDatabase();
				db.close();
				copyDB();
			} catch (Exception e) {
				// A failure is only logged, and checkDatabase moves on to the next file.
				LogUtilBase.LogD("Exception", Log.getStackTraceString(e));
			}
		}
	}

	/**
	 * 复制数据库
	 */
	private void copyDB() {
		InputStream inputStream = null;
		FileOutputStream outputStream = null;
		String dbPath = context.getDatabasePath(dbName).getPath();
		int id = 0;
		// For any other name id stays 0. openRawResource(0) then throws, which is caught and
		// logged, and the file created above is deleted.
		if (dbName.equals(DATABASE_NAME_MAIN)) {
			id = R.raw.main;
		} else if (dbName.equals(DATABASE_NAME_CITY)) {
			id = R.raw.city;
		} else if (dbName.equals(DATABASE_NAME_PROVINCE_CITY)) {
			id = R.raw.china_province_city;
		}
		try {
			inputStream = context.getResources().openRawResource(id);
			// Open the empty db as the output stream
			outputStream = new FileOutputStream(dbPath);
			// transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[3 * 1024];
			int length;
			// read returns -1 at end of stream, which ends the loop; each chunk is at most 3072
			// bytes.
			while ((length = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, length);
			}

		} catch (Exception e) {
			LogUtilBase.LogD("Exception", Log.getStackTraceString(e));
			// Removing the partial file makes the next createDatabase see it as missing and try
			// the copy again.
			new File(dbPath).delete();
		} finally {
			// Close the streams
			try {
				if (outputStream != null) {
					outputStream.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (Exception e) {
				LogUtilBase.LogD("Exception", Log.getStackTraceString(e));
			}
		}
	}

	/**
	 * 更新数据库版本号
	 * @param version 新版本号
	 */
	synchronized public void updateVersion(int version) {
		SQLiteDatabase checkDB = null;

		try {
			// Opens the file directly rather than through the helper, so no onCreate or onUpgrade
			// runs; setVersion writes SQLite's user_version.
			checkDB = SQLiteDatabase.openDatabase(context.getDatabasePath(dbName).getPath(), null,
					SQLiteDatabase.OPEN_READWRITE);
			checkDB.beginTransaction();

			int oldVersion = checkDB.getVersion();

			// 设置数据库版本号
			checkDB.setVersion(version);
			
			// Marked successful before the read-back; the commit happens in endTransaction in the
			// finally block.
			checkDB.setTransactionSuccessful();

			// Read inside the open transaction, so it already shows the value just set.
			int newVersion = checkDB.getVersion();
			LogUtilBase.LogD(TAG, "oldVersion=" + oldVersion);
			LogUtilBase.LogD(TAG, "newVersion=" + newVersion);
		} catch (SQLiteException e) {
			LogUtilBase.LogD(TAG, Log.getStackTraceString(e));
		} finally {
			if (checkDB != null) {
				// Commits only if setTransactionSuccessful was reached; an exception before it
				// rolls the version change back.
				checkDB.endTransaction();
				checkDB.close();
			}
		}
	}

	/**
	 * 获取数据库的版本号
	 * 
	 * @param dbName
	 *            数据库文件名称
	 * @return 返回版本号
	 */
	synchronized public static int getDatabaseVersion(String dbName) {
		int result = 0;
		SQLiteDatabase checkDB = null;
		try {
			// context must already be set by checkDatabase; only SQLiteException is caught below.
			String path = context.getDatabasePath(dbName).getPath();
			boolean isExists = new File(path).exists();
			LogUtilBase.LogD(null, "getDatabaseVersion isExists=" + isExists);
			
			// Without the create flag a missing file is not created, and the open throws
			// SQLiteException, so a missing file, an unopenable file and a file with version 0 all
			// yield 0.
			checkDB = SQLiteDatabase.openDatabase(path, null,
					SQLiteDatabase.OPEN_READWRITE);
			result = checkDB.getVersion();
		} catch (SQLiteException e) {
			LogUtilBase.LogD(TAG, Log.getStackTraceString(e));
			// 数据库打开失败
			result = 0;
		} finally {
			if (checkDB != null) {
				checkDB.close();
				checkDB = null;
			}
		}
		return result;
	}

	/**
	 * 执行sql语句，返回结果集集合
	 * 
	 * @param sql
	 *            sql语句
	 * @return 返回结果集集合
	 */
	synchronized public ArrayList<HashMap<String, Object>> query(String sql) {
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			// Opening through the helper may trigger onUpgrade on the first open of a file.
			db = getReadableDatabase();
			cursor = db.rawQuery(sql, null);
			int cols_len;
			// One map per row, keyed by column name; if a select returns two columns with the same
			// name, the later one overwrites the earlier in the map.
			while (cursor.moveToNext()) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				cols_len = cursor.getColumnCount();
				for (int i = 0; i < cols_len; i++) {
					map.put(cursor.getColumnName(i), getColumnValue(cursor, i));
				}
				items.add(map);
			}
		} catch (Exception e) {
			// Rows gathered before the failure are still returned, so an empty list can mean
			// either no rows or an error.
			LogUtilBase.LogD("Exception", Log.getStackTraceString(e));
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			if (db != null) {
				try {
					// The database is closed after every query, so no cursor or map value may
					// depend on it afterwards.
					db.close();
				} catch (Exception e) {
					LogUtilBase.LogD("Exception", Log.getStackTraceString(e));
				}
			}
		}
		return items;
	}

	/**
	 * 执行sql语句，包含参数信息，返回结果集集合
	 * 
	 * @param sql
	 *            sql语句
	 * @param selectionArgs
	 *            参数
	 * @return 返回结果集集合
	 */
	synchronized public ArrayList<HashMap<String, Object>> query(String sql,
			String[] selectionArgs) {
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getReadableDatabase();
			// selectionArgs are bound as strings to the ? placeholders in order.
			cursor = db.rawQuery(sql, selectionArgs);
			int cols_len;
			while (cursor.moveToNext()) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				cols_len = cursor.getColumnCount();
				for (int i = 0; i < cols_len; i++) {
					map.put(cursor.getColumnName(i), getColumnValue(cursor, i));
				}
				items.add(map);
			}
		} catch (Exception e) {
			LogUtilBase.LogD("Exception", Log.getStackTraceString(e));
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			if (db != null) {
				try {
					db.close();
				} catch (Exception e) {
					LogUtilBase.LogD("Exception", Log.getStackTraceString(e));
				}
			}
		}
		return items;
	}

	synchronized private Object getColumnValue(Cursor cursor, int index) {
		Object result = null;
		try {
			// Every value is read as text: integers come back as decimal strings and SQL NULL as
			// null. If getString throws, for example on a BLOB column, the value is null.
			result = cursor.getString(index);
		} catch (Exception ex) {
		}
		return result;
	}

	/**
	 * 判断指定表是否存在
	 * 
	 * @param tableName
	 *            表名称
	 * @return 是否存在
	 */
	synchronized public boolean isTableExists(String tableName) {
		// 单引号转义，防止拼接进SQL时被注入
		final String sql = String
				.format("select count(*) from sqlite_master where type='table' and name='%s'",
						tableName == null ? null : tableName.replace("'", "''"));
		// executeScalar returns the count as text, for example "1" or "0"; a null tableName is
		// formatted as the literal text null.
		String result = executeScalar(sql);
		boolean isExists = false;
		// An empty string means the query failed or returned no row, and the result stays false.
		if (!StringUtilBase.stringIsEmpty(result)) {
			int number = Integer.parseInt(result);
			// Table names in sqlite_master are unique, so the count is 0 or 1 and only 1 means
			// present.
			if (number == 1) {
				isExists = true;
			} else {
				isExists = false;
			}
		}
		return isExists;
	}

	/**
	 * 判断表列是否存在
	 * 
	 * @param tableName
	 *            表名称
	 * @param columnName
	 *            列名称
	 * @return 列是否存在
	 */
	synchronized public boolean isColumeExists(String tableName,
			String columnName) {
		boolean isExists = false;
		Cursor cursor = null;
		SQLiteDatabase myDataBase = null;
		try {
			myDataBase = getReadableDatabase();
			// LIMIT 0 returns no rows, but the cursor still carries the column names, so the check
			// reads no data. A missing table makes rawQuery throw, which is caught and gives
			// false.
			cursor = myDataBase.rawQuery("SELECT * FROM " + tableName
					+ " LIMIT 0", null);
			// getColumnIndex returns -1 when no column has that name.
			if (cursor != null && cursor.getColumnIndex(columnName) != -1) {
				isExists = true;
			} else {
				isExists = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (myDataBase != null) {
				try {
					myDataBase.close();
				} catch (Exception e) {
					LogUtilBase.LogD("Exception", Log.getStackTraceString(e));
				}
			}
		}
		return isExists;
	}

	/**
	 * 执行sql语句，获得第一行第一列的值，如不存在返回空字符串
	 * 
	 * @param sql
	 *            sql语句
	 * @return 返回第一行第一列的值
	 */
	synchronized public String executeScalar(String sql) {
		// Goes through query, so the database is opened and closed for this one value.
		ArrayList<HashMap<String, Object>> resultArray = query(sql);
		if (resultArray.size() > 0) {
			HashMap<String, Object> fields = resultArray.get(0);
			// Returns the first value the HashMap yields; for a one-column select that is the only
			// column, but with several columns the map's order need not match the select order.
			for (Object value : fields.values()) {
				// A SQL NULL in that cell returns null, not the empty string.
				return (String) value;
			}
		}
		// Reached when there are no rows or when query failed.
		return "";
	}

	/**
	 * 执行sql语句，返回是否成功执行
	 * 
	 * @param sql
	 *            sql语句
	 * @return 是否成功执行
	 */
	synchronized public boolean executeNonQuery(String sql) {
		boolean result = false;
		SQLiteDatabase db = null;
		try {
			// true means only that execSQL threw nothing; it reports no row count.
			db = getWritableDatabase();
			db.execSQL(sql);
			result = true;
		} catch (Exception e) {
			LogUtilBase.LogD("Exception", Log.getStackTraceString(e));
		} finally {
			if (db != null) {
				try {
					db.close();
				} catch (Exception e) {
					LogUtilBase.LogD("Exception", Log.getStackTraceString(e));
				}
			}
		}
		return result;
	}

	/**
	 * 执行sql语句，包含参数信息，返回是否成功执行
	 * 
	 * @param sql
	 *            sql语句
	 * @param bindArgs
	 *            参数信息
	 * @return 是否成功执行
	 */
	synchronized public boolean executeNonQuery(String sql, Object[] bindArgs) {
		boolean result = false;
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			// bindArgs fill the ? placeholders in order.
			db.execSQL(sql, bindArgs);
			result = true;
		} catch (Exception e) {
			LogUtilBase.LogD("Exception", Log.getStackTraceString(e));
		} finally {
			if (db != null) {
				try {
					db.close();
				} catch (Exception ex) {
					LogUtilBase.LogD("Exception", Log.getStackTraceString(ex));
				}
			}
		}
		return result;
	}
}
