/*
 * Keeps a user's delivery addresses as content-provider rows and reads them back as objects.
 * Writes go through ContentValues, with the sync state stored in the Flag column; reads turn the
 * cursor into column maps with ModelUtil.query and build objects in parseFromDatabase. Insert
 * takes the uid from the passed object, while delete, update and the list query all filter on the
 * logged-in uid.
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
 * 我的收货地址信息
 */
public class MyStoreAddress {

    private static final String TAG = "MyStoreAddress";
    private static final String AUTHORITIES_URI = "content://com.zalvilix.app360.contentprovider/MyStoreAddress";
    public static final int UPDATE_NO = 10;//没有更新
    public static final int UPDATE_YES = 11;//已经更新
	
	public int id;
	public String uid ;     //登陆用户的UID
	public String name;    //名称
	public String phone; 	//联系人电话
	public String city; 	//所在城市
	public String address;  //详细地址
	public int updateState; //更新状态
	
	
	/**
     * 插入我的收货地址
     * @param context
     * @param addressItem 要插入的地址
     * @return 新插入地址的id
     */
    public synchronized static int insertMyStoreAddress(Context context, MyStoreAddress addressItem) {
    	ContentResolver cr = context.getContentResolver();
    	ContentValues values = new ContentValues();
        values.put("Uid", addressItem.uid);
        values.put("Name", addressItem.name);
        values.put("Phone", addressItem.phone);
        values.put("City", addressItem.city);
        values.put("Address", addressItem.address);
        values.put("Flag", addressItem.updateState);
        Uri newuri = cr.insert(Uri.parse(AUTHORITIES_URI), values);
        // The new row id is read from the last path segment of the returned URI, so a URI ending
        // in "/7" gives 7; the segment must be a whole number for Integer.parseInt.
        String lastPath = newuri.getLastPathSegment();
        return Integer.parseInt(lastPath);
    }


    /**
     * 删除用户在本机的收货地址
     * @param context
     * @return
     */
    public synchronized static boolean deleteMyStoreAddress(Context context) {
    	ContentResolver cr = context.getContentResolver();
        String wheres = "Uid=?";
        String[] whereArgs = new String[]{LoginUtil.getLoginUid(context)};
        // Removes every address of the logged-in user in one call and returns true when at least
        // one row was deleted.
        int num = cr.delete(Uri.parse(AUTHORITIES_URI), wheres, whereArgs);
       return  num >0;
    }
    
    /**
     * 更新用户本机的收货地址的更新状态为已经更新
     * @param context
     * @return
     */
    public synchronized static boolean updateMyStoreAddressUpdateState(Context context) {
    	ContentResolver cr = context.getContentResolver();
    	ContentValues values = new ContentValues();
        // Marks all of the current user's addresses as sent at once.
        values.put("Flag", UPDATE_YES);
        String wheres = "Uid=?";
        String[] whereArgs = new String[]{LoginUtil.getLoginUid(context)};
        int num = cr.update(Uri.parse(AUTHORITIES_URI), values, wheres, whereArgs);
        return num>0;
    }
    
    /**
     * 更新我的收货地址信息
     * @param context
     * @param addressItem
     * @return
     */
    public static boolean updateMyStoreAddress(Context context, MyStoreAddress addressItem) {
    	ContentResolver cr = context.getContentResolver();
    	ContentValues values = new ContentValues();
        values.put("Name", addressItem.name);
        values.put("Phone", addressItem.phone);
        values.put("City", addressItem.city);
        values.put("Address", addressItem.address);
        values.put("Flag", addressItem.updateState);
        // The filter is only the uid, so every address of the logged-in user is overwritten with
        // this one item's values. With three stored addresses, all three end up identical and the
        // method returns true.
        String wheres = "Uid=?";
        String[] whereArgs = new String[]{LoginUtil.getLoginUid(context)};
        int num = cr.update(Uri.parse(AUTHORITIES_URI), values, wheres, whereArgs);
        return num > 0;
    }
    
    
    /**
     * 获取我的收货地址信息
     * @param context
     * @return
     */
    public static ArrayList<MyStoreAddress> getMyStoreAddressesList(Context context) {

        ContentResolver cr = context.getContentResolver();
        String[] projection = null;
        String selection = "Uid=?";
        String[] selectionArgs = new String[]{LoginUtil.getLoginUid(context)};
        // Rows come back with the highest Id first, and an empty result gives null rather than an
        // empty list.
        String sortOrder = "Id desc";
        String authoritiesStr  = AUTHORITIES_URI;
        Cursor cursor = cr.query(Uri.parse(authoritiesStr), projection, selection, selectionArgs, sortOrder);
        ArrayList<HashMap<String, Object>> list = ModelUtil.query(cursor);
        ArrayList<MyStoreAddress> myData = null;
        if(list != null && list.size() !=0){
        	myData = new ArrayList<MyStoreAddress>();
        	for (int i = 0; i < list.size(); i++) {
            	HashMap<String, Object> map =list.get(i);
            	MyStoreAddress addressItem = parseFromDatabase(map);
    			myData.add(addressItem);
            }
        }
        return myData;
    }


    private static MyStoreAddress parseFromDatabase(HashMap<String, Object> map) {
    	MyStoreAddress  myData = null;
    	// Every column value goes through String.valueOf before parsing, and the sync state is
    	// read back from Flag; a null or empty map gives null.
    	if(map != null && map.size()!=0){
    		myData = new MyStoreAddress();
    		myData.id = UtilityBase.parseInt(String.valueOf(map.get("Id")));
    		myData.uid = UtilityBase.parseString(String.valueOf(map.get("Uid")));
    		myData.name = UtilityBase.parseString(String.valueOf(map.get("Name")));
    		myData.phone = UtilityBase.parseString(String.valueOf(map.get("Phone")));
    		myData.city = UtilityBase.parseString(String.valueOf(map.get("City")));
    		myData.address = UtilityBase.parseString(String.valueOf(map.get("Address")));
    		myData.updateState = UtilityBase.parseInt(String.valueOf(map.get("Flag")));
    	}
    	return myData;
    }
    
}
