/*
 * Declares the operations a cryptographic engine offers, so that callers can use any engine
 * through one type. The operations cover initialisation, engine information, key pairs, signing
 * and verifying, public-key encryption, random bytes, symmetric keys, main-key escort, PKCS#10
 * requests and session keys. Key material is accepted either as JCA key objects or as encoded byte
 * arrays. In FileEngine the byte-array overloads decode the bytes and then delegate to the
 * key-object overloads. Failures are reported through EMException, except for the information
 * methods and checkPair, which declare no checked exception.
 */
package koal.common.emengine;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.SecretKey;

/**
 * 密码引擎接口：文件密钥库引擎和各类加密机引擎都实现此接口，调用方只通过它使用引擎。
 */
public interface Engine {

	/**
	 * 空密钥对：标记加密机中为空或导出失败的密钥位置，以 == 比较。
	 */
	public static final KeyPair NULL_KEY_PAIR = new KeyPair(null, null);

	/**
	 * 默认的 CBC 初始化向量（8 字节），InitParams 未给出 IV 时使用。
	 */
	public static final byte[] iv = { 0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * SM2 签名者默认 ID，用于 SM3 杂凑时的 Z 值计算。
	 */
	public static final byte[] SM3_DEF_UID = "1234567812345678".getBytes();

	// ------------------------------- 初始化 -------------------------------
	public void initEngine(InitParams params) throws EMException;

	public void reinitEngine(InitParams params) throws EMException;

	/**
	 * Variant that takes a host address and port instead of a full InitParams.
	 */
	public void reinitEngine(String ip, int port) throws EMException;

	// ------------------------------- 引擎信息 -------------------------------
	public EngineType getType();

	public String getEngineDesc();

	public String getVersionDesc();

	/**
	 * FileEngine reports only KeyType.RSA_1024 here, whatever its getKeySize returns.
	 */
	public KeyType[] enumKeyType();

	/**
	 * FileEngine lists DES, DESEDE and SM4.
	 */
	public SymmAlgo[] enumSymmAlgo();

	// ------------------------------- 密钥对 -------------------------------
	public KeyPair genKeyPair(int bits) throws EMException;

	public KeyPair genKeyPair(KeyType type) throws EMException;

	/**
	 * In FileEngine, index i selects the i-th pair of its store after sorting by alias.
	 */
	public KeyPair getKeyPair(int index) throws EMException;

	public KeyPair getKeyPair(byte[] pubKeyId) throws EMException;

	public KeyPair getKeyPair(PublicKey pubKey) throws EMException;

	public KeyPair[] getAllKeyPairStoreInEm() throws EMException;

	public KeyPair[] getAllKeyPairStoreInEm(KeyType type) throws EMException;

	/**
	 * Answers with a boolean rather than an exception, so a mismatched pair is a normal result.
	 */
	public boolean checkPair(PublicKey pubKey, PrivateKey prvKey);

	// ------------------------------- 签名验签 -------------------------------
	public byte[] sign(byte[] prvKey, byte[] data) throws EMException;

	/**
	 * The overloads without sigAlgName use an engine default; FileEngine uses its SIG_ALG_NAME.
	 */
	public byte[] sign(byte[] prvKey, byte[] data, String sigAlgName) throws EMException;

	public byte[] sign(PrivateKey prvKey, byte[] data) throws EMException;

	public byte[] sign(PrivateKey prvKey, byte[] data, String sigAlgName) throws EMException;

	public boolean verify(byte[] pubKey, byte[] data, byte[] sigBytes) throws EMException;

	public boolean verify(byte[] pubKey, byte[] data, byte[] sigBytes, String sigAlgName) throws EMException;

	public boolean verify(PublicKey pubKey, byte[] data, byte[] sigBytes) throws EMException;

	public boolean verify(PublicKey pubKey, byte[] data, byte[] sigBytes, String sigAlgName) throws EMException;

	// ------------------------------- 公钥加密、私钥解密 -------------------------------
	public byte[] pubEnc(byte[] pubKey, byte[] data) throws EMException;

	public byte[] pubEnc(PublicKey pubKey, byte[] data) throws EMException;

	public byte[] priDec(byte[] prvKey, byte[] data) throws EMException;

	public byte[] priDec(PrivateKey prvKey, byte[] data) throws EMException;

	// ------------------------------- 随机数 -------------------------------
	public byte[] getRandom(int len) throws EMException;

	public void getRandom(byte[] buffer) throws EMException;

	// ------------------------------- 对称密钥 -------------------------------
	public SecretKey genSymmetricKey(String algo) throws EMException;

	/**
	 * FileEngine adds each non-null key returned here to an in-memory pool, which the list and
	 * delete methods below read and change.
	 */
	public SecretKey importSymmetricKeyStoreInEm(byte[] keydata, String algo) throws EMException;

	public SecretKey[] getAllSymmetricKeyStoreInEm() throws EMException;

	public void delSymmetricKeyStoreInEm(SecretKey key) throws EMException;

	public void delAllSymmetricKeyStoreInEm() throws EMException;

	public byte[] symmetricEnc(SecretKey key, byte[] data, String algo) throws EMException;

	public byte[] symmetricEnc(byte[] keyValue, byte[] data, String algo) throws EMException;

	public byte[] symmetricDec(SecretKey key, byte[] data, String algo) throws EMException;

	public byte[] symmetricDec(byte[] keyValue, byte[] data, String algo) throws EMException;

	// ------------------------------- 主密钥护送 -------------------------------
	public EncryptSecretKey exportMainKey() throws EMException;

	public SecretKey importMainKey(String b64EncryptedKey, String algo, String refValue, String pubKeyAlias)
			throws EMException;

	// ------------------------------- 证书请求 -------------------------------
	public byte[] genPKCS10Req(KeyPair keyPair, String subjectDN, String sigAlgName) throws EMException;

	// ------------------------------- 会话密钥 -------------------------------
	public EMSecretKey GenerateKeyWithIPK(int keyIndex, int bytesLen) throws EMException;

	/**
	 * Counterpart of GenerateKeyWithIPK: it takes the ciphertext that method produced and recovers
	 * the key with the private key at the same index.
	 */
	public EMSecretKey ImportKeyWithISK(int keyIndex, byte[] encrypted) throws EMException;

	public EMSecretKey GenerateKeyWithEPK(PublicKey pubKey, int bytesLen) throws EMException;

	public EMSecretKey GenerateKeyWithKEK(SymmAlgo algo, int kekIndex, int bytesLen) throws EMException;

	public EMSecretKey ImportKeyWithKEK(SymmAlgo algo, int kekIndex, byte[] encrypted) throws EMException;
}
