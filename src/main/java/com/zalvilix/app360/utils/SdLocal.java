/*
 * Builds absolute paths under an app folder on external storage for cached data, images, icons,
 * food photos, packages and temp files. Each folder getter creates its directory on demand through
 * makeFolder and returns the path. File path getters add the given name to such a folder without
 * creating or checking the file. getTempFolder(Context) uses the app's cache directory when
 * external storage is not mounted.
 */
package com.zalvilix.app360.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * SD卡上的本地路径。目录在第一次取用时创建，返回的都是绝对路径。
 */
public class SdLocal {
	/** 应用根目录名 */
	private static final String ROOT_FOLDER = "com.zalvilix.app360";
	/** 缓存目录 */
	private static final String CACHE_FOLDER = "cache";
	/** 缓存的接口数据（文件名为url的MD5） */
	private static final String CACHE_DATA_FOLDER = "data";
	/** 缓存的图片（分享截图等） */
	private static final String CACHE_IMAGE_FOLDER = "image";
	/** 宝典图片 */
	private static final String NEWS_IMAGE_FOLDER = "news";
	/** 商城图片 */
	private static final String STORE_IMAGE_FOLDER = "store";
	/** 头像 */
	private static final String ICON_FOLDER = "icon";
	/** 饮食照片，按日期分目录 */
	private static final String FOOD_FOLDER = "food";
	/** 下载的安装包 */
	private static final String DOWNLOAD_FOLDER = "download";
	/** 临时文件（拍照、日志） */
	private static final String TEMP_FOLDER = "temp";

	/**
	 * 应用根目录
	 */
	public static String getApp360RootPath() {
		// Worked out on every call from the current external storage directory; the root is
		// created only as a parent when a subfolder getter calls mkdirs.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ROOT_FOLDER;
	}

	/**
	 * 缓存的接口数据目录
	 */
	public static String getCacheDataFolder() {
		return makeFolder(getApp360RootPath() + File.separator + CACHE_FOLDER + File.separator + CACHE_DATA_FOLDER);
	}

	/**
	 * 缓存的图片目录
	 */
	public static String getCacheImageFolder() {
		return makeFolder(getApp360RootPath() + File.separator + CACHE_FOLDER + File.separator + CACHE_IMAGE_FOLDER);
	}

	/**
	 * 宝典图片目录
	 */
	public static String getNewsImageFolder() {
		return makeFolder(getApp360RootPath() + File.separator + NEWS_IMAGE_FOLDER);
	}

	/**
	 * 商城图片目录
	 */
	public static String getStoreImageFolder() {
		return makeFolder(getApp360RootPath() + File.separator + STORE_IMAGE_FOLDER);
	}

	/**
	 * 临时目录
	 */
	public static String getTempFolder() {
		return makeFolder(getApp360RootPath() + File.separator + TEMP_FOLDER);
	}

	/**
	 * 临时目录；SD卡不可用时用应用自己的缓存目录
	 */
	public static String getTempFolder(Context context) {
		// Only MEDIA_MOUNTED counts as usable; read-only or removed storage takes the cache
		// directory path, which needs a non-null context.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return getTempFolder();
		}
		return makeFolder(context.getCacheDir().getAbsolutePath() + File.separator + TEMP_FOLDER);
	}

	/**
	 * 下载安装包的保存路径
	 */
	public static String getDownloadApkPath(String appName) {
		String folder = makeFolder(getApp360RootPath() + File.separator + DOWNLOAD_FOLDER);
		// Example: the name "app360" gives root/download/app360.apk; the name is used as given, so
		// a separator inside it adds a path level.
		return folder + File.separator + appName + ".apk";
	}

	/**
	 * 饮食照片路径：food/日期(yyyyMMdd)/文件名
	 */
	public static String getFoodImagePath(String date, String name) {
		// The date string becomes a subfolder that is created here, so each distinct date gets its
		// own directory.
		String folder = makeFolder(getApp360RootPath() + File.separator + FOOD_FOLDER + File.separator + date);
		return folder + File.separator + name;
	}

	/**
	 * 头像路径（医生头像用url的MD5，用户头像用uid）
	 */
	public static String getIconPath(String name) {
		String folder = makeFolder(getApp360RootPath() + File.separator + ICON_FOLDER);
		return folder + File.separator + name;
	}

	/**
	 * 当前用户头像路径，与按uid取的头像路径相同（咨询评论里的用户头像也从这里读）
	 */
	public static String getUserHeadIconPath(String uid) {
		// Returns exactly the getIconPath(uid) path, so whatever writes the icon under the uid and
		// whatever reads it meet at one file.
		return getIconPath(uid);
	}

	/**
	 * 宝典图片路径
	 */
	public static String getNewsIconPath(String md5Url) {
		return getNewsImageFolder() + File.separator + md5Url;
	}

	/**
	 * 商城图片路径
	 */
	public static String getStoreIconPath(String md5Url) {
		return getStoreImageFolder() + File.separator + md5Url;
	}

	/**
	 * 缓存的接口数据路径
	 */
	public static String getJsonUrlPath(String md5Url) {
		return getCacheDataFolder() + File.separator + md5Url;
	}

	private static String makeFolder(String path) {
		File folder = new File(path);
		if (!folder.exists()) {
			// The result of mkdirs is ignored; if creating the folder fails, the path is still
			// returned and later file writes there fail instead.
			folder.mkdirs();
		}
		return path;
	}
}
