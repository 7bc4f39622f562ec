/*
 * Computes the MD5 digest of a string's UTF-8 bytes and writes it as lowercase hex.
 */
package com.sollalia.utils;

import java.security.MessageDigest;

public class EncryUtil {

	/**
	 * MD5 加密，返回 32 位小写十六进制
	 */
	public static String MD5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking with 0xff turns the signed byte into 0 to 255. For example, byte -1
				// becomes 255 and prints as "ff", and byte 10 prints as "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure returns an empty string instead of throwing, so callers cannot tell a
			// failure from a result by exception.
			return "";
		}
	}
}
