package com.dh.bluelock.codec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

// cipher of the visitor code (LockCodec.generateCode): AES in ECB mode as LockCodec.getAlgorithm()/getMode() say
public final class CodeCipher {

	// encrypts the text with a key made from its own MD5 digest, so the lock can work it out from the same
	// device id, password and time; returns the first 7 hex digits of the cipher block, which the caller
	// parses as an int
	public static String encrypt(String text) {
		try {
			SecretKeySpec key = new SecretKeySpec(HashUtil.digest(text), LockCodec.getAlgorithm());
			Cipher cipher = Cipher.getInstance(LockCodec.getAlgorithm() + "/" + LockCodec.getMode() + "/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] out = cipher.doFinal(text.getBytes("UTF-8"));
			return HashUtil.toHexString(out).substring(0, 7);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
