/*
 * Loads every row of the City table in city.db, sorted by NameSort, into CityModel objects holding
 * the city name and its sort key. getCitys returns null when the helper is missing or the table is
 * empty, and otherwise returns the list in query order.
 */
package com.zalvilix.app360.data.db;

import com.zalvilix.app360.utils.DBHelper;
import com.zalvilix.lib.utils.UtilityBase;

import java.util.ArrayList;
import java.util.HashMap;

public class CityModel {

	public String cityName;
	public String nameSort;
	
	public static synchronized ArrayList<CityModel> getCitys()
	{
		DBHelper mDBHelper = DBHelper.getInstance("city.db");
		if (mDBHelper == null) 
			return null;
			
		//查找城市信息
		String sql = "select * from City order by NameSort";
		ArrayList<HashMap<String, Object>> array = mDBHelper.query(sql);
		mDBHelper.close();
		
		ArrayList<CityModel> mCityList = new ArrayList<CityModel>();
		// No rows gives null rather than an empty list.
		if (array == null || array.size() == 0) 
			return null;
		
		for (int i =0; i<array.size(); i++) 
		{
			HashMap<String, Object> dictionary = array.get(i);
			CityModel mFindItem = parseFromDatabase(dictionary);
			if (mFindItem != null) 
				mCityList.add(mFindItem);
		}
		return mCityList;	
	}

	private static synchronized CityModel parseFromDatabase(HashMap<String, Object> dictionary)
	{
		if (dictionary == null || dictionary.size() == 0) 
			return null;
		
		CityModel mItem = new CityModel();
		
		// Both values pass through UtilityBase.parseString before they are stored.
		mItem.cityName = UtilityBase.parseString((String)dictionary.get("CityName"));
		mItem.nameSort = UtilityBase.parseString((String)dictionary.get("NameSort"));
		
		return mItem;
	}
}
