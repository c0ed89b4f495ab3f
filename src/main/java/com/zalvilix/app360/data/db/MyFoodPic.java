/*
 * Stores and reads meal photo records for the logged-in user through a content provider at one
 * fixed URI, turning each row into a MyFoodPic with parseFromDatabase. Query methods build a
 * selection on Uid plus date, meal type, path or sync state, convert the cursor to maps with
 * ModelUtil.query, and return null rather than an empty list when nothing matches. Rows move from
 * UPDATE_NO to UPDATE_YES through the update methods, and updateMyFoodPicUid reassigns rows saved
 * with an empty Uid to the logged-in user. Every static method is synchronized on the class, so
 * calls within one process run one at a time.
 */
package com.zalvilix.app360.data.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zalvilix.app360.utils.Const;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.lib.utils.ModelUtil;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.utils.UtilityBase;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class MyFoodPic implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Every query, insert, update and delete goes to this one URI, so the column names used in
	 * selections and ContentValues must match the provider's table.
	 */
	private static final String AUTHORITIES_URI = "content://com.zalvilix.app360.contentprovider/MyFoodPic";
	
	public int id;	//自增ID
	public String uid;	//用户ID
	public String path;
	public String dateTime; // 时间 yyyy-MM-dd
	/**
	 * updateMyFoodPicSimpleState uses this value to pick out rows; if two rows of one user share
	 * it, both are marked.
	 */
	public long timeFlag;
	public String thumbUrl;
	public long eatTimeFlag;	//吃饭时间
	public int picType;		//吃饭类別:0其他,1早饭,2午饭,3晚饭
	public int updateState; //同步状态: UPDATE_NO 未同步, UPDATE_YES 已同步

	public static final int UPDATE_NO = 10; //未同步
	public static final int UPDATE_YES = 11; //已同步
	
	public static final int PIC_TYPE_OTHER = 0;	//其他
	public static final int PIC_TYPE_BREAKFAST = 1;	//早饭
	public static final int PIC_TYPE_LUNCH = 2;	//午饭
	public static final int PIC_TYPE_DINNER = 3;	//晚饭
	
	/**
	 * Returns all of the user's rows when date is empty, otherwise that day's rows. A row with a
	 * non-empty path is kept only if that file exists on disk, while a row with an empty path is
	 * kept as is. Null comes back when the cursor is null or nothing matches, so callers must
	 * check for null.
	 */
	private synchronized static ArrayList<MyFoodPic> getMyFoodPic(Context context, String date) {
		ContentResolver resolver = context.getContentResolver();
		Cursor c = null;
		if (StringUtilBase.stringIsEmpty(date)) {
			c = resolver.query(Uri.parse(AUTHORITIES_URI), null, "Uid=?", new String[] {LoginUtil.getLoginUid(context)}, null);
		} else {
			c = resolver.query(Uri.parse(AUTHORITIES_URI), null, "Uid=? and DateTime=?", new String[] {LoginUtil.getLoginUid(context), date}, null);
		}
		if (c == null) {
			return null;
		}
		ArrayList<HashMap<String, Object>> data = ModelUtil.query(c);
		ArrayList<MyFoodPic> myFoodPics = null;
		if (data != null && data.size() != 0) {
			myFoodPics = new ArrayList<MyFoodPic>();
			for (int i = 0; i < data.size(); i++) {
				HashMap<String, Object> map = data.get(i);
				MyFoodPic myFoodPic = parseFromDatabase(map);
				String localPath = myFoodPic.path;
				if (!StringUtilBase.stringIsEmpty(localPath)) {
					File file = new File(localPath);
					if (myFoodPic != null && file.exists()) {
						myFoodPics.add(myFoodPic);
					}
				} else {
					if (myFoodPic != null) {
						myFoodPics.add(myFoodPic);
					}
				}
			}
		}
		return myFoodPics;
	}
	
	/*
	 * type:
	 * 1早餐
	 * 2午餐
	 * 3晚餐
	 */
	public synchronized static ArrayList<MyFoodPic> getMyFoodPic(Context context, String date, int type) {
		// Filters by date and meal type, but when date is empty the type is not applied and every
		// row of the user is returned. Unlike the two-argument overload, rows with an empty path
		// are dropped and file existence is not checked.
		ContentResolver resolver = context.getContentResolver();
		Cursor c = null;
		if (StringUtilBase.stringIsEmpty(date)) {
			c = resolver.query(Uri.parse(AUTHORITIES_URI), null, "Uid=?", new String[] {LoginUtil.getLoginUid(context)}, null);
		} else {
			c = resolver.query(Uri.parse(AUTHORITIES_URI), null, "Uid=? and DateTime=? and PicType=?", new String[] {LoginUtil.getLoginUid(context), date, String.valueOf(type)}, null);
		}
		if (c == null) {
			return null;
		}
		ArrayList<HashMap<String, Object>> data = ModelUtil.query(c);
		ArrayList<MyFoodPic> myFoodPics = null;
		if (data != null && data.size() != 0) {
			myFoodPics = new ArrayList<MyFoodPic>();
			for (int i = 0; i < data.size(); i++) {
				HashMap<String, Object> map = data.get(i);
				MyFoodPic myFoodPic = parseFromDatabase(map);
				String localPath = myFoodPic.path;
				if (!StringUtilBase.stringIsEmpty(localPath)) {
					myFoodPics.add(myFoodPic);
				}
			}
		}
		return myFoodPics;
	}
	
	/*
	 * 返回本地是否有饮食图片数据
	 * true--是
	 * false--否
	 */
	public synchronized static boolean checkCurrentIfData(Context context){
		// An empty date selects all the user's rows, filtered by the file-existence rule of the
		// private overload, so true needs at least one row whose path is empty or names an
		// existing file.
		ArrayList<MyFoodPic> list = getMyFoodPic(context, "");
		return list == null || list.size() <= 0 ? false:true;
	}
	
	/**
	 * Returns the first row of the logged-in user whose Path equals filePath exactly, or null if
	 * the cursor is null or nothing matches; later matches are ignored.
	 */
	public synchronized static MyFoodPic getFoodPicForPath(Context context, String filePath) {
		ContentResolver resolver = context.getContentResolver();
		Cursor c = resolver.query(Uri.parse(AUTHORITIES_URI), null, "Uid=? and Path=?", new String[] {LoginUtil.getLoginUid(context), filePath}, null);
		if (c == null) {
			return null;
		}
		ArrayList<HashMap<String, Object>> data = ModelUtil.query(c);
		ArrayList<MyFoodPic> myFoodPics = null;
		if (data == null || data.size() == 0) {
			return null;
		}
		myFoodPics = new ArrayList<MyFoodPic>();
		for (int i = 0; i < data.size(); i++) {
			HashMap<String, Object> map = data.get(i);
			MyFoodPic myFoodPic = parseFromDatabase(map);
			if (myFoodPic != null) {
				myFoodPics.add(myFoodPic);
			}
		}
		return myFoodPics.get(0);
	}
	
	/*
	 * 获取未同步的饮食拍照数据
	 */
	public synchronized static ArrayList<MyFoodPic> getNotSyncFoodPic(Context context) {
		// The state goes into the selection as its decimal text "10". No file check is made, so
		// rows are returned even if their image file is gone.
		ContentResolver resolver = context.getContentResolver();
		Cursor c = null;
		c = resolver.query(Uri.parse(AUTHORITIES_URI), null, "Uid=? and UpdateState=?", new String[] {LoginUtil.getLoginUid(context), String.valueOf(UPDATE_NO)}, null);
		if (c == null) {
			return null;
		}
		ArrayList<HashMap<String, Object>> data = ModelUtil.query(c);
		ArrayList<MyFoodPic> myFoodPics = null;
		if (data != null && data.size() != 0) {
			myFoodPics = new ArrayList<MyFoodPic>();
			for (int i = 0; i < data.size(); i++) {
				HashMap<String, Object> map = data.get(i);
				MyFoodPic myFoodPic = parseFromDatabase(map);
				if (myFoodPic != null) {
					myFoodPics.add(myFoodPic);
				}
			}
		}
		return myFoodPics;
	}
	
	/**
	 * 获取未登录数据
	 */
	public synchronized static ArrayList<MyFoodPic> getFoodPicNoLoginData(Context context) {
		// Selects rows whose Uid is the empty string, whoever is logged in; updateMyFoodPicUid
		// later moves these rows to the current user.
		ContentResolver resolver = context.getContentResolver();
		Cursor c = null;
		c = resolver.query(Uri.parse(AUTHORITIES_URI), null, "Uid=?", new String[] {""}, null);
		if (c == null) {
			return null;
		}
		ArrayList<HashMap<String, Object>> data = ModelUtil.query(c);
		ArrayList<MyFoodPic> myFoodPics = null;
		if (data != null && data.size() != 0) {
			myFoodPics = new ArrayList<MyFoodPic>();
			for (int i = 0; i < data.size(); i++) {
				HashMap<String, Object> map = data.get(i);
				MyFoodPic myFoodPic = parseFromDatabase(map);
				if (myFoodPic != null) {
					myFoodPics.add(myFoodPic);
				}
			}
		}
		return myFoodPics;
	}
	
	/**
	 * Writes every field except id and thumbUrl, so the caller must set uid and updateState. True
	 * when the provider returns a row Uri, false when it returns null.
	 */
	public synchronized static boolean insertMyFoodPic(Context context, MyFoodPic myFoodPic) {
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("Uid", myFoodPic.uid);
		values.put("Path", myFoodPic.path);
		values.put("DateTime", myFoodPic.dateTime);
		values.put("TimeFlag", myFoodPic.timeFlag);
		values.put("PicType", myFoodPic.picType);
		values.put("EatTimeFlag", myFoodPic.eatTimeFlag);
		values.put("UpdateState", myFoodPic.updateState);
		Uri l = resolver.insert(Uri.parse(AUTHORITIES_URI), values);
		if (l != null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Sets UPDATE_YES on every row of the logged-in user whatever its current state; true when the
	 * provider reports at least one row changed.
	 */
	public synchronized static boolean updateMyFoodPicAllState(Context context) {
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("UpdateState", UPDATE_YES);
		int l = resolver.update(Uri.parse(AUTHORITIES_URI), values, "Uid=?", new String[] {LoginUtil.getLoginUid(context)});
		if (l > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Marks only rows of the current user whose TimeFlag equals timeFlag, passed as text, e.g.
	 * 12345 becomes "12345"; false when none match.
	 */
	public synchronized static boolean updateMyFoodPicSimpleState(Context context, long timeFlag) {
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("UpdateState", UPDATE_YES);
		int l = resolver.update(Uri.parse(AUTHORITIES_URI), values, "Uid=? and TimeFlag=?", new String[] {LoginUtil.getLoginUid(context), String.valueOf(timeFlag)});
		if (l > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Reassigns rows with an empty Uid to the logged-in user's id, so it must run after login for
	 * the per-user queries to see those rows.
	 */
	public synchronized static boolean updateMyFoodPicUid(Context context) {
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("Uid", LoginUtil.getLoginUid(context));
		int l = resolver.update(Uri.parse(AUTHORITIES_URI), values, "Uid=?", new String[] {""});
		if (l > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Builds the string map for uploading one picture, with lower camel case keys unlike the
	 * database columns, numbers written as decimal text and dataType from Const.CURRENT_TYPE_DATA;
	 * thumbUrl is not included. Null input gives null.
	 */
	public synchronized static HashMap<String, String> getMyFoodPicSimpleUpdateDataHashMap(MyFoodPic myFoodPic) {
		if (myFoodPic != null) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("id", String.valueOf(myFoodPic.id));
			map.put("uid", myFoodPic.uid);
			map.put("path", myFoodPic.path);
			map.put("dateTime", myFoodPic.dateTime);
			map.put("timeFlag", String.valueOf(myFoodPic.timeFlag));
			map.put("eatTimeFlag", String.valueOf(myFoodPic.eatTimeFlag));
			map.put("picType", String.valueOf(myFoodPic.picType));
			map.put("updateState", String.valueOf(myFoodPic.updateState));
			map.put("dataType", String.valueOf(Const.CURRENT_TYPE_DATA));
			return map;
		}
		return null;
	}
	
	/**
	 * Returns null for a null or empty map. Id and Uid go through String.valueOf, so any value
	 * type is accepted; the other columns are cast to String and throw ClassCastException if the
	 * map holds another type.
	 */
	private synchronized static MyFoodPic parseFromDatabase(HashMap<String, Object> map){
		if(map != null && map.size() != 0){
			MyFoodPic foodPic = new MyFoodPic();
			foodPic.id = UtilityBase.parseInt(String.valueOf(map.get("Id")));	//Id
			foodPic.uid = UtilityBase.parseString(String.valueOf(map.get("Uid")));	//登录用户Uid
			foodPic.path = UtilityBase.parseString((String) map.get("Path"));	//饮食图片路径
			foodPic.dateTime = UtilityBase.parseString((String) map.get("DateTime"));	//拍照日期
			foodPic.timeFlag = UtilityBase.parseLong((String) map.get("TimeFlag"));	//唯一标示
			foodPic.picType = UtilityBase.parseInt((String) map.get("PicType"));	//早中晚餐
			foodPic.eatTimeFlag = UtilityBase.parseLong((String) map.get("EatTimeFlag"));	//吃饭时间
			foodPic.updateState = UtilityBase.parseInt((String) map.get("UpdateState"));	//文件同步状态
			return foodPic;
		}
		return null;
	}
	
	/**
	 * Deletes by the given uid, not the logged-in one, removing synced and unsynced rows alike;
	 * true when at least one row went.
	 */
	public synchronized static boolean deleteAllMyFoodPic(Context context, String uid) {
		ContentResolver resolver = context.getContentResolver();
		int l = resolver.delete(Uri.parse(AUTHORITIES_URI), "Uid=?", new String[] {uid});
		if (l > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Removes only the current user's synced rows for dateTime, which must match the stored
	 * DateTime text exactly; rows of that day still UPDATE_NO are kept.
	 */
	public synchronized static boolean deleteDayMyFoodPic(Context context, String dateTime) {
		ContentResolver resolver = context.getContentResolver();
		int l = resolver.delete(Uri.parse(AUTHORITIES_URI), "Uid=? and DateTime=? and UpdateState=?", new String[] {LoginUtil.getLoginUid(context), dateTime, String.valueOf(UPDATE_YES)});
		if (l > 0) {
			return true;
		} else {
			return false;
		}
	}
	
}
