/*
 * Declares JNI entry points into a native token library for RSA key pairs and SSF33 keys. Key
 * pairs are created from attribute templates, looked up by id into a KeyPairInfo, and then used by
 * their int handles for raw RSA encrypt, decrypt and sign. SSF33 keys are generated, listed, used
 * and deleted by int id. Results come back as byte arrays or int codes from native code.
 */
package koal.common.emengine.impl.SJY42Pkcs11;

public class SJY42Pkcs11 {

	/**
	 * No Java statement in this class assigns hSession, so it keeps its default 0 unless set from
	 * native code.
	 */
	private int hSession;

	/*
	 * Parameter:
	 * libName: 要载入的动态库文件（文件名）
	 * tokenLabel：令牌标识
	 * pin：通讯密钥（密码）
	 * openRW：0-只读打开；1-读写打开
	 */

	public native int Init(String libName, String tokenLabel, String pin, int openRW);

	/**
	 * The session handle is passed explicitly rather than taken from hSession, for example the
	 * value from getSessionHandle.
	 */
	public native int GenerateKeyPair(int m_hSession, pubKeyAttribute pulic_template, prvKeyAttribute private_template);

	/**
	 * Writes the handles it finds for id into the caller's info object through its setters, with
	 * the int result as status.
	 */
	public native int getKeyPairInfoByID(int id, KeyPairInfo info);

	public native int getPublicKeyAttrByHandle(int pubKeyHandle,
			pubKeyAttribute pulic_template);

	public native byte[] PrvKeyDec(int prvkey, byte[] pData);
	public native byte[] PrvKeyEnc(int prvkey, byte[] pData);
	public native byte[] PubKeyDec(int pubkey, byte[] pData);
	public native byte[] PubKeyEnc(int pubkey, byte[] pData);
	
	public native byte[] Sign(int prvkey, byte[] tbsdata);

	public native int genSSF33Key(byte[] szKeyVal); 
	public native int genSSF33Key(); 
	public native int[] listSSF33Keys(); 

	public native byte[] SSF33Cipher(int m_keyId, int m_nMode, byte[] m_pData);
	public native int delSSF33Key(int m_keyId);

	public native byte[] genRandom(int len);
	/**
	 * Overload that fills a caller-supplied buffer instead of allocating one of length len.
	 */
	public native int	genRandom(byte[] pBuf);

	public int getSessionHandle() {
		return hSession;
	}
}
