/*
 * Lenient parsers turn strings and JSON values into numbers, booleans or strings without throwing.
 * Model-name checks sort the device into a MobileType. Thin wrappers cover Bluetooth, URL
 * encoding, byte formatting, display size, contacts, APK install and sending the app to the home
 * screen. The parsers share isNullText, so null, blank text and the literal text null all map to
 * the type's zero value. The JSON readers read each value as text and then reuse parseInt or
 * parseLong.
 */
package com.zalvilix.lib.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 通用工具类：宽松的数据解析、机型判断及设备相关操作
 */
public class UtilityBase {
	private static final String TAG = "UtilityBase";

	// ------------------------ 数据解析（不抛异常） ------------------------

	/**
	 * 转为 int；null、""、"null" 或无法解析时返回 0（"12.0" 这样的小数取整数部分）
	 */
	public static int parseInt(String s) {
		if (isNullText(s)) {
			return 0;
		}
		String t = s.trim();
		try {
			// Integer.parseInt is tried first so that exact integer text skips the double
			// conversion.
			return Integer.parseInt(t);
		} catch (NumberFormatException e) {
			try {
				// The fallback casts a double. This drops the fraction toward zero: '12.7' gives
				// 12 and '-3.9' gives -3. Values outside int range clamp to Integer.MIN_VALUE or
				// MAX_VALUE, and '1e3' also parses, giving 1000.
				return (int) Double.parseDouble(t);
			} catch (NumberFormatException e1) {
				return 0;
			}
		}
	}

	/**
	 * 转为 long；null、""、"null" 或无法解析时返回 0
	 */
	public static long parseLong(String s) {
		if (isNullText(s)) {
			return 0L;
		}
		String t = s.trim();
		try {
			return Long.parseLong(t);
		} catch (NumberFormatException e) {
			try {
				// Beyond about 2^53, a double cannot hold every long, so long text with a fraction
				// part loses low digits on this path.
				return (long) Double.parseDouble(t);
			} catch (NumberFormatException e1) {
				return 0L;
			}
		}
	}

	/**
	 * 转为 double；null、""、"null" 或无法解析时返回 0
	 */
	public static double parseDouble(String s) {
		if (isNullText(s)) {
			return 0.0;
		}
		try {
			// Also accepts Java double syntax such as 'NaN', 'Infinity' and '1e-3'.
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0.0;
		}
	}

	/**
	 * 转为 boolean："true"（不区分大小写）或 "1" 为 true，其它为 false
	 */
	public static boolean parseBoolean(String s) {
		if (isNullText(s)) {
			return false;
		}
		String t = s.trim();
		// Only these two texts are true, so 'yes', 'on' and '2' all give false.
		return "true".equalsIgnoreCase(t) || "1".equals(t);
	}

	/**
	 * null 与 "null" 转为 ""，其它原样返回
	 */
	public static String parseString(String s) {
		// Unlike isNullText, this compares without trimming, so ' null ' and whitespace-only text
		// come back unchanged.
		if (s == null || "null".equals(s)) {
			return "";
		}
		return s;
	}

	/**
	 * 读取 Json 中的字符串，没有该键或值为 null 时返回 ""
	 */
	public static String parseJsonKeyString(JSONObject json, String key) {
		// Both has and isNull are checked because optString would return the text 'null' for a key
		// mapped to JSON null.
		if (json == null || key == null || !json.has(key) || json.isNull(key)) {
			return "";
		}
		return json.optString(key, "");
	}

	/**
	 * 读取 Json 中的整数（数字或数字字符串），没有该键或无法解析时返回 0
	 */
	public static int parseJsonKeyInt(JSONObject json, String key) {
		if (json == null || key == null || !json.has(key) || json.isNull(key)) {
			return 0;
		}
		// Reading the value as text lets both 42 and "42" parse. A JSON 42.9 becomes 42 through
		// parseInt's double fallback.
		return parseInt(json.optString(key));
	}

	/**
	 * 读取 Json 中的长整数（数字或数字字符串），没有该键或无法解析时返回 0
	 */
	public static long parseJsonKeyLong(JSONObject json, String key) {
		if (json == null || key == null || !json.has(key) || json.isNull(key)) {
			return 0L;
		}
		return parseLong(json.optString(key));
	}

	private static boolean isNullText(String s) {
		// Blank text and the word null, with or without surrounding spaces, count as missing. The
		// comparison is case-sensitive, so 'NULL' does not count.
		return s == null || s.trim().length() == 0 || "null".equals(s.trim());
	}

	// ------------------------ 机型 ------------------------

	/**
	 * 是否为插件版（非 ENUO / YN381-01/02/03 机型）
	 */
	public static boolean isPlug() {
		String model = Build.MODEL;
		// Build.MODEL is compared case-insensitively against the same four names getMobileType
		// checks. isPlug is therefore true exactly when getMobileType returns MOBILE_PLUG.
		return !("ENUO".equalsIgnoreCase(model) || "YN381-01".equalsIgnoreCase(model)
				|| "YN381-02".equalsIgnoreCase(model) || "YN381-03".equalsIgnoreCase(model));
	}

	/**
	 * 是否为电信版机型
	 */
	public static boolean isEnuoCT() {
		return getMobileType() == MobileType.MOBILE_ENUO_CT;
	}

	/**
	 * 机型类别：ENUO/YN381-01 移动版，YN381-02 电信版，YN381-03 联通版，其它为插件版
	 */
	public static MobileType getMobileType() {
		String model = Build.MODEL;
		// Checks run in order, and the first two names share one category. Any other model,
		// including an empty string, falls through to MOBILE_PLUG.
		if ("ENUO".equalsIgnoreCase(model) || "YN381-01".equalsIgnoreCase(model)) {
			return MobileType.MOBILE_ENUO_CMCC;
		} else if ("YN381-02".equalsIgnoreCase(model)) {
			return MobileType.MOBILE_ENUO_CT;
		} else if ("YN381-03".equalsIgnoreCase(model)) {
			return MobileType.MOBILE_ENUO_LT;
		}
		return MobileType.MOBILE_PLUG;
	}

	// ------------------------ 蓝牙 ------------------------

	/**
	 * 设备是否支持低功耗蓝牙（BLE）
	 */
	public static boolean canBle(Context context) {
		// The version check short-circuits, so the BLE feature is queried only on API 18 and
		// later.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
				&& context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	/**
	 * 打开或关闭蓝牙
	 */
	public static void openOrCloseBluetooth(boolean open) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			return;
		}
		// Each branch acts only when the current state differs from the requested one. The adapter
		// changes state asynchronously after enable or disable returns.
		if (open && !adapter.isEnabled()) {
			adapter.enable();
		} else if (!open && adapter.isEnabled()) {
			adapter.disable();
		}
	}

	// ------------------------ 字符/字节 ------------------------

	/**
	 * URL 编码；null 返回 ""
	 */
	public static String getDataEncode(String data, String charset) {
		if (data == null) {
			return "";
		}
		try {
			// Spaces become '+' and other reserved characters become percent-encoded bytes of the
			// given charset: 'a b&c' gives 'a+b%26c'.
			return URLEncoder.encode(data, charset);
		} catch (UnsupportedEncodingException e) {
			LogUtilBase.LogE(TAG, "unsupported charset " + charset);
			// An unsupported charset falls back to returning the input unencoded, not an empty
			// string.
			return data;
		}
	}

	/**
	 * 字节转为两位大写十六进制串
	 */
	public static String getHexStringByByte(byte b) {
		// Masking with 0xFF makes negative bytes unsigned before formatting: (byte) -1 gives "FF",
		// and 10 gives "0A".
		return String.format("%02X", b & 0xFF);
	}

	/**
	 * 字节的无符号十进制值（0-255）
	 */
	public static int toTenInt(byte b) {
		// (byte) 0x80 gives 128 instead of -128.
		return b & 0xFF;
	}

	// ------------------------ 界面 ------------------------

	public static String getStringByResId(Context context, int resId) {
		return context.getResources().getString(resId);
	}

	/**
	 * 屏幕宽度（像素）
	 */
	public static int getWidowWidth(Context context) {
		// Values follow the current configuration, so width and height swap when the screen
		// rotates.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 屏幕高度（像素）
	 */
	public static int getWindowHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	// ------------------------ 联系人 ------------------------

	/**
	 * 通讯录中是否已有该号码
	 */
	public static boolean haveCustomerPhone(Context context, String number) {
		Cursor cursor = null;
		try {
			// The stored number text must match exactly, so the same number written with spaces,
			// dashes or a country prefix is not found.
			cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
					ContactsContract.CommonDataKinds.Phone.NUMBER + "=?", new String[] { number }, null);
			return cursor != null && cursor.getCount() > 0;
		} catch (Exception e) {
			LogUtilBase.LogE(TAG, "query contact failed: " + e);
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 把姓名和号码添加到通讯录
	 */
	public static void addCustomerPhone(Context context, String name, String number) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// The first insert creates a raw contact with no account type or name.
		ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
				.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name).build());
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
				.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
				.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK).build());
		try {
			// applyBatch runs the three inserts together. Failures are only logged, so the caller
			// gets no signal.
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (Exception e) {
			LogUtilBase.LogE(TAG, "add contact failed: " + e);
		}
	}

	// ------------------------ 应用 ------------------------

	/**
	 * 安装 apk
	 */
	public static void installApk(Context context, String apkPath) {
		File file = new File(apkPath);
		if (!file.exists()) {
			LogUtilBase.LogE(TAG, "apk not found: " + apkPath);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is needed to start an activity from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * 使应用进入后台（回到桌面，不结束 Activity）
	 */
	public static void isApplicationEnterBackground(Context context) {
		Intent home = new Intent(Intent.ACTION_MAIN);
		// Starting the home activity brings the launcher to the front while this app's tasks stay
		// in the background.
		home.addCategory(Intent.CATEGORY_HOME);
		home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(home);
	}

	/**
	 * 校验手机号（大陆 11 位手机号）
	 */
	public static boolean verifyPhoneNumber(String phone) {
		// Requires eleven digits, starting with 1 followed by a digit from 3 to 9. '13812345678'
		// passes, while '12345678901' and any 12-digit input fail.
		return phone != null && phone.matches("^1[3-9]\\d{9}$");
	}
}
