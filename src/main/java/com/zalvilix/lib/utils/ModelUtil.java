/*
 * Reads every row from the cursor's current position onward into a list of maps from column name
 * to value, then closes the cursor even when reading throws. Callers must not use the cursor after
 * this call.
 */
package com.zalvilix.lib.utils;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 数据库查询结果转换
 */
public class ModelUtil {
	/**
	 * 把游标的全部行转为列表，每行一个 HashMap：键为列名，值为该列的字符串值（NULL 列为 null，
	 * BLOB 列为 byte[]）。游标读完后在这里关闭；游标为 null 时返回空列表。
	 */
	public static ArrayList<HashMap<String, Object>> query(Cursor cursor) {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		if (cursor == null) {
			return list;
		}
		try {
			// Duplicate column names, for example from a join, map to the same key, so the later
			// column overwrites the earlier one.
			String[] columns = cursor.getColumnNames();
			while (cursor.moveToNext()) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				for (int i = 0; i < columns.length; i++) {
					// The type is checked per row and column because SQLite stores a type per
					// value. Integer and float values arrive as strings through getString.
					int type = cursor.getType(i);
					if (type == Cursor.FIELD_TYPE_NULL) {
						map.put(columns[i], null);
					} else if (type == Cursor.FIELD_TYPE_BLOB) {
						map.put(columns[i], cursor.getBlob(i));
					} else {
						map.put(columns[i], cursor.getString(i));
					}
				}
				list.add(map);
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
