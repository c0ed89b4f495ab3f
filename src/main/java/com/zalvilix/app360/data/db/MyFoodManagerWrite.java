/*
 * Keeps a per-user, per-day food diary (breakfast, lunch, dinner and default notes) in a content
 * provider table keyed by Uid and DateTime, with a flag that marks whether each row has been
 * uploaded. Reads turn the cursor into maps through ModelUtil.query, and parseFromDatabase turns
 * each map into an object. Server JSON takes another path: parseFoodManageWrite merges every array
 * element into one object, filling meal text and photo lists. Rows flagged UPDATE_NO are exported
 * by getMyFoodManagerUpdateDataJson and later flipped to UPDATE_YES, while rows saved without a
 * login carry an empty Uid until updateMyFoodManagerUid claims them. Every method is static
 * synchronized, so calls in one process run one at a time.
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

public class MyFoodManagerWrite {
	
	/**
	 * Every query, insert, update and delete goes through this one URI, and the selection strings
	 * pick rows by Uid, DateTime, TimeFlag or UpdateState.
	 */
	private static final String AUTHORITIES_URI = "content://com.zalvilix.app360.contentprovider/MyFoodManagerWrite";
	
	/**
	 * UPDATE_NO marks a row that still has to be uploaded, and UPDATE_YES marks a row already
	 * synced or received from the server; selections compare them as decimal strings such as "10".
	 */
	public static final int UPDATE_NO = 10;
	public static final int UPDATE_YES = 11;
	
	public int id;
	public String uid;
	//日期必须是yyyyMMdd格式的字符串
	public String dateTime;
	//早餐感想
	public String breakfast;
	//晚餐感想
	public String dinner;
	//中餐感想
	public String lunch;
	//默认感想
	public String defaultWrite;
	/**
	 * Holds the yyyy-MM-dd form of the day, next to the yyyyMMdd form in dateTime.
	 */
	public String dateStr;
	//时间戳
	public long timeFlag;
	//更新标志
	public int updateState;
	
	//===============================================================
	//以下值为服务器接口使用
	//1早餐 2中餐 3晚餐
	public int type;
	//信息
	public String info;
	//图片数量
	public int picCount;
	//照片路径
	public String strpid;
	
	/**
	 * Only parseMyfoodData fills these photo lists; insert does not store them and
	 * parseFromDatabase does not read them back.
	 */
	public ArrayList<MyFoodPic> foodPicBreakfastList = new ArrayList<MyFoodPic>();
	public ArrayList<MyFoodPic> foodPicLunchList = new ArrayList<MyFoodPic>();
	public ArrayList<MyFoodPic> foodPicDinnerList = new ArrayList<MyFoodPic>();
	public ArrayList<MyFoodPic> foodPicOtherList = new ArrayList<MyFoodPic>();
	//================================================================
	
	/**
	 * 查询登录用户的日记
	 * @param context
	 * @return
	 */
	public synchronized static MyFoodManagerWrite getMyFoodManagerWrite(Context context, String datetime){
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor;
		// An empty datetime drops the date filter, so any diary row of the logged-in user can
		// match.
		if(StringUtilBase.stringIsEmpty(datetime)){
			cursor = resolver.query(Uri.parse(AUTHORITIES_URI), null, "Uid=?",
					new String[]{LoginUtil.getLoginUid(context)}, null);
		} else {
			cursor = resolver.query(Uri.parse(AUTHORITIES_URI), null, "Uid=? and DateTime=?",
					new String[]{LoginUtil.getLoginUid(context), datetime}, null);
		}
		ArrayList<HashMap<String, Object>> mapList = ModelUtil.query(cursor);
		MyFoodManagerWrite mfmw;
		// No match yields null rather than an empty object, so callers must check for null.
		if(mapList == null || mapList.size() == 0){
			mfmw = null;
		} else {
			// Only the first row is used, and with no sort order its position is left to the
			// provider.
			HashMap<String, Object> map = mapList.get(0);
			mfmw = parseFromDatabase(map);
		}
		return mfmw;
	}
	
	/**
	 * 是否有当前记录
	 * @param context
	 * @return
	 */
	public synchronized static boolean checkCurrentIfData(Context context){
		boolean result = true;
		// Passing "" makes the lookup ignore the date, so this is true when the user has a diary
		// row for any day.
		MyFoodManagerWrite mfmw = getMyFoodManagerWrite(context, "");
		if(mfmw != null){
			result = true;
		} else {
			result = false;
		}
		return result;
	}
	
	/**
	 * 查询登录用户未同步的日记
	 * @param context
	 * @return
	 */
	public synchronized static ArrayList<MyFoodManagerWrite> getNotSyncMyFood(Context context){
		ContentResolver resolver = context.getContentResolver();
		// Selects only the logged-in user's rows that are still waiting for upload.
		Cursor cursor = resolver.query(Uri.parse(AUTHORITIES_URI), null, "Uid=? and UpdateState=?",
				new String[]{LoginUtil.getLoginUid(context), String.valueOf(UPDATE_NO)}, null);
		ArrayList<HashMap<String, Object>> mapList = ModelUtil.query(cursor);
		ArrayList<MyFoodManagerWrite> mfmwList;
		if(mapList == null || mapList.size() == 0){
			// An empty result gives null, not an empty list.
			mfmwList = null;
		} else {
			mfmwList = new ArrayList<MyFoodManagerWrite>();
			for (int i = 0; i < mapList.size(); i++) {
				HashMap<String, Object> map = mapList.get(i);
				MyFoodManagerWrite mfmw = parseFromDatabase(map);
				if(mfmw != null)
					mfmwList.add(mfmw);
			}
		}
		return mfmwList;
	}
	
	/**
	 * 查询未登陆的用户信息
	 * @param context
	 * @return
	 */
	public synchronized static ArrayList<MyFoodManagerWrite> getMyFoodWriteNoLoginData(Context context){
		ContentResolver resolver = context.getContentResolver();
		// Matches rows written while no user was logged in, which carry an empty Uid.
		Cursor cursor = resolver.query(Uri.parse(AUTHORITIES_URI), null, "Uid=?",
				new String[]{""}, null);
		ArrayList<HashMap<String, Object>> mapList = ModelUtil.query(cursor);
		ArrayList<MyFoodManagerWrite> mfmwList;
		if(mapList == null || mapList.size() == 0){
			mfmwList = null;
		} else {
			mfmwList = new ArrayList<MyFoodManagerWrite>();
			for (int i = 0; i < mapList.size(); i++) {
				HashMap<String, Object> map = mapList.get(i);
				MyFoodManagerWrite mfw = parseFromDatabase(map);
				if(mfw != null)
					mfmwList.add(mfw);
			}
		}
		return mfmwList;
	}
	/**
	 * 此日期的数据是否存在
	 * @param context
	 * @param uid
	 * @param dateTime
	 * @return
	 */
	public synchronized static boolean dataIsExist(Context context, String uid, String dateTime){
		// Uses the uid passed in, not the login uid, so it can check any user's rows.
		boolean result;
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(Uri.parse(AUTHORITIES_URI), null, "Uid=? and DateTime=?",
				new String[]{uid, dateTime}, null);
		ArrayList<HashMap<String, Object>> mapList = ModelUtil.query(cursor);
		if(mapList == null || mapList.size() == 0){
			result = false;
		} else {
			result = true;
		}
		return result;
	}
	
	/**
	 * 添加一条日记
	 * @param context
	 * @param mfmr MyFoodManagerWrite
	 * @return
	 */
	public synchronized static boolean insertMyFoodManagerWrite(Context context, MyFoodManagerWrite mfmr){
		ContentResolver resolver = context.getContentResolver();
		ContentValues cValues = new ContentValues();
		// The id field is not written here; only the diary columns and sync fields are.
		cValues.put("Uid", mfmr.uid);
		cValues.put("DateTime", mfmr.dateTime);
		cValues.put("Breakfast", mfmr.breakfast);
		cValues.put("Lunch", mfmr.lunch);
		cValues.put("Dinner", mfmr.dinner);
		cValues.put("DefaultWrite", mfmr.defaultWrite);
		cValues.put("DateStr", mfmr.dateStr);
		
		// timeFlag is stored so that updateMyFoodManagerSimpleState can later find this row by it.
		cValues.put("TimeFlag", mfmr.timeFlag);
		cValues.put("UpdateState", mfmr.updateState);
		
		Uri uri = resolver.insert(Uri.parse(AUTHORITIES_URI), cValues);
		return (uri != null);
	}
	
	/**
	 * 更新日记内容
	 * @param context
	 * @param mfmw MyFoodManagerWrite
	 * @return
	 */
	public synchronized static boolean updateMyFoodManagerWrite(Context context, MyFoodManagerWrite mfmw){
		// Uid, DateTime and TimeFlag are left unchanged; the row is found by the login uid and
		// mfmw.dateTime, so mfmw.uid plays no part.
		ContentResolver resolver = context.getContentResolver();
		ContentValues cValues = new ContentValues();
		cValues.put("Breakfast", mfmw.breakfast);
		cValues.put("Dinner", mfmw.dinner);
		cValues.put("Lunch", mfmw.lunch);
		cValues.put("DefaultWrite", mfmw.defaultWrite);
		cValues.put("DateStr", mfmw.dateStr);
		
		cValues.put("UpdateState", mfmw.updateState);
		int result = resolver.update(Uri.parse(AUTHORITIES_URI), cValues, "Uid=? and DateTime=?",
				new String[]{LoginUtil.getLoginUid(context), mfmw.dateTime});
		return (result > 0);
	}
	
	/**
	 * 更新全部更新状态
	 * @param context
	 * @return
	 */
	public synchronized static boolean updateMyFoodManagerAllState(Context context){
		ContentResolver resolver = context.getContentResolver();
		ContentValues cValues = new ContentValues();
		// Marks every row of the logged-in user as synced, whatever its day or current state.
		cValues.put("UpdateState", UPDATE_YES);
		int result = resolver.update(Uri.parse(AUTHORITIES_URI), cValues, "Uid=?",
				new String[]{LoginUtil.getLoginUid(context)});
		return (result > 0);
	}
	
	/**
	 * 把未登录时保存的记录的uid更新为登录用户的uid
	 * @param context
	 * @return
	 */
	public synchronized static boolean updateMyFoodManagerUid(Context context){
		ContentResolver resolver = context.getContentResolver();
		ContentValues cValues = new ContentValues();
		// Moves empty-Uid rows to the current login uid; if the login uid is itself empty, the
		// rows keep an empty Uid.
		cValues.put("Uid", LoginUtil.getLoginUid(context));
		int result = resolver.update(Uri.parse(AUTHORITIES_URI), cValues, "Uid=?",
				new String[]{""});
		return (result > 0);
	}
	
	/**
	 * 使用timeflag更新一条记录的状态
	 */
	public synchronized static boolean updateMyFoodManagerSimpleState(Context context, long timeflag){
		ContentResolver resolver = context.getContentResolver();
		ContentValues cValues = new ContentValues();
		cValues.put("UpdateState", UPDATE_YES);
		// The timeflag is matched as its decimal string against the stored TimeFlag column.
		int result = resolver.update(Uri.parse(AUTHORITIES_URI), cValues, "Uid=? and TimeFlag=?",
				new String[]{LoginUtil.getLoginUid(context), String.valueOf(timeflag)});
		return (result > 0);
	}
	
	/**
	 * 解析日记记录JSON数组
	 * @param jArray
	 * @return
	 */
	public synchronized static MyFoodManagerWrite parseFoodManageWrite(JSONArray jArray){
		MyFoodManagerWrite mfmw = null;
		JSONObject jObj = null;
		try {
			// A null or empty array gives null instead of an empty object.
			if(jArray == null || jArray.length() == 0)
				return null;
			// One object collects the whole array: uid, dateTime, dateStr and timeFlag are
			// overwritten by each element, so the last one wins, while each element's type picks
			// which meal text it sets.
			mfmw = new MyFoodManagerWrite();
			int jSize = jArray.length();
			for (int i = 0; i < jSize; i++) {
				jObj = (JSONObject) jArray.get(i);
				parseMyfoodData(mfmw, jObj);
			}
		} catch (JSONException e) {
			// A JSONException partway through still returns the object as filled so far.
			LogUtilBase.LogD("JSONException:", Log.getStackTraceString(e));
		}
		return mfmw;
	}
	
	private synchronized static void parseMyfoodData(MyFoodManagerWrite str, JSONObject jObj) throws JSONException{
		// Type 0 is the default note, 1 breakfast, 2 lunch and 3 dinner; any other type sets no
		// text.
		int type = jObj.getInt("type");
		str.uid = jObj.getString("uid");
		// The server timeFlag is in seconds and is multiplied by 1000 to get milliseconds for
		// Date.
		str.dateTime = DateUtilBase.stringFromDate(new Date(jObj.getLong("timeFlag")*1000), "yyyyMMdd");
		
		if (type == 1) {
			str.breakfast = jObj.getString("intro");
		} else if (type == 2) {
			str.lunch = jObj.getString("intro");
		} else if (type == 3) {
			str.dinner = jObj.getString("intro");
		} else if (type == 0) {
			str.defaultWrite = jObj.getString("intro");
		}
		
		str.dateStr = DateUtilBase.stringFromDate(new Date(jObj.getLong("timeFlag")*1000), "yyyy-MM-dd");
		str.updateState = UPDATE_YES;
		// Stored in milliseconds, so 86400 from the server becomes 86400000 here.
		str.timeFlag = 1000 * jObj.getLong("timeFlag");
		// 解析图片
		JSONArray arr = (JSONArray) jObj.get("picArr");
		for (int j = 0; j < arr.length(); j++) {
			MyFoodPic mfp = new MyFoodPic();
			mfp.uid = jObj.getString("uid");
			mfp.dateTime = DateUtilBase.stringFromDate(new Date(jObj
					.getLong("timeFlag") * 1000), "yyyyMMdd");
			mfp.path = (String) arr.get(j);
			// picType copies the diary type; for any other type it keeps its default value.
			if (type == 1) {
				mfp.picType = 1;
			} else if (type == 2) {
				mfp.picType = 2;
			} else if (type == 3) {
				mfp.picType = 3;
			} else if (type == 0) {
				mfp.picType = 0;
			}
			mfp.timeFlag = 1000 * jObj.getLong("timeFlag");
			// The photo then goes to the lunch list for type 2, dinner for 3, other for 0, and
			// breakfast for 1 or any other value.
			mfp.updateState = UPDATE_YES;
			(type == 2 ? str.foodPicLunchList : type == 3 ? str.foodPicDinnerList
					: type == 0 ? str.foodPicOtherList : str.foodPicBreakfastList).add(mfp);
		}
		
	}
	
	/**
	 * 解析一条日记记录MAP
	 * @param map
	 * @return
	 */
	private synchronized static MyFoodManagerWrite parseFromDatabase(HashMap<String, Object> map)
	{
		MyFoodManagerWrite mfmw;
		// A null or empty map yields null, which the list readers skip.
		if(map == null || map.size() == 0) {
			mfmw = null;
		} else {
			mfmw = new MyFoodManagerWrite();
			// Id is read through String.valueOf, so a numeric value from the map also parses.
			mfmw.id = UtilityBase.parseInt(String.valueOf(map.get("Id")));
			mfmw.uid = UtilityBase.parseString((String)map.get("Uid"));
			// String.valueOf turns a missing DateTime into the text "null" rather than a null
			// reference.
			mfmw.dateTime = String.valueOf(map.get("DateTime"));
			mfmw.breakfast = UtilityBase.parseString((String)map.get("Breakfast"));
			mfmw.dinner = UtilityBase.parseString((String)map.get("Dinner"));
			mfmw.lunch = UtilityBase.parseString((String)map.get("Lunch"));
			mfmw.defaultWrite = UtilityBase.parseString((String)map.get("DefaultWrite"));
			mfmw.dateStr = UtilityBase.parseString((String)map.get("DateStr"));
			// TimeFlag and UpdateState are cast to String before parsing.
			mfmw.timeFlag = UtilityBase.parseLong((String)map.get("TimeFlag"));
			mfmw.updateState = UtilityBase.parseInt((String)map.get("UpdateState"));
		}
		return mfmw;
	}
	
	/**
	 * 获得所有更新状态为NO的日记
	 * @param context
	 * @return
	 */
	public synchronized static JSONArray getMyFoodManagerUpdateDataJson(Context context)
	{
		JSONArray jArray = null;
		ArrayList<MyFoodManagerWrite> mfmwList = getNotSyncMyFood(context);
		// Returns null when nothing is waiting for upload.
		if(mfmwList == null || mfmwList.size() <= 0)
			return jArray;
		JSONObject jObj;
		try {
			jArray = new JSONArray();
			for (MyFoodManagerWrite mfmw : mfmwList) {
				jObj = new JSONObject();
				jObj.put("id", 				mfmw.id);
				jObj.put("uid",				mfmw.uid);
				jObj.put("dateTime",		mfmw.dateTime);
				// Null meal texts become "" because putting null into a JSONObject removes the key
				// instead of storing it.
				jObj.put("breakfast",		(mfmw.breakfast 	!=null ? mfmw.breakfast	:""));
				jObj.put("lunch",			(mfmw.lunch 		!=null ? mfmw.lunch 	:""));
				jObj.put("dinner",			(mfmw.dinner 		!=null ? mfmw.dinner 	:""));
				jObj.put("defaultWrite",	(mfmw.defaultWrite 	!=null ? mfmw.defaultWrite 	:""));
				jObj.put("dateStr",			mfmw.dateStr);
				jObj.put("timeFlag",		mfmw.timeFlag);
				jObj.put("updateState",		mfmw.updateState);
				// Each uploaded record is tagged with the current data type constant.
				jObj.put("dataType", 		Const.CURRENT_TYPE_DATA);
				jArray.put(jObj);
			}
			// Logs the whole upload payload at debug level.
			LogUtilBase.LogD("my food data", jArray.toString());
		}  catch (JSONException e) {
			LogUtilBase.LogD("JSONException:", Log.getStackTraceString(e));
		}
		return jArray;
	}
	
	/**
	 * 获取单条日记上传需要的jsonarray
	 * @param context
	 * @param mfmw
	 * @return
	 */
	public synchronized static JSONArray getMyFoodManagerSimpleUpdateDataJson(Context context, MyFoodManagerWrite mfmw)
	{
		JSONArray jArray = null;
		if(mfmw == null)
			return jArray;
		// The array is built before the try block, so if building fails an empty array is
		// returned, not null.
		jArray = new JSONArray();
		try {
			JSONObject jObj = new JSONObject();
			// These keys come from the server-interface fields (type, info, picCount, strpid), not
			// from the stored diary columns.
			jObj.put("uid",			mfmw.uid);
			jObj.put("type",		mfmw.type);
			jObj.put("timeFlag",	mfmw.dateStr);
			jObj.put("info",		mfmw.info);
			jObj.put("picCount",	mfmw.picCount);
			jObj.put("strpid",	    mfmw.strpid);
			jArray.put(jObj);
		} catch (Exception e) {
			LogUtilBase.LogD("JSONException:", Log.getStackTraceString(e));
		} 
		return jArray;
	}
	
	/**
	 * 删除一个人的全部食谱日志
	 * @param context
	 * @param uid
	 * @return
	 */
	public synchronized static boolean deleteAllMyFoodManagerWrite(Context context, String uid){
		ContentResolver resolver = context.getContentResolver();
		// Deletes every diary row of the given uid, whatever its date or sync state.
		int result = resolver.delete(Uri.parse(AUTHORITIES_URI), "Uid=?", new String[]{uid});
		return result > 0;
	}
	
	/**
	 * 删除登录用户某天已同步的食谱日志
	 */
	public synchronized static boolean deleteDayMyFoodManagerWrite(Context context, String dateTime){
		ContentResolver resolver = context.getContentResolver();
		// Only synced rows of that day are deleted, so entries still waiting for upload survive.
		int result = resolver.delete(Uri.parse(AUTHORITIES_URI), "Uid=? and DateTime=? and UpdateState=?", 
				new String[]{LoginUtil.getLoginUid(context), dateTime, String.valueOf(UPDATE_YES)});
		return result > 0;
	}
}
