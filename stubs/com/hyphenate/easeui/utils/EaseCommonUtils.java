// Stand-in for com.hyphenate.easeui.utils.EaseCommonUtils of the app's EaseUI fork (Hyphenate UI kit
// 3.x): the one-line preview of a message.
package com.hyphenate.easeui.utils;

import android.content.Context;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

public class EaseCommonUtils {
	/** A text message shows its text; a video or file its kind. */
	public static String getMessageDigest(EMMessage message, Context context) {
		switch (message.getType()) {
		case TXT:
			return ((EMTextMessageBody) message.getBody()).getMessage();
		case VIDEO:
			return "[视频]";
		default:
			return "[文件]";
		}
	}
}
