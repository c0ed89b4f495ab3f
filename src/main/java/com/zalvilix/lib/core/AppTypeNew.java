package com.zalvilix.lib.core;

/**
 * 应用类型区分
 * 
 */
public enum AppTypeNew {
	/**
	 * Declaration order sets ordinal(), so reordering changes any stored ordinal values.
	 */
	APP_NURSE_SOS,		//SOS
	APP_NURSE_WAI, 		//护士
	APP_NURSE_NEI,		//护士（内部）
	APP_DOCTOR_WAI, 	//医生
	APP_DOCTOR_NEI, 	//医生（内部）
}
