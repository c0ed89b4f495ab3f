/*
 * Stores body-weight records for the logged-in user in a content provider and reads back the ones
 * not yet sent. Each record carries an UpdateState of UPDATE_NO or UPDATE_YES, and the list query
 * selects only the UPDATE_NO rows. Records saved with an empty uid can be reassigned to the user
 * after login.
 */
package com.zalvilix.app360.data.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.lib.utils.ModelUtil;
import com.zalvilix.lib.utils.UtilityBase;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 计步器的身体体重数据
 */
public class MyWeight {

	private static final String AUTHORITIES_URI = "content://com.zalvilix.app360.contentprovider/MyWeight";
	public static final int UPDATE_NO = 10;// 没有更新
	public static final int UPDATE_YES = 11;// 已经更新

	public int id;
	public String uid; // 登陆用户的UID
	public String date; // 日期
	public String time; // 时间
	public double weight; // 体重
	public long timeFlag; // 时间戳
	public int updateState; // 更新状态

	/**
	 * 插入一条体重记录
	 * 
	 * @param context
	 * @param myWeight
	 * @return
	 */
	public static boolean insertMyPedometerRecorder(Context context,
			MyWeight myWeight) {
		// The uid is taken from the object as given; true means the provider returned a URI for
		// the new row.
		ContentResolver cr = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("Uid", myWeight.uid);
		values.put("Date", myWeight.date);
		values.put("Time", myWeight.time);
		values.put("Weight", myWeight.weight);
		values.put("TimeFlag", myWeight.timeFlag);
		// UpdateState is stored as given, so a record saved with UPDATE_NO will later show up in
		// getMyWeightList.
		values.put("UpdateState", myWeight.updateState);
		Uri newuri = cr.insert(Uri.parse(AUTHORITIES_URI), values);
		if (newuri != null) {
			return true;
		}
		return false;
	}

	/**
	 * 查询用户本地没有更新的体重数据
	 * 
	 * @param context
	 * @return 没有数据时为null
	 */
	public static ArrayList<MyWeight> getMyWeightList(Context context) {

		ContentResolver cr = context.getContentResolver();
		String[] projection = null;
		// Only the current user's records still marked UPDATE_NO are returned, highest Id first;
		// no rows gives null instead of an empty list.
		String selection = "Uid=? and UpdateState=?";
		String[] selectionArgs = new String[] { LoginUtil.getLoginUid(context),String.valueOf(UPDATE_NO) };
		String sortOrder = "Id desc";
		String authoritiesStr = AUTHORITIES_URI;
		Cursor cursor = cr.query(Uri.parse(authoritiesStr), projection,
				selection, selectionArgs, sortOrder);
		ArrayList<HashMap<String, Object>> list = ModelUtil.query(cursor);
		ArrayList<MyWeight> myData = new ArrayList<MyWeight>();
		if (list != null && list.size() != 0) {
			for (int i = 0; i < list.size(); i++) {
				HashMap<String, Object> map = list.get(i);
				MyWeight myWeight = parseFromDatabase(map);
				myData.add(myWeight);
			}
		} else {
			myData = null;
		}
		return myData;
	}

	/**
	 * 用户登陆成功后，将未登录时记录的体重数据的uid更新为当前用户
	 * 
	 * @param context
	 * @return
	 */
	public static boolean updateMyWeightUid(Context context) {
		ContentResolver cr = context.getContentResolver();
		ContentValues values = new ContentValues();
		String uid = LoginUtil.getLoginUid(context);
		values.put("Uid", uid);
		// Rows whose Uid is the empty string are rewritten to the logged-in uid; the result is
		// true when at least one row changed.
		String wheres = "Uid=?";
		String[] whereArgs = new String[] { "" };
		int num = cr.update(Uri.parse(AUTHORITIES_URI), values, wheres,
				whereArgs);
		return num > 0;
	}

	/**
	 * Every column value goes through String.valueOf and then the UtilityBase parsers, with weight
	 * parsed as a double; a null or empty map gives null.
	 */
	private static MyWeight parseFromDatabase(HashMap<String, Object> map) {
		MyWeight myWeight = null;
		if (map != null && map.size() != 0) {
			myWeight = new MyWeight();
			myWeight.id = UtilityBase.parseInt(String.valueOf(map.get("Id")));
			myWeight.uid = UtilityBase.parseString(String.valueOf(map
					.get("Uid")));
			myWeight.date = UtilityBase.parseString(String.valueOf(map
					.get("Date")));
			myWeight.time = UtilityBase.parseString(String.valueOf(map
					.get("time")));
			myWeight.weight = UtilityBase.parseDouble(String.valueOf(map.get("Weight")));
			myWeight.timeFlag = UtilityBase.parseLong(String.valueOf(map
					.get("TimeFlag")));
			myWeight.updateState = UtilityBase.parseInt(String.valueOf(map
					.get("UpdateState")));
		}
		return myWeight;
	}

	/**
	 * 检查当前用户是否录入过体重（month、day 参数未参与查询）
	 * 
	 * @param context
	 * @param month
	 * @param day
	 * @return
	 */
	public static boolean checkWeight(Context context, String month, int day) {
		// Reports whether the current user has any weight row at all: the first returned map
		// decides the result, and no rows gives false.
		boolean isHas = false;
		ContentResolver cr = context.getContentResolver();
		String[] projection = null;
		String selection = "Uid=?";
		String[] selectionArgs = new String[] { LoginUtil
				.getLoginUid(context) };
		String sortOrder = null;
		String authoritiesStr = AUTHORITIES_URI;
		Cursor cursor = cr.query(Uri.parse(authoritiesStr), projection,
				selection, selectionArgs, sortOrder);
		ArrayList<HashMap<String, Object>> list = ModelUtil.query(cursor);
		if (list != null && list.size() != 0) {
			HashMap<String, Object> map = list.get(0);
			// The result is true whenever the first map is non-null; the row's contents are not
			// looked at.
			isHas = map != null ? true : false;
		}
		return isHas;
	}

}
