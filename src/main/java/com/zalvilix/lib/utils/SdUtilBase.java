/*
 * Returns true only when external storage is mounted readable and writable. A read-only mount
 * reports a different state and gives false.
 */
package com.zalvilix.lib.utils;

import android.os.Environment;

/**
 * SD 卡工具类
 */
public class SdUtilBase {
	/**
	 * SD 卡是否已挂载可读写
	 */
	public static boolean checkSdCanUse() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
