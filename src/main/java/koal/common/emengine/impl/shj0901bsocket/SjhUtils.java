package koal.common.emengine.impl.shj0901bsocket;

/**
 * Integer codec of the SJH0901B wire format: indexes and lengths travel as 2 bytes, big-endian.
 */
public class SjhUtils {

	/**
	 * The low 16 bits of value, high byte first: 503 gives 01 F7.
	 */
	public static byte[] intToByteArray(int value) {
		byte[] bytes = new byte[2];
		bytes[0] = (byte) ((value >>> 8) & 0xFF);
		bytes[1] = (byte) (value & 0xFF);
		return bytes;
	}

	/**
	 * Reads the 2 bytes at off, high byte first, as an unsigned value.
	 */
	public static int byteArrayToInt(byte[] bytes, int off) {
		return ((bytes[off] & 0xFF) << 8) | (bytes[off + 1] & 0xFF);
	}
}
