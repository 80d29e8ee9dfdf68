package com.zentafen.common.util;

/**
 * Base64 over byte arrays. Encoding gives one line with no line breaks; decoding skips line breaks
 * and any other character outside the Base64 alphabet, so PEM bodies decode as they are.
 */
public class Base64 {

	public static byte[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}

	public static byte[] decode(byte[] data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}

	public static byte[] decode(String data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
