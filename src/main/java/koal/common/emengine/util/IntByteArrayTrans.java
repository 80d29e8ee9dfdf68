/*
 * Converts between ints and four-byte arrays in big- or little-endian order, and formats bytes as
 * hex text for display.
 */
package koal.common.emengine.util;

/**
 * 整数与 4 字节数组的互相转换（默认大端），以及十六进制显示。
 */
public class IntByteArrayTrans {

	/**
	 * 整数的 4 字节大端表示。
	 */
	public static byte[] intToByteArray(int value) {
		return intToByteArray_BE(value);
	}

	public static byte[] intToByteArray_BE(int value) {
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}

	public static byte[] intToByteArray_LE(int value) {
		// Little-endian puts the low byte first: 0x01020304 becomes 04 03 02 01.
		return new byte[] { (byte) value, (byte) (value >>> 8), (byte) (value >>> 16), (byte) (value >>> 24) };
	}

	/**
	 * 从数组开头读取 4 字节大端整数。
	 */
	public static int byteArrayToInt(byte[] bytes) {
		return byteArrayToInt(bytes, 0);
	}

	/**
	 * 从 offset 处读取 4 字节大端整数。
	 */
	public static int byteArrayToInt(byte[] bytes, int offset) {
		// Masking with 0xff stops negative bytes from sign-extending. The array needs at least
		// offset + 4 bytes, or it throws ArrayIndexOutOfBoundsException.
		return ((bytes[offset] & 0xff) << 24) | ((bytes[offset + 1] & 0xff) << 16)
				| ((bytes[offset + 2] & 0xff) << 8) | (bytes[offset + 3] & 0xff);
	}

	/**
	 * 大写十六进制，每字节后跟一个空格，每 16 字节换行。
	 */
	public static String toHexString(byte[] bytes) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			if (i > 0 && i % 16 == 0) {
				sb.append("\r\n");
			}
			String hex = Integer.toHexString(bytes[i] & 0xff).toUpperCase();
			// Pads single-digit values, so 0x0A prints as "0A ".
			if (hex.length() == 1) {
				sb.append('0');
			}
			sb.append(hex);
			sb.append(' ');
		}
		return sb.toString();
	}
}
