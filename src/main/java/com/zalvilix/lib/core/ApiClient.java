/*
 * Performs blocking HTTP GET and POST with HttpURLConnection and hands back the whole response
 * body as an in-memory stream. Both entry points open the connection, let RequestUtl set the
 * method, and write any body. Each then calls readResponse, which checks the status and buffers
 * the body before finally disconnects. POST sends url-encoded form text, or uses writeMultipart
 * when any file is given. Each failure is logged and becomes null, so callers can't tell a network
 * error from a non-2xx status.
 */
package com.zalvilix.lib.core;

import android.util.Log;

import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.UtilityBase;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.UUID;

/**
 * Http 访问：GET 与 POST（有文件时为 multipart/form-data）。
 * 返回的输入流已读完全部应答内容，连接在返回前已断开。
 */
public class ApiClient {
	private static final String TAG = "ApiClient";
	/**
	 * Multipart headers and parts are separated by CRLF line ends.
	 */
	private static final String LINE_END = "\r\n";
	private static final String PREFIX = "--";

	/**
	 * GET 请求，返回应答内容；连接失败或应答码不是 2xx 时返回 null
	 */
	public static InputStream http_get(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			RequestUtl.setMethod(conn, "GET");
			// readResponse buffers the entire body before finally disconnects; returning
			// conn.getInputStream() directly would hand back a stream on a closed connection.
			return readResponse(conn);
		} catch (Exception e) {
			LogUtilBase.LogD(TAG, "http_get " + url + " " + Log.getStackTraceString(e));
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * POST 请求，返回应答内容；失败时返回 null
	 * 
	 * @param url         地址
	 * @param params      文本参数，可为 null
	 * @param fileParams  文件参数（表单字段名 -> 文件），可为 null；有文件时以 multipart/form-data 提交
	 */
	public static InputStream http_post(String url, Map<String, Object> params, Map<String, File> fileParams) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			RequestUtl.setMethod(conn, "POST");
			// An empty file map is treated like null, so the request uses url-encoded form text.
			if (fileParams != null && !fileParams.isEmpty()) {
				writeMultipart(conn, params, fileParams, null);
			} else {
				StringBuilder sb = new StringBuilder();
				if (params != null) {
					// Keys and values are each URL-encoded in UTF-8 and joined as k=v&k=v; a null
					// value becomes the text "null" through String.valueOf.
					for (Map.Entry<String, ?> entry : params.entrySet()) {
						if (sb.length() > 0) {
							sb.append('&');
						}
						sb.append(UtilityBase.getDataEncode(entry.getKey(), "UTF-8")).append('=')
								.append(UtilityBase.getDataEncode(String.valueOf(entry.getValue()), "UTF-8"));
					}
				}
				// The body is written even when params is null, as zero bytes, so the POST still
				// opens its output stream.
				OutputStream os = conn.getOutputStream();
				RequestUtl.writeDataBytes(sb.toString().getBytes("UTF-8"), os);
				os.flush();
				os.close();
			}
			return readResponse(conn);
		} catch (Exception e) {
			LogUtilBase.LogD(TAG, "http_post " + url + " " + Log.getStackTraceString(e));
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 以 multipart/form-data 写出文本参数和文件（连接须已设为 POST）。
	 * 
	 * @param fileContentType  文件的 Content-Type，为 null 时按文件名推断
	 */
	static void writeMultipart(HttpURLConnection conn, Map<String, ?> params, Map<String, File> fileParams,
			String fileContentType) throws IOException {
		// A random UUID gives a boundary that is very unlikely to occur inside any part's content.
		String boundary = UUID.randomUUID().toString();
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		if (params != null) {
			for (Map.Entry<String, ?> entry : params.entrySet()) {
				StringBuilder sb = new StringBuilder();
				sb.append(PREFIX).append(boundary).append(LINE_END);
				sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"").append(LINE_END);
				sb.append("Content-Type: text/plain; charset=UTF-8").append(LINE_END);
				sb.append(LINE_END);
				// Unlike the url-encoded path, a null value here is sent as an empty field, not as
				// "null".
				sb.append(entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
				sb.append(LINE_END);
				out.write(sb.toString().getBytes("UTF-8"));
			}
		}
		if (fileParams != null) {
			for (Map.Entry<String, File> entry : fileParams.entrySet()) {
				File file = entry.getValue();
				String type = fileContentType;
				if (type == null) {
					// guessContentTypeFromName works from the file extension; an unknown extension
					// yields null and falls back to application/octet-stream below.
					type = URLConnection.guessContentTypeFromName(file.getName());
				}
				if (type == null) {
					type = "application/octet-stream";
				}
				StringBuilder sb = new StringBuilder();
				sb.append(PREFIX).append(boundary).append(LINE_END);
				sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey())
						.append("\"; filename=\"").append(file.getName()).append("\"").append(LINE_END);
				sb.append("Content-Type: ").append(type).append(LINE_END);
				sb.append(LINE_END);
				out.write(sb.toString().getBytes("UTF-8"));
				// The file is copied in 4 KB chunks, and the finally block closes it even if a
				// write fails.
				InputStream is = new FileInputStream(file);
				try {
					byte[] buffer = new byte[4096];
					int n;
					while ((n = is.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				} finally {
					is.close();
				}
				out.write(LINE_END.getBytes("UTF-8"));
			}
		}
		// The closing delimiter is the boundary followed by two hyphens, which marks the end of
		// the multipart body.
		out.write((PREFIX + boundary + PREFIX + LINE_END).getBytes("UTF-8"));
		out.flush();
		out.close();
	}

	/**
	 * 读出全部应答内容；应答码不是 2xx 时返回 null
	 */
	private static InputStream readResponse(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		LogUtilBase.LogD(TAG, conn.getURL() + " code=" + code);
		// Any status outside 200 to 299 returns null before the body is read; e.g. 204 passes,
		// while 304 or 404 does not.
		if (code < 200 || code >= 300) {
			return null;
		}
		byte[] data = RequestUtl.readInputStream(conn.getInputStream(), conn.getContentEncoding());
		// A null from readInputStream is passed on as null rather than as an empty stream.
		return data == null ? null : new ByteArrayInputStream(data);
	}
}
