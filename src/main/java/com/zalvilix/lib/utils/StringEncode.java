/*
 * Encrypts strings with AES using a key built into the class and returns the ciphertext as
 * single-line Base64; decrypt reverses the process. Both directions turn null input, empty input
 * and any exception into an empty string after logging. Callers therefore cannot tell a failure
 * from an empty value.
 */
package com.zalvilix.lib.utils;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 字符串加密/解密（保存的密码、缓存的 Json）。
 * AES 加密后以 Base64 文本保存，decrypt(encrypt(s)) 还原为 s。
 */
public class StringEncode {
	private static final Charset UTF_8 = Charset.forName("UTF-8");
	private static final String ALGORITHM = "AES";
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
	/**
	 * 16 字节 AES 密钥
	 */
	private static final byte[] KEY = "lib.utils.encode".getBytes(UTF_8);

	/**
	 * 加密；null 或空串返回 ""
	 */
	public static String encrypt(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, ALGORITHM));
			byte[] encrypted = cipher.doFinal(s.getBytes(UTF_8));
			// NO_WRAP keeps the output on one line. PKCS5 padding rounds the ciphertext up to a
			// multiple of 16 bytes, so a 5-byte string encrypts to 16 bytes and 24 Base64
			// characters.
			return Base64.encodeToString(encrypted, Base64.NO_WRAP);
		} catch (Exception e) {
			LogUtilBase.LogE("StringEncode", "encrypt error: " + e);
			return "";
		}
	}

	/**
	 * 解密；null、空串或无法解密的内容返回 ""
	 */
	public static String decrypt(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		try {
			// trim drops surrounding whitespace, such as a trailing newline left when the text was
			// stored.
			byte[] encrypted = Base64.decode(s.trim(), Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, ALGORITHM));
			// A wrong key or damaged text typically fails the padding check in doFinal and ends up
			// in the catch block.
			return new String(cipher.doFinal(encrypted), UTF_8);
		} catch (Exception e) {
			LogUtilBase.LogE("StringEncode", "decrypt error: " + e);
			return "";
		}
	}
}
