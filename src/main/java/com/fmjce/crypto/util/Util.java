package com.fmjce.crypto.util;

import java.math.BigInteger;

/**
 * Helpers for the device RSA key blobs: big-endian ints and fixed-length unsigned numbers.
 */
public class Util {

	/**
	 * The unsigned value right-aligned in len bytes; leading bytes beyond len are dropped.
	 */
	public static byte[] toFixedLenByteArray(BigInteger value, int len) {
		byte[] raw = value.toByteArray();
		byte[] out = new byte[len];
		if (raw.length >= len) {
			System.arraycopy(raw, raw.length - len, out, 0, len);
		} else {
			System.arraycopy(raw, 0, out, len - raw.length, raw.length);
		}
		return out;
	}

	public static byte[] intToByteArray(int value) {
		byte[] b = new byte[4];
		b[0] = (byte) (value >>> 24);
		b[1] = (byte) (value >>> 16);
		b[2] = (byte) (value >>> 8);
		b[3] = (byte) value;
		return b;
	}

	public static int ByteArrayToint(byte[] b) {
		return ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
	}
}
