/*
 * Small string helpers. They check strings for emptiness, decode byte arrays and whole files as
 * UTF-8, and test whether text is all Chinese or all Latin letters.
 */
package com.zalvilix.lib.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * 字符串工具类
 */
public class StringUtilBase {
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	/**
	 * 判断字符串是否为空（null 或 ""，不做 trim）
	 */
	public static boolean stringIsEmpty(String s) {
		// Whitespace-only strings count as non-empty here.
		return s == null || s.length() == 0;
	}

	/**
	 * 字节数组按 UTF-8 转为字符串，null 返回 null
	 */
	public static String bytesToString(byte[] b) {
		if (b == null) {
			return null;
		}
		// Malformed UTF-8 sequences are replaced with the replacement character rather than
		// rejected.
		return new String(b, UTF_8);
	}

	/**
	 * 读取本地文本文件（UTF-8）的全部内容，文件不存在或读取失败返回 null
	 * 
	 * @param path  文件全路径
	 */
	public static String getJsonDataTxt(String path) {
		if (stringIsEmpty(path)) {
			return null;
		}
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The file is copied in 4096-byte chunks into memory and decoded once at the end. A
			// multi-byte character split across two chunks therefore still decodes correctly.
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return new String(out.toByteArray(), UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 是否全部为汉字（空串返回 false）
	 */
	public static boolean isChinese(String s) {
		// matches requires the whole string to fit the pattern, and + rules out the empty string.
		// The range covers only the base CJK Unified Ideographs block, so extension characters and
		// Chinese punctuation give false.
		return s != null && s.matches("[\\u4e00-\\u9fa5]+");
	}

	/**
	 * 是否全部为英文字母（空串返回 false）
	 */
	public static boolean isEnglish(String s) {
		// Only ASCII letters qualify, so spaces, digits and accented letters give false.
		return s != null && s.matches("[a-zA-Z]+");
	}
}
