/*
 * Saves, deletes and reads chat records through a ContentResolver at one fixed content URI,
 * mapping the public fields to the Uid, Mid, Question and Time columns. Lookups and deletes match
 * on the Mid column.
 */
package com.zalvilix.app360.data.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class ChatMessage {
	private final static String AUTHORITIES_URI = "content://com.zalvilix.app360.contentprovider/ChatMessage";
	
	public int id;
	public String uid;
	public String question;
	public String mid;
	public Long time;
	
	public static int insertMessage(Context context, ChatMessage msg) {
		ContentResolver cr = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("Uid", msg.uid);
		values.put("Mid", msg.mid);
		values.put("Question", msg.question);
		values.put("Time", msg.time);
		Uri uri = cr.insert(Uri.parse(AUTHORITIES_URI), values);
		//获取保存的记录的id
		String lastpath = uri.getLastPathSegment();
		// A returned Uri ending in /42 yields 42, and a segment that is not a number throws
		// NumberFormatException.
		return Integer.parseInt(lastpath);
	}
	//根据Mid删除
	public static boolean deleteMessage(Context context, String pid) {
		ContentResolver cr = context.getContentResolver();
		int i = cr.delete(Uri.parse(AUTHORITIES_URI), "Mid=?",
				new String[]{String.valueOf(pid)});
		// This is true when one or more rows had that Mid, and every matching row is removed, not
		// just the first.
		return i > 0;
	}
	
	public static ChatMessage getChatMessage(Context context, String mid) {
		ContentResolver cr = context.getContentResolver();
		Cursor c = cr.query(Uri.parse(AUTHORITIES_URI), null, "Mid=?", new String[]{mid}, null);
		ChatMessage msg = null;
		// Only the first matching row is read, and with no match the method returns null.
		if (c.moveToFirst()) {
			msg = new ChatMessage();
			int _id = c.getInt(c.getColumnIndex("Id"));
			Long time = c.getLong(c.getColumnIndex("Time"));
			String uid = c.getString(c.getColumnIndex("Uid"));
			String question = c.getString(c.getColumnIndex("Question"));
			msg.id = _id;
			msg.uid = uid;
			msg.time = time;
			msg.mid = mid;
			msg.question = question;
		}
		c.close();
		return msg;
	}
}
