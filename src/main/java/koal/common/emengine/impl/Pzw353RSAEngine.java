package koal.common.emengine.impl;

import kl.security.pki.pkcs7.SignedAndEnvelopedData;
import kl.security.pki.x509.RSAPrivateKey;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.SecretKey;

import koal.common.emengine.EMException;
import koal.common.emengine.EMRSAPrivateKey;
import koal.common.emengine.EMSecretKey;
import koal.common.emengine.EMUtils;
import koal.common.emengine.EncryptSecretKey;
import koal.common.emengine.EngineType;
import koal.common.emengine.ErrorCode;
import koal.common.emengine.InitParams;
import koal.common.emengine.KeyType;
import koal.common.emengine.SymmAlgo;
import koal.common.emengine.impl.pzw353.AbstractImpl;
import koal.common.emengine.impl.pzw353.JNINativeImpl;
import koal.common.emengine.impl.pzw353.MockJNIImpl;
import koal.common.emengine.impl.pzw353.PaddingMode;
import koal.common.emengine.impl.pzw353.PzwAlgoId;
import koal.common.emengine.impl.pzw353.ServerKeyType;
import koal.common.emengine.impl.pzw353.ServerSymKeyType;
import koal.common.emengine.util.Base64;
import koal.common.emengine.util.IntByteArrayTrans;
import koal.common.emengine.util.NativeLibLoader;

/**
 * 卫士通密码机（完成RSA运算）
 */
public class Pzw353RSAEngine extends FileEngine2048 implements Pzw353Engine {

	private static final long serialVersionUID = 5731150739975149324L;

	private static Pzw353RSAEngine pzw353Engine = null;

	/**
	 * Creates the one instance lazily under the class lock, so concurrent first calls share a
	 * single engine.
	 */
	public static synchronized Pzw353RSAEngine getInstance() {
		if (pzw353Engine == null) {
			pzw353Engine = new Pzw353RSAEngine();
		}
		return pzw353Engine;
	}

	private Pzw353RSAEngine() {
	}

	/**
	 * Makes initializeSessionFactory return early once set; reinitEngine clears it first so a new
	 * connection is really opened.
	 */
	private boolean IsInited = false;

	@Override
	public void initEngine(InitParams params) throws EMException {
		// initializeSessionFactory sets IsInited itself, so a second initEngine call keeps the
		// existing backend and only replaces m_params.
		if (!IsInited)
			initializeSessionFactory(params);
		this.m_params = params;
	}

	@Override
	public synchronized void reinitEngine(InitParams params) throws EMException {
		// Reset first, or initializeSessionFactory would see the old flag and return without
		// reconnecting.
		IsInited = false;
		initializeSessionFactory(params);
		IsInited = true;
	}

	private InitParams m_params;
	private static final String LIBRARY_NAME = "Pzw353Engine";

	AbstractImpl engineImpl = null;

	@Override
	public synchronized void reinitEngine(String ip, int port)
			throws EMException {
		// Needs m_params from an earlier initEngine call; without one this line throws a
		// NullPointerException. The updated address persists in m_params for later
		// reinitialisations.
		m_params.setEMIp(ip);
		m_params.setEMPort(port);
		this.reinitEngine(m_params);

	}

	/**
	 * 1. EM地址为"0.0.0.0"时为EM测试模式，使用模拟实现。
	 * 
	 * 2. 用于测试代码，不涉及真正的会话的开启
	 * 
	 * @throws EMException
	 */
	protected synchronized void initializeSessionFactory(InitParams params)
			throws EMException {
		if (IsInited)
			return;
		// Drops cached key pairs so the next lookup reloads them from the newly selected backend
		// and key index.
		if (this.keystore != null)
			this.keystore.clear();
		if (params.getEMIp().equalsIgnoreCase("0.0.0.0")) {
			engineImpl = new MockJNIImpl();
		} else {
			// The native library has to be loaded before JNINativeImpl can make native calls, and
			// initEMC opens the device connection with the given parameters.
			NativeLibLoader.load("koal/common/emengine/impl/pzw353", LIBRARY_NAME);
			engineImpl = new JNINativeImpl();
			engineImpl.initEMC(params);
		}
		byte[] extendParams = params.getExtendParams();
		// With no extend params the device key at index 0 is used; otherwise the bytes are
		// converted by IntByteArrayTrans.byteArrayToInt.
		this.defaultKeyIndex = (extendParams == null ? 0 : 
			IntByteArrayTrans.byteArrayToInt(params.getExtendParams()));
		IsInited = true;
	}

	private int defaultKeyIndex = 0;

	public void delAllSymmetricKeyStoreInEm() throws EMException {
		throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
	}

	public void delSymmetricKeyStoreInEm(SecretKey key) throws EMException {
		throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
	}

	public KeyType[] enumKeyType() {
		// RSA_2048 is also the only type genKeyPair(KeyType) accepts.
		KeyType[] types = { KeyType.RSA_2048 };
		return types;
	}

	public EncryptSecretKey exportMainKey() throws EMException {
		throw new UnsupportedOperationException("当前该函数不支持。");
	}

	public KeyPair genKeyPair() throws EMException {
		return this.engineImpl.ras_GenKeyPair();
	}

	public KeyPair genKeyPair(KeyType type) throws EMException {
		if (type.equals(KeyType.RSA_2048)) {
			return this.genKeyPair();
		}
		throw ErrorCode.EM_NO_SUCH_KEYTYPE.toEmException();
	}

	public KeyPair genKeyPair(int length) throws EMException {
		return this.genKeyPair();
	}

	public SecretKey genSymmetricKey(String algo) throws EMException {
		throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
	}

	/**
	 * Maps the lowercase key id of a public key, as made by EMUtils.makeKeyId, to its pair; it
	 * holds at most the one pair for defaultKeyIndex.
	 */
	private Map<String, KeyPair> keystore = null;

	/**
	 * Only runs when the cache is missing or empty, so a filled cache is never refreshed until
	 * initializeSessionFactory clears it.
	 */
	private synchronized void loadAllKeyPair() throws EMException {
		if (keystore == null || keystore.size() == 0) {
			if (keystore == null)
				keystore = new HashMap<String, KeyPair>();
			RSAPublicKey pubKey = this.engineImpl.rsa_exportPublicKey(defaultKeyIndex);
			// The private half holds no key material, only the index as bytes plus the 2048 size;
			// priDec and sign decode these bytes back into the index.
			EMRSAPrivateKey emPriKey = new EMRSAPrivateKey(2048, 
					IntByteArrayTrans.intToByteArray(defaultKeyIndex));
			KeyPair keyPair = new KeyPair(pubKey, emPriKey);
			String alias = EMUtils.makeKeyId(keyPair.getPublic()).toLowerCase();
			keystore.put(alias, keyPair);
		}
	}

	public KeyPair[] getAllKeyPairStoreInEm() throws EMException {
		if (keystore == null || keystore.size() == 0)
			loadAllKeyPair();
		List<KeyPair> lstKeyPairs = new ArrayList<KeyPair>();
		// The result holds 20 references to the same cached pair, so getKeyPair(int) accepts
		// indexes 0 to 19 and returns that pair for each.
		if (keystore.size() > 0)
			for (int n = 0; n < 20; n++)
				lstKeyPairs.add(keystore.values().toArray(
						new KeyPair[0])[0]);

		return lstKeyPairs.toArray(new KeyPair[0]);
	}

	public KeyPair[] getAllKeyPairStoreInEm(KeyType type) throws EMException {
		return getAllKeyPairStoreInEm();
	}

	public SecretKey[] getAllSymmetricKeyStoreInEm() throws EMException {
		throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
	}

	public String getEngineDesc() {
		return "卫士通PZW353-3服务器密码机(RSA)";
	}

	public KeyPair getKeyPair(int index) throws EMException {
		KeyPair[] keyPairs = getAllKeyPairStoreInEm();
		// An index outside 0 to 19 throws ArrayIndexOutOfBoundsException instead of an
		// EMException.
		return keyPairs[index];
	}

	public KeyPair getKeyPair(PublicKey pubKey) throws EMException {
		if (keystore == null || keystore.size() == 0)
			loadAllKeyPair();
		// Lowercasing matches the form used when loadAllKeyPair stored the alias; an unknown key
		// gives null.
		String keyId = EMUtils.makeKeyId(pubKey).toLowerCase();
		return keystore.get(keyId);
	}

	public KeyPair getKeyPair(byte[] pubKeyId) throws EMException {
		if (keystore == null || keystore.size() == 0)
			loadAllKeyPair();
		// The bytes are taken as the text key id, decoded with the platform charset and lowercased
		// to match the stored aliases.
		String alias = new String(pubKeyId).toLowerCase();
		KeyPair keyPair = keystore.get(alias);
		return (keyPair);
	}

	public byte[] getRandom(int nRndLength) throws EMException {
		return this.engineImpl.genRandom(nRndLength);
	}

	public void getRandom(byte[] buffer) throws EMException {
		byte[] random = this.engineImpl.genRandom(buffer.length);
		// Fills the buffer from its start with as many bytes as the backend returned.
		System.arraycopy(random, 0, buffer, 0, random.length);
	}

	public EngineType getType() {
		return EngineType.PWZ353RSA;
	}

	public String getVersionDesc() {
		return this.engineImpl.getVersion();
	}

	public SecretKey importMainKey(String keydata, String algo,
			String refValue,
			String pubkeyAlias) throws EMException {
		{
			byte[] encryptKeyValue = Base64.decode(keydata.getBytes());

			/** 此处由根据打包类型判断采用何种解密模式 */
			if (encryptKeyValue.length > 32) {
				String realalias = pubkeyAlias;
				// 判断密钥格式为256字节或其他字节长度
				// RSA
				KeyPair kp = this.getKeyPair(realalias.getBytes());
				if (kp == null) {
					throw ErrorCode.EM_UNKNOWN_ERROR
							.toEmException(":无法找到加密机中解密主密钥的对应密钥");
				} else {
					byte[] plainMainKey = null;
					try {
						// Any failure while decrypting, including a bad cipher block, is reported
						// as one generic EMException.
						plainMainKey = priDec(kp.getPrivate(), encryptKeyValue);
					} catch (Exception ex) {
						throw ErrorCode.EM_UNKNOWN_ERROR
								.toEmException(":解密主密钥失败REFVALUE错误");
					}
					SecretKey key = null;
					// Both branches end up as an EMSecretKey wrapping the plain key bytes, since
					// importSymmetricKeyStoreInEm does the same.
					if (algo.toUpperCase().startsWith("DES")
							|| algo.toUpperCase().startsWith("NULL")) {
						key = this.importSymmetricKeyStoreInEm(plainMainKey,
								algo);
					} else {
						key = new EMSecretKey(plainMainKey);
					}
					return key;
				}
			} else {
				// 其他长度的主密钥导入方式不支持
				throw ErrorCode.EM_UNKNOWN_ERROR.toEmException(":不支持的主密钥导入方法");
			}
		}
	}

	public SecretKey importSymmetricKeyStoreInEm(byte[] keydata, String algo)
			throws EMException {
		return new EMSecretKey(keydata);
	}

	public byte[] priDec(byte[] prvKey, byte[] data) throws EMException {
		try {
			// Parses the encoded key, converts it to a JCA key and passes it to the PrivateKey
			// overload, which chooses the device or software path; every failure becomes an
			// EMException with the cause message.
			RSAPrivateKey pk = new RSAPrivateKey();
			pk.decode(prvKey);
			return priDec(EMUtils.getPrvKey(pk), data);
		} catch (Exception e) {
			throw new EMException("私钥解密失败: " + e.getMessage());
		}
	}

	public byte[] priDec(PrivateKey prvKey, byte[] data) throws EMException {
		if (!(prvKey instanceof EMRSAPrivateKey)) // 非加密机密钥，走软加密路径
			return super.priDec(prvKey, data);
		// PrivateKey实际为存放于加密机keystore中的KeyID值
		EMRSAPrivateKey emPrvKey = (EMRSAPrivateKey)prvKey;
		// Turns the stored id bytes back into the device key index, the reverse of loadAllKeyPair,
		// and the device decrypts with PKCS#1 padding.
		int keyIndex = IntByteArrayTrans.byteArrayToInt(emPrvKey.getKeyId());
		return this.engineImpl.rsa_internalPrvDecrypt(keyIndex, 
				PaddingMode.Asymm.WCS_ASYM_FILL_PKCS1, data);
	}

	public byte[] priEnc(byte[] prvKey, byte[] plainData) throws EMException {
		throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
	}

	public byte[] priEnc(PrivateKey prvKey, byte[] plainData)
			throws EMException {
		throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
	}

	public byte[] pubDec(byte[] pubKey, byte[] encryptedData)
			throws EMException {
		throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
	}

	public byte[] pubDec(PublicKey pubKey, byte[] encryptedData)
			throws EMException {
		throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
	}

	public byte[] pubEnc(byte[] pubKey, byte[] data) throws EMException {

		try {
			// Any parse or encryption error is wrapped into an EMException carrying the original
			// message.
			PublicKey pub = EMUtils.getPubKey(pubKey);
			return pubEnc(pub, data);
		} catch (Exception e) {
			throw new EMException("公钥加密失败: " + e.getMessage());
		}
	}

	/**
	 * 使用RSA私钥对数据进行签名
	 * @param prvKey
	 *            RSA私钥
	 * @param data
	 *            待签名数据
	 * @param sigAlgName
	 *            签名摘要算法
	 * @return 加密后的签名
	 */
	@Override
	public byte[] sign(PrivateKey prvKey, byte[] data, String sigAlgName)
			throws EMException {
		// Only keys created by loadAllKeyPair are signed on the device; any other private key is
		// handled by the superclass in software.
		if (!(prvKey instanceof EMRSAPrivateKey)) // 非加密机密钥，走软加密路径
			return super.sign(prvKey, data, sigAlgName);
		// PrivateKey实际为存放于加密机keystore中的KeyID值
		EMRSAPrivateKey emPrvKey = (EMRSAPrivateKey)prvKey;
		int keyIndex = IntByteArrayTrans.byteArrayToInt(emPrvKey.getKeyId());
		PzwAlgoId.Hash algoId = PzwAlgoId.hashAlgoId(sigAlgName);
		return this.engineImpl.rsa_internalSign(keyIndex, algoId, data);
	}

	/**
	 *@param pkey RSA公钥
	 *@param data 待签名数据
	 *@param sigBytes 待验证的签名值
	 *@param sigAlgName 验签摘要算法
	 *@return　true - 验证正确，false - 签名错误
	 */
	@Override
	public boolean verify(PublicKey pkey, byte[] data, byte[] sigBytes,
			String sigAlgName) throws EMException {
		// Unlike sign, the route is chosen by algorithm name, not key type; on the device path a
		// public key that is not an RSAPublicKey causes a ClassCastException.
		if (!PzwAlgoId.isHardwareAlgo(sigAlgName)) // 非加密机算法，走软算法路径
			return super.verify(pkey, data, sigBytes, sigAlgName);
		PzwAlgoId.Hash algoId = PzwAlgoId.hashAlgoId(sigAlgName);
		return this.engineImpl.rsa_externalVerify((RSAPublicKey)pkey, algoId, data, sigBytes);
	}

	/*
	 * 对称加解密操作
	 * @see
	 * koal.common.emengine.EngineBase#symmetricDec(javax.crypto.SecretKey,
	 * byte[], java.lang.String)
	 */
	public byte[] symmetricDec(SecretKey key, byte[] data, String algoId)
			throws EMException {

		// Only EMSecretKey is accepted, because its encoded bytes are passed on as the raw key
		// value; other keys give an EMException with code 0.
		if (!(key instanceof EMSecretKey)) {
			throw new EMException("对称加密运算失败：密钥错误", 0);
		}
		EMSecretKey skey = (EMSecretKey) key;

		byte[] keyValue = skey.getEncoded();

		return symmetricDec(keyValue, data, algoId);
	}

	public byte[] symmetricDec(byte[] keyValue, byte[] data, String algoId)
			throws EMException {
		if (!PzwAlgoId.isHardwareAlgo(algoId)) // 非加密机算法，走软算法路径
			return super.symmetricDec(keyValue, data, algoId);
		// Device decryption uses the fixed PZW353_IV and WCS_SYM_FILL_YES padding, so it only
		// reverses data produced by symmetricEnc with the same settings.
		return this.engineImpl.symmDecrypt(PzwAlgoId.symmAlgoId(algoId),
				PaddingMode.Symm.WCS_SYM_FILL_YES, keyValue, AbstractImpl.PZW353_IV, data);
	}

	public byte[] symmetricEnc(SecretKey key, byte[] data, String algoId)
			throws EMException {
		if (!(key instanceof EMSecretKey)) 
			throw new EMException("对称加密运算失败：密钥错误", 0);
		EMSecretKey skey = (EMSecretKey) key;
		byte[] keyValue = skey.getEncoded();
		return symmetricEnc(keyValue, data, algoId);
	}

	public byte[] symmetricEnc(byte[] keyValue, byte[] data, String algoId)
			throws EMException {

		if (!PzwAlgoId.isHardwareAlgo(algoId)) // 非加密机算法，走软算法路径
			return super.symmetricEnc(keyValue, data, algoId);
		// Same fixed IV and padding as symmetricDec, which keeps the two calls symmetric.
		return this.engineImpl.symmEncrypt(PzwAlgoId.symmAlgoId(algoId), 
				PaddingMode.Symm.WCS_SYM_FILL_YES, keyValue, AbstractImpl.PZW353_IV, data);
	}

	/**
	 * 服务器公钥导入
	 * 
	 * @param appKeyType
	 * @param b64RawPubKey
	 * @throws EMException
	 */
	public void importServerPubKey(ServerKeyType appKeyType,
			String b64RawPubKey) throws EMException {
		// The four local sign and wrap types, private ones included, are passed to the device
		// under the default key index; any other type is rejected with its name.
		switch (appKeyType) {
		case WCS_LOCAL_SIGN_RSA_PRIVATE:
		case WCS_LOCAL_SIGN_RSA_PUBLIC:
		case WCS_LOCAL_WRAP_RSA_PRIVATE:
		case WCS_LOCAL_WRAP_RSA_PUBLIC:
			this.engineImpl.importServerPubKey(this.defaultKeyIndex, appKeyType,
					b64RawPubKey);
			break;
		default:
			throw new EMException("服务器密钥类型参数不合法: " + appKeyType.name());
		}
	}

	public void importServerPrvKey(ServerKeyType appKeyType, String b64EncryptedPrvKey)
			throws EMException {
		switch (appKeyType) {
		case WCS_LOCAL_SIGN_RSA_PRIVATE:
		case WCS_LOCAL_SIGN_RSA_PUBLIC:
		case WCS_LOCAL_WRAP_RSA_PRIVATE:
		case WCS_LOCAL_WRAP_RSA_PUBLIC:
			this.engineImpl.importServerPrvKey(this.defaultKeyIndex, appKeyType,
					b64EncryptedPrvKey);
			break;
		default:
			throw new EMException("服务器密钥类型参数不合法: " + appKeyType.name());
		}
	}

	public byte[] serverSymmEncrypt(ServerSymKeyType appKeyType, 
			PzwAlgoId.Symm symmAlgoId, byte[] plainBytes) throws EMException {
		// The key is chosen on the device by the default key index and appKeyType rather than
		// passed in, with the fixed IV and padding.
		return this.engineImpl.symmEncrypt(this.defaultKeyIndex,
				appKeyType, symmAlgoId, PaddingMode.Symm.WCS_SYM_FILL_YES,
				AbstractImpl.PZW353_IV, plainBytes);
	}

	public byte[] serverSymmDecrypt(ServerSymKeyType appKeyType,
			PzwAlgoId.Symm symmAlgoId, byte[] cipherBytes) throws EMException {
		return this.engineImpl.symmDecrypt(this.defaultKeyIndex,
				appKeyType, symmAlgoId, PaddingMode.Symm.WCS_SYM_FILL_YES,
				AbstractImpl.PZW353_IV, cipherBytes);
	}

	public byte[] me002Encrypt(byte[] dataBytes) throws EMException {
		// Like the other device calls below, the operation is bound to defaultKeyIndex set at
		// initialization.
		return this.engineImpl.me002Encrypt(this.defaultKeyIndex, dataBytes);
	}

	public byte[] me011Encrypt(byte[] dataBytes) throws EMException {
		return this.engineImpl.me011Encrypt(this.defaultKeyIndex, dataBytes);
	}

	public byte[] me002Decrypt(byte[] cipherBytes) throws EMException {
		return this.engineImpl.me002Decrypt(this.defaultKeyIndex, cipherBytes);
	}

	public byte[] me011Decrypt(byte[] cipherBytes) throws EMException {
		return this.engineImpl.me011Decrypt(this.defaultKeyIndex, cipherBytes);
	}

	public SignedAndEnvelopedData userPrvKeyRewrap(byte[] kmiPrvKeyBytes,
			byte[] pubKeyBytes, 
			PzwAlgoId.Asymm asymAlgoId, 
			PzwAlgoId.Symm symmAlgoId, 
			PzwAlgoId.Hash hashAlgoId) throws EMException {
		// The device rewraps the given private key bytes for the given public key, using the
		// default key index, the chosen algorithms and the fixed IV.
		return this.engineImpl.userPrvKeyRewrap(
				this.defaultKeyIndex, kmiPrvKeyBytes, pubKeyBytes, 
				asymAlgoId, symmAlgoId, AbstractImpl.PZW353_IV, hashAlgoId);
	}

	@Override
	public SymmAlgo[] enumSymmAlgo() {
		// Lists DES and DESEDE, the same prefixes importMainKey checks for its DES branch.
		SymmAlgo[] algs = { SymmAlgo.DES, SymmAlgo.DESEDE };
		return algs;
	}
}
