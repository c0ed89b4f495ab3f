/*
 * Deletes single files or whole directory trees, and writes byte arrays to files. A write can go
 * through a path, where the method opens and closes its own stream, or through a stream the caller
 * keeps open. Write failures are printed and swallowed, so callers get no signal that the data was
 * not saved.
 */
package com.zalvilix.lib.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具类
 */
public class FileUtilBase {
	/**
	 * 删除文件；若是目录则连同其中的全部内容一起删除
	 */
	public static void deleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					// Children are removed first because a directory must be empty before its own
					// delete succeeds. listFiles returns null on an I/O error, and then only the
					// final delete is tried.
					deleteFile(child);
				}
			}
		}
		file.delete();
	}

	/**
	 * 把数据写入文件，上级目录不存在时自动创建
	 * 
	 * @param path    文件全路径
	 * @param data    数据
	 * @param append  true 追加到文件末尾，false 覆盖原文件
	 */
	public static void saveFile(String path, byte[] data, boolean append) {
		if (path == null || data == null) {
			return;
		}
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			// Creating the missing parent directories first lets the stream open on a new nested
			// path instead of throwing.
			parent.mkdirs();
		}
		FileOutputStream out = null;
		try {
			// With append false, any existing contents are truncated before writing.
			out = new FileOutputStream(file, append);
			out.write(data);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 把数据写入已打开的输出流并刷新。流由调用方持有并反复使用（如日志文件），这里不关闭。
	 */
	public static void saveFile(FileOutputStream out, byte[] data) {
		if (out == null || data == null) {
			return;
		}
		try {
			out.write(data);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
