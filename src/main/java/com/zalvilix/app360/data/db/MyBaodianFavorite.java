/*
 * Keeps favourited articles in the MyBaodianFavorite table through the app's content provider.
 * Callers pass and receive News objects rather than this class: insertMyBaodianFavorite copies
 * News fields into columns, and parseFromDatabase rebuilds a News from each row. The public fields
 * here name the stored columns, but the shown methods never fill them.
 */
package com.zalvilix.app360.data.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zalvilix.app360.data.net.News;
import com.zalvilix.lib.utils.ModelUtil;
import com.zalvilix.lib.utils.UtilityBase;

import java.util.ArrayList;
import java.util.HashMap;

public class MyBaodianFavorite {
	private static final String AUTHORITIES_URI = "content://com.zalvilix.app360.contentprovider/MyBaodianFavorite";

	public int id;
	/** 文章id */
	public int newsId;
	/** 所属app */
	public String appType;
	/** 图片路径 */
	public String imageUrl;
	/** 文章简介 */
	public String introduction;
	/** 文章标题 */
	public String title;
	/** 文章作者 */
	public String author;
	/** 发表时间 */
	public String pubDate;

	/**
	 * 获取我的保典收藏列表
	 * 
	 * @return
	 */
	public synchronized static ArrayList<News> getMyBaodianFavorite(Context context) {

		ContentResolver contresolver = context.getContentResolver();
		// An empty selection with no arguments returns every stored favourite. The result is null
		// when there are none.
		Cursor cursor = contresolver.query(Uri.parse(AUTHORITIES_URI), null, "", new String[] {}, null);

		ArrayList<HashMap<String, Object>> queryList = ModelUtil.query(cursor);
		ArrayList<News> newsList = null;
		if (queryList != null && queryList.size() != 0) {
			newsList = new ArrayList<News>();

			for (int arrayIndex = 0; arrayIndex < queryList.size(); arrayIndex++) {

				HashMap<String, Object> dictionary = queryList.get(arrayIndex);
				News news = parseFromDatabase(dictionary);
				if (news != null) {
					newsList.add(news);
				}
			}
		}
		return newsList;
	}

	/**
	 * 获取我的保典收藏列表
	 * 
	 * @return
	 */
	public synchronized static ArrayList<News> getMyBaodianFavorite(Context context, int newsId) {

		// Filters by NewsId. A non-null result means at least one stored row has that article id.
		ContentResolver contresolver = context.getContentResolver();
		Cursor cursor = contresolver.query(Uri.parse(AUTHORITIES_URI), null, "NewsId=?",
				new String[] { String.valueOf(newsId) }, null);

		ArrayList<HashMap<String, Object>> queryList = ModelUtil.query(cursor);
		ArrayList<News> newsList = null;
		if (queryList != null && queryList.size() != 0) {
			newsList = new ArrayList<News>();

			for (int arrayIndex = 0; arrayIndex < queryList.size(); arrayIndex++) {

				HashMap<String, Object> dictionary = queryList.get(arrayIndex);
				News news = parseFromDatabase(dictionary);
				if (news != null) {
					newsList.add(news);
				}
			}
		}
		return newsList;
	}

	/**
	 * News.id goes into the NewsId column, and the table's own Id is left to the provider. The
	 * result is true when a URI came back.
	 */
	public synchronized static boolean insertMyBaodianFavorite(Context context, News news) {
		ContentResolver contresolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("NewsId", news.getId());
		values.put("AppType", news.appType);
		values.put("ImageUrl", news.getImage());
		values.put("Introduction", news.getIntroduction());
		values.put("Title", news.getTitle());
		values.put("Author", news.getAuthor());
		values.put("PubDate", news.getPubDate());
		Uri uri = contresolver.insert(Uri.parse(AUTHORITIES_URI), values);

		if (uri != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Removes every row whose NewsId equals newsId, with the number written directly into the
	 * selection text.
	 */
	public static void deleteReminder(Context context, int newsId) {
		ContentResolver contresolver = context.getContentResolver();
		// No return value is checked, so a caller cannot tell whether any row was removed.
		contresolver.delete(Uri.parse(AUTHORITIES_URI), "NewsId=" + newsId, null);

	}

	/**
	 * The NewsId column becomes News.id, and the table's own Id column is not read. Text columns
	 * are cast to String directly.
	 */
	private synchronized static News parseFromDatabase(HashMap<String, Object> dictionary) {
		if (dictionary != null && dictionary.size() != 0) {
			News obj = new News();
			obj.id = UtilityBase.parseInt(String.valueOf(dictionary.get("NewsId")));
			obj.appType = UtilityBase.parseString((String) dictionary.get("AppType"));
			obj.setImage(UtilityBase.parseString((String) dictionary.get("ImageUrl")));
			obj.setIntroduction(UtilityBase.parseString((String) dictionary.get("Introduction")));
			obj.setTitle(UtilityBase.parseString((String) dictionary.get("Title")));
			obj.setAuthor(UtilityBase.parseString((String) dictionary.get("Author")));
			obj.setPubDate(UtilityBase.parseString((String) dictionary.get("PubDate")));
			return obj;
		}
		return null;
	}
}
