/*
 * Stores, reads and converts medicine-intake records through a content provider, mostly scoped to
 * the Uid returned by LoginUtil. Each query goes to ModelUtil.query, which turns the cursor into
 * maps, and parseFromDatabase turns each map into an object. For server sync, rows with UPDATE_NO
 * are packed into JSON by getMyMedicineUpdateDataJson and later flagged UPDATE_YES. Server records
 * are read by parseMyMedicineSimpleData with UPDATE_YES already set. Rows with an empty Uid are
 * read by getMyMedicineNoLoginData and moved to the logged-in Uid by updateMyMedicineUid. Every
 * static method is synchronized on the class, so within one process they run one at a time.
 */
package com.zalvilix.app360.data.db;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.zalvilix.app360.utils.Const;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.lib.utils.DateUtilBase;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.ModelUtil;
import com.zalvilix.lib.utils.UtilityBase;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class MyMedicine implements Parcelable {

	/**
	 * Every method calls Uri.parse on this string each time, so all reads and writes go to the
	 * same provider table.
	 */
	private static final String		AUTHORITIES_URI			= "content://com.zalvilix.app360.contentprovider/MyMedicine";
	private static final String		TAG						= "MyMedicine";

	/**
	 * deleteState is set only from the server's delstatus field; insert, update and the Parcel
	 * methods never write it.
	 */
	public static final int			DELETE_STATE_YES		= 10;
	public static final int			DELETE_STATE_NO			= 11;

	/**
	 * Values stored in the EatState column; the server status 1 maps to 12 and 2 maps to 13.
	 */
	public static final int			EAT_STATE_CURRENT		= 12;
	public static final int			EAT_STATE_HISTORY		= 13;

	/**
	 * These share the numbers 10 and 11 with the delete states but form a separate set. UPDATE_NO
	 * rows are the ones gathered for upload. UPDATE_YES is set on server-parsed records and by the
	 * update-state methods.
	 */
	public static final int			UPDATE_NO				= 10;
	public static final int			UPDATE_YES				= 11;

	/**
	 * The local row Id, assigned by the provider; inserts never supply it, and queries sort by it
	 * descending so the newest rows come first.
	 */
	public int						id;
	public String					uid;
	public int						mid;
	public String					name;
	public String					usage;
	public String					frequency;
	public String					amount;
	public String					units;
	/**
	 * A "yyyy-MM-dd" string when parsed from the server.
	 */
	public String					beginEatDate;
	/**
	 * Milliseconds; server values arrive in seconds and are multiplied by 1000.
	 */
	public long						editLocalDate;
	public int						eatState;
	/**
	 * Holds "0" when the server's endtime is 0, otherwise a "yyyy-MM-dd" string.
	 */
	public String					stopEatDate;
	/**
	 * A "yyyy-MM-dd" string; getMyMedicineUpdateList compares it for equality with today's date in
	 * the same pattern.
	 */
	public String					dateStr;
	/**
	 * A millisecond stamp used together with Uid as the key for deleting or flagging a single row.
	 */
	public long						timeFlag;
	public int						updateState;
	/**
	 * The server's id string. It is filled only by parseMyMedicineSimpleData and sent only in
	 * single-record JSON; it is never stored in the database.
	 */
	public String					drugid;
	public int						deleteState;

	public MyMedicine(){
		super();
	}

	/**
	 * 获取用药信息数据
	 */
	public synchronized static ArrayList<MyMedicine> getMyMedicineByEatState(Context context, int eatState){
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = null;
		// Any other eatState leaves cursor null, so the method returns null without querying.
		if (eatState == EAT_STATE_CURRENT || eatState == EAT_STATE_HISTORY) {
			cursor = resolver.query(Uri.parse(AUTHORITIES_URI), null, "Uid=? and EatState=?",
			        new String[] { LoginUtil.getLoginUid(context), String.valueOf(eatState) }, "Id desc");
		}
		if (cursor == null) {
			return null;
		}
		ArrayList<HashMap<String, Object>> arr = ModelUtil.query(cursor);
		ArrayList<MyMedicine> list = null;
		list = new ArrayList<MyMedicine>();
		// An empty result gives null, not an empty list, so callers must check for null.
		if (arr == null || arr.size() == 0) {
			return null;
		}
		for (int i = 0; i < arr.size(); i++) {
			HashMap<String, Object> dic = arr.get(i);
			// parseFromDatabase returns null only for a null or empty map, so in practice every
			// row is added.
			MyMedicine data = parseFromDatabase(dic);
			if (data != null) {
				list.add(data);
			}
		}
		return list;
	}

	/**
	 * 获取按更新状态筛选的用药信息数据
	 * 
	 * @param updateState
	 *            ： update status
	 *            <p>
	 *            UPDATE_YES:If have been
	 *            UPDATE_NO:Haven't been
	 *            </p>
	 * @param needToday
	 *            只查询当天的数据
	 */
	public synchronized static ArrayList<MyMedicine> getMyMedicineUpdateList(Context context, int updateState,
	        boolean needToday) {
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = null;
		// In this branch updateState is not checked against 10 and 11, so any value is passed to
		// the query. In the other branch an unknown value returns null.
		if (needToday) {
			// 只查询当天的数据
			long now = System.currentTimeMillis();
			// The device clock in its default time zone decides which day counts as today.
			String currentDate = DateUtilBase.stringFromDate(new Date(now), "yyyy-MM-dd");
			cursor = resolver.query(Uri.parse(AUTHORITIES_URI), null, "Uid=? and UpdateState=? and DateStr=?",
			        new String[] { LoginUtil.getLoginUid(context), String.valueOf(updateState), currentDate }, "Id desc");
		}else{
			// 查询该更新状态(10或11)的所有数据
			if (updateState == UPDATE_NO || updateState == UPDATE_YES) {
				cursor = resolver.query(Uri.parse(AUTHORITIES_URI), null, "Uid=? and UpdateState=?",
						new String[] { LoginUtil.getLoginUid(context), String.valueOf(updateState) }, "Id desc");
			}
		}
		
		if (cursor == null) {
			return null;
		}
		ArrayList<HashMap<String, Object>> arr = ModelUtil.query(cursor);
		ArrayList<MyMedicine> list = null;
		list = new ArrayList<MyMedicine>();
		if (arr == null || arr.size() == 0) {
			return null;
		}
		for (int i = 0; i < arr.size(); i++) {
			HashMap<String, Object> dic = arr.get(i);
			MyMedicine data = parseFromDatabase(dic);
			if (data != null) {
				list.add(data);
			}
		}
		return list;
	}

	/**
	 * 获取非登录状态下的用药信息数据
	 */
	public synchronized static ArrayList<MyMedicine> getMyMedicineNoLoginData(Context context) {
		ContentResolver resolver = context.getContentResolver();
		// An empty Uid marks rows saved while no user is logged in.
		Cursor cursor = resolver.query(Uri.parse(AUTHORITIES_URI), null, "Uid=?",
				new String[] { "" }, "Id desc");

		if (cursor == null) {
			return null;
		}
		ArrayList<HashMap<String, Object>> arr = ModelUtil.query(cursor);
		ArrayList<MyMedicine> list = null;
		list = new ArrayList<MyMedicine>();
		if (arr == null || arr.size() == 0) {
			return null;
		}
		for (int i = 0; i < arr.size(); i++) {
			HashMap<String, Object> dic = arr.get(i);
			MyMedicine data = parseFromDatabase(dic);
			if (data != null) {
				list.add(data);
			}
		}
		return list;
	}

	/**
	 * 添加自己的用药信息
	 */
	public synchronized static boolean insertMyMedicine(Context context, MyMedicine myMedicine) {
		ContentResolver resolver = context.getContentResolver();
		ContentValues cv = new ContentValues();

		// Id is left to the provider, and drugid and deleteState are not stored.
		cv.put("Uid", myMedicine.uid);
		cv.put("Mid", myMedicine.mid);
		cv.put("Name", myMedicine.name);
		cv.put("Usage", myMedicine.usage);
		cv.put("Frequency", myMedicine.frequency);
		cv.put("Amount", myMedicine.amount);
		cv.put("Units", myMedicine.units);
		cv.put("BeginEatDate", myMedicine.beginEatDate);
		cv.put("EditLocalDate", myMedicine.editLocalDate);
		cv.put("EatState", myMedicine.eatState);
		cv.put("StopEatDate", myMedicine.stopEatDate);
		cv.put("DateStr", myMedicine.dateStr);
		cv.put("TimeFlag", myMedicine.timeFlag);
		cv.put("UpdateState", myMedicine.updateState);

		// Success is judged only by the provider returning a non-null row URI.
		Uri uri = resolver.insert(Uri.parse(AUTHORITIES_URI), cv);
		if (uri != null) {
			return true;
		}
		return false;
	}

	/**
	 * 删除自己的用药信息
	 * timeFlag:时间戳（全局用来区分唯一用药信息数据）
	 */
	public synchronized static boolean deleteMyMedicine(Context context, long timeFlag) {
		ContentResolver resolver = context.getContentResolver();
		int i = 0;
		// timeFlag is matched as text, so the stored millisecond value must match exactly.
		i = resolver.delete(Uri.parse(AUTHORITIES_URI), "Uid=? and TimeFlag=?",
				new String[] { LoginUtil.getLoginUid(context), String.valueOf(timeFlag) });
		if (i > 0) {
			return true;
		}
		return false;
	}

	/**
	 * 查询该用药信息是否存在（用药名：唯一）
	 */
	public synchronized static MyMedicine checkMedicineByName(Context context, String medicineName) {
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = null;
		// No sort order is given, and only the first returned row is used, so the Name column is
		// treated as unique per user.
		cursor = resolver.query(Uri.parse(AUTHORITIES_URI), null, "Uid=? and Name=?",
		        new String[] { LoginUtil.getLoginUid(context), medicineName }, null);

		ArrayList<HashMap<String, Object>> arr = ModelUtil.query(cursor);
		MyMedicine data = null;
		if (arr == null || arr.size() == 0) {
			return null;
		}

		HashMap<String, Object> dic = arr.get(0);
		data = parseFromDatabase(dic);
		return data;
	}

	/**
	 * 一次更新全部
	 */
	public synchronized static boolean updateMyMedicineAllState(Context context) {
		ContentResolver resolver = context.getContentResolver();
		ContentValues cv = new ContentValues();

		cv.put("UpdateState", UPDATE_YES);
		// Flags every row of the current user, whatever its eat state.
		int i = resolver.update(Uri.parse(AUTHORITIES_URI), cv, "Uid=?",
				new String[] { LoginUtil.getLoginUid(context) });
		if (i > 0) {
			return true;
		}
		return false;
	}

	/**
	 * 一次更新一条
	 */
	public synchronized static boolean updateMyMedicineSimpleState(Context context, long medicineTimeFlag) {
		ContentResolver resolver = context.getContentResolver();
		ContentValues cv = new ContentValues();

		cv.put("UpdateState", UPDATE_YES);
		int i = resolver.update(Uri.parse(AUTHORITIES_URI), cv, "Uid=? and TimeFlag=?",
				new String[] { LoginUtil.getLoginUid(context), String.valueOf(medicineTimeFlag) });
		if (i > 0) {
			return true;
		}
		return false;
	}

	/**
	 * 更新Uid
	 */
	public synchronized static boolean updateMyMedicineUid(Context context) {
		ContentResolver resolver = context.getContentResolver();
		ContentValues cv = new ContentValues();

		cv.put("Uid", LoginUtil.getLoginUid(context));
		// Moves every row whose Uid is empty to the logged-in Uid.
		int i = resolver.update(Uri.parse(AUTHORITIES_URI), cv, "Uid=?",
				new String[] { "" });
		if (i > 0) {
			return true;
		}
		return false;
	}

	/**
	 * 更新用药信息
	 */
	public synchronized static boolean updateMyMedicine(Context context, MyMedicine myMedicine) {
		ContentResolver resolver = context.getContentResolver();
		ContentValues cv = new ContentValues();

		// Uid, Name, Mid and TimeFlag are not rewritten; the row is found by Name, so the name
		// acts as the key and cannot be changed through this method.
		cv.put("Usage", myMedicine.usage);
		cv.put("Frequency", myMedicine.frequency);
		cv.put("Amount", myMedicine.amount);
		cv.put("Units", myMedicine.units);
		cv.put("BeginEatDate", myMedicine.beginEatDate);
		cv.put("EditLocalDate", myMedicine.editLocalDate);
		cv.put("EatState", myMedicine.eatState);
		cv.put("StopEatDate", myMedicine.stopEatDate);
		cv.put("DateStr", myMedicine.dateStr);
		cv.put("UpdateState", myMedicine.updateState);

		int i = resolver.update(Uri.parse(AUTHORITIES_URI), cv, "Uid=? and Name=?", new String[] {
		        LoginUtil.getLoginUid(context), myMedicine.name });
		if (i > 0) {
			return true;
		}
		return false;
	}

	/** 判断当前是否有用药提醒数据 */
	public synchronized static boolean checkCurrentIfData(Context context) {
		boolean result = false;
		// Loads the whole current list just to test whether it is non-empty; a null result also
		// counts as empty.
		ArrayList<MyMedicine> list = getMyMedicineByEatState(context, EAT_STATE_CURRENT);
		if (null != list && list.size() > 0) {
			result = true;
		}
		return result;
	}

	/**
	 * deleteMyMedicineList:(删除更新状态为UPDATE_YES的用药信息数据).
	 */
	public synchronized static boolean deleteMyMedicineList(Context context) {
		ContentResolver resolver = context.getContentResolver();
		int i = 0;
		// Deletes only the current user's UPDATE_YES rows, so UPDATE_NO rows stay.
		i = resolver.delete(Uri.parse(AUTHORITIES_URI), "Uid=? and UpdateState=?",
				new String[] { LoginUtil.getLoginUid(context), String.valueOf(UPDATE_YES) });
		if (i > 0) {
			return true;
		}
		return false;
	}

	/**
	 * insertMyMedicineList:(添加数组用药信息).
	 */
	public synchronized static void insertMyMedicineList(Context context, ArrayList<MyMedicine> list) {
		ContentResolver resolver = context.getContentResolver();
		// Each insert is a separate provider call with no transaction. A failed insert is only
		// logged, and a null list throws NullPointerException.
		for (MyMedicine myMedicine : list) {
			ContentValues cv = new ContentValues();
			cv.put("Uid", myMedicine.uid);
			cv.put("Mid", myMedicine.mid);
			cv.put("Name", myMedicine.name);
			cv.put("Usage", myMedicine.usage);
			cv.put("Frequency", myMedicine.frequency);
			cv.put("Amount", myMedicine.amount);
			cv.put("Units", myMedicine.units);
			cv.put("BeginEatDate", myMedicine.beginEatDate);
			cv.put("EditLocalDate", myMedicine.editLocalDate);
			cv.put("EatState", myMedicine.eatState);
			cv.put("StopEatDate", myMedicine.stopEatDate);
			cv.put("DateStr", myMedicine.dateStr);
			cv.put("TimeFlag", myMedicine.timeFlag);
			cv.put("UpdateState", myMedicine.updateState);
			Uri uri = resolver.insert(Uri.parse(AUTHORITIES_URI), cv);
			// The true/false result is appended straight after the name with no separator.
			LogUtilBase.LogD(TAG, "insert myMedicine name = " + myMedicine.name + String.valueOf(uri != null));
		}
	}

	/**
	 * getMyMedicineUpdateDataJson:(获取更新用药信息集合串).
	 */
	public synchronized static JSONArray getMyMedicineUpdateDataJson(Context context, boolean needToday) {
		// Returns null when nothing is pending. If a JSONException occurs, the loop stops and the
		// array built so far is returned.
		ArrayList<MyMedicine> list = getMyMedicineUpdateList(context, UPDATE_NO, needToday);
		JSONArray array = null;
		if (null != list && list.size() > 0) {
			try {
				array = new JSONArray();
				for (MyMedicine medicine : list) {
					JSONObject obj = new JSONObject();
					// Here "id" is the local row Id, and drugid is omitted, unlike the
					// single-record version below.
					obj.put("id", medicine.id);
					obj.put("uid", medicine.uid);
					obj.put("mid", medicine.mid);
					obj.put("name", medicine.name);
					obj.put("usage", medicine.usage);
					obj.put("frequency", medicine.frequency);
					obj.put("amount", medicine.amount);
					obj.put("units", medicine.units);
					obj.put("beginEatDate", medicine.beginEatDate);
					obj.put("editLocalDate", medicine.editLocalDate);
					obj.put("eatState", medicine.eatState);
					obj.put("stopEatDate", medicine.stopEatDate);
					obj.put("dateStr", medicine.dateStr);
					obj.put("timeFlag", medicine.timeFlag);
					obj.put("updateState", medicine.updateState);
					// Tags every object with the same Const value so the receiver can tell what
					// kind of data it is.
					obj.put("dataType", Const.CURRENT_TYPE_DATA);
					array.put(obj);
				}
				LogUtilBase.LogD("my medicine data", array.toString());
			} catch (JSONException e) {
				LogUtilBase.LogD("JSONException:", Log.getStackTraceString(e));
			}
		}
		return array;
	}

	/**
	 * getMyMedicineSimpleUpdateDataJson:(获取更新的单条数据).
	 */
	public synchronized static JSONArray getMyMedicineSimpleUpdateDataJson(Context context, MyMedicine medicine) {
		// A null medicine gives a null array.
		JSONArray array = null;
		try {
			if (null != medicine) {
				array = new JSONArray();
				JSONObject obj = new JSONObject();
				obj.put("id",medicine.id);
				obj.put("uid", medicine.uid);
				obj.put("mid", medicine.mid);
				obj.put("name", medicine.name);
				obj.put("usage", medicine.usage);
				obj.put("frequency", medicine.frequency);
				obj.put("amount", medicine.amount);
				obj.put("units", medicine.units);
				obj.put("beginEatDate", medicine.beginEatDate);
				obj.put("drugid", medicine.drugid);
				obj.put("editLocalDate", medicine.editLocalDate);
				obj.put("eatState", medicine.eatState);
				obj.put("stopEatDate", medicine.stopEatDate);
				obj.put("dateStr", medicine.dateStr);
				obj.put("timeFlag", medicine.timeFlag);
				obj.put("updateState", medicine.updateState);
				obj.put("dataType", Const.CURRENT_TYPE_DATA);

				array.put(obj);
				LogUtilBase.LogD("my medicine simple data", array.toString());
			}
		} catch (JSONException e) {
			LogUtilBase.LogD("JSONException:", Log.getStackTraceString(e));
		}
		return array;
	}

	/**
	 * parseMyMedicineSimpleData:(解析出单条用药信息数据).
	 */
	public synchronized static MyMedicine parseMyMedicineSimpleData(JSONObject jsonObject) {
		MyMedicine data = null;
		if (null != jsonObject) {
			data = new MyMedicine();
			try {
				// The server's "id" goes into drugid, not id, so the local id stays 0 until the
				// record is read back from the database.
				data.drugid = jsonObject.getString("id");
				data.uid = jsonObject.getString("uid");
				data.mid = jsonObject.getInt("mid");
				data.name = jsonObject.getString("name");
				data.usage = jsonObject.getString("usage");
				data.frequency = jsonObject.getString("frequency");
				data.amount = jsonObject.getString("amount");
				data.units = jsonObject.getString("units");
				// Server times are seconds; multiplying by 1000 gives milliseconds, e.g. 1500
				// becomes 1500000, before formatting.
				data.beginEatDate = DateUtilBase.stringFromDate(new Date(jsonObject.getLong("starttime") * 1000), "yyyy-MM-dd");
				data.editLocalDate = jsonObject.getLong("editLocalDate") * 1000;
				
				// A status other than 1 or 2 leaves eatState at 0, which neither EatState query
				// matches.
				int status = jsonObject.getInt("status");
				if(status == 1){
					data.eatState = EAT_STATE_CURRENT;
				}else if(status == 2){
					data.eatState = EAT_STATE_HISTORY;
				}
				// An endtime of 0 means there is no stop date, recorded as the string "0".
				if(jsonObject.getLong("endtime") != 0){
					data.stopEatDate = DateUtilBase.stringFromDate(new Date(jsonObject.getLong("endtime") * 1000), "yyyy-MM-dd");
				}else{
					data.stopEatDate = "0";
				}
				
				data.dateStr = DateUtilBase.stringFromDate(new Date(jsonObject.getLong("addtime") * 1000), "yyyy-MM-dd");
				data.timeFlag = jsonObject.getLong("timeFlag") * 1000;
				data.deleteState = jsonObject.getInt("delstatus");
				// Set last, so a JSONException on any earlier key leaves updateState at 0.
				data.updateState = UPDATE_YES;
			} catch (JSONException e) {
				LogUtilBase.LogD("JSONException:", Log.getStackTraceString(e));
			}
		}
		return data;
	}

	/**
	 * 解析数据
	 */
	private synchronized static MyMedicine parseFromDatabase(HashMap<String, Object> dic) {
		MyMedicine medicine = null;
		if (dic != null && dic.size() != 0) {
			medicine = new MyMedicine();
			// Id and Mid pass through String.valueOf, so any value type works; the other columns
			// are cast to String, so ModelUtil.query must supply them as strings.
			medicine.id = UtilityBase.parseInt(String.valueOf(dic.get("Id")));
			medicine.uid = UtilityBase.parseString((String) dic.get("Uid"));
			medicine.mid = UtilityBase.parseInt(String.valueOf(dic.get("Mid")));
			medicine.name = UtilityBase.parseString((String) dic.get("Name"));
			medicine.usage = UtilityBase.parseString((String) dic.get("Usage"));
			medicine.frequency = UtilityBase.parseString((String) dic.get("Frequency"));
			medicine.amount = UtilityBase.parseString((String) dic.get("Amount"));
			medicine.units = UtilityBase.parseString((String) dic.get("Units"));
			medicine.beginEatDate = UtilityBase.parseString(((String) dic.get("BeginEatDate")));
			medicine.editLocalDate = UtilityBase.parseLong(((String) dic.get("EditLocalDate")));
			medicine.eatState = UtilityBase.parseInt((String) dic.get("EatState"));
			medicine.stopEatDate = UtilityBase.parseString((String) dic.get("StopEatDate"));
			medicine.dateStr = UtilityBase.parseString((String) dic.get("DateStr"));
			medicine.timeFlag = UtilityBase.parseLong(((String) dic.get("TimeFlag")));
			medicine.updateState = UtilityBase.parseInt((String) dic.get("UpdateState"));
		}
		return medicine;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags apply.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Must write in exactly the same order that the Parcel constructor reads. drugid and
		// deleteState are not carried across.
		dest.writeInt(this.id);
		dest.writeString(this.uid);
		dest.writeInt(this.mid);
		dest.writeString(this.name);
		dest.writeString(this.usage);
		dest.writeString(this.frequency);
		dest.writeString(this.amount);
		dest.writeString(this.units);
		dest.writeString(this.beginEatDate);
		dest.writeLong(this.editLocalDate);
		dest.writeInt(this.eatState);
		dest.writeString(this.stopEatDate);
		dest.writeString(this.dateStr);
		dest.writeLong(this.timeFlag);
		dest.writeInt(this.updateState);
	}

	/**
	 * Android uses this static field to rebuild instances from a Parcel through the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<MyMedicine>	CREATOR	= new Parcelable.Creator<MyMedicine>() {
																public MyMedicine createFromParcel(Parcel source) {
																	return new MyMedicine(source);
																}

																public MyMedicine[] newArray(int size) {
																	return new MyMedicine[size];
																}
															};

	/**
	 * Reads fields in the same order as writeToParcel; any mismatch shifts every later field.
	 */
	public MyMedicine(Parcel src) {
		id = src.readInt();
		uid = src.readString();
		mid = src.readInt();
		name = src.readString();
		usage = src.readString();
		frequency = src.readString();
		amount = src.readString();
		units = src.readString();
		beginEatDate = src.readString();
		editLocalDate = src.readLong();
		eatState = src.readInt();
		stopEatDate = src.readString();
		dateStr = src.readString();
		timeFlag = src.readLong();
		updateState = src.readInt();
	}

	public static synchronized boolean deleteAllMyMedicine(Context context,String myUid) {
		ContentResolver medicineContentResolver = context.getContentResolver();
		int medicineResult = 0;
		// Uses the given Uid rather than the login Uid. An empty string deletes the rows that have
		// no login.
		medicineResult = medicineContentResolver.delete(Uri.parse(AUTHORITIES_URI), "Uid=?",
                                                            new String[] { myUid });
		if (medicineResult > 0) {
			return true;
		}
		return false;
	
	}
}
