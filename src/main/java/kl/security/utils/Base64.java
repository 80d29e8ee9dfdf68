package kl.security.utils;

/**
 * Base64 codec of this package; the work is done by kl.security.util.Base64.
 */
public class Base64 {

	public static byte[] encode(byte[] data) {
		return kl.security.util.Base64.encode(data);
	}

	public static byte[] decode(byte[] data) {
		return kl.security.util.Base64.decode(data);
	}
}
