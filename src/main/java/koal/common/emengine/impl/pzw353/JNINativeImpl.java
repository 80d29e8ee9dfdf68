/*
 * Supplies every abstract hook of AbstractImpl as a native method, so each call from the shared
 * Java logic goes straight into a platform library with no Java code in between. Byte results come
 * back through ReturnByteArray arguments, while most hooks return an int. The verify hooks have no
 * output holder, so their int return is the only thing they report.
 */
package koal.common.emengine.impl.pzw353;

public class JNINativeImpl extends AbstractImpl {
	/**
	 * A native library that provides these symbols must be loaded before the first call; otherwise
	 * the JVM throws UnsatisfiedLinkError.
	 */
	@Override
	protected native int _jni_externalPubEncrypt(byte[] pubKey, int keyAlg, int keyLen, int padding, byte[] data,
			ReturnByteArray result);

	@Override
	protected native int _jni_externalVerify(byte[] pubKey, int keyAlg, int hashAlg, int padding, byte[] rawData,
			byte[] signature);

	@Override
	protected native int _jni_digestHash(int hashAlg, byte[] data, ReturnByteArray result);

	@Override
	protected native int _jni_exportPublicKey(int keyIndex, int keyType, ReturnByteArray result);

	/**
	 * Key generation fills two holders, one for the public key and one for the private key.
	 */
	@Override
	protected native int _jni_genKeyPair(int keyAlg, ReturnByteArray pubKey, ReturnByteArray prvKey);

	@Override
	protected native int _jni_genRandom(int length, ReturnByteArray result);

	@Override
	protected native int _jni_importSymmKey(int keyIndex, byte[] key, int keyLen, int keyAlg, ReturnByteArray result);

	
	@Override
	protected native  int _jni_m011Cipher(int mode, byte[] data, ReturnByteArray result);
	
	@Override
	protected native  int _jni_m002Cipher(int mode, byte[] data, ReturnByteArray result);
	
	@Override
	protected native  int _jni_internalPrvDecrypt(int keyIndex, int keyType, int keyAlg, int padding, byte[] inData,
			ReturnByteArray result);

	@Override
	protected native int _jni_internalPubEncrypt(int keyIndex, int keyType, int keyAlg, int padding, byte[] inData,
			ReturnByteArray result);

	@Override
	protected native int _jni_internalSign(int keyIndex, int keyType, int keyAlg, int hashAlg, byte[] rawData,
			ReturnByteArray result);

	@Override
	protected native int _jni_internalVerify(int keyIndex, int keyType, int keyAlg, int hashAlg, byte[] rawData,
			byte[] signature);

	@Override
	protected native int _jni_symmDecrypt(byte[] key, int keyAlg, int mode, byte[] iv, byte[] inData,
			ReturnByteArray result);

	@Override
	protected native int _jni_symmEncrypt(byte[] key, int keyAlg, int mode, byte[] iv, byte[] inData,
			ReturnByteArray result);

	@Override
	protected native int _jni_importServerPubKey(int keyIndex, int keyAlg, byte[] pubKey);

	@Override
	protected native int _jni_importServerPrvKey(int keyIndex, int keyAlg, byte[] prvKey);

	@Override
	protected native int _jni_importServerSymmKey(int keyIndex, int keyAlg, byte[] key, byte[] iv);

	/**
	 * Rewrapping returns the private key through two separate holders, prvKey and prvKeyExt.
	 */
	@Override
	protected native int _jni_kmiPrvKeyRewrap(int keyIndex, byte[] wrapKey, byte[] encryptKey, int keyType, int keyAlg,
			int padding, ReturnByteArray prvKey, ReturnByteArray prvKeyExt);

	@Override
	protected native int _jni_serverSymmKeyDecrypt(int keyIndex, int keyAlg, int mode, int padding, byte[] iv,
			byte[] inData, ReturnByteArray result);

	@Override
	protected native int _jni_serverSymmKeyEncrypt(int keyIndex, int keyAlg, int mode, int padding, byte[] iv,
			byte[] inData, ReturnByteArray result);

	/**
	 * Unlike the other hooks, these last three return a String or nothing instead of an int.
	 */
	@Override
	protected native String _jni_getLastErrMsg();

	@Override
	protected native String _jni_getVersion();

	@Override
	protected native void _jni_setDefaultKeyIndex(int defaultKeyIndex);
}
