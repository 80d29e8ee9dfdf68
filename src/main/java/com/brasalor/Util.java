package com.brasalor;

/**
 * Helpers used by the packet builder and the socket reader; same byte order as Convert.
 */
public class Util {

	public static byte[] intToByteArray(int value) {
		return Convert.intToByteArray(value);
	}

	public static int ByteArrayToint(byte[] b) {
		return Convert.ByteArrayToint(b);
	}
}
