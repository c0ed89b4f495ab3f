/*
 * Keeps saved login accounts (account, password, uid) in the LoginAccounts table through the app's
 * content provider. Inserts return the new row id, and deletes and password updates address rows
 * by that Id column. getLoginAccountsList maps all rows through parseFromDatabase, while
 * getLoginAccount reads a single row straight from the cursor.
 */
package com.zalvilix.app360.data.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zalvilix.lib.utils.ModelUtil;
import com.zalvilix.lib.utils.UtilityBase;

import java.util.ArrayList;
import java.util.HashMap;

public class LoginAccounts {

	private static final String AUTHORITIES_URI = "content://com.zalvilix.app360.contentprovider/LoginAccounts";
	public int id;
	/** 帐号 */
	public String account;
	/** 帐号密码 */
	public String password;
	/** 用户id */
	public String uid;

	/**
	 * The new row id is taken from the last path segment of the returned URI; for example, a URI
	 * ending in /7 gives 7. Integer.parseInt throws if that segment is not a number.
	 */
	public static int insertAccount(Context context, LoginAccounts obj) {
		ContentResolver contresolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("account", obj.account);
		values.put("password", obj.password);
		values.put("Uid", obj.uid);
		Uri uri = contresolver.insert(Uri.parse(AUTHORITIES_URI), values);
		String id = uri.getLastPathSegment();
		return Integer.parseInt(id);

	}

	/**
	 * The uid parameter is matched against the Id column, that is, the row id returned by
	 * insertAccount, not the Uid column.
	 */
	public static boolean deleteAccount(Context context, int uid) {
		ContentResolver contresolver = context.getContentResolver();
		int deleteCount = contresolver.delete(Uri.parse(AUTHORITIES_URI), "Id=?", new String[] { String.valueOf(uid) });

		if (deleteCount > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Replaces only the password of the row whose Id equals uid. It returns false when no row
	 * matched.
	 */
	public static boolean updateAccount(Context context, int uid, String pwd) {
		ContentResolver contresolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("password", pwd);
		int upCount = contresolver.update(Uri.parse(AUTHORITIES_URI), values, "Id=?",
				new String[] { String.valueOf(uid) });

		if (upCount > 0) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Rows come highest Id first. The result is null, not an empty list, when the table has no
	 * rows.
	 */
	public static ArrayList<LoginAccounts> getLoginAccountsList(Context context) {
		ContentResolver contresolver = context.getContentResolver();

		Cursor cursor = contresolver.query(Uri.parse(AUTHORITIES_URI), null, null, null, "Id desc");

		ArrayList<HashMap<String, Object>> queryList = ModelUtil.query(cursor);
		ArrayList<LoginAccounts> listObj = null;
		if (queryList != null && queryList.size() != 0) {
			listObj = new ArrayList<LoginAccounts>();
			final int length = queryList.size();
			for (int i = 0; i < length; i++) {
				HashMap<String, Object> item = queryList.get(i);
				LoginAccounts acObj = parseFromDatabase(item);
				listObj.add(acObj);
			}
		}
		return listObj;

	}

	/**
	 * Returns null for a null or empty row map. Each value passes through String.valueOf, so a
	 * missing column becomes the text "null" before parsing.
	 */
	private static LoginAccounts parseFromDatabase(HashMap<String, Object> dictionary) {

		if (dictionary == null || dictionary.size() == 0) {
			return null;
		}
		LoginAccounts obj = new LoginAccounts();
		obj.id = UtilityBase.parseInt(String.valueOf(dictionary.get("Id")));
		obj.account = UtilityBase.parseString(String.valueOf(dictionary.get("account")));
		obj.password = UtilityBase.parseString(String.valueOf(dictionary.get("password")));
		obj.uid = UtilityBase.parseString(String.valueOf(dictionary.get("Uid")));

		return obj;
	}

	/**
	 * Uses only the first row matching the account and closes the cursor on both paths. It returns
	 * null when no row matches.
	 */
	public static LoginAccounts getLoginAccount(Context context, String mAccount) {
		ContentResolver contresolver = context.getContentResolver();

		Cursor cursor = contresolver.query(Uri.parse(AUTHORITIES_URI), null, "account=?",
				new String[] { mAccount }, null);
		// moveToFirst is false for an empty cursor, which is how a missing account is detected.
		boolean moveToFirst = cursor.moveToFirst();

		if(moveToFirst){
			LoginAccounts obj = new LoginAccounts();
			int id = cursor.getInt(cursor.getColumnIndex("Id"));
			String password = cursor.getString(cursor.getColumnIndex("password"));
			String uid = cursor.getString(cursor.getColumnIndex("Uid"));
			cursor.close();
			obj.id = id;
			obj.account = mAccount;
			obj.password = password;
			obj.uid = uid;
			return obj;
		}else{
			cursor.close();
			return null;
		}
	
	}

}
