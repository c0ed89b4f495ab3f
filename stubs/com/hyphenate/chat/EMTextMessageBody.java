// Stand-in for com.hyphenate.chat.EMTextMessageBody of the Hyphenate (Easemob) IM SDK 3.x: the text of
// a text message.
package com.hyphenate.chat;

public class EMTextMessageBody extends EMMessageBody {
	final String message;

	EMTextMessageBody(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "txt:\"" + message + "\"";
	}
}
