/*
 * Wraps a fixed set of abstract primitives behind typed methods. Each method sizes ReturnByteArray
 * output buffers, calls one primitive, and passes its integer return code to checkResult. For
 * verification it uses verifyResult instead, which turns a bad signature into false. The output
 * bytes are then converted into keys, signatures or a PKCS#7 envelope. The rsa_ and ecc_ methods
 * always use the RSA2048 or ECC384 algorithm id, and ECC keys are read on the secp384r1 curve. The
 * me002 and me011 decryptions chain two symmetric decryptions: a device-held key first recovers a
 * work key from the head of the message, then that work key decrypts the rest. There is no
 * per-instance state; initEMC only forwards a default key index to the subclass.
 */
package koal.common.emengine.impl.pzw353;

import kl.security.asn1.Null;
import kl.security.asn1.ObjectIdentifier;
import kl.security.pki.pkcs7.DigestAlgorithmIdentifier;
import kl.security.pki.pkcs7.SignedAndEnvelopedData;
import kl.security.pki.x509.AsymmetricKeyAlgorithmIdentifier;
import kl.security.pki.x509.CertificateSerialNumber;
import kl.security.pki.x509.Name;
import kl.security.pki.x509.SymmetricKeyAlgorithmIdentifier;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;

import koal.common.emengine.EMException;
import koal.common.emengine.EMUtils;
import koal.common.emengine.ErrorCode;
import koal.common.emengine.InitParams;
import koal.common.emengine.util.ArraysEx;
import koal.common.emengine.util.Base64;
import koal.common.emengine.util.IntByteArrayTrans;
import kl.security.ec.GbEcPublicKey;
import kl.security.ec.asn1.x962.X9ObjectIdentifier;
import kl.security.gb.Identifiers;

/**
 * PZW353 密码机的 Java 接口层：公开方法组织参数、调用子类实现的 _jni_* 原语（本地库 JNINativeImpl
 * 或纯 Java 的 MockJNIImpl），检查返回码并把结果转换为 Java 对象。返回码 0 表示成功。
 */
public abstract class AbstractImpl {

	/**
	 * 对称运算使用的初始化向量（16 字节分组）。
	 */
	public static final byte[] PZW353_IV = new byte[16];

	/** 输出缓冲区大小 */
	private static final int BUFFER_LEN = 4096;

	/** 工作密钥长度（PZMS3 密钥） */
	private static final int WORK_KEY_LEN = 32;

	/** 加密后的工作密钥长度：32 字节密钥（或带 4 字节 CRC）按 16 字节分组填充后为 48 字节 */
	private static final int ENCRYPTED_WORK_KEY_LEN = 48;

	// ------------------------------- 本地原语 -------------------------------
	protected abstract int _jni_externalPubEncrypt(byte[] pubKey, int keyAlg, int keyLen, int padding, byte[] data,
			ReturnByteArray result);

	/**
	 * Returns only a code. rsa_externalVerify passes it to verifyResult, so the bad-signature code
	 * becomes false rather than an exception.
	 */
	protected abstract int _jni_externalVerify(byte[] pubKey, int keyAlg, int hashAlg, int padding, byte[] rawData,
			byte[] signature);

	protected abstract int _jni_digestHash(int hashAlg, byte[] data, ReturnByteArray result);

	/**
	 * Used by rsa_exportPublicKey and ecc_exportPublicKey. The filled bytes are then parsed by
	 * EMUtils or Utils.
	 */
	protected abstract int _jni_exportPublicKey(int keyIndex, int keyType, ReturnByteArray result);

	/**
	 * Fills both supplied 4096-byte buffers. The algorithm id alone decides whether an RSA or an
	 * ECC pair is produced.
	 */
	protected abstract int _jni_genKeyPair(int keyAlg, ReturnByteArray pubKey, ReturnByteArray prvKey);

	/**
	 * Shared by genRandom and genWorkKey, which differ only in how a failing code is reported.
	 */
	protected abstract int _jni_genRandom(int length, ReturnByteArray result);

	protected abstract int _jni_importSymmKey(int keyIndex, byte[] key, int keyLen, int keyAlg,
			ReturnByteArray result);

	protected abstract int _jni_m011Cipher(int mode, byte[] data, ReturnByteArray result);

	protected abstract int _jni_m002Cipher(int mode, byte[] data, ReturnByteArray result);

	protected abstract int _jni_internalPrvDecrypt(int keyIndex, int keyType, int keyAlg, int padding,
			byte[] inData, ReturnByteArray result);

	protected abstract int _jni_internalPubEncrypt(int keyIndex, int keyType, int keyAlg, int padding,
			byte[] inData, ReturnByteArray result);

	protected abstract int _jni_internalSign(int keyIndex, int keyType, int keyAlg, int hashAlg, byte[] rawData,
			ReturnByteArray result);

	protected abstract int _jni_internalVerify(int keyIndex, int keyType, int keyAlg, int hashAlg, byte[] rawData,
			byte[] signature);

	protected abstract int _jni_symmDecrypt(byte[] key, int keyAlg, int mode, byte[] iv, byte[] inData,
			ReturnByteArray result);

	protected abstract int _jni_symmEncrypt(byte[] key, int keyAlg, int mode, byte[] iv, byte[] inData,
			ReturnByteArray result);

	/**
	 * These three imports return only a code. The public import methods Base64-decode their string
	 * arguments before calling them.
	 */
	protected abstract int _jni_importServerPubKey(int keyIndex, int keyAlg, byte[] pubKey);

	protected abstract int _jni_importServerPrvKey(int keyIndex, int keyAlg, byte[] prvKey);

	protected abstract int _jni_importServerSymmKey(int keyIndex, int keyAlg, byte[] key, byte[] iv);

	/**
	 * userPrvKeyRewrap passes the session-key output buffer first and the private-key output
	 * buffer second.
	 */
	protected abstract int _jni_kmiPrvKeyRewrap(int keyIndex, byte[] wrapKey, byte[] encryptKey, int keyType,
			int keyAlg, int padding, ReturnByteArray prvKey, ReturnByteArray prvKeyExt);

	protected abstract int _jni_serverSymmKeyDecrypt(int keyIndex, int keyAlg, int mode, int padding, byte[] iv,
			byte[] inData, ReturnByteArray result);

	protected abstract int _jni_serverSymmKeyEncrypt(int keyIndex, int keyAlg, int mode, int padding, byte[] iv,
			byte[] inData, ReturnByteArray result);

	/**
	 * Read by checkResult directly after a failing primitive. A null result just leaves the detail
	 * out of the message.
	 */
	protected abstract String _jni_getLastErrMsg();

	protected abstract String _jni_getVersion();

	protected abstract void _jni_setDefaultKeyIndex(int defaultKeyIndex);

	// ------------------------------- 初始化与信息 -------------------------------
	/**
	 * 设置密码机默认密钥索引（InitParams 扩展参数中的整数，未给出时为 0）。
	 */
	public void initEMC(InitParams params) {
		byte[] extendParams = params.getExtendParams();
		// A null extended-parameter array selects key index 0. Otherwise the whole array is
		// converted to an int by IntByteArrayTrans.
		_jni_setDefaultKeyIndex(extendParams == null ? 0 : IntByteArrayTrans.byteArrayToInt(extendParams));
	}

	public String getVersion() {
		return _jni_getVersion();
	}

	public byte[] genRandom(int len) throws EMException {
		ReturnByteArray result = new ReturnByteArray(len);
		// The buffer is sized to the requested length. A non-zero code becomes an EMException
		// naming the operation.
		checkResult("产生随机数", _jni_genRandom(len, result));
		return result.valuesWithCopy();
	}

	/**
	 * 产生对称工作密钥（随机数）。
	 */
	public byte[] genWorkKey(int len) {
		ReturnByteArray result = new ReturnByteArray(len);
		int ret = _jni_genRandom(len, result);
		// Uses the same primitive as genRandom, but a failure surfaces as an unchecked
		// IllegalStateException carrying the raw code. Callers that catch only EMException will
		// not catch it.
		if (ret != ErrorCode.WCS_SUCCESS.getCode()) {
			throw new IllegalStateException("产生工作密钥失败，错误码: " + ret);
		}
		return result.valuesWithCopy();
	}

	// ------------------------------- 密钥对 -------------------------------
	public KeyPair ras_GenKeyPair() throws EMException {
		ReturnByteArray pubKey = new ReturnByteArray(BUFFER_LEN);
		ReturnByteArray prvKey = new ReturnByteArray(BUFFER_LEN);
		// Both 4096-byte buffers are filled by the device. EMUtils then parses copies of them into
		// Java key objects.
		checkResult("产生RSA密钥对", _jni_genKeyPair(PzwAlgoId.Asymm.WCS_ALG_ASYM_RSA2048.getId(), pubKey, prvKey));
		PublicKey pub = EMUtils.getRSAPubKey(pubKey.valuesWithCopy());
		PrivateKey prv = EMUtils.getRSAPrvKey(prvKey.valuesWithCopy());
		return new KeyPair(pub, prv);
	}

	public KeyPair ecc_GenKeyPair() throws EMException {
		ReturnByteArray pubKey = new ReturnByteArray(BUFFER_LEN);
		ReturnByteArray prvKey = new ReturnByteArray(BUFFER_LEN);
		checkResult("产生ECC密钥对", _jni_genKeyPair(PzwAlgoId.Asymm.WCS_ALG_ASYM_ECC384.getId(), pubKey, prvKey));
		// A parse failure of either key, public or private, is reported as
		// ERROR_KL_WCS_FORMAT_PRVKEY.
		try {
			PublicKey pub = Utils.native2koalPub(pubKey.valuesWithCopy(), X9ObjectIdentifier.id_secp384r1);
			PrivateKey prv = Utils.native2koalPrv(prvKey.valuesWithCopy(), X9ObjectIdentifier.id_secp384r1);
			return new KeyPair(pub, prv);
		} catch (Exception e) {
			throw ErrorCode.ERROR_KL_WCS_FORMAT_PRVKEY.toEmException(e);
		}
	}

	public RSAPublicKey rsa_exportPublicKey(int keyIndex) throws EMException {
		ReturnByteArray pubKey = new ReturnByteArray(BUFFER_LEN);
		checkResult("导出RSA公钥", _jni_exportPublicKey(keyIndex, ServerKeyType.WCS_LOCAL_SIGN_RSA_PUBLIC.getId(),
				pubKey));
		// The cast throws ClassCastException if EMUtils returns a PublicKey of another type.
		return (RSAPublicKey) EMUtils.getRSAPubKey(pubKey.valuesWithCopy());
	}

	public ECPublicKey ecc_exportPublicKey(int keyIndex) throws EMException {
		ReturnByteArray pubKey = new ReturnByteArray(BUFFER_LEN);
		checkResult("导出ECC公钥", _jni_exportPublicKey(keyIndex, ServerKeyType.WCS_LOCAL_SIGN_ECC_PUBLIC.getId(),
				pubKey));
		try {
			// The exported bytes are read as a secp384r1 key. Any parse error maps to
			// ERROR_KL_WCS_FORMAT_PUBKEY.
			return Utils.native2koalPub(pubKey.valuesWithCopy(), X9ObjectIdentifier.id_secp384r1);
		} catch (Exception e) {
			throw ErrorCode.ERROR_KL_WCS_FORMAT_PUBKEY.toEmException(e);
		}
	}

	// ------------------------------- RSA 运算 -------------------------------
	public byte[] rsa_internalSign(int keyIndex, PzwAlgoId.Hash hashAlgo, byte[] data) throws EMException {
		ReturnByteArray result = new ReturnByteArray(BUFFER_LEN);
		// Signs with the local RSA signing private key at keyIndex. The hash id goes with the raw
		// data, and the raw signature bytes are returned.
		checkResult("RSA内部私钥签名", _jni_internalSign(keyIndex, ServerKeyType.WCS_LOCAL_SIGN_RSA_PRIVATE.getId(),
				PzwAlgoId.Asymm.WCS_ALG_ASYM_RSA2048.getId(), hashAlgo.getId(), data, result));
		return result.valuesWithCopy();
	}

	/**
	 * 外部公钥验签：返回码为验签失败时返回 false，其它错误抛出异常。
	 */
	public boolean rsa_externalVerify(RSAPublicKey pubKey, PzwAlgoId.Hash hashAlgo, byte[] data, byte[] sigValue)
			throws EMException {
		// The key is converted to native bytes first, so a key that cannot be converted fails with
		// ERROR_KL_WCS_FORMAT_PUBKEY before the device is called. Padding is always PKCS1.
		int ret = _jni_externalVerify(toNative(pubKey), PzwAlgoId.Asymm.WCS_ALG_ASYM_RSA2048.getId(),
				hashAlgo.getId(), PaddingMode.Asymm.WCS_ASYM_FILL_PKCS1.getId(), data, sigValue);
		return verifyResult("RSA外部公钥验签", ret);
	}

	public byte[] rsa_internalPrvDecrypt(int keyIndex, PaddingMode.Asymm padding, byte[] data) throws EMException {
		ReturnByteArray result = new ReturnByteArray(BUFFER_LEN);
		checkResult("RSA内部私钥解密", _jni_internalPrvDecrypt(keyIndex,
				ServerKeyType.WCS_LOCAL_SIGN_RSA_PRIVATE.getId(), PzwAlgoId.Asymm.WCS_ALG_ASYM_RSA2048.getId(),
				padding.getId(), data, result));
		return result.valuesWithCopy();
	}

	// ------------------------------- ECC 运算 -------------------------------
	public ECCSignature ecc_internalSign(int keyIndex, PzwAlgoId.Hash hashAlgo, byte[] data) throws EMException {
		ReturnByteArray result = new ReturnByteArray(BUFFER_LEN);
		checkResult("ECC内部私钥签名", _jni_internalSign(keyIndex, ServerKeyType.WCS_LOCAL_SIGN_ECC_PRIVATE.getId(),
				PzwAlgoId.Asymm.WCS_ALG_ASYM_ECC384.getId(), hashAlgo.getId(), data, result));
		// Unlike rsa_internalSign, the result is returned as an ECCSignature object rather than
		// raw bytes.
		return ECCSignature.createObject(result.valuesWithCopy());
	}

	public boolean ecc_internalVerify(int keyIndex, PzwAlgoId.Hash hashAlgo, byte[] data, ECCSignature sig)
			throws EMException {
		byte[] sigValue;
		try {
			// Encoding happens before the device call, so a signature object that cannot be
			// encoded maps to ERROR_KL_WRONG_SIGNATURE instead of a device code.
			sigValue = sig.encode();
		} catch (Exception e) {
			throw ErrorCode.ERROR_KL_WRONG_SIGNATURE.toEmException(e);
		}
		// Verification uses the ECC public-key slot at keyIndex, while ecc_internalSign uses the
		// private slot.
		int ret = _jni_internalVerify(keyIndex, ServerKeyType.WCS_LOCAL_SIGN_ECC_PUBLIC.getId(),
				PzwAlgoId.Asymm.WCS_ALG_ASYM_ECC384.getId(), hashAlgo.getId(), data, sigValue);
		return verifyResult("ECC内部公钥验签", ret);
	}

	public byte[] ecc_internalPrvDecrypt(int keyIndex, PaddingMode.Asymm padding, byte[] data) throws EMException {
		ReturnByteArray result = new ReturnByteArray(BUFFER_LEN);
		checkResult("ECC内部私钥解密", _jni_internalPrvDecrypt(keyIndex,
				ServerKeyType.WCS_LOCAL_SIGN_ECC_PRIVATE.getId(), PzwAlgoId.Asymm.WCS_ALG_ASYM_ECC384.getId(),
				padding.getId(), data, result));
		return result.valuesWithCopy();
	}

	public byte[] ecc_externalPubEncrypt(GbEcPublicKey pubKey, PaddingMode.Asymm padding, byte[] data)
			throws EMException {
		ReturnByteArray result = new ReturnByteArray(BUFFER_LEN);
		// keyLen is the curve field size in bits; for a P-384 key this is 384.
		checkResult("ECC外部公钥加密", _jni_externalPubEncrypt(toNative(pubKey),
				PzwAlgoId.Asymm.WCS_ALG_ASYM_ECC384.getId(), pubKey.getParams().getCurve().getField().getFieldSize(),
				padding.getId(), data, result));
		return result.valuesWithCopy();
	}

	// ------------------------------- 对称运算 -------------------------------
	/**
	 * 用给定的对称密钥加密。
	 */
	public byte[] symmEncrypt(PzwAlgoId.Symm algo, PaddingMode.Symm padding, byte[] key, byte[] iv, byte[] data)
			throws EMException {
		// The output buffer is the input length plus 4096 bytes, so padded ciphertext fits. ivOf
		// first trims the IV for DES and DESede.
		ReturnByteArray result = new ReturnByteArray(data.length + BUFFER_LEN);
		checkResult("对称加密", _jni_symmEncrypt(key, algo.getId(), padding.getId(), ivOf(algo, iv), data, result));
		return result.valuesWithCopy();
	}

	public byte[] symmDecrypt(PzwAlgoId.Symm algo, PaddingMode.Symm padding, byte[] key, byte[] iv, byte[] data)
			throws EMException {
		ReturnByteArray result = new ReturnByteArray(data.length + BUFFER_LEN);
		checkResult("对称解密", _jni_symmDecrypt(key, algo.getId(), padding.getId(), ivOf(algo, iv), data, result));
		return result.valuesWithCopy();
	}

	/**
	 * 用密码机中的服务器对称密钥（KEK/DEK）加密。
	 */
	public byte[] symmEncrypt(int keyIndex, ServerSymKeyType keyType, PzwAlgoId.Symm algo,
			PaddingMode.Symm padding, byte[] iv, byte[] data) throws EMException {
		// No key bytes are passed, only keyIndex and the id of keyType. The output buffer is sized
		// the same way as in the overload that takes a key.
		ReturnByteArray result = new ReturnByteArray(data.length + BUFFER_LEN);
		checkResult("服务器密钥对称加密", _jni_serverSymmKeyEncrypt(keyIndex, keyType.getId(), algo.getId(),
				padding.getId(), ivOf(algo, iv), data, result));
		return result.valuesWithCopy();
	}

	public byte[] symmDecrypt(int keyIndex, ServerSymKeyType keyType, PzwAlgoId.Symm algo,
			PaddingMode.Symm padding, byte[] iv, byte[] data) throws EMException {
		ReturnByteArray result = new ReturnByteArray(data.length + BUFFER_LEN);
		checkResult("服务器密钥对称解密", _jni_serverSymmKeyDecrypt(keyIndex, keyType.getId(), algo.getId(),
				padding.getId(), ivOf(algo, iv), data, result));
		return result.valuesWithCopy();
	}

	// ------------------------------- 服务器密钥导入 -------------------------------
	public void importServerPubKey(int keyIndex, ServerKeyType keyType, String b64RawPubKey) throws EMException {
		// The Base64 text is turned into bytes with String.getBytes before decoding, and the
		// decoded key bytes are sent unchanged.
		checkResult("导入服务器公钥", _jni_importServerPubKey(keyIndex, keyType.getId(),
				Base64.decode(b64RawPubKey.getBytes())));
	}

	/**
	 * 导入服务器私钥，私钥为 me002 方式加密的密文。
	 */
	public void importServerPrvKey(int keyIndex, ServerKeyType keyType, String b64EncryptedPrvKey)
			throws EMException {
		checkResult("导入服务器私钥", _jni_importServerPrvKey(keyIndex, keyType.getId(),
				Base64.decode(b64EncryptedPrvKey.getBytes())));
	}

	/**
	 * 导入服务器对称密钥，密钥由 protectKey（外发密钥）加密。
	 */
	public void importServerSymmKey(int keyIndex, ServerSymKeyType keyType, String b64SymmKey, String protectKey)
			throws EMException {
		// Only b64SymmKey is Base64-decoded; the bytes of protectKey are passed as they are.
		checkResult("导入服务器对称密钥", _jni_importServerSymmKey(keyIndex, keyType.getId(),
				Base64.decode(b64SymmKey.getBytes()), protectKey.getBytes()));
	}

	// ------------------------------- me002 / me011 -------------------------------
	/**
	 * 结果为 KEK 加密的工作密钥（48 字节）|| 工作密钥加密的数据。
	 */
	public byte[] me002Encrypt(int keyIndex, byte[] data) throws EMException {
		ReturnByteArray result = new ReturnByteArray(data.length + BUFFER_LEN);
		// One primitive produces the whole result. me002Decrypt is where this layout is split
		// apart in Java.
		checkResult("me002加密", _jni_m002Cipher(keyIndex, data, result));
		return result.valuesWithCopy();
	}

	/**
	 * me002Encrypt 的逆运算：用 KEK 解出工作密钥（去掉 CRC），再用工作密钥（PZMS3）解密数据。
	 */
	public byte[] me002Decrypt(int keyIndex, byte[] cipherBytes) throws EMException {
		// The input must be longer than 48 bytes, so at least one byte of data ciphertext follows
		// the encrypted work key. A null input also fails here.
		checkCipherLength(cipherBytes, ENCRYPTED_WORK_KEY_LEN);
		byte[] workKey = decryptWorkKey(keyIndex, ServerSymKeyType.WCS_LOCAL_KEK, cipherBytes);
		// Example: an 80-byte input yields the work key from bytes 0-47 and a 32-byte data
		// ciphertext starting at offset 48.
		byte[] cipherText = ArraysEx.copyOfRange(cipherBytes, ENCRYPTED_WORK_KEY_LEN,
				cipherBytes.length - ENCRYPTED_WORK_KEY_LEN);
		// The recovered 32-byte work key decrypts the data with PZMS3, padding on, using
		// PZW353_IV.
		return symmDecrypt(PzwAlgoId.Symm.WCS_ALG_SYM_PZMS3, PaddingMode.Symm.WCS_SYM_FILL_YES, workKey,
				PZW353_IV, cipherText);
	}

	/**
	 * 结果为 DEK 加密的工作密钥（48 字节）|| IV || 工作密钥加密的数据。
	 */
	public byte[] me011Encrypt(int keyIndex, byte[] data) throws EMException {
		ReturnByteArray result = new ReturnByteArray(data.length + BUFFER_LEN);
		checkResult("me011加密", _jni_m011Cipher(keyIndex, data, result));
		return result.valuesWithCopy();
	}

	/**
	 * me011Encrypt 的逆运算：用 DEK 解出工作密钥（去掉 CRC），再用工作密钥（PZMS2）和其后的 IV 解密数据。
	 */
	public byte[] me011Decrypt(int keyIndex, byte[] cipherBytes) throws EMException {
		// The head is the 48-byte encrypted work key plus a 16-byte IV, 64 bytes in all, and the
		// input must be longer than that.
		int headLen = ENCRYPTED_WORK_KEY_LEN + PZW353_IV.length;
		checkCipherLength(cipherBytes, headLen);
		// The work key is unwrapped with the DEK slot, whereas me002Decrypt uses the KEK slot.
		byte[] workKey = decryptWorkKey(keyIndex, ServerSymKeyType.WCS_LOCAL_DEK, cipherBytes);
		// The IV is taken from offsets 48-63. For a 100-byte input, the data ciphertext is the
		// remaining 36 bytes from offset 64.
		byte[] iv = ArraysEx.copyOfRange(cipherBytes, ENCRYPTED_WORK_KEY_LEN, PZW353_IV.length);
		byte[] cipherText = ArraysEx.copyOfRange(cipherBytes, headLen, cipherBytes.length - headLen);
		// Unlike me002, the data layer uses PZMS2 with the IV carried inside the message rather
		// than PZW353_IV.
		return symmDecrypt(PzwAlgoId.Symm.WCS_ALG_SYM_PZMS2, PaddingMode.Symm.WCS_SYM_FILL_YES, workKey, iv,
				cipherText);
	}

	// ------------------------------- 用户私钥换封 -------------------------------
	/**
	 * 用 KMI 传回的加密私钥换封给用户公钥：密码机产生会话密钥加密私钥，并用用户公钥加密会话密钥，
	 * 结果组成数字信封。
	 */
	public SignedAndEnvelopedData userPrvKeyRewrap(int keyIndex, byte[] kmiPrvKeyBytes, byte[] pubKeyBytes,
			PzwAlgoId.Asymm asymmAlgo, PzwAlgoId.Symm symmAlgo, byte[] iv, PzwAlgoId.Hash hashAlgo)
			throws EMException {
		// The session-key buffer is a flat 4096 bytes, while the private-key buffer grows with the
		// size of the input key.
		ReturnByteArray encryptedSymmKey = new ReturnByteArray(BUFFER_LEN);
		ReturnByteArray encryptedPrvKey = new ReturnByteArray(kmiPrvKeyBytes.length + BUFFER_LEN);
		// The device call runs before any OID mapping. An unsupported hashAlgo or symmAlgo
		// therefore throws ERROR_KL_WRONG_ALGO_ID only after the rewrap has already been done.
		checkResult("用户私钥换封", _jni_kmiPrvKeyRewrap(keyIndex, kmiPrvKeyBytes, pubKeyBytes, asymmAlgo.getId(),
				PaddingMode.Asymm.WCS_ASYM_FILL_PKCS1.getId(), symmAlgo.getId(), encryptedSymmKey, encryptedPrvKey));

		AsymmetricKeyAlgorithmIdentifier keyEncAlgo = new AsymmetricKeyAlgorithmIdentifier();
		// Each algorithm identifier copies in its OID and sets an explicit ASN.1 NULL as its
		// parameter.
		keyEncAlgo.getAlgorithm().copy(asymmOid(asymmAlgo));
		keyEncAlgo.getParameters().setActual(new Null("null"));

		DigestAlgorithmIdentifier digestAlgo = new DigestAlgorithmIdentifier();
		digestAlgo.getAlgorithm().copy(hashOid(hashAlgo));
		digestAlgo.getParameters().setActual(new Null("null"));

		SymmetricKeyAlgorithmIdentifier contentEncAlgo = new SymmetricKeyAlgorithmIdentifier();
		contentEncAlgo.getAlgorithm().copy(symmOid(symmAlgo));
		contentEncAlgo.getParameters().setActual(new Null("null"));

		// The recipient is described by an empty Name and serial number zero; no certificate data
		// goes into the envelope.
		CertificateSerialNumber serialNumber = new CertificateSerialNumber();
		serialNumber.setValue(BigInteger.ZERO);

		SignedAndEnvelopedData envelope = new SignedAndEnvelopedData();
		// The device outputs are copied in, and the content type is the PKCS#7 data identifier.
		envelope.setEncPrvKeyValue(new Name(), serialNumber, keyEncAlgo, encryptedSymmKey.valuesWithCopy(),
				digestAlgo, contentEncAlgo, encryptedPrvKey.valuesWithCopy(),
				kl.security.pki.pkcs7.Identifiers.data);
		return envelope;
	}

	// ------------------------------- 内部辅助 -------------------------------
	/**
	 * 返回码非 0 时抛出异常：能识别的返回码转为对应的 ErrorCode，其余带原返回码。
	 */
	protected void checkResult(String operation, int ret) throws EMException {
		// A code equal to WCS_SUCCESS returns at once without reading the native error message.
		if (ret == ErrorCode.WCS_SUCCESS.getCode()) {
			return;
		}
		// The message is fetched right after the failed primitive, with no other native call in
		// between, and it is left out when null.
		String errMsg = _jni_getLastErrMsg();
		String appendMessage = ": " + operation + "失败" + (errMsg == null ? "" : " - " + errMsg);
		ErrorCode errorCode;
		try {
			// ErrorCode.valueOf throws a RuntimeException for unknown codes. Those codes become a
			// plain EMException that keeps the raw code in both its message and its code field.
			errorCode = ErrorCode.valueOf(ret);
		} catch (RuntimeException e) {
			throw new EMException(operation + "失败(错误码: " + ret + ")" + (errMsg == null ? "" : " - " + errMsg),
					ret);
		}
		throw errorCode.toEmException(appendMessage);
	}

	private boolean verifyResult(String operation, int ret) throws EMException {
		// The bad-signature code is the only failure that is not thrown. Success gives true, and
		// any other code throws through checkResult.
		if (ret == ErrorCode.ERROR_KL_WRONG_PUBKEY_VERIFY.getCode()) {
			return false;
		}
		checkResult(operation, ret);
		return true;
	}

	private byte[] decryptWorkKey(int keyIndex, ServerSymKeyType keyType, byte[] cipherBytes) throws EMException {
		// Only the first 48 bytes are decrypted, using the device key at keyIndex and keyType with
		// PZMS3 and padding on.
		byte[] encryptedWorkKey = ArraysEx.copyOfRange(cipherBytes, 0, ENCRYPTED_WORK_KEY_LEN);
		byte[] workKeyWithCRC = symmDecrypt(keyIndex, keyType, PzwAlgoId.Symm.WCS_ALG_SYM_PZMS3,
				PaddingMode.Symm.WCS_SYM_FILL_YES, PZW353_IV, encryptedWorkKey);
		byte[] workKey = MESHARE.removeCRC32(workKeyWithCRC);
		// After the CRC32 is removed, the key must be exactly 32 bytes; any other length is
		// rejected with ERROR_WCS_KEY_LEN.
		if (workKey.length != WORK_KEY_LEN) {
			throw ErrorCode.ERROR_WCS_KEY_LEN.toEmException(": 工作密钥长度 " + workKey.length);
		}
		return workKey;
	}

	private static void checkCipherLength(byte[] cipherBytes, int headLen) throws EMException {
		// The check uses <=, so an input exactly headLen long is rejected because nothing follows
		// the head.
		if (cipherBytes == null || cipherBytes.length <= headLen) {
			throw ErrorCode.ERROR_WCS_INPUT_DATA_LEN.toEmException(": 密文长度不足");
		}
	}

	/**
	 * DES/DESede 分组为 8 字节，只取 IV 的前 8 字节；其它算法使用原 IV。
	 */
	private static byte[] ivOf(PzwAlgoId.Symm algo, byte[] iv) {
		// Example: the 16-byte PZW353_IV used with DESede becomes its first 8 bytes. A null IV, an
		// IV of 8 bytes or fewer, and any IV for another algorithm pass through unchanged.
		if (iv != null && iv.length > 8
				&& (algo == PzwAlgoId.Symm.KL_ALG_SYM_DES || algo == PzwAlgoId.Symm.KL_ALG_SYM_DESede)) {
			return ArraysEx.copyOfRange(iv, 0, 8);
		}
		return iv;
	}

	private static byte[] toNative(PublicKey pubKey) throws EMException {
		try {
			// Any exception from the conversion, whatever its type, maps to
			// ERROR_KL_WCS_FORMAT_PUBKEY.
			return Utils.koal2native(pubKey);
		} catch (Exception e) {
			throw ErrorCode.ERROR_KL_WCS_FORMAT_PUBKEY.toEmException(e);
		}
	}

	private static ObjectIdentifier asymmOid(PzwAlgoId.Asymm algo) {
		// Only ECC384 is singled out; every other asymmetric id is labelled rsaEncryption.
		if (algo == PzwAlgoId.Asymm.WCS_ALG_ASYM_ECC384) {
			return Identifiers.id_cn_gmj_pm_ecc;
		}
		return kl.security.pki.pkcs1.Identifiers.rsaEncryption;
	}

	private static ObjectIdentifier hashOid(PzwAlgoId.Hash algo) throws EMException {
		// Only three hashes map to OIDs. Any other hash throws ERROR_KL_WRONG_ALGO_ID with the
		// algorithm's description.
		switch (algo) {
		case WCS_ALG_HASH_PZMS7:
			return Identifiers.id_cn_gmj_pm_md;
		case WCS_ALG_HASH_SHA1:
			return kl.security.pki.pkcs1.Identifiers.id_SHA1;
		case WCS_ALG_HASH_MD5:
			return kl.security.pki.pkcs1.Identifiers.md5;
		default:
			throw ErrorCode.ERROR_KL_WRONG_ALGO_ID.toEmException(": " + algo.getDesc());
		}
	}

	private static ObjectIdentifier symmOid(PzwAlgoId.Symm algo) throws EMException {
		// AES is always labelled as 128-bit CBC. Symmetric ids other than DES, DESede and AES have
		// no OID here and throw.
		switch (algo) {
		case KL_ALG_SYM_DES:
			return kl.security.pki.cms.Identifiers.des_cbc;
		case KL_ALG_SYM_DESede:
			return kl.security.pki.cms.Identifiers.des_ede3_cbc;
		case KL_ALG_SYM_AES:
			return kl.security.pki.cms.Identifiers.id_aes_128_cbc;
		default:
			throw ErrorCode.ERROR_KL_WRONG_ALGO_ID.toEmException(": " + algo.getDesc());
		}
	}
}
