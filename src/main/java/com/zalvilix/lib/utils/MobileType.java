/*
 * Enumerates handset variants, two marked by carrier edition, plus a plug variant.
 */
package com.zalvilix.lib.utils;

public enum MobileType {
	MOBILE_ENUO_CMCC,
	MOBILE_ENUO_CT, // 电信版
	MOBILE_ENUO_LT, // 联通版
	MOBILE_PLUG
}
