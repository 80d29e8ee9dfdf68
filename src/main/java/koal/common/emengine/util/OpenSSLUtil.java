/*
 * Only static native declarations; results return through ReturnByteArray holders, and callers
 * pass the byte-array key handle between calls.
 */
package koal.common.emengine.util;

import koal.common.jni.utils.ReturnByteArray;

public class OpenSSLUtil {

	public static native void init();
	
	public static native void _jni_LoadPrvKey(String keyPath, ReturnByteArray handleArray);
	
	/**
	 * Returns an int, while the signature bytes come back in the holder.
	 */
	public static native int _jni_FastSign(byte[] keyHandle, byte[] data, String alg, int padding, ReturnByteArray signature);
	
	public static native void _jni_FreePrvKey(byte[] keyHandle);

	public static native void clean();
}
