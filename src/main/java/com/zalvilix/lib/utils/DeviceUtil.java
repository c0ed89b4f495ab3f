/*
 * Identifies which application build is running by probing for known application class names at
 * runtime, and defines numeric device and log type codes.
 */
package com.zalvilix.lib.utils;

import com.zalvilix.lib.core.AppTypeNew;

public class DeviceUtil {

	public static final int DEVICE_ID_USER_WAI_ENUO = 1;
	public static final int DEVICE_ID_USER_NEI_ENUO = 2;
	public static final int DEVICE_ID_USER_WAI_PLUG = 3;
	public static final int DEVICE_ID_USER_NEI_PLUG = 4;
	public static final int DEVICE_ID_DOCTOR_WAI = 6;
	public static final int DEVICE_ID_DOCTOR_NEI = 7;
	public static final int DEVICE_ID_USER_SOS = 8;

	public static final int LOG_TYPE_BEGIN = 1;
	public static final int LOG_TYPE_QUIT = 2;

	public static final String APP_NURSE_SOS = "com.bkc.sos.demo.core.AppNurseSos";
	public static final String APP_NURSE_WAI = "com.zalvilix.app360.core.AppNurseWai";
	public static final String APP_NURSE_NEI = "com.zalvilix.app360.core.AppNurseNei";
	public static final String APP_DOCTOR_WAI = "com.zalvilix.doctor.core.AppDoctorWai";
	public static final String APP_DOCTOR_NEI = "com.zalvilix.doctor.core.AppDoctorNei";

	/**
	 * 获得当前设备类型
	 */
	public static AppTypeNew getDeviceType() {
		// Probes class names in a fixed order (SOS nurse, nurse WAI, nurse NEI, doctor WAI, doctor
		// NEI) and returns the first one that loads. Each miss prints its stack trace before the
		// next probe, so the first class found wins if several are present.
		try {
			Class.forName(APP_NURSE_SOS);
			return AppTypeNew.APP_NURSE_SOS;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			try {
				Class.forName(APP_NURSE_WAI);
				return AppTypeNew.APP_NURSE_WAI;
			} catch (ClassNotFoundException e1) {
				e1.printStackTrace();
				try {
					Class.forName(APP_NURSE_NEI);
					return AppTypeNew.APP_NURSE_NEI;
				} catch (ClassNotFoundException e2) {
					e2.printStackTrace();
					try {
						Class.forName(APP_DOCTOR_WAI);
						return AppTypeNew.APP_DOCTOR_WAI;
					} catch (ClassNotFoundException e3) {
						e3.printStackTrace();
						try {
							Class.forName(APP_DOCTOR_NEI);
							return AppTypeNew.APP_DOCTOR_NEI;
						} catch (ClassNotFoundException e4) {
							e4.printStackTrace();
						}
					}
				}
			}
		}
		// Reached only when none of the five classes loads, so callers must handle a null result.
		return null;
	}
}
