// Stand-in for com.hyphenate.easeui.EaseConstant of the app's EaseUI fork (Hyphenate UI kit 3.x): the
// extra keys and chat types the chat screen reads from its arguments.
package com.hyphenate.easeui;

public class EaseConstant {
	public static final String EXTRA_CHAT_TYPE = "chatType";
	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;
}
