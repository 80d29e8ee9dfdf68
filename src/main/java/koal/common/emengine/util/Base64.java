/*
 * Forwards Base64 encoding and decoding to kl.security.util.Base64.
 */
package koal.common.emengine.util;

/**
 * Base64 编解码，引擎包内的入口，编解码由 kl.security.util.Base64 完成。
 */
public class Base64 {

	public static byte[] encode(byte[] data) {
		return kl.security.util.Base64.encode(data);
	}

	public static byte[] decode(byte[] data) {
		return kl.security.util.Base64.decode(data);
	}

	/**
	 * The string is turned into bytes with the platform default charset.
	 */
	public static byte[] decode(String data) {
		return kl.security.util.Base64.decode(data.getBytes());
	}
}
