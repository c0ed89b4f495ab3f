/*
 * Maps a fixed set of Bluetooth GATT UUID strings to readable names and exposes some UUIDs as
 * constants.
 */
package com.zalvilix.app360.utils;

import java.util.HashMap;

public class SampleGattAttributes {
	/**
	 * Filled once by the static block; CLIENT_CHARACTERISTIC_CONFIG is not added, so looking it up
	 * returns the default.
	 */
	private static HashMap<String, String> attributes = new HashMap<String, String>();
	public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
	public static String SERVICES_DEVICE = "0000180a-0000-1000-8000-00805f9b34fb";
	public static String SERVICES_BLOOD_TEST = "00001808-0000-1000-8000-00805f9b34fb";

	public static String UUID_BLOOD_TEST = "00002a18-0000-1000-8000-00805f9b34fb";
	public static String UUID_DEVICE_INFO = "00002a25-0000-1000-8000-00805f9b34fb";

	static {
		// Services
		attributes.put(SERVICES_BLOOD_TEST, "Blood Test Service");
		attributes.put(SERVICES_DEVICE, "Device Information Service");

		// Sample Characteristics
		attributes.put(UUID_BLOOD_TEST, "Blood Measurement");
		attributes.put(UUID_DEVICE_INFO, "Device Info");
	}

	/**
	 * Exact string match: an unknown UUID, or one differing only in letter case, returns
	 * defaultName.
	 */
	public static String lookup(String uuid, String defaultName) {
		String name = attributes.get(uuid);
		return name == null ? defaultName : name;
	}
}
