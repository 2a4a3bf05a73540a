/*
 * Computes MD5 digests as lowercase hex strings of 32 characters, either from raw bytes or from a
 * string encoded as UTF-8. Both methods return "" if the digest cannot be made.
 */
package com.syvitia.common;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {

	/**
	 * MD5加密算法
	 *
	 * @param message
	 * @return
	 */
	public static String getMD5OfBytes(final byte[] message) {
		String messageDigest = "";
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
			md.update(message);
			byte[] md5Digest = md.digest();
			for (int i = 0; i < md5Digest.length; i++) {
				// Adding 0x100 forces three hex digits, and substring(1) drops the leading 1; for
				// example, 0x0a gives "10a", which becomes "0a".
				messageDigest += Integer.toString((md5Digest[i] & 0xff) + 0x100, 16).substring(1);
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return messageDigest;
	}

	public static String getMD5OfString(final String message) {
		MessageDigest md;
		// A null message gives null, not "".
		if (message == null) {
			return null;
		}
		try {
			md = java.security.MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		byte[] bytes;
		try {
			// Encoding as UTF-8 gives the same digest for the same text on every platform.
			bytes = message.getBytes(Charset.forName("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		byte[] array = md.digest(bytes);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < array.length; ++i) {
			int b = array[i] & 0xFF;
			// Pads single-digit bytes, so 0x05 becomes "05".
			if (b < 0x10)
				sb.append('0');
			sb.append(Integer.toHexString(b));
		}
		return sb.toString();
	}
}
