// Stand-in for com.hyphenate.util.PathUtil of the Hyphenate (Easemob) IM SDK 3.x: the folder where
// the SDK keeps chat images. The real SDK sets it up in EMClient.init, which this app never calls,
// so the stand-in uses a fixed folder under external storage and creates it when asked.
package com.hyphenate.util;

import android.os.Environment;

import java.io.File;

public class PathUtil {
	private static PathUtil instance;

	public static synchronized PathUtil getInstance() {
		if (instance == null) {
			instance = new PathUtil();
		}
		return instance;
	}

	public File getImagePath() {
		File dir = new File(Environment.getExternalStorageDirectory(), "hyphenate/image");
		dir.mkdirs();
		return dir;
	}
}
