/*
 * Holds compile-time constants: server host names and base addresses for online and test
 * environments, application package names, base URLs built from the online host, and two window
 * weight fractions for portrait and landscape.
 */
package com.zalvilix.lib.utils;

public class ConstBase {
	public static final String ENUO_HOST = "api.health-service.example";
	public static final String ENUO_HOST_JAVA = "http://203.0.113.10:9090/";;

	public static final String HOST_TEST = "192.168.1.251";
	public static final String HOST_ONLINE = "api.health-service.example";
	public static final String HOST_ONLINE_JAVA = "http://203.0.113.10:9090/";;

	public static final String HOST_ONLINE_TEST = "apitest.health-service.example";
	public static final String HOST_ONLINE_TEST_JAVA = "http://203.0.113.20:8080/";;

	public static final String PACKAGE_NAME_NURSE_NEI = "com.zalvilix.app360_yangquan";
	public static final String PACKAGE_NAME_NURSE_WAI = "com.zalvilix.app360_2";
	public static final String PACKAGE_NAME_DOCTOR_NEI = "com.zalvilix.doctor_yangquan";
	public static final String PACKAGE_NAME_DOCTOR_WAI = "com.zalvilix.doctor_yuanwai";
	public static final String PACKAGE_NAME_SOS = "com.bkc.sos.demo";

	private static final String HTTP = "http://";
	private static final String HTTPS = "https://";
	private static final String URL_SPLITTER = "/";

	/**
	 * Built by joining a scheme, HOST_ONLINE and a trailing slash, so changing HOST_ONLINE changes
	 * both URLs; the Java host constants already carry their own scheme and slash.
	 */
	public static final String URL_API_HOST_HTTP = HTTP + HOST_ONLINE + URL_SPLITTER;
	public static final String URL_API_HOST_HTTPS = HTTPS + HOST_ONLINE + URL_SPLITTER;

	public static final float window_weight_port = 1F;
	public static final float window_weight_land = 0.7F;
	
}
