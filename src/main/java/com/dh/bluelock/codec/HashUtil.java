/*
 * Hashes text to its MD5 digest and writes bytes as uppercase hex, two digits per byte.
 */
package com.dh.bluelock.codec;

import java.security.MessageDigest;

// MD5 digest and hex text, used by LockCodec for passwords
public final class HashUtil {

	public static byte[] digest(String text) {
		try {
			return MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String toHexString(byte[] src) {
		StringBuilder sb = new StringBuilder(src.length * 2);
		for (int i = 0; i < src.length; i++) {
			// Masking with 0xff keeps a negative byte unsigned, so -11 gives f5, and a byte below
			// 16 is padded to two digits.
			String tmpStr = Integer.toHexString(src[i] & 0xff);
			if (tmpStr.length() == 1) {
				sb.append('0');
			}
			sb.append(tmpStr.toUpperCase());
		}
		return sb.toString();
	}
}
