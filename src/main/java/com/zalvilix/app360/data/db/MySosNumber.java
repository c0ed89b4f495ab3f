/*
 * Keeps a user's emergency contacts as rows in a content provider and converts them between those
 * rows, Java objects and JSON. Every read runs a query, turns the cursor into a list of column
 * maps with ModelUtil.query, and builds one object per map through parseFromDatabase. The list
 * getters return null, not an empty list, when nothing matches. Rows are keyed by uid plus Myidx,
 * and most filters also use the logged-in uid. UpdateState holds UPDATE_NO until the row is marked
 * UPDATE_YES, and rows saved with an empty uid can be claimed by the current user after login
 * through updateMySosNumUid.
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
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.ModelUtil;
import com.zalvilix.lib.utils.UtilityBase;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的Sos紧急联系人
 */
public class MySosNumber {

    /**
     * Value of UpdateState for a row whose changes are still waiting to be sent;
     * getMySosNumberNotSync selects on it.
     */
    public static final int UPDATE_NO = 10;
    /**
     * Value of UpdateState once a row counts as sent; the state-update methods set it, and so does
     * parseSosNumber for server data.
     */
    public static final int UPDATE_YES = 11;
    private static final String TAG = "MySosNumber";
    private static final String AUTHORITIES_URI = "content://com.bkc.sos.demo.contentprovider/SosNumbers";


    /**
     * Row Id column; it is read back from the provider but never written here, and parseSosNumber
     * leaves it at 0.
     */
    public int id;
    public String uid;
    /**
     * Slot index of the contact: queries sort on it, and together with uid it picks the row for
     * lookups and updates.
     */
    public int myidx;
    public String name;
    public String phoneNumber;
    public int updateState; //更新状态；
    /**
     * Written to TimeFlag on insert only; updateMySosNumber leaves that column as it was.
     */
    public long timeFlag;


    /**
     * 测试从contentprovider获取我得Sos紧急联系人列表
     * @param context
     * @return 紧急联系人列表，没有数据时为null
     */
    public static ArrayList<MySosNumber> getMySosNumberTest(Context context){
        ArrayList<MySosNumber> myData = new ArrayList<MySosNumber>();
        ContentResolver cr = context.getContentResolver();
        String[] projection = null;
        // An empty selection with no arguments does not narrow the query to any user, so every row
        // in the provider comes back ordered by Myidx.
        String selection = "";
        String[] selectionArgs = null;
        String sortOrder = "Myidx";
        String authoritiesStr  = AUTHORITIES_URI;
        Cursor cursor = cr.query(Uri.parse(authoritiesStr), projection, selection, selectionArgs, sortOrder);
        ArrayList<HashMap<String, Object>> list = ModelUtil.query(cursor);
        if(list !=null && list.size()!=0){
	        for (int i = 0; i < list.size(); i++) {
	        	HashMap<String, Object> map =list.get(i);
	        	MySosNumber mySosNumber = parseFromDatabase(map);
				if(mySosNumber != null){
					myData.add(mySosNumber);
				}
			}
	        
        }else{
	        // Callers get null instead of an empty list when there are no rows, so they must test
	        // for null.
	        myData = null;
        }
        
        return myData;
    }

    /**
     * 获取本机数据库中当前用户的紧急联系人
     * @param isAll 是否查询所有的，如果为false，则不包括名称为空的联系人
     * @return
     */
    public static ArrayList<MySosNumber> getMySosNumber(Context context , boolean isAll){
    	String uid = LoginUtil.getLoginUid(context);
        ArrayList<MySosNumber> myData = new ArrayList<MySosNumber>();
        ContentResolver cr = context.getContentResolver();
        String[] projection = null;
        String selection = "";
        String[]  selectionArgs = null;
        // With isAll false, the extra Name<>? bound to the empty string drops contacts with an
        // empty name; for uid "u1" the arguments become {"u1", ""}.
        if(!isAll){
        	selection = "Uid=? and Name<>?";
            selectionArgs = new String[]{uid,""} ;
        }else {
        	selection = "Uid=?";
        	selectionArgs = new String[]{uid};
		}
        
        String sortOrder = "Myidx";
        String authoritiesStr  = AUTHORITIES_URI;
        Cursor cursor = cr.query(Uri.parse(authoritiesStr), projection, selection, selectionArgs, sortOrder);
        ArrayList<HashMap<String, Object>> list = ModelUtil.query(cursor);
        if(list !=null && list.size()!=0){
	        for (int i = 0; i < list.size(); i++) {
	        	HashMap<String, Object> map =list.get(i);
	        	MySosNumber mySosNumber = parseFromDatabase(map);
				if(mySosNumber != null){
					myData.add(mySosNumber);
				}
			}
	        
        }else{
	        myData = null;
        }
        
        return myData;
    }
    
    /**
     * 获取本机数据库的所有联系人中未更新到服务端的联系人列表
     *
     * @param context
     * @return
     */
    public static ArrayList<MySosNumber> getMySosNumberNotSync(Context context) {
    	String uid = LoginUtil.getLoginUid(context);
        ArrayList<MySosNumber> myData = new ArrayList<MySosNumber>();
        ContentResolver cr = context.getContentResolver();
        String[] projection = null;
        // Three conditions apply: the current user, a non-empty name, and UpdateState equal to
        // UPDATE_NO passed as text. Only named contacts still waiting to be sent are returned, in
        // Myidx order.
        String selection = "Uid=? and Name<>? and UpdateState=?";
        String[]  selectionArgs = new String[]{uid,"",String.valueOf(UPDATE_NO)};
        String sortOrder = "Myidx";
        String authoritiesStr  = AUTHORITIES_URI;
        Cursor cursor = cr.query(Uri.parse(authoritiesStr), projection, selection, selectionArgs, sortOrder);
        ArrayList<HashMap<String, Object>> list = ModelUtil.query(cursor);
        if(list !=null && list.size()!=0){
	        for (int i = 0; i < list.size(); i++) {
	        	HashMap<String, Object> map =list.get(i);
	        	MySosNumber mySosNumber = parseFromDatabase(map);
				if(mySosNumber != null){
					myData.add(mySosNumber);
				}
			}
	        
        }else{
	        myData = null;
        }
        return myData;
    }

    /**
     * 根据联系人的myIdx号获取紧急联系人的信息
     * @param context
     * @param myIdx
     * @return
     */
    public static MySosNumber getMySosNumberByIndex(Context context ,int myIdx) {
        MySosNumber mySosNumber = null;
        ContentResolver cr = context.getContentResolver();
        String[] projection = null;
        // The match is on Myidx within the logged-in uid. With no sort order, when several rows
        // share the index, the row returned is whichever one the provider yields first.
        String selection = "Uid=? and Myidx=?";
        String[]  selectionArgs = new String[]{LoginUtil.getLoginUid(context), String.valueOf(myIdx)};
        String sortOrder = null;
        String authoritiesStr  = AUTHORITIES_URI;
        Cursor cursor = cr.query(Uri.parse(authoritiesStr), projection, selection, selectionArgs, sortOrder);
        ArrayList<HashMap<String, Object>> list = ModelUtil.query(cursor);
        // Only the first row is used, and null comes back when nothing matches.
        if(list !=null && list.size()!=0){
        	HashMap<String, Object> map = list.get(0);
            mySosNumber = parseFromDatabase(map);
	        
        }
        
        return mySosNumber;
    }

    /**
     * 将联系人插入到数据库
     *
     * @param context
     * @param mySosNumber
     * @return
     */
    public static boolean insertMySosNumber(Context context, MySosNumber mySosNumber) {
    	ContentResolver cr = context.getContentResolver();
    	ContentValues values = new ContentValues();
        // The uid written is the logged-in one, not mySosNumber.uid, so the object's own uid field
        // is ignored on insert.
        values.put("Uid", LoginUtil.getLoginUid(context));
        values.put("Myidx", mySosNumber.myidx);
        values.put("Name", mySosNumber.name);
        values.put("PhoneNumber", mySosNumber.phoneNumber);
        values.put("UpdateState", mySosNumber.updateState);
        values.put("TimeFlag", mySosNumber.timeFlag);//标识
        Uri newuri = cr.insert(Uri.parse(AUTHORITIES_URI), values);
        // Success means the provider returned a URI for the new row; the row id itself is not
        // passed back to the caller.
        if (newuri != null) {
            return true;
        }
        return false;
    }

    /**
     * Overwrites Name, PhoneNumber and UpdateState of the row that matches the object's own uid
     * and myidx, and writes Uid back with the same value. Myidx and TimeFlag are not changed.
     * Returns true when at least one row changed and false when no row matched.
     */
    public static boolean updateMySosNumber(Context context, MySosNumber mySosNumber) {
    	ContentResolver cr = context.getContentResolver();
    	ContentValues values = new ContentValues();
        values.put("Uid", mySosNumber.uid);
        values.put("Name", mySosNumber.name);
        values.put("PhoneNumber", mySosNumber.phoneNumber);
        values.put("UpdateState", mySosNumber.updateState);
        String wheres = "Uid=? and Myidx=?";
        String[] whereArgs = new String[]{mySosNumber.uid, String.valueOf(mySosNumber.myidx)};
        int num = cr.update(Uri.parse(AUTHORITIES_URI), values, wheres, whereArgs);
        return num > 0;
    }

    /**
     * 用户登录成功以后更新所有的sos联系人的uid
     *
     * @param context
     * @return
     */
    public static boolean updateMySosNumUid(Context context) {
    	ContentResolver cr = context.getContentResolver();
    	ContentValues values = new ContentValues();
        String uid = LoginUtil.getLoginUid(context);
        values.put("Uid", uid);
        // Matches rows whose Uid is the empty string and rewrites them to the logged-in uid. With
        // two such rows and login uid "u1", both become "u1" and the method returns true; with
        // none it returns false.
        String wheres = "Uid=?";
        String[] whereArgs = new String[]{""};
        int num = cr.update(Uri.parse(AUTHORITIES_URI), values, wheres, whereArgs);
        return num > 0;
    }

    /**
     * 将指定紧急联系人的状态改为已经更新
     *
     * @param context
     * @return
     */
    public static boolean updateMySosNumberSimpleState(Context context , int myIdx) {
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        // Marks one contact, picked by the logged-in uid and myIdx, as sent.
        values.put("UpdateState", UPDATE_YES);
        String wheres = "Uid=? and Myidx=?";
        String[] whereArgs = new String[]{LoginUtil.getLoginUid(context),String.valueOf(myIdx)};
        int num = cr.update(Uri.parse(AUTHORITIES_URI), values, wheres, whereArgs);
        return num > 0;
    }
    
    /**
     * 将所有的紧急联系人的状态改为已经更新
     *
     * @param context
     * @return
     */
    public static boolean updateMySosNumbersAllState(Context context) {
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("UpdateState", UPDATE_YES);
        // A null selection and null arguments mean every row in the provider is marked UPDATE_YES,
        // whatever its uid; the result is true if any row existed.
        int num = cr.update(Uri.parse(AUTHORITIES_URI), values, null, null);
        return num > 0;
    }

    /**
     * 获取我的sos紧急联系人数据json
     *
     * @param context
     * @return
     */
    public static JSONArray getMySosNumbersUpdateDataJson(Context context) {
        JSONArray jsonArray = null;
        // Built from getMySosNumber with isAll false, so only the current user's contacts with a
        // non-empty name are sent, in Myidx order; null comes back when there are none.
        ArrayList<MySosNumber> myDatas = getMySosNumber(context,false);
        if (myDatas != null && myDatas.size() > 0) {
            try {
                jsonArray = new JSONArray();
                for (MySosNumber data : myDatas) {
                    JSONObject sosNumber = new JSONObject();
                    sosNumber.put("id", data.id);
                    sosNumber.put("uid",data.uid);
                    sosNumber.put("myidx", data.myidx);
                    sosNumber.put("name", data.name);
                    sosNumber.put("phoneNumber", data.phoneNumber);
                    sosNumber.put("updateState", data.updateState);
                    sosNumber.put("timeFlag", data.timeFlag);
                    sosNumber.put("dataType", Const.CURRENT_TYPE_DATA);
                    jsonArray.put(sosNumber);
                }
                LogUtilBase.LogD(TAG, jsonArray.toString());
            } catch (JSONException e) {
            	// On a JSON error the array built so far is still returned, so it may hold fewer
            	// entries than there were contacts.
            	LogUtilBase.LogD(TAG,Log.getStackTraceString(e));
            }
        }
        return jsonArray;
    }

    /**
     * 获取单个sos紧急联系人数据json
     * @param context
     * @param data  更改的数据
     * @return
     */
    public static JSONArray getMySosNumberSimpleUpdateDataJson(Context context,MySosNumber data) {
        // Uses the same entry layout as getMySosNumbersUpdateDataJson but wraps the one given
        // contact in a one-element array; null input gives null.
        JSONArray jsonArray = null;
        if (data != null) {
            try {
                jsonArray = new JSONArray();
                JSONObject sosNumber = new JSONObject();
                sosNumber.put("id", data.id);
                sosNumber.put("uid",data.uid);
                sosNumber.put("myidx", data.myidx);
                sosNumber.put("name", data.name);
                sosNumber.put("phoneNumber", data.phoneNumber);
                sosNumber.put("updateState", data.updateState);
                sosNumber.put("timeFlag", data.timeFlag);
                sosNumber.put("dataType", Const.CURRENT_TYPE_DATA);
                jsonArray.put(sosNumber);
                LogUtilBase.LogD(TAG, "my sosNumber simple data="+jsonArray.toString());
            } catch (JSONException e) {
            	LogUtilBase.LogD("JSONException:",Log.getStackTraceString(e));
            }
        }
        return jsonArray;
    }

    /**
     * 解析服务数据为紧急联系人对象
     *
     * @param item
     * @return
     */
    public static MySosNumber parseSosNumber(JSONObject item) {
        MySosNumber data = null;
        if (item != null) {
            data = new MySosNumber();
            try {
                data.uid = item.getString("uid");
                // The server keys differ from the field names: "idx" goes to myidx and "mobile"
                // goes to phoneNumber.
                data.myidx = item.getInt("idx");
                data.name = item.getString("name");
                data.phoneNumber = item.getString("mobile");
                // Data from the server counts as already sent, so if it is stored with this state,
                // getMySosNumberNotSync will not pick it up.
                data.updateState = UPDATE_YES;
            } catch (JSONException e) {
            	// A missing or mistyped key stops the filling here, but the partly filled object
            	// is still returned, not null. Fields after the failing key keep their defaults,
            	// and id and timeFlag are never set from JSON.
            	LogUtilBase.LogD(TAG,Log.getStackTraceString(e));
            }

        }
        return data;
    }

    /**
     * Turns one column map into an object, or returns null for a null or empty map; the callers
     * skip null results. Id and Myidx go through String.valueOf, while the other columns are cast
     * to String before parsing.
     */
    private static MySosNumber parseFromDatabase(HashMap<String, Object> map) {
        MySosNumber mySosNumber = null;
        if (map != null && map.size() != 0) {
        	mySosNumber = new MySosNumber();
            mySosNumber.id = UtilityBase.parseInt(String.valueOf(map.get("Id")));
            mySosNumber.uid = UtilityBase.parseString((String) map.get("Uid"));
            mySosNumber.myidx = UtilityBase.parseInt(String.valueOf(map.get("Myidx")));
            mySosNumber.name = UtilityBase.parseString((String) map.get("Name"));
            mySosNumber.phoneNumber = UtilityBase.parseString((String) map.get("PhoneNumber"));
            mySosNumber.updateState = UtilityBase.parseInt((String) map.get("UpdateState"));
            mySosNumber.timeFlag = UtilityBase.parseLong((String) map.get("TimeFlag"));
        }
        
        return mySosNumber;
    }

}
