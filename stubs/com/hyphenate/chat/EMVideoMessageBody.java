// Stand-in for com.hyphenate.chat.EMVideoMessageBody of the Hyphenate (Easemob) IM SDK 3.x: a video
// file, its thumbnail and its length. The stand-in keeps the local paths only (nothing is uploaded).
package com.hyphenate.chat;

import java.io.File;

public class EMVideoMessageBody extends EMMessageBody {
	final String localUrl;
	final String localThumb;
	final int duration;
	final long fileLength;

	EMVideoMessageBody(String videoFilePath, String thumbPath, int duration, long fileLength) {
		this.localUrl = videoFilePath;
		this.localThumb = thumbPath;
		this.duration = duration;
		this.fileLength = fileLength;
	}

	@Override
	public String toString() {
		return "video:\"" + new File(localUrl).getName() + "\"";
	}
}
