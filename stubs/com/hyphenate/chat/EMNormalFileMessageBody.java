// Stand-in for com.hyphenate.chat.EMNormalFileMessageBody of the Hyphenate (Easemob) IM SDK 3.x: a
// file sent in a chat. The stand-in keeps the local path only (nothing is uploaded).
package com.hyphenate.chat;

public class EMNormalFileMessageBody extends EMMessageBody {
	final String localUrl;
	final String fileName;

	EMNormalFileMessageBody(String localUrl, String fileName) {
		this.localUrl = localUrl;
		this.fileName = fileName;
	}

	@Override
	public String toString() {
		return "file:\"" + fileName + "\"";
	}
}
