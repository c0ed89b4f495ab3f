/*
 * Reads provinces and cities from the china_province_city database, using one class for both:
 * province rows fill provinceName and provinceSort, and city rows fill cityName and cityProID. A
 * city belongs to the province whose ProSort equals the city's ProID. Each public lookup fetches a
 * DBHelper, runs one or more SQL queries, closes the helper on every exit after obtaining it, and
 * returns null when no rows or no match are found. The methods are static synchronized, so calls
 * lock the class and run one at a time.
 */
package com.zalvilix.app360.data.db;

import android.content.Context;

import com.zalvilix.app360.utils.DBHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class ChinaProvinceData {
	public int cityProID;//city表里面对应的省份id
	public String cityName;//城市名称
	public int provinceSort;//省份id
	public  String provinceName;//省份名称
	

	public static synchronized ArrayList<ChinaProvinceData> getProvinceList(Context context)
	{
		DBHelper mDBHelper = DBHelper.getInstance("china_province_city.db");
		if (mDBHelper == null) 
			return null;
			
		//查询省列表
		String sql = "select * from T_Province";
		ArrayList<HashMap<String, Object>> array = mDBHelper.query(sql);
		// The helper is closed before parsing, since the remaining work only reads the returned
		// maps.
		mDBHelper.close();
		
		ArrayList<ChinaProvinceData> mProvinceList = new ArrayList<ChinaProvinceData>();
		// No rows gives null, not an empty list, so callers must check for null.
		if (array == null || array.size() == 0) 
			return null;
		
		for (int i =0; i<array.size(); i++) 
		{
			HashMap<String, Object> dictionary = array.get(i);
			ChinaProvinceData mFindItem = parseProvince(dictionary);
			if (mFindItem != null) 
				mProvinceList.add(mFindItem);
		}
		return mProvinceList;	
	}
	
	public static synchronized ArrayList<ChinaProvinceData> getCityListByProname(Context context, String proname)
	{
		DBHelper mDBHelper = DBHelper.getInstance("china_province_city.db");
		if (mDBHelper == null) 
			return null;
		
		//查询省份
		String sql = "select * from T_Province where ProName='" + escapeSql(proname)+"'";
		ArrayList<HashMap<String, Object>> array = mDBHelper.query(sql);
		if (array == null || array.size() == 0) 
		{
			mDBHelper.close();
			return null;
		}
		
		HashMap<String, Object> dictionary = array.get(0);
		ChinaProvinceData mProvince = parseProvince(dictionary);
		if (mProvince == null) 
		{
			mDBHelper.close();
			return null;
		}
		
		//查询城市列表
		sql = "select * from T_City where ProID='" + mProvince.provinceSort+"'";
		array = mDBHelper.query(sql);
		mDBHelper.close();
		
		ArrayList<ChinaProvinceData> mCityList = new ArrayList<ChinaProvinceData>();
		if (array == null || array.size() == 0) 
			return null;
		
		for (int i =0; i<array.size(); i++) 
		{
			HashMap<String, Object> cdictionary = array.get(i);
			ChinaProvinceData mFindItem = parseCity(cdictionary);
			if (mFindItem != null) 
				mCityList.add(mFindItem);
		}
		return mCityList;	
	}
	
	public static synchronized ArrayList<ChinaProvinceData> getCityListInProByCityName(Context context, String cityname)
	{
		DBHelper mDBHelper = DBHelper.getInstance("china_province_city.db");
		if (mDBHelper == null) 
			return null;
		
		//查找城市
		String sql = "select * from T_City where CityName='" + escapeSql(cityname)+"'";
		ArrayList<HashMap<String, Object>> array = mDBHelper.query(sql);
		if (array == null || array.size() == 0) 
		{
			mDBHelper.close();
			return null;
		}
				
		HashMap<String, Object> dictionary = array.get(0);
		ChinaProvinceData mCity = parseCity(dictionary);
		if (mCity == null) 
		{
			mDBHelper.close();
			return null;
		}
		
		//查找省份
		sql = "select * from T_Province where ProSort='" + mCity.cityProID+"'";
		array = mDBHelper.query(sql);
		if (array == null || array.size() == 0) 
		{
			mDBHelper.close();
			return null;
		}
						
		HashMap<String, Object> cdictionary = array.get(0);
		ChinaProvinceData mProvince = parseProvince(cdictionary);
		if (mProvince == null) 
		{
			mDBHelper.close();
			return null;
		}
		
		//查询该省的城市列表
		sql = "select * from T_City where ProID='" + mCity.cityProID+"'";
		array = mDBHelper.query(sql);
		mDBHelper.close();
		
		ArrayList<ChinaProvinceData> mCityList = new ArrayList<ChinaProvinceData>();
		if (array == null || array.size() == 0) 
			return null;
		
		for (int i =0; i<array.size(); i++) 
		{
			HashMap<String, Object> pdictionary = array.get(i);
			ChinaProvinceData mFindItem = parseCity(pdictionary);
			mFindItem.provinceName = mProvince.provinceName;
			if (mFindItem != null) 
				mCityList.add(mFindItem);
		}
		return mCityList;	
	}
	
	//转义SQL字符串中的单引号
	private static String escapeSql(String value)
	{
		// Each single quote is doubled so the value stays inside the quoted SQL literal, for
		// example a'b becomes a''b.
		return value == null ? null : value.replace("'", "''");
	}
	
	//解析省份
	private static synchronized ChinaProvinceData parseProvince(HashMap<String, Object> dictionary)
	{
		if (dictionary == null || dictionary.size() == 0) 
			return null;
		
		ChinaProvinceData mItem = new ChinaProvinceData();
		
		String proname = (String)dictionary.get("ProName");
		if (proname != null) 
			mItem.provinceName = proname;
				
		// Column values are cast to String and ProSort is parsed with Integer.parseInt, so a
		// non-numeric value throws, and a missing key leaves the default 0.
		String prosort = (String)dictionary.get("ProSort");
		if (prosort != null) 
			mItem.provinceSort = (Integer.parseInt(prosort));
		
		return mItem;
	}
	
	//解析城市
	private static synchronized ChinaProvinceData parseCity(HashMap<String, Object> dictionary)
	{
		if (dictionary == null || dictionary.size() == 0) 
			return null;
		
		ChinaProvinceData mCity = new ChinaProvinceData();
		
		String cityname = (String)dictionary.get("CityName");
		if (cityname != null) 
			mCity.cityName = cityname;
		
		// The same rule applies as for ProSort: a missing ProID leaves cityProID at 0, and a
		// non-numeric one throws.
		String provincesort = (String)dictionary.get("ProID");
		if (provincesort != null) 
			mCity.cityProID = (Integer.parseInt(provincesort));
		
		return mCity;
	}
}
