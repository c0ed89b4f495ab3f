/*
 * Runs a multipart file upload and a streamed file download as tasks on the shared "HTTP" pool
 * queue, and reports results only through the listener interfaces. Each task opens its own
 * HttpURLConnection, configures it through RequestUtl.setMethod and disconnects it in a finally
 * block, so calls hold no shared state. The upload passes the body to ApiClient.writeMultipart,
 * with the single file under FILE_FIELD_NAME and a content type chosen by getContentType. The
 * download writes straight to disk and reports whole percentages.
 */
package com.zalvilix.lib.core;

import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.UploadFileType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 异步 Http：文件上传（multipart/form-data）与文件下载。
 * 回调在后台线程中执行，调用方需自行转到 UI 线程。
 */
public class HttpRequest {
	private static final String TAG = "HttpRequest";
	/**
	 * Every task in this class is handed to the ThreadPool instance obtained with this name, so
	 * uploads and downloads share one queue.
	 */
	private static final String QUEUENAME = "HTTP";
	/**
	 * 上传文件的表单字段名
	 */
	private static final String FILE_FIELD_NAME = "file";

	/**
	 * 请求完成回调
	 */
	public interface OnRequestComplete {
		/**
		 * @param statusCode  Http 应答码
		 * @param headers     应答头
		 * @param data        应答内容
		 */
		public void onComplete(int statusCode, Map<String, List<String>> headers, byte[] data);

		/**
		 * Receives any exception raised during the upload, such as a missing file, a bad URL or an
		 * I/O failure; HTTP error codes still go to onComplete.
		 */
		public void onError(Exception e);
	}

	/**
	 * 下载进度回调
	 */
	public interface OnDownloadProgress {
		/**
		 * @param progress  已下载的百分比（0-100），每个值只通知一次，100 表示文件已完整保存
		 */
		public void onProgressChanged(int progress);

		/**
		 * Called instead of the final 100 when the request fails, the status is not 200, or
		 * writing the file fails; earlier progress values may already have been delivered.
		 */
		public void onError(Exception e);
	}

	/**
	 * 异步上传文件及文本参数
	 * 
	 * @param url       地址
	 * @param params    文本参数，可为 null
	 * @param filePath  文件全路径
	 * @param type      文件类型
	 * @param listener  结果回调，可为 null
	 */
	public static void asyncUploadImageAndContent(final String url, final Map<String, String> params,
			final String filePath, final UploadFileType type, final OnRequestComplete listener) {
		ThreadPool.getInstance(QUEUENAME).execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					File file = new File(filePath);
					// A directory or a missing path both fail here before any connection opens, so
					// onError gets a FileNotFoundException carrying the path.
					if (!file.isFile()) {
						throw new FileNotFoundException(filePath);
					}
					Map<String, File> files = new HashMap<String, File>();
					files.put(FILE_FIELD_NAME, file);
					conn = (HttpURLConnection) new URL(url).openConnection();
					RequestUtl.setMethod(conn, "POST");
					ApiClient.writeMultipart(conn, params, files, getContentType(type));
					int code = conn.getResponseCode();
					// Status 400 and above reads the error stream so the server's error body still
					// reaches onComplete; getErrorStream can return null, and then data is null.
					InputStream is = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
					byte[] data = RequestUtl.readInputStream(is, conn.getContentEncoding());
					LogUtilBase.LogD(TAG, "upload " + url + " code=" + code);
					if (listener != null) {
						// Headers are read here, before the finally block disconnects.
						listener.onComplete(code, conn.getHeaderFields(), data);
					}
				} catch (Exception e) {
					LogUtilBase.LogD(TAG, "upload " + url + " failed: " + e);
					if (listener != null) {
						listener.onError(e);
					}
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	/**
	 * 异步下载文件到本地（上级目录不存在时自动创建）
	 * 
	 * @param url        地址
	 * @param localPath  保存的全路径
	 * @param listener   进度回调，可为 null
	 */
	public static void downloadFile(final String url, final String localPath, final OnDownloadProgress listener) {
		ThreadPool.getInstance(QUEUENAME).execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				InputStream in = null;
				FileOutputStream out = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					RequestUtl.setMethod(conn, "GET");
					int code = conn.getResponseCode();
					// Any status other than 200, including other 2xx codes, goes to onError before
					// the file is created.
					if (code != HttpURLConnection.HTTP_OK) {
						throw new IOException("http code " + code);
					}
					// getContentLength returns -1 when the length is unknown; the loop then sends
					// no intermediate progress, and the listener only sees 100 at the end.
					long total = conn.getContentLength();
					File file = new File(localPath);
					File parent = file.getParentFile();
					// The result of mkdirs is not checked; if it fails, the FileOutputStream
					// constructor below throws and onError is called.
					if (parent != null && !parent.exists()) {
						parent.mkdirs();
					}
					in = conn.getInputStream();
					out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					long done = 0;
					int lastProgress = 0;
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						done += n;
						if (total > 0) {
							// 100 在文件写完关闭后再通知
							int progress = (int) Math.min(99, done * 100 / total);
							// Example: total 20000 and done 8192 after one full buffer gives 40.
							// Values only rise, so a read that leaves the percentage unchanged
							// sends nothing.
							if (progress > lastProgress) {
								lastProgress = progress;
								if (listener != null) {
									listener.onProgressChanged(progress);
								}
							}
						}
					}
					out.flush();
					out.close();
					// The close must finish before 100 is reported so the file is complete.
					// Clearing out keeps the finally block from closing it a second time.
					out = null;
					if (listener != null) {
						listener.onProgressChanged(100);
					}
				} catch (Exception e) {
					LogUtilBase.LogD(TAG, "download " + url + " failed: " + e);
					if (listener != null) {
						listener.onError(e);
					}
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
						}
					}
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
						}
					}
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	/**
	 * Every type other than YUYIN_AMR, null included, is sent as image/png.
	 */
	private static String getContentType(UploadFileType type) {
		if (type == UploadFileType.YUYIN_AMR) {
			return "audio/amr";
		}
		return "image/png";
	}
}
