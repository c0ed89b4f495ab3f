/*
 * Collects the connection setup, response reading and report body used by the HTTP code.
 * HttpRequest calls setMethod before writing anything, then readInputStream for the response.
 */
package com.zalvilix.lib.core;

import android.os.Build;

import com.zalvilix.lib.utils.LogUtilBase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http 请求辅助方法
 */
public class RequestUtl {
	private static final String TAG = "RequestUtl";
	/**
	 * 连接超时 10 秒，读取超时 20 秒
	 */
	static final int CONNECT_TIMEOUT = 10000;
	static final int READ_TIMEOUT = 20000;

	/**
	 * 设置请求方式（"GET" / "POST"）及超时；POST 以表单方式提交
	 */
	public static void setMethod(HttpURLConnection conn, String method) throws IOException {
		// setRequestMethod and setDoOutput throw once the connection is open, so this must run
		// before connecting or writing.
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setDoInput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod(method);
		if ("POST".equalsIgnoreCase(method)) {
			conn.setDoOutput(true);
			// A later setRequestProperty for Content-Type replaces this value.
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		}
	}

	/**
	 * 把数据写入输出流（不关闭流）
	 */
	public static void writeDataBytes(byte[] data, OutputStream out) throws IOException {
		if (data == null || out == null) {
			return;
		}
		out.write(data);
	}

	/**
	 * 读出输入流的全部数据并关闭流；contentEncoding 为 "gzip" 时先解压。流为 null 时返回 null。
	 */
	public static byte[] readInputStream(InputStream in, String contentEncoding) throws IOException {
		if (in == null) {
			return null;
		}
		InputStream is = in;
		try {
			// The match ignores case and looks anywhere in the header, so "GZIP" or "x-gzip" also
			// decompress.
			if (contentEncoding != null && contentEncoding.toLowerCase().contains("gzip")) {
				is = new GZIPInputStream(in);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = is.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			try {
				// Closing is also closes the stream it wraps. If the GZIPInputStream constructor
				// throws on a bad header, is still points at in, so the raw stream is closed
				// either way.
				is.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 统计上报内容（Json）：设备 Id、上报类型（1 启动 / 2 退出，见 DeviceUtil.LOG_TYPE_*）、
	 * 机型、系统版本及上报时间（秒）
	 */
	public static String getUserInfo(int deviceId, int logType) {
		JSONObject json = new JSONObject();
		try {
			json.put("deviceId", deviceId);
			json.put("logType", logType);
			json.put("model", Build.MODEL);
			json.put("osVersion", Build.VERSION.RELEASE);
			json.put("time", System.currentTimeMillis() / 1000);
		} catch (JSONException e) {
			// A JSONException is only logged, and the object built so far is still returned.
			LogUtilBase.LogE(TAG, "getUserInfo: " + e);
		}
		return json.toString();
	}
}
