package koal.common.emengine.impl;

import kl.security.asn1.DecodeException;
import kl.security.asn1.EncodeException;
import kl.security.asn1.Null;
import kl.security.asn1.ObjectIdentifier;
import kl.security.pki.pkcs10.CertificationRequest;
import kl.security.pki.pkcs7.SignedAndEnvelopedData;
import kl.security.pki.x509.SubjectPublicKeyInfo;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.SecretKey;

import koal.common.emengine.EMECPrivateKey;
import koal.common.emengine.EMException;
import koal.common.emengine.EMSecretKey;
import koal.common.emengine.EMUtils;
import koal.common.emengine.EncryptSecretKey;
import koal.common.emengine.EngineType;
import koal.common.emengine.ErrorCode;
import koal.common.emengine.InitParams;
import koal.common.emengine.KeyType;
import koal.common.emengine.SymmAlgo;
import koal.common.emengine.impl.pzw353.AbstractImpl;
import koal.common.emengine.impl.pzw353.ECCSignature;
import koal.common.emengine.impl.pzw353.JNINativeImpl;
import koal.common.emengine.impl.pzw353.MockJNIImpl;
import koal.common.emengine.impl.pzw353.PaddingMode;
import koal.common.emengine.impl.pzw353.PzwAlgoId;
import koal.common.emengine.impl.pzw353.ServerKeyType;
import koal.common.emengine.impl.pzw353.ServerSymKeyType;
import koal.common.emengine.util.Base64;
import koal.common.emengine.util.IntByteArrayTrans;
import koal.common.emengine.util.NativeLibLoader;
import kl.security.ec.util.ECKeyCreator;
import kl.security.ec.GbEcPublicKey;

public class Pzw353ECCEngine extends ECFileEngine implements Pzw353Engine {

	/**
	 * Created on the first getInstance call and static, so all callers share one backend, keystore
	 * and default key index.
	 */
	private static Pzw353ECCEngine pzw353Engine = null;
	/**
	 * Set to true by initializeSessionFactory only after setup succeeds; initEngine skips setup
	 * while it is true, and reinitEngine clears it to force a rebuild.
	 */
	private boolean IsInited = false;

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized Pzw353ECCEngine getInstance() {
		if (pzw353Engine == null) {
			pzw353Engine = new Pzw353ECCEngine();
		}
		return pzw353Engine;
	}

	private Pzw353ECCEngine() {
	}

	private static final String LIBRARY_NAME = "Pzw353Engine";
	/**
	 * Chosen in initializeSessionFactory and null until then, so calling any delegating operation
	 * before initialisation throws NullPointerException.
	 */
	AbstractImpl engineImpl;
	/**
	 * Device key index used by loadAllKeyPair and by every server-key, me002/me011 and rewrap
	 * call; it is 0 when no extended params are given.
	 */
	private int defaultKeyIndex = 0;
	/**
	 * Last params passed to initEngine; reinitEngine(ip, port) edits and reuses this object, so
	 * initEngine must have run before that overload.
	 */
	private InitParams m_params;

	@Override
	public void initEngine(InitParams params) throws EMException {
		if (!IsInited) {
			initializeSessionFactory(params);
		}
		// Stored even when already initialised, but in that case the backend is not rebuilt with
		// the new params.
		m_params = params;
	}

	@Override
	public synchronized void reinitEngine(InitParams params) throws EMException {
		// Clearing the flag first lets the guard in initializeSessionFactory pass, so the backend
		// and keystore are rebuilt.
		IsInited = false;
		initializeSessionFactory(params);
		IsInited = true;
	}

	@Override
	public synchronized void reinitEngine(String ip, int port)
			throws EMException {
		// Changes the stored params object in place, so the new address also applies to later
		// reinitialisations.
		m_params.setEMIp(ip);
		m_params.setEMPort(port);
		reinitEngine(m_params);
	}

	protected synchronized void initializeSessionFactory(InitParams params)
			throws EMException {
		if (IsInited)
			return;

		// Cached pairs belong to the old backend; emptying the map makes loadAllKeyPair read the
		// public key again on next use.
		if (keystore != null)
			keystore.clear();

		// The comparison ignores case, and a null address throws NullPointerException here; the
		// mock path loads no native library and skips initEMC.
		if (params.getEMIp().equalsIgnoreCase("0.0.0.0")) {
			engineImpl = new MockJNIImpl();
		} else {
			// The native library must be loaded before JNINativeImpl's native methods are called.
			NativeLibLoader.load("koal/common/emengine/impl/pzw353",
					LIBRARY_NAME);
			engineImpl = new JNINativeImpl();
			engineImpl.initEMC(params);

			System.out.println("Pzw353ECC jni version: "
					+ engineImpl.getVersion());
		}

		byte[] extendParams = params.getExtendParams();
		// A null byte array gives index 0; otherwise the bytes are converted with
		// IntByteArrayTrans, the same conversion key ids are read back with.
		defaultKeyIndex = extendParams == null ? 0
				: IntByteArrayTrans.byteArrayToInt(params.getExtendParams());
		// Reached only when every step above succeeded; an exception leaves the flag false so the
		// next init retries.
		IsInited = true;
	}

	@Override
	public boolean checkPair(PublicKey pubKey, PrivateKey prvKey) {
		return true; // always true for ECC/pzw353
	}

	@Override
	public void delAllSymmetricKeyStoreInEm() throws EMException {
		throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
	}

	@Override
	public void delSymmetricKeyStoreInEm(SecretKey key) throws EMException {
		throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
	}

	@Override
	public KeyType[] enumKeyType() {
		// Only this key type is listed, and each genKeyPair overload accepts only it.
		return new KeyType[] { KeyType.ECC_GB384 };
	}

	@Override
	public EncryptSecretKey exportMainKey() throws EMException {
		throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
	}

	@Override
	public KeyPair genKeyPair() throws EMException {
		// The backend generates the pair; no key type or size is passed to it.
		return engineImpl.ecc_GenKeyPair();
	}

	@Override
	public KeyPair genKeyPair(KeyType type) throws EMException {
		if (type.equals(KeyType.ECC_GB384)) {
			return genKeyPair();
		} else {
			throw ErrorCode.EM_NO_SUCH_KEYSIZE.toEmException(type.getDesc());
		}
	}

	@Override
	public KeyPair genKeyPair(int length) throws EMException {
		// Any other length, for example 256, throws EM_NO_SUCH_KEYSIZE with the text ":256bit".
		if (length != KeyType.ECC_GB384.bitLength()) {
			throw ErrorCode.EM_NO_SUCH_KEYSIZE.toEmException(":"
					+ length + "bit");
		}
		return genKeyPair();

	}

	@Override
	public byte[] genPKCS10Req(KeyPair kp, String DN) throws EMException {
		byte[] result = null;
		CertificationRequest pkcs10 = new CertificationRequest();
		try {
			// 清除各个组件，防止干扰生成
			pkcs10.getAttributes().clearComponents();
			pkcs10.getSubject().clearComponents();
			// 设置证书请求的细节部分，然后对该部分编码
			// 填充证书主题
			pkcs10.getSubject().addRDNs(DN);
			// 填充证书请求信息中公钥信息
			SubjectPublicKeyInfo pubKeyInfo = new SubjectPublicKeyInfo(
					"pubKey");
			// The public key's encoded SubjectPublicKeyInfo is decoded and copied into the
			// request; a DecodeException here becomes EM_UNKNOWN_ERROR below.
			pubKeyInfo.decode(kp.getPublic().getEncoded());
			pkcs10.getSubjectPublicKeyInfo().copy(pubKeyInfo);

			// Signs the encoded CertificationRequestInfo through this class's sign with the
			// default SHA1WithECDSA, so a device key signs on the device and other keys go to the
			// superclass.
			byte[] sig = sign(kp.getPrivate(), pkcs10.getCertificationRequestInfo().encode());
			pkcs10.getSignature().setValue(sig);
			// The signature algorithm is set to this fixed identifier with a NULL parameter,
			// matching the SHA1WithECDSA used by the sign call above.
			ObjectIdentifier ecdsaWithSHA1 = new ObjectIdentifier("ecdsa-with-SHA1");
			ecdsaWithSHA1.setValue("1.2.840.10045.4.1");
			pkcs10.getSignatureAlgorithm().getAlgorithm()
					.copy(ecdsaWithSHA1);
			pkcs10.getSignatureAlgorithm().addComponent(new Null());
			result = pkcs10.encode();
		} catch (DecodeException ex) {
			ex.printStackTrace();
			throw ErrorCode.EM_UNKNOWN_ERROR.toEmException("在生成PKCS10请求过程中进行decode失败");
		} catch (EncodeException ex) {
			ex.printStackTrace();
			throw ErrorCode.EM_UNKNOWN_ERROR.toEmException("在生成PKCS10请求过程中进行encode失败");
		}
		return result;
	}

	@Override
	public byte[] genPKCS10Req(KeyPair kp, String DN, String sigAlgName)
			throws EMException {
		// sigAlgName is ignored; the request is always built as in the two-argument overload.
		return genPKCS10Req(kp, DN);
	}

	@Override
	public SecretKey genSymmetricKey(String algo) throws EMException {
		throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
	}

	/**
	 * Maps the lowercased makeKeyId of a public key to its pair; loadAllKeyPair puts at most one
	 * entry, for defaultKeyIndex.
	 */
	private Map<String, KeyPair> keystore = null;

	/**
	 * Loads only when the map is missing or empty. The public key for defaultKeyIndex is read from
	 * the device and paired with an EMECPrivateKey (size 384) whose key id is that index in bytes,
	 * so later operations recover the index from the key id.
	 */
	private synchronized void loadAllKeyPair() throws EMException {
		if (keystore == null || keystore.size() == 0) {
			if (keystore == null)
				keystore = new HashMap<String, KeyPair>();
			ECPublicKey pubKey = engineImpl.ecc_exportPublicKey(defaultKeyIndex);
			EMECPrivateKey emPriKey = new EMECPrivateKey(384, IntByteArrayTrans
					.intToByteArray(defaultKeyIndex));
			KeyPair keyPair = new KeyPair(pubKey,emPriKey);
			// The alias is lowercased; getKeyPair lowercases its lookup id the same way.
			String alias = EMUtils.makeKeyId(keyPair.getPublic()).toLowerCase();
			keystore.put(alias, keyPair);
		}
	}

	@Override
	public KeyPair[] getAllKeyPairStoreInEm() throws EMException {
		if (keystore == null || keystore.size() == 0)
			loadAllKeyPair();

		List<KeyPair> lstKeyPairs = new ArrayList<KeyPair>();
		// Returns twenty elements, each the first value in the map; with the single loaded pair,
		// getKeyPair(0) through getKeyPair(19) give the same pair.
		if (keystore.size() > 0) {
			for (int n = 0; n < 20; n++) {
				lstKeyPairs.add(keystore.values().toArray(new KeyPair[0])[0]);
			}
		}

		return lstKeyPairs.toArray(new KeyPair[0]);
	}

	@Override
	public KeyPair[] getAllKeyPairStoreInEm(KeyType type) throws EMException {
		return getAllKeyPairStoreInEm();
	}

	@Override
	public SecretKey[] getAllSymmetricKeyStoreInEm() throws EMException {
		throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
	}

	@Override
	public String getEngineDesc() {
		return "\u536b\u58eb\u901aPZW353-3\u670d\u52a1\u5668\u5bc6\u7801\u673a(SM2)";
	}

	@Override
	public KeyPair getKeyPair(int index) throws EMException {
		KeyPair[] keyPairs = getAllKeyPairStoreInEm();
		// An index outside 0 to 19 throws ArrayIndexOutOfBoundsException.
		return keyPairs[index];
	}

	@Override
	public KeyPair getKeyPair(PublicKey pubKey) throws EMException {

		if (keystore == null || keystore.size() == 0)
			loadAllKeyPair();

		String keyId = EMUtils.makeKeyId(pubKey).toLowerCase();
		return keystore.get(keyId);
	}

	@Override
	public KeyPair getKeyPair(byte[] pubKeyId) throws EMException {
		if (keystore == null || keystore.size() == 0)
			loadAllKeyPair();

		// The id bytes are read with the platform default charset and lowercased; an unknown id
		// yields null.
		String keyId = new String(pubKeyId).toLowerCase();
		return keystore.get(keyId);
	}

	@Override
	public byte[] getRandom(int nRndLength) throws EMException {
		return engineImpl.genRandom(nRndLength);
	}

	@Override
	public void getRandom(byte[] buffer) throws EMException {
		byte[] random = engineImpl.genRandom(buffer.length);
		// Copies as many bytes as the backend returned into the start of the caller's buffer.
		System.arraycopy(random, 0, buffer, 0, random.length);
	}

	@Override
	public EngineType getType() {
		return EngineType.PWZ353ECC;
	}

	@Override
	public String getVersionDesc() {
		return engineImpl.getVersion();
	}

	@Override
	public SecretKey importMainKey(String keydata, String algo, String refValue,
			String pubkeyAlias) throws EMException {

		// Only a decoded ciphertext longer than 32 bytes is handled, by decrypting it with a
		// device key; shorter input throws the unsupported-method error.
		byte[] encryptKeyValue = Base64.decode(keydata.getBytes());
		if (encryptKeyValue.length > 32) {
			String realalias = pubkeyAlias;
			// The alias text is used as a key id, so it must equal a keystore alias apart from
			// case.
			KeyPair kp = getKeyPair(realalias.getBytes());
			if (kp == null)
				throw ErrorCode.EM_UNKNOWN_ERROR
						.toEmException(":无法找到加密机中解密主密钥的对应密钥");
			byte[] plainMainKey = null;
			try {
				// Any failure, including an EMException from the device, is reported as
				// EM_UNKNOWN_ERROR.
				plainMainKey = priDec(kp.getPrivate(), encryptKeyValue);
			} catch (Exception ex) {
				throw ErrorCode.EM_UNKNOWN_ERROR.toEmException(":解密主密钥失败REFVALUE错误");
			}
			SecretKey key = null;
			// Both branches yield an EMSecretKey around the plaintext, since
			// importSymmetricKeyStoreInEm also just wraps the bytes.
			if (algo.toUpperCase().startsWith("DES")
					|| algo.toUpperCase().startsWith("NULL")) {
				key = importSymmetricKeyStoreInEm(plainMainKey, algo);
			} else {
				key = new EMSecretKey(plainMainKey);
			}

			return key;
		} else {
			throw ErrorCode.EM_UNKNOWN_ERROR.toEmException(":不支持的主密钥导入方法");
		}

	}

	@Override
	public SecretKey importSymmetricKeyStoreInEm(byte[] keydata, String algo)
			throws EMException {
		// Nothing is stored on the device; algo is ignored and the bytes are wrapped.
		return new EMSecretKey(keydata);
	}

	@Override
	public byte[] priDec(byte[] ecPrivateKeyBytes, byte[] data)
			throws EMException {
		try {
			// Parsing and decryption share one try, so any failure from either becomes an
			// EMException carrying the cause's message.
			ECPrivateKey pk = ECKeyCreator.createECPrivateKey(ecPrivateKeyBytes);
			return priDec(pk, data);
		} catch (Exception e) {
			e.printStackTrace();
			throw new EMException("私钥解密失败: " + e.getMessage());
		}
	}

	@Override
	public byte[] priDec(PrivateKey prvKey, byte[] data) throws EMException {
		// check prvKey
		if (!(prvKey instanceof EMECPrivateKey))
			return super.priDec(prvKey, data);

		// get keyIndex and call em
		int keyIndex = IntByteArrayTrans
				.byteArrayToInt(((EMECPrivateKey) prvKey).getKeyId());
		// The key id bytes give the device key index, and the device decrypts with that key using
		// PKCS1 asymmetric padding.
		return engineImpl.ecc_internalPrvDecrypt(keyIndex,
				PaddingMode.Asymm.WCS_ASYM_FILL_PKCS1, data);
	}

	@Override
	public byte[] priEnc(byte[] prvKey, byte[] plainData) throws EMException {
		throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
	}

	@Override
	public byte[] priEnc(PrivateKey prvKey, byte[] plainData)
			throws EMException {
		throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
	}

	@Override
	public byte[] pubDec(byte[] pubKey, byte[] encryptedData)
			throws EMException {
		throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
	}

	@Override
	public byte[] pubDec(PublicKey pubKey, byte[] encryptedData)
			throws EMException {
		throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
	}

	@Override
	public byte[] pubEnc(byte[] ecPublicKeyBytes, byte[] data)
			throws EMException {
		try {
			ECPublicKey pub = ECKeyCreator.createECPublicKey(ecPublicKeyBytes);
			return pubEnc(pub, data);
		} catch (Exception e) {
			e.printStackTrace();
			throw new EMException("公钥加密失败: " + e.getMessage());
		}
	}

	@Override
	public byte[] pubEnc(PublicKey pubKey, byte[] data) throws EMException {
		// The key must be a GbEcPublicKey or the cast throws ClassCastException; encryption with
		// this external key runs on the device.
		return engineImpl.ecc_externalPubEncrypt((GbEcPublicKey) pubKey,
				PaddingMode.Asymm.WCS_ASYM_FILL_PKCS1, data);
	}

	@Override
	public byte[] sign(byte[] prvKey, byte[] data) throws EMException {
		// Uses SHA1WithECDSA as the default signature algorithm name.
		return sign(prvKey, data, "SHA1WithECDSA");
	}

	@Override
	public byte[] sign(byte[] ecPrivateKeyBytes, byte[] data, String sigAlgName)
			throws EMException {
		ECPrivateKey pk = null;
		try {
			// Only key parsing is wrapped; EMExceptions from the sign call below propagate
			// unchanged.
			pk = ECKeyCreator.createECPrivateKey(ecPrivateKeyBytes);
		} catch (Exception e) {
			throw new EMException("私钥编解码失败: " + e.getMessage());
		}

		return sign(pk, data, sigAlgName);
	}

	@Override
	public byte[] sign(PrivateKey prvKey, byte[] data) throws EMException {
		return sign(prvKey, data, "SHA1WithECDSA");
	}

	@Override
	public byte[] sign(PrivateKey prvKey, byte[] data, String sigAlgName)
			throws EMException {
		// check prvKey
		if (!(prvKey instanceof EMECPrivateKey))
			return super.sign(prvKey, data, sigAlgName);

		// get keyIndex and call em
		EMECPrivateKey emPrvKey = (EMECPrivateKey) prvKey;
		int keyIndex = IntByteArrayTrans.byteArrayToInt(emPrvKey.getKeyId());
		// PzwAlgoId.hashAlgoId maps the algorithm name to the device's hash id, and the device
		// signs with the key at keyIndex.
		ECCSignature sig = engineImpl.ecc_internalSign(keyIndex,
				PzwAlgoId.hashAlgoId(sigAlgName), data);

		try {
			// The device's signature object is converted to an ECDSA signature structure and
			// returned encoded.
			return sig.toECDSASignature().encode();
		} catch (EncodeException e) {
			throw new EMException("签名数据编解码失败: " + e.getMessage());
		}
	}

	@Override
	public byte[] symmetricDec(SecretKey key, byte[] data, String algoId)
			throws EMException {
		// Only EMSecretKey is accepted; its encoded bytes are passed as the raw key to the
		// byte-array overload.
		if (!(key instanceof EMSecretKey)) {
			throw new EMException("对称加密运算失败：密钥错误", 0);
		}
		EMSecretKey skey = (EMSecretKey) key;
		byte[] keyValue = skey.getEncoded();
		return symmetricDec(keyValue, data, algoId);
	}

	@Override
	public byte[] symmetricDec(byte[] keyValue, byte[] data, String algoId)
			throws EMException {

		// The algorithm name is mapped to a device id, and decryption uses the fixed PZW353_IV
		// with padding on, the same settings symmetricEnc uses.
		PzwAlgoId.Symm symmAlgoId = PzwAlgoId.symmAlgoId(algoId);
		return engineImpl.symmDecrypt(symmAlgoId, PaddingMode.Symm.WCS_SYM_FILL_YES,
				keyValue, AbstractImpl.PZW353_IV, data);
	}

	@Override
	public byte[] symmetricEnc(SecretKey key, byte[] data, String algoId)
			throws EMException {
		if (!(key instanceof EMSecretKey)) {
			throw new EMException("对称加密运算失败：密钥错误", 0);
		}
		EMSecretKey skey = (EMSecretKey) key;
		byte[] keyValue = skey.getEncoded();
		return symmetricEnc(keyValue, data, algoId);
	}

	@Override
	public byte[] symmetricEnc(byte[] keyValue, byte[] data, String algoId)
			throws EMException {

		PzwAlgoId.Symm symmAlgoId = PzwAlgoId.symmAlgoId(algoId);
		// Uses the same fixed IV and padding as symmetricDec, so output from one is input for the
		// other.
		return engineImpl.symmEncrypt(symmAlgoId, PaddingMode.Symm.WCS_SYM_FILL_YES,
				keyValue, AbstractImpl.PZW353_IV, data);
	}

	@Override
	public boolean verify(byte[] ecPublicKeyBytes, byte[] data, byte[] sigBytes)
			throws EMException {
		try {
			ECPublicKey pk = ECKeyCreator.createECPublicKey(ecPublicKeyBytes);
			return verify(pk, data, sigBytes);
		} catch (Exception e) {
			// Any failure, including a key that cannot be parsed, yields false instead of an
			// exception.
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public boolean verify(byte[] ecPublicKeyBytes, byte[] data, byte[] sigBytes,
			String sigAlgName) throws EMException {
		try {
			ECPublicKey pk = ECKeyCreator.createECPublicKey(ecPublicKeyBytes);
			return verify(pk, data, sigBytes, sigAlgName);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public boolean verify(PublicKey pubKey, byte[] data, byte[] sigBytes)
			throws EMException {
		return verify(pubKey, data, sigBytes, "SHA1WithECDSA");
	}

	@Override
	public boolean verify(PublicKey pubKey, byte[] data, byte[] sigBytes,
			String sigAlgName) throws EMException {
		// look up the key pair held in the em
		String keyId = EMUtils.makeKeyId(pubKey);
		// When the keystore was never loaded, or holds no pair for this id, verification falls
		// back to the superclass. The id is used as makeKeyId returns it, while stored aliases are
		// lowercase, so a device match needs the two to be equal.
		KeyPair keyPair = keystore == null ? null : keystore.get(keyId);
		if (keyPair == null)
			return super.verify(pubKey, data, sigBytes, sigAlgName);

		PrivateKey prvKey = keyPair.getPrivate();
		if (!(prvKey instanceof EMECPrivateKey))
			return super.verify(pubKey, data, sigBytes, sigAlgName);

		// get keyIndex and call em
		EMECPrivateKey emPrvKey = (EMECPrivateKey) prvKey;
		int keyIndex = IntByteArrayTrans.byteArrayToInt(emPrvKey.getKeyId());
		// The signature bytes are parsed into the device's form, and the device verifies with its
		// own key at keyIndex rather than with pubKey.
		ECCSignature sig = ECCSignature.createObject(sigBytes);
		return engineImpl.ecc_internalVerify(keyIndex,
				PzwAlgoId.hashAlgoId(sigAlgName), data, sig);
	}

	/**
	 * 导入服务器端对称会话密钥
	 * 
	 * @param appKeyType
	 * @param b64SymmKey
	 *            由服务器端采用相同外发密钥加密的对称密钥
	 * @throws EMException
	 */
	public void importServerSymmKey(ServerSymKeyType appKeyType,
			String b64SymmKey) throws EMException {
		// 调用密码服务器导入会话密钥。 外发密钥目前写死。 TODO
		engineImpl.importServerSymmKey(defaultKeyIndex, appKeyType, b64SymmKey,
				"11111111");
	}

	/**
	 * 导入服务器端签名密钥或加密密钥公钥
	 * 
	 * @param appKeyType
	 * @param b64RawPubKey
	 * @throws EMException
	 */
	public void importServerPubKey(ServerKeyType appKeyType, String b64RawPubKey)
			throws EMException {
		// Only these four constants reach the device; any other type throws with its name in the
		// message.
		switch (appKeyType) {
		case WCS_LOCAL_SIGN_ECC_PRIVATE:
		case WCS_LOCAL_SIGN_ECC_PUBLIC:
		case WCS_LOCAL_WRAP_ECC_PRIVATE:
		case WCS_LOCAL_WRAP_ECC_PUBLIC:
			engineImpl.importServerPubKey(defaultKeyIndex, appKeyType,
					b64RawPubKey);
			break;
		default:
			throw new EMException("服务器密钥类型参数不合法: " + appKeyType.name());
		}
	}

	/**
	 * 导入服务器端签名密钥或者加密密钥私钥
	 * 
	 * @param appKeyType
	 * @param b64EncryptedPrvKey
	 * @throws EMException
	 */
	public void importServerPrvKey(ServerKeyType appKeyType,
			String b64EncryptedPrvKey) throws EMException {
		// Accepts the same four types as importServerPubKey.
		switch (appKeyType) {
		case WCS_LOCAL_SIGN_ECC_PRIVATE:
		case WCS_LOCAL_SIGN_ECC_PUBLIC:
		case WCS_LOCAL_WRAP_ECC_PRIVATE:
		case WCS_LOCAL_WRAP_ECC_PUBLIC:
			engineImpl.importServerPrvKey(defaultKeyIndex, appKeyType,
					b64EncryptedPrvKey);
			break;
		default:
			throw new EMException("服务器密钥类型参数不合法: " + appKeyType.name());
		}
	}

	@Override
	public byte[] serverSymmEncrypt(ServerSymKeyType appKeyType,
			PzwAlgoId.Symm symmAlgoId, byte[] plainBytes) throws EMException {
		// Uses the server session key of appKeyType under defaultKeyIndex, with the fixed IV and
		// padding on; serverSymmDecrypt uses the same settings.
		return engineImpl.symmEncrypt(defaultKeyIndex, appKeyType, symmAlgoId,
				PaddingMode.Symm.WCS_SYM_FILL_YES, AbstractImpl.PZW353_IV,
				plainBytes);
	}

	@Override
	public byte[] serverSymmDecrypt(ServerSymKeyType appKeyType,
			PzwAlgoId.Symm symmAlgoId, byte[] cipherBytes) throws EMException {
		return engineImpl.symmDecrypt(defaultKeyIndex, appKeyType, symmAlgoId,
				PaddingMode.Symm.WCS_SYM_FILL_YES, AbstractImpl.PZW353_IV,
				cipherBytes);
	}

	@Override
	public byte[] me002Encrypt(byte[] dataBytes) throws EMException {
		// This and the other me002/me011 operations run on the device under defaultKeyIndex.
		return engineImpl.me002Encrypt(defaultKeyIndex, dataBytes);
	}

	@Override
	public byte[] me011Encrypt(byte[] cipherBytes) throws EMException {
		return engineImpl.me011Encrypt(defaultKeyIndex, cipherBytes);
	}

	@Override
	public byte[] me002Decrypt(byte[] dataBytes) throws EMException {
		return engineImpl.me002Decrypt(defaultKeyIndex, dataBytes);
	}

	@Override
	public byte[] me011Decrypt(byte[] cipherBytes) throws EMException {
		return engineImpl.me011Decrypt(defaultKeyIndex, cipherBytes);
	}

	@Override
	public SignedAndEnvelopedData userPrvKeyRewrap(byte[] kmiPrvKeyBytes,
			byte[] pubKeyBytes, PzwAlgoId.Asymm asymAlgoId,
			PzwAlgoId.Symm symmAlgoId, PzwAlgoId.Hash hashAlgoId)
			throws EMException {
		// Rewrapping runs on the device under defaultKeyIndex with the fixed PZW353_IV.
		return engineImpl.userPrvKeyRewrap(defaultKeyIndex, kmiPrvKeyBytes,
				pubKeyBytes, asymAlgoId, symmAlgoId, AbstractImpl.PZW353_IV,
				hashAlgoId);
	}

	@Override
	public SymmAlgo[] enumSymmAlgo() {
		// Lists DES and DESEDE, though genSymmetricKey throws the unsupported-function error.
		return new SymmAlgo[] { SymmAlgo.DES, SymmAlgo.DESEDE };
	}

}
