/*
 * Carrier builds; Qzone shares go through QQ when the type is MOBILE_ENUO_CT.
 */
package lib.nurse.share.model;

/***
 * 手机类型:0表示中国移动/1表示中国电信/2表示中国联通
 * 
 */
public enum MobileType {
	MOBILE_ENUO_CMCC,
	MOBILE_ENUO_CT,
	MOBILE_ENUO_LT,
	MOBILE_PLUG;
}
