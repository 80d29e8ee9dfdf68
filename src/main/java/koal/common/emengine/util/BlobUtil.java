/*
 * Byte-order and fixed-length helpers for key blobs, mostly forwarding to
 * kl.security.util.BlobUtil.
 */
package koal.common.emengine.util;

/**
 * C 结构体密钥块（blob）的字节序与定长处理，共用部分由 kl.security.util.BlobUtil 完成。
 */
public class BlobUtil {

	/**
	 * 整数的 4 字节大端表示。
	 */
	public static byte[] intToByteArray(int value) {
		return kl.security.util.BlobUtil.intToByteArray(value);
	}

	/**
	 * 字节数组倒序后的新数组。
	 */
	public static byte[] endianReverse(byte[] bytes) {
		return kl.security.util.BlobUtil.endianReverse(bytes);
	}

	/**
	 * 大端整数转为小端整数（字节倒序）。
	 */
	public static int big2LittelEndian(int value) {
		// Reverses the four bytes, e.g. 0x00000010 becomes 0x10000000, and applying it twice gives
		// back the input.
		return Integer.reverseBytes(value);
	}

	/**
	 * 小端整数转为大端整数（字节倒序）。
	 */
	public static int little2BigEndian(int value) {
		return kl.security.util.BlobUtil.little2BigEndian(value);
	}

	/**
	 * 去掉 BigInteger.toByteArray() 加上的首个 0 字节。
	 */
	public static byte[] firstZeroByteTrim(byte[] bytes) {
		return kl.security.util.BlobUtil.firstZeroByteTrim(bytes);
	}

	/**
	 * 将大数字节调整为 size 字节：过长时去掉前面多出的字节，过短时左补 0。
	 */
	public static byte[] fixedSizeTrimOrPaddingZero(byte[] bytes, int size) {
		// Keeps the low-order bytes: a 33-byte value sized to 32 loses its first byte, and a
		// 30-byte value gains two leading zeros. A negative size throws
		// NegativeArraySizeException.
		byte[] fixed = new byte[size];
		if (bytes.length >= size) {
			System.arraycopy(bytes, bytes.length - size, fixed, 0, size);
		} else {
			System.arraycopy(bytes, 0, fixed, size - bytes.length, bytes.length);
		}
		return fixed;
	}
}
