/*
 * Shared constants for the share library: QQ app IDs and share-type codes per build variant, the
 * package names used to detect installed QQ and WeChat, and quality levels passed to
 * ShareUtil.SaveImage.
 */
package lib.nurse.share.model;

/**
 * 常量
 */
public class Const {

	/**
	 * Mutable and global: each ShareGridAdapter constructor overwrites it, and the SMS, mail,
	 * WeChat and Moments branches read it.
	 */
	public static String apkDownloadUrl;

	/** QQ分享的AppId(医生) */
	public static final String QQ_APPID_DOCTOR = "YOUR_QQ_APPID_DOCTOR";
	/** QQ分享的AppId(护士 外网) */
	public static final String QQ_APPID_NURSE = "YOUR_QQ_APPID_NURSE";
	/** QQ分享的AppId(护士 扬劝外网) */
	public static final String QQ_APPID_YANGQUAN_NURSE = "YOUR_QQ_APPID_YANGQUAN_NURSE";
	/** 分享类型:医生 */
	public static final int QQ_SHARE_DOCTOR = 0;
	/** 分享类型:护士 */
	public static final int QQ_SHARE_NURSE = 1;

	/** 分享类型:护士(扬劝) */
	public static final int QQ_SHARE_YANGQUAN_NURSE = 2;

	/** QQ图片分享类型 */
	public static final int QQ_IMAGE_TYPE = 1;

	/** 微信包名 */
	public static final String WX_PACKAGE_NAME = "com.tencent.mm";

	/** QQ包名 */
	public static final String QQ_PACKAGE_NAME = "com.tencent.mobileqq";

	/** 图片质量(大) */
	public static final int IMAGE_QUALITY_BIG = 100;

	/** 图片质量(中) */
	public static final int IMAGE_QUALITY_MEDIUM = 75;

	/** 图片质量(小) */
	public static final int IMAGE_QUALITY_SMALL = 50;
}
