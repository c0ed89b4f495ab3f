/*
 * Models one comment on a consultation, with constants for comment view modes and author types.
 * parseZiXunComment fills it from server JSON and picks the name key from the author type.
 * getZixunCommentHashMap flattens a comment into string pairs. The voice fields are never set by
 * the parser, so they have to be filled elsewhere before the map copies them.
 */
package com.zalvilix.app360.data.net;

import android.util.Log;

import com.zalvilix.lib.utils.LogUtilBase;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ZixunComment {

	/** 评论显示类型-最新评论 */
	public static final int COMMENTS_NEW = 1;
	/** 评论显示类型-所有评论 */
	public static final int COMMENTS_ALL = 0;

	/** 用户评论 */
	public static final int TYPE_USER = 0;
	/** 医生评论 */
	public static final int TYPE_DOCTOR = 1;

	/** 评论用户id */
	public String uid;
	/** 评论用户名字 */
	public String name;
	/** 评论用户头像URL */
	public String headImageUrl;
	/** 评论内容 */
	public String content;
	/** 评论时间（毫秒） */
	public long time;
	/** 本地播放路径 */
	public String yuyinLocalPlayPath;
	/** 下载语音路径 */
	public String yuyinDownloadUrl;
	/** 是否是语音 */
	public boolean isYuYin;
	/** 评论的类型：0用户，1医生 */
	public int type;

	/**
	 * 解析json数据成ZixunComment
	 * 
	 * @param json
	 *            评论json数据
	 */
	public static ZixunComment parseZiXunComment(JSONObject json) {

		ZixunComment comment = null;

		if (json != null) {
			try {
				comment = new ZixunComment();
				// Type 0 reads the name from realname and type 1 from doctname; any other type
				// leaves name null but keeps parsing.
				int type = json.getInt("type");
				comment.type = type;
				if (type == TYPE_USER) {
					comment.name = json.getString("realname");
				} else if (type == TYPE_DOCTOR) {
					comment.name = json.getString("doctname");
				}
				comment.uid = json.getString("uid");
				comment.headImageUrl = json.getString("head");
				comment.content = json.getString("message");
				// timeFlag is in seconds and is scaled to milliseconds, so 1500 becomes 1500000.
				comment.time = json.getLong("timeFlag") * 1000L;

			} catch (JSONException e) {
				LogUtilBase.LogD("JSONException:", Log.getStackTraceString(e));
			}
		}
		return comment;
	}

	/**
	 * 获取zixunComment的HashMap轻量级对象
	 * 
	 * @param comment
	 */
	public static HashMap<String, String> getZixunCommentHashMap(ZixunComment comment) {

		// A null comment gives a null map, not an empty one.
		HashMap<String, String> map = null;
		if (comment != null) {
			map = new HashMap<String, String>();
			map.put("uid", comment.uid);
			map.put("name", comment.name);
			map.put("content", comment.content);
			// Numbers and booleans are stored as their string forms, so isYuYin becomes "true" or
			// "false"; headImageUrl, type and yuyinDownloadUrl are not copied.
			map.put("time", comment.time + "");

			map.put("yuyinLocalPlayPath", comment.yuyinLocalPlayPath);

			map.put("isYuYin", comment.isYuYin + "");
		}
		return map;
	}

}
