/*
 * Stores and reads text settings in a Config table with Name and Value columns in the main.db
 * database, reached through DBHelper. Each accessor builds its SQL from the constant templates or
 * by joining strings, and passes every key and value through escapeSql first. Readers take the
 * Value column of the first matching row, then close the cursor and the database. They return the
 * caller's default when the helper is missing, no row matches or an SQLException is caught.
 * setConfig inserts or updates by first probing with getConfigString, while updateConfig rewrites
 * every row whose name starts with the given prefix.
 */
package com.zalvilix.app360.utils;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.UtilityBase;

/**
 * 配置读写
 */
public class AppConfig {
	/**
	 * 设置配置
	 * 
	 * @param key 配置名
	 * @param value 配置值
	 * @return 是否成功
	 */
	public static boolean setConfig(String key, Object value) {
		// Stays false unless the statement ran; a missing helper or a caught SQLException leaves
		// it false.
		boolean success = false;
		try {
			String param = "";
			if (value != null) {
				// Values are stored as text, e.g. Integer 5 becomes "5" and Boolean true becomes
				// "true".
				param = String.valueOf(value);
			}
			String cmdStr = "";
			// Picks update or insert by reading the current value with a null default, so an
			// existing row leads to an update and an absent row leads to an insert.
			if (getConfigString(key, null) != null) {
				// CMD_SetConfig takes the value first and the name second, the reverse of
				// CMD_InsertConfig, so the argument order differs between the two branches.
				cmdStr = String.format(CMD_SetConfig, escapeSql(param), escapeSql(key));
			} else {
				cmdStr = String.format(CMD_InsertConfig, escapeSql(key), escapeSql(param));
			}
			DBHelper dbHelp = DBHelper.getInstance("main.db");
			if (dbHelp == null) {
				return success;
			}

			SQLiteDatabase db = dbHelp.getWritableDatabase();
			db.execSQL(cmdStr);

			// 关闭数据库
			db.close();
			success = true;
		} catch (SQLException e) {
		}
		return success;
	}

	/**
	 * 获取配置字符串
	 * 
	 * @param key 配置名
	 * @param defValue 默认值
	 * @return 配置值，不存在时返回默认值
	 */
	public static String getConfigString(String key, String defValue) {
		String retMsg = null;
		try {
			DBHelper dbHelp = DBHelper.getInstance("main.db");
			if (dbHelp == null) {
				return defValue;
			}

			SQLiteDatabase db = dbHelp.getReadableDatabase();
			String cmdStr = String.format(CMD_GetConfig, escapeSql(key));
			Cursor ct = db.rawQuery(cmdStr, null);
			// Only the first matching row is read.
			if (ct.moveToFirst()) {
				retMsg = ct.getString(0);
			}

			// 关闭cursor
			ct.close();

			// 关闭数据库
			db.close();
		} catch (SQLException e) {
		}

		// An absent row, a NULL column and a failed query all yield the default.
		if (retMsg == null) {
			return defValue;
		}
		return retMsg;
	}

	/**
	 * 获取配置整数
	 * 
	 * @param key 配置名
	 * @param defValue 默认值
	 * @return 配置值，不存在时返回默认值
	 */
	public static int getConfigInt(String key, int defValue) {
		int retMsg = 0;
		String strValue = null;
		try {
			DBHelper dbHelp = DBHelper.getInstance("main.db");
			if (dbHelp == null) {
				return defValue;
			}

			SQLiteDatabase db = dbHelp.getReadableDatabase();
			String cmdStr = String.format(CMD_GetConfig, escapeSql(key));
			Cursor ct = db.rawQuery(cmdStr, null);
			if (ct.moveToFirst()) {
				retMsg = ct.getInt(0);
				// strValue only marks that a row was found, because retMsg cannot tell a stored 0
				// from no row; the null check below then decides whether to return the default.
				strValue = "";
			}

			// 关闭cursor
			ct.close();

			// 关闭数据库
			db.close();
		} catch (SQLException e) {
		}

		if (strValue == null) {
			return defValue;
		}
		return retMsg;
	}

	/**
	 * 获取配置布尔值
	 * 
	 * @param key 配置名
	 * @param defValue 默认值
	 * @return 配置值，不存在时返回默认值
	 */
	public static boolean getConfigBoolean(String key, boolean defValue) {
		// Starts at the default, so every early exit and every failure returns it unchanged.
		boolean success = defValue;
		String retMsg = null;
		try {
			DBHelper dbHelp = DBHelper.getInstance("main.db");
			if (dbHelp == null) {
				return success;
			}

			SQLiteDatabase db = dbHelp.getReadableDatabase();
			String cmdStr = String.format(CMD_GetConfig, escapeSql(key));
			Cursor ct = db.rawQuery(cmdStr, null);
			if (ct.moveToFirst()) {
				retMsg = ct.getString(0);
			}

			// 关闭cursor
			ct.close();

			// 关闭数据库
			db.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		if (retMsg != null) {
			// The stored text is handed as is to UtilityBase.parseBoolean for conversion.
			success = UtilityBase.parseBoolean(retMsg);
		}
		return success;
	}

	/**
	 * 获取配置长整数
	 * 
	 * @param key 配置名
	 * @param defValue 默认值
	 * @return 配置值，不存在时返回默认值
	 */
	public static long getConfigLong(String key, long defValue) {
		long retMsg = 0;
		String strValue = null;
		try {
			DBHelper dbHelp = DBHelper.getInstance("main.db");
			if (dbHelp == null) {
				return defValue;
			}

			SQLiteDatabase db = dbHelp.getReadableDatabase();
			String cmdStr = String.format(CMD_GetConfig, escapeSql(key));
			Cursor ct = db.rawQuery(cmdStr, null);
			if (ct.moveToFirst()) {
				retMsg = ct.getLong(0);
				// Uses the same found-marker as getConfigInt, so a stored 0 is returned instead of
				// the default.
				strValue = "";
			}

			// 关闭cursor
			ct.close();

			// 关闭数据库
			db.close();
		} catch (SQLException e) {
		}

		if (strValue == null) {
			return defValue;
		}
		return retMsg;
	}

	/**
	 * 配置是否存在
	 * 
	 * @param key 配置名前缀
	 * @return 是否存在
	 */
	private static boolean configExists(String key) {
		boolean success = false;
		try {
			DBHelper dbHelp = DBHelper.getInstance("main.db");
			if (dbHelp == null) {
				return success;
			}

			SQLiteDatabase db = dbHelp.getReadableDatabase();
			// LIKE with a trailing % makes this a prefix test, e.g. key "net" matches the names
			// "net" and "network".
			String cmdStr = "select Value from Config"
					+ " where Name like '" + escapeSql(key) + "%'";
			Cursor ct = db.rawQuery(cmdStr, null);
			if (ct.moveToFirst()) {
				success = true;
			}

			// 关闭cursor
			ct.close();

			// 关闭数据库
			db.close();
		} catch (SQLException e) {
			LogUtilBase.LogD("SQLException",
					Log.getStackTraceString(e));
		}

		return success;
	}

	/**
	 * 更新配置
	 * 
	 * @param key 配置名前缀
	 * @param value 配置值
	 * @return 是否成功
	 */
	public static boolean updateConfig(String key, Object value) {
		boolean success = false;
		try {
			String cmdStr = "";
			String param = "";

			if (value != null) {
				param = String.valueOf(value);
			}

			// Nothing is written when no name starts with the prefix; unlike setConfig, this
			// method never inserts.
			if (configExists(key)) {
				// Every row whose name starts with the prefix receives the same value.
				cmdStr = "update Config set Value='"
						+ escapeSql(param) + "' where Name like '" + escapeSql(key) + "%' ";
			} else {
				return success;
			}

			DBHelper dbHelp = DBHelper.getInstance("main.db");
			if (dbHelp == null) {
				return success;
			}

			SQLiteDatabase db = dbHelp.getWritableDatabase();
			db.execSQL(cmdStr);

			// 关闭数据库
			db.close();
			success = true;
		} catch (SQLException e) {
		}
		return success;
	}

	/**
	 * 转义SQL字符串中的单引号
	 */
	private static String escapeSql(String str) {
		if (str == null) {
			return null;
		}
		// Doubles each single quote so the text stays inside a SQL string literal, e.g. it's
		// becomes it''s.
		return str.replace("'", "''");
	}

	/**
	 * Templates filled by String.format; each %s sits inside quotes and must receive escaped text.
	 */
	public static final String CMD_GetConfig = "select Value from Config where Name='%s'";
	public static final String CMD_InsertConfig = "insert into Config (Name,Value) values ('%s','%s')";
	public static final String CMD_SetConfig = "update Config set Value='%s' where Name='%s'";
}
