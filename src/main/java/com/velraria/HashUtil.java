/*
 * Hex-encodes the 16-byte MD5 digest of the string's UTF-8 bytes.
 */
package com.velraria;

import java.security.MessageDigest;

/**
 * Lower-case hex MD5 of a string; null for a null input or when hashing fails.
 */
final class HashUtil {
	static String hash(String text) {
		if (text == null) {
			return null;
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// For a byte argument %02x prints the unsigned value, so -1 becomes "ff" and every
				// byte gives exactly two digits.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
