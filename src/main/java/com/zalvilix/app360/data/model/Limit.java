/*
 * Reads one page of the logged-in user's blood sugar, pedometer or blood pressure rows from
 * main.db through DBHelper, and turns each row map into a model object. Each query embeds the user
 * id and the date filter as quoted literals passed through escapeSql. Results are paged 20 rows at
 * a time by a one-based index.
 */
package com.zalvilix.app360.data.model;

import android.content.Context;

import com.zalvilix.app360.data.db.MyBlood;
import com.zalvilix.app360.data.db.MyBloodPressure;
import com.zalvilix.app360.data.db.MyPedometer;
import com.zalvilix.app360.utils.DBHelper;
import com.zalvilix.app360.utils.LoginUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class Limit {
	
	/**
	 * 分页获取血糖列表，每页20条
	 */
	public static ArrayList<MyBlood> getMyBloodData(Context context,String date,int index){
		DBHelper dbHelper = DBHelper.getInstance("main.db");
		if(dbHelper == null){
			return null;
		}
		
		ArrayList<MyBlood> logList = null;
		// Matches rows whose DateStr starts with date, so a shorter prefix covers a wider range,
		// newest Time first. The one-based index becomes an offset: index 1 gives Limit 0,20 and
		// index 3 gives Limit 40,20.
		String sql= "select *from MyBlood "
				+ " where Uid = '"+escapeSql(LoginUtil.getLoginUid(context))+"' "
						+ "and DateStr like '"+escapeSql(date)+"%'"
						+ "order by Time desc Limit " +(index-1) *20 + ",20";
		ArrayList<HashMap<String, Object>> message = dbHelper.query(sql);

		// The helper is closed as soon as query returns; the rows are already held in the returned
		// list of maps, so parsing does not need the connection.
		dbHelper.close();
		logList = new ArrayList<MyBlood>();
		
		if(message != null && message.size() != 0){
			for (int i = 0; i < message.size(); i++) {
				HashMap<String, Object> dic = message.get(i);
				MyBlood blood = MyBlood.parseFromDatabase(dic);
				if(blood != null){
					logList.add(blood);
				}
				
			}
			
		}else{
			// No rows, or a null query result, gives null rather than an empty list. An empty list
			// comes back only when rows exist but every parseFromDatabase call returns null.
			logList = null;
		}
		
		return logList;
		
	}
	
	public static ArrayList<MyPedometer> getMyPedometerDetailData(Context context,String dateStr,int index){
		
		DBHelper dbHelper = DBHelper.getInstance("main.db");
		if(dbHelper == null){
			return null;
		}
		ArrayList<MyPedometer> logList = null;
		
		// Unlike the other two queries, DateStr must equal dateStr exactly, and rows are ordered
		// by Id descending.
		String getSql ="select *from MyPedometerData "
				+ " where Uid = '"+escapeSql(LoginUtil.getLoginUid(context))+"' "
						+ "and DateStr = '"+escapeSql(dateStr)+"'"
								+ "order by Id desc Limit " +(index-1) *20 + ",20";
		
		ArrayList<HashMap<String, Object>> datas = dbHelper.query(getSql);
		dbHelper.close();
		logList = new ArrayList<MyPedometer>();
		
		if(datas != null && datas.size() != 0){
			for (int i = 0; i < datas.size(); i++) {
				HashMap<String, Object> dic = datas.get(i);
				MyPedometer data = MyPedometer.parseFromDatabase(dic);
				if(data != null){
					logList.add(data);
				}
				
			}
			
		}else{
			logList = null;
		}
		
		return logList;
		
	}
	
	public static ArrayList<MyBloodPressure> getMyBloodPressureData(Context context,String date,int index){
		DBHelper dbHelper = DBHelper.getInstance("main.db");
		if(dbHelper == null){
			return null;
		}
		
		ArrayList<MyBloodPressure> logList = null;
		// Filters on the Date column by prefix and orders by CheckTime descending, with the same
		// 20-row paging.
		String sql= "select *from MyBloodPressure "
				+ " where Uid = '"+escapeSql(LoginUtil.getLoginUid(context))+"' "
						+ "and Date like '"+escapeSql(date)+"%'"
						+ "order by CheckTime desc Limit " +(index-1) *20 + ",20";
		ArrayList<HashMap<String, Object>> message = dbHelper.query(sql);

		dbHelper.close();
		logList = new ArrayList<MyBloodPressure>();
		
		if(message != null && message.size() != 0){
			for (int i = 0; i < message.size(); i++) {
				HashMap<String, Object> dic = message.get(i);
				MyBloodPressure model = MyBloodPressure.parseFromDatabase(dic);
				if(model != null){
					logList.add(model);
				}
			}
			
		}else{
			logList = null;
		}
		
		return logList;
		
	}
	
	// 转义单引号，防止拼接进SQL的值破坏语句
	private static String escapeSql(Object value){
		// Doubling each single quote keeps the value inside its SQL string literal, e.g. O'Brien
		// becomes O''Brien; String.valueOf turns a null value into the text null.
		return String.valueOf(value).replace("'", "''");
	}
	
}
