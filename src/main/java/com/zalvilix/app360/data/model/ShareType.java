/*
 * Share targets; ModelItem stores each constant's ordinal as flagId.
 */
package com.zalvilix.app360.data.model;

public enum ShareType {
	SHARE_SMS,
	SHARE_EMAIL,
	SHARE_QQ,
	SHARE_WECHAT,
	SHARE_QZONE,
	SHARE_MOMENTS,

}
