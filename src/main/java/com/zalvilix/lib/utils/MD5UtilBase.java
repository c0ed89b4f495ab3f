/*
 * Hashes a string's UTF-8 bytes with MD5 and renders the 16-byte digest as lowercase hexadecimal
 * through a lookup table.
 */
package com.zalvilix.lib.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 工具类
 */
public class MD5UtilBase {
	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	/**
	 * 取字符串（UTF-8）的 MD5，返回 32 位小写十六进制串；null 返回 ""
	 */
	public static String getMd5(String s) {
		if (s == null) {
			return "";
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] md = digest.digest(s.getBytes(Charset.forName("UTF-8")));
			// Each byte takes two characters, so a 16-byte digest yields 32.
			char[] str = new char[md.length * 2];
			int k = 0;
			for (byte b : md) {
				// The high nibble comes first: byte 0xA5 becomes 'a' then '5'. The mask after the
				// shift drops the sign-extended bits of negative bytes.
				str[k++] = HEX_DIGITS[(b >>> 4) & 0x0f];
				str[k++] = HEX_DIGITS[b & 0x0f];
			}
			return new String(str);
		} catch (NoSuchAlgorithmException e) {
			// 所有 Java 平台都必须提供 MD5
			throw new IllegalStateException(e);
		}
	}
}
