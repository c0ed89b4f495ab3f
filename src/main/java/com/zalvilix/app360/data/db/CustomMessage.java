/*
 * Stores and reads per-user messages in the MyMessage table. Reads for the message list go
 * straight to a DBHelper on "main.db"; inserts, updates, deletes and the unread check go through
 * the app's content provider. getCustomMessageList picks the logged-in user's uid from LoginUtil
 * and hands SQL to getMessageList, which turns each row map into an object via parseFromDatabase.
 * parseCustomMessage builds an object from a JSON payload but leaves uid and ifRead unset, so a
 * caller must fill both before insertMyMessage writes them. Every method is static synchronized,
 * so all of them share the class lock.
 */
package com.zalvilix.app360.data.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.zalvilix.app360.utils.DBHelper;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.ModelUtil;
import com.zalvilix.lib.utils.UtilityBase;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class CustomMessage {
	/**
	 * Flag values accepted by getCustomMessageList: 100 selects all messages, 101 unread only, 102
	 * read only.
	 */
	public final static int LIST_ALL = 100;			//全部

	/**
	 * Content provider address for the MyMessage table, used by every write and by the unread
	 * check.
	 */
	private static final String AUTHORITIES_URI = "content://com.zalvilix.app360.contentprovider/MyMessage";

	public final static int LIST_READ_TRUE = 102;		//已读
	/**
	 * Values stored in the IfRead column: 10 means read and 11 means unread. They are separate
	 * from the LIST_* flags, which only choose a query.
	 */
	public final static int IF_READ_TRUE = 10;
	public final static int LIST_READ_FALE = 101;		//未读
	public final static int IF_READ_FALSE = 11;
	/** 自增id */
	public int id;
	/** 消息类型 */
	public int msgType;
	/** 消息发布时间 */
	public long pubTime;
	/** 消息标题 */
	public String topic;
	/** 消息内容 */
	public String content;
	/** 所属用户id */
	public String uid;
	public long lastgettime;

	/** 是否已读 */
	public int ifRead;

	/**
	 * With LIST_ALL, unread rows come first and read rows second, each newest first; for example,
	 * 2 unread and 3 read give 5 items with the 2 unread at the front. With LIST_ALL the result is
	 * an empty list when nothing matches, but the other branch returns null in that case.
	 */
	public synchronized static ArrayList<CustomMessage> getCustomMessageList(Context context, int flag) {
		String uid = LoginUtil.getLoginUid(context);
		ArrayList<CustomMessage> msgList = null;
		if (flag == LIST_ALL) {
			String sqlNoRead = "select * from MyMessage where Uid=? and IfRead=? order by PubTime desc";
			String[] argsNoRead = { uid, String.valueOf(IF_READ_FALSE) };
			ArrayList<CustomMessage> noReadmsgList = getMessageList(sqlNoRead, argsNoRead);

			String sqlRead = "select * from MyMessage where Uid=? and IfRead=? order by PubTime desc";
			String[] argsRead = { uid, String.valueOf(IF_READ_TRUE) };
			ArrayList<CustomMessage> readmsgList = getMessageList(sqlRead, argsRead);

			msgList = new ArrayList<CustomMessage>();

			// Each half may be null, because getMessageList returns null when it finds no rows.
			if (noReadmsgList != null && noReadmsgList.size() > 0) {
				for (CustomMessage msg : noReadmsgList) {
					msgList.add(msg);
				}
			}
			if (readmsgList != null && readmsgList.size() > 0) {
				for (CustomMessage msg : readmsgList) {
					msgList.add(msg);
				}
			}

		} else {
			String sqlIfRead = "select * from MyMessage where Uid=? and IfRead=? order by PubTime desc";
			// Only LIST_READ_TRUE selects read rows; any other flag, including LIST_READ_FALE,
			// falls through to unread.
			String[] argsIfRead = { uid, String.valueOf(flag == LIST_READ_TRUE ? IF_READ_TRUE : IF_READ_FALSE) };
			msgList = getMessageList(sqlIfRead, argsIfRead);

		}

		return msgList;
	}

	/**
	 * Returns null when the helper is unavailable or the query has no rows. Otherwise it returns
	 * one object per row, skipping rows that parseFromDatabase rejects.
	 */
	private synchronized static ArrayList<CustomMessage> getMessageList(String sql, String[] args) {
		DBHelper dbHelp = DBHelper.getInstance("main.db");
		ArrayList<CustomMessage> messgeList = null;
		if (dbHelp != null) {
			ArrayList<HashMap<String, Object>> queryList = dbHelp.query(sql, args);
			if (queryList != null && queryList.size() != 0) {
				messgeList = new ArrayList<CustomMessage>();

				for (int arrayIndex = 0; arrayIndex < queryList.size(); arrayIndex++) {
					HashMap<String, Object> dictionary = queryList.get(arrayIndex);
					CustomMessage message = parseFromDatabase(dictionary);
					if (message != null) {
						messgeList.add(message);
					}
				}
			}
		}

		return messgeList;
	}

	/**
	 * Id is not written. The result is true only when the provider returned a URI for the new row.
	 */
	public synchronized static boolean insertMyMessage(Context context, CustomMessage message) {
		ContentResolver contresolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("MsgType", message.msgType);
		values.put("PubTime", message.pubTime);
		values.put("Topic", message.topic);
		values.put("Content", message.content);
		values.put("Uid", message.uid);
		values.put("IfRead", message.ifRead);
		Uri uri = contresolver.insert(Uri.parse(AUTHORITIES_URI), values);

		if (uri != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Deletes only the logged-in user's rows. It returns false both on failure and when that user
	 * had no messages.
	 */
	public synchronized static boolean deleteAllMessage(Context context) {
		ContentResolver contresolver = context.getContentResolver();
		int deleteCount = contresolver.delete(Uri.parse(AUTHORITIES_URI), "Uid=?",
				new String[] { LoginUtil.getLoginUid(context) });

		if (deleteCount > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The Uid condition means an id belonging to another user updates nothing and returns false.
	 * Pass IF_READ_TRUE or IF_READ_FALSE, because the list queries match only those two values.
	 */
	public synchronized static boolean updateMessageIfRead(Context context, int id, int ifRead) {
		ContentResolver contresolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("IfRead", ifRead);
		int update = contresolver.update(Uri.parse(AUTHORITIES_URI), values, "Uid=? and Id=?",
				new String[] { LoginUtil.getLoginUid(context), String.valueOf(id) });

		if (update > 0) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Returns true when the logged-in user has at least one row with IfRead equal to
	 * IF_READ_FALSE.
	 */
	public synchronized static boolean checkCustomMessageIfNoRead(Context context) {
		ContentResolver contresolver = context.getContentResolver();

		Cursor cursor = contresolver.query(Uri.parse(AUTHORITIES_URI), null, "Uid=? and IfRead=?", new String[] {
				LoginUtil.getLoginUid(context), String.valueOf(IF_READ_FALSE) }, null);

		ArrayList<HashMap<String, Object>> queryList = ModelUtil.query(cursor);

		if (queryList != null && queryList.size() > 0) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Returns null for a null or empty row map. String.valueOf turns each column value into text
	 * before parsing, so a missing key reaches the parser as "null".
	 */
	private synchronized static CustomMessage parseFromDatabase(HashMap<String, Object> dictionary) {
		if (dictionary == null || dictionary.size() == 0) {
			return null;
		}
		CustomMessage message = new CustomMessage();
		message.id = UtilityBase.parseInt(String.valueOf(dictionary.get("Id")));
		message.msgType = UtilityBase.parseInt(String.valueOf(dictionary.get("MsgType")));
		message.pubTime = UtilityBase.parseLong(String.valueOf(dictionary.get("PubTime")));
		message.topic = UtilityBase.parseString(String.valueOf(dictionary.get("Topic")));
		message.content = UtilityBase.parseString(String.valueOf(dictionary.get("Content")));
		message.uid = UtilityBase.parseString(String.valueOf(dictionary.get("Uid")));
		message.ifRead = UtilityBase.parseInt(String.valueOf(dictionary.get("IfRead")));
		return message;
	}

	/**
	 * Same as deleteAllMessage, but for a uid given by the caller rather than the logged-in one.
	 */
	public synchronized static boolean deleteAllMyMessage(Context context, String uid) {

		ContentResolver contresolver = context.getContentResolver();
		int deleteCount = contresolver.delete(Uri.parse(AUTHORITIES_URI), "Uid=?", new String[] { uid });

		if (deleteCount > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 解析自定义消息内容
	 * 
	 * @param obj
	 * @return
	 */
	public synchronized static CustomMessage parseCustomMessage(JSONObject obj) {
		// A null JSON object yields null; any other object yields a message, even if parsing fails
		// partway.
		if (obj != null) {
			CustomMessage msgObj = new CustomMessage();
			try {
				msgObj.id = UtilityBase.parseJsonKeyInt(obj, "msgid");
				String mType = UtilityBase.parseJsonKeyString(obj, "msgtype");
				// Three recognised msgtype labels map to 100, 101 and 102; any other label falls
				// back to 100.
				if (mType.equals("怡诺医生")) {
					msgObj.msgType = 100;
				} else if (mType.equals("系统通知")) {
					msgObj.msgType = 101;
				} else if (mType.equals("医院通知")) {
					msgObj.msgType = 102;
				} else {
					msgObj.msgType = 100;
				}
				String topic = UtilityBase.parseJsonKeyString(obj, "title");
				String contentstr = UtilityBase.parseJsonKeyString(obj, "content");
				long timestamp = UtilityBase.parseJsonKeyLong(obj, "addtime");

				// addtime arrives in seconds and pubTime is kept in milliseconds, so 12 becomes
				// 12000.
				msgObj.pubTime = timestamp * 1000;
				msgObj.topic = topic;
				msgObj.content = contentstr;
			} catch (Exception e) {
				LogUtilBase.LogD("JSONException:", Log.getStackTraceString(e));
			}
			return msgObj;

		} else {
			return null;
		}
	}
}
