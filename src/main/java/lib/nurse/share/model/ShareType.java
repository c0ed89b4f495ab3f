/*
 * Share channels; grid tags store the ordinal, so reordering constants changes what a tag selects.
 */
package lib.nurse.share.model;

/**
 * 分享的方式
 */
public enum ShareType {

	SHARE_SMS,
	SHARE_EMAIL,
	SHARE_QQ,
	SHARE_WECHAT,
	SHARE_QZONE,
	SHARE_MOMENTS,
	SHARE_OTHER;
}
