/*
 * Provides the SM2 side of an encryption engine backed by a hardware socket. Keys held in the
 * device appear as EMECPrivateKey handles whose key id is the device key index, while software SM2
 * keys and RSA keys are handled in process. Signing and verification hash the data together with
 * the SM2 Z value taken from the public key, then call the device through socket, converting
 * between ASN.1 ECDSA signatures and the device's native ECCSignature layout. Encryption and
 * decryption run in software through SM2Engine or EngineHelper and never call the device. Main-key
 * export encrypts a random 16-byte key with the built-in public key, and import decrypts it with
 * the private key passed as the reference value.
 */
package koal.common.emengine.socket;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

import koal.common.emengine.EMECPrivateKey;
import koal.common.emengine.EMException;
import koal.common.emengine.EMSecretKey;
import koal.common.emengine.EMUtils;
import koal.common.emengine.EncryptSecretKey;
import koal.common.emengine.EngineType;
import koal.common.emengine.ErrorCode;
import koal.common.emengine.HashAlgo;
import koal.common.emengine.KeyType;
import koal.common.emengine.SymmAlgo;
import koal.common.emengine.gb.HsmException;
import koal.common.emengine.impl.shjecc.ECCSignature;
import koal.common.emengine.socket.si.IEngineSocket;
import koal.common.emengine.util.Base64;
import koal.common.emengine.util.EngineHelper;
import koal.common.emengine.util.IntByteArrayTrans;
import kl.security.ec.KoalEcPrivateKey;
import kl.security.ec.KoalEcPublicKey;
import kl.security.ec.asn1.ECDSASignature;
import kl.security.gb.Identifiers;
import kl.crypto.gb.SM2Engine;
import kl.crypto.gb.math.Sm2FpMultiplier;

public class SocketECCEngine extends SocketEngine {

	private static final long serialVersionUID = 1L;

	public SocketECCEngine(IEngineSocket socketImpl) {
		super(socketImpl);
	}

	@Override
	public EngineType getType() {
		// The type and the description come from socketImpl, so they depend on the device
		// implementation passed to the constructor.
		return socketImpl.getEccEngineType();

	}

	@Override
	public String getEngineDesc() {
		return socketImpl.getEccEngineDesc();
	}

	@Override
	public KeyType[] enumKeyType() {
		return new KeyType[] { KeyType.SM2 };
	}

	@Override
	public KeyPair _SDF_exportKeyPair(int index) throws EMException {
		// The bounds are inclusive: with a range of 1 to 64, indexes 1 and 64 pass, while 0 or 65
		// throw.
		if ((index < socketImpl.getEccKeyIndexStart()) || (index > socketImpl.getEccKeyIndexEnd())) {
			throw ErrorCode.KM_EM_ARGUES_ILLEGAL.toEmException();
		}

		ECPublicKey pubKey;
		try {
			// Only the signing public key is exported, and the cast requires the device to return
			// a KoalEcPublicKey.
			pubKey = (KoalEcPublicKey) socket.SDF_ExportSignPublicKey_ECC(index);
		} catch (HsmException e) {
			throw new EMException(e.getMessage(), e);
		}

		// The private half is only a handle: its key id is the index as bytes, which sign turns
		// back into the index with byteArrayToInt.
		EMECPrivateKey emPriKey = new EMECPrivateKey(256, IntByteArrayTrans.intToByteArray(index));
		return new KeyPair(pubKey, emPriKey);
	}

	// 密码机生成密钥对
	@Override
	public KeyPair genKeyPair(int length) throws EMException {
		// Only the ECC_GB256 bit length is accepted; any other length throws before the device is
		// used.
		if (length == KeyType.ECC_GB256.bitLength()) {
			return genKeyPair(KeyType.ECC_GB256);
		} else {
			throw ErrorCode.EM_NO_SUCH_KEYSIZE.toEmException();

		}
	}

	@Override
	public KeyPair[] getAllKeyPairStoreInEm(KeyType type) throws EMException {
		// The key type is ignored, so the same ECC key list is returned for any type.
		return getAllKeyPairStoreInEm();
	}

	@Override
	public byte[] priDec(byte[] bytesPrvKey, byte[] data) throws EMException {
		PrivateKey prvKey = EMUtils.getECPrvKey(bytesPrvKey);
		return priDec(prvKey, data);
	}

	@Override
	public byte[] priDec(PrivateKey prvKey, byte[] data) throws EMException {
		// A device key handle is rejected before any decryption; only RSA keys and software SM2
		// keys are decrypted, both in process.
		if (prvKey instanceof EMECPrivateKey)
			throw new EMException("Not Support");
		if (prvKey instanceof RSAPrivateKey) {
			// 使用RSA加解密
			try {
				return EngineHelper.keyCipher(Cipher.DECRYPT_MODE, prvKey, data);
			} catch (Exception e) {
				throw ErrorCode.EM_PRV_DEC_ERROR.toEmException(e);
			}
		} else {
			// Koal提供支持，纯软计算
			try {
				// Any key that is not RSA goes to SM2Engine, and any failure there, including a
				// wrong key type, is reported as KM_EM_PriDec_ERROR.
				SM2Engine sm2Engine = new SM2Engine();
				return sm2Engine.priDec(prvKey, data);
			} catch (Exception e) {
				throw ErrorCode.KM_EM_PriDec_ERROR.toEmException(e);
			}
		}
	}
	
	@Override
	public byte[] pubEnc(byte[] bytesPubKey, byte[] data) throws EMException {
		PublicKey pubKey = EMUtils.getECPubKey(bytesPubKey);
		return pubEnc(pubKey, data);
	}

	@Override
	public byte[] pubEnc(PublicKey pubKey, byte[] data) throws EMException {
		// Unlike priDec, there is no handle check here; non-RSA keys go to SM2Engine, and its
		// failures become EM_PUB_ENC_ERROR.
		if (pubKey instanceof RSAPublicKey) {
			// 使用RSA加解密
			try {
				return EngineHelper.keyCipher(Cipher.ENCRYPT_MODE, pubKey, data);
			} catch (Exception e) {
				throw ErrorCode.EM_PUB_ENC_ERROR.toEmException(e);
			}
		} else {
			// Koal提供支持，纯软计算
			try {
				SM2Engine sm2Engine = new SM2Engine();
				return sm2Engine.pubEnc(pubKey, data);
			} catch (Exception e) {
				throw ErrorCode.EM_PUB_ENC_ERROR.toEmException(e);
			}
		}
	}

	/**
	 * 使用私钥字节码以SM3withSM2算法对数据签名
	 * 
	 * @param bytesPrvKey
	 *            私钥字节码
	 * @param data
	 *            被签名数据
	 */
	@Override
	public byte[] sign(byte[] bytesPrvKey, byte[] data) throws EMException {
		return sign(bytesPrvKey, data, DEFAULT_SINATURE_ALGO);
	}
	
	@Override
	public byte[] sign(byte[] bytesPrvKey, byte[] data, String sigAlgName) throws EMException {
		PrivateKey prvKey = EMUtils.getECPrvKey(bytesPrvKey);
		return sign(prvKey, data, sigAlgName);
	}
	
	@Override
	public byte[] sign(PrivateKey prvKey, byte[] data) throws EMException {
		return sign(prvKey, data, DEFAULT_SINATURE_ALGO);
	}

	@Override
	public byte[] sign(PrivateKey prvKey, byte[] toBeSigned, String sigAlgName) throws EMException {
		//检测秘钥算法和签名算法是否符合要求
		HashAlgo hashAlgo = EngineHelper.getDigestMethod(sigAlgName);
		if(prvKey instanceof RSAPrivateKey)
		{
			// RSA遗留算法签名
			switch(hashAlgo) {
			case SHA1:	
				return EngineHelper.sha1RSASignature(prvKey, toBeSigned);
			case SHA256:
				return EngineHelper.sha256RSASignature(prvKey, toBeSigned);
			default:
				throw new EMException("不支持使用RSA私钥进行SHA1和SHA256之外的签名算法");
			}
		}
		// From here on the key is treated as SM2, and only an SM3 digest is allowed, e.g.
		// SM3WITHSM2.
		switch(hashAlgo) {
		case SM3:
			break;
		default:
			throw ErrorCode.EM_NO_SUCH_ALGO.toEmException("只支持SM3WithSM2签名算法");
		}
		
		// 获得签名原文摘要Hash值，包含Z值
		KoalEcPublicKey pubKey = null;
		// The Z value needs the public key: a device handle fetches its pair by index, while a
		// software key recomputes Q = d·G from its scalar and curve.
		if (prvKey instanceof EMECPrivateKey) {
			EMECPrivateKey eprvKey = (EMECPrivateKey) prvKey;
			int i = IntByteArrayTrans.byteArrayToInt(eprvKey.getKeyId());
			KeyPair kp = getKeyPair(i);
			pubKey = (KoalEcPublicKey) kp.getPublic();// 获得公钥,用于计算Z值；
		} else {
			// 纯软计算公钥
			KoalEcPrivateKey koalPrvKey = (KoalEcPrivateKey) prvKey;
			ECParameterSpec params = koalPrvKey.getParams();

			// d is the private scalar; Sm2FpMultiplier multiplies the curve generator by it to get
			// the public point.
			BigInteger d = ((KoalEcPrivateKey) prvKey).getS();
			Sm2FpMultiplier fm = new Sm2FpMultiplier();
			ECPoint Q = fm.multiply(params.getGenerator(), d, params);
			ECPublicKeySpec pubKeySpec = new ECPublicKeySpec(Q, params);
			pubKey = new KoalEcPublicKey(pubKeySpec, Identifiers.id_cn_gmj_algo_sm2);
		}
		// What gets signed is the digest over Z and the data, not the raw data.
		byte[] bytesHashWithId = digestHash(hashAlgo, toBeSigned, pubKey);

		byte[] sr;
		if (prvKey instanceof EMECPrivateKey) {
			EMECPrivateKey eprvKey = (EMECPrivateKey) prvKey;
			int keyIndex = IntByteArrayTrans.byteArrayToInt(eprvKey.getKeyId()); // 获取用于签名的私钥标识
			try {
				// Internal signing uses the key stored at the index, together with the engine
				// password from m_params as bytes.
				sr = socket.SDF_InternalSign_ECC(keyIndex,  m_params.getEMPasswd().getBytes(), bytesHashWithId);
			} catch (HsmException e) {
				throw new EMException(e.getMessage(), e);
			}
		} else {
			try {
				sr = socket.SDF_ExternalSign_ECC((KoalEcPrivateKey) prvKey, bytesHashWithId);
			} catch (HsmException e) {
				throw new EMException(e.getMessage(), e);
			}
		}

		try {
			// The device returns raw native bytes; they are parsed into ECCSignature and
			// re-encoded as an ASN.1 ECDSA signature, and a parse failure becomes
			// EM_WRONG_SIG_RESULT.
			ECCSignature sig = ECCSignature.createObject(sr, sr.length);
			return sig.toECDSASignature().encode();
		} catch (Exception e) {
			throw ErrorCode.EM_WRONG_SIG_RESULT.toEmException(e);
		}
	}
	
	@Override
	public boolean verify(byte[] bytesPubKey, byte[] data, byte[] sigBytes) throws EMException {
		return verify(bytesPubKey, data, sigBytes, DEFAULT_SINATURE_ALGO);
	}
	
	@Override
	public boolean verify(byte[] bytesPubKey, byte[] data, byte[] sigBytes, String sigAlgName) throws EMException {
		PublicKey pubKey = EMUtils.getECPubKey(bytesPubKey);
		return verify(pubKey, data, sigBytes, sigAlgName);
	}


	@Override
	public boolean verify(PublicKey pubKey, byte[] toBeSigned, byte[] sigBytes) throws EMException {
		return verify(pubKey, toBeSigned, sigBytes, DEFAULT_SINATURE_ALGO);
	}
	
	@Override
	public boolean verify(PublicKey pubKey, byte[] toBeSigned, byte[] sigBytes, String sigAlgName) throws EMException {
		//检测秘钥算法和签名算法是否符合要求
		HashAlgo hashAlgo = EngineHelper.getDigestMethod(sigAlgName);
		if(pubKey instanceof RSAPublicKey)
		{
			switch(hashAlgo) {
			case SHA1:	
				return EngineHelper.sha1RSAVerify(pubKey, toBeSigned, sigBytes);
			case SHA256:
				return EngineHelper.sha256RSAVerify(pubKey, toBeSigned, sigBytes);
			default:
				throw new EMException("不支持使用RSA私钥进行SHA1和SHA256之外的签名算法");
			}
		}
		
		// 先从koal ASN1格式转换成本地格式

		ECCSignature sigValue = null;
		try {
			ECDSASignature ecdsaSig = new ECDSASignature();
			// sigBytes must be in the ASN.1 ECDSA form that sign produces; it is converted to the
			// native layout the device verifies.
			ecdsaSig.decode(sigBytes);
			sigValue = ECCSignature.valueOf(ecdsaSig);			
		} catch (Exception e) {
			throw new EMException("签名值无法转换成加密卡内部签名格式ECCSignature: " + e.getMessage(), e,
					-1);
		} 
		byte[] sigBytesNative = sigValue.nativeEncode();
		
		switch(hashAlgo) {
		case SM3:
			// 获得签名Hash值，包含Z值
			byte[] bytesHashWithId = digestHash(hashAlgo, toBeSigned, (KoalEcPublicKey)pubKey);
			try {
				return socket.SDF_ExternalVerify_ECC((KoalEcPublicKey) pubKey, bytesHashWithId, sigBytesNative);
			} catch (HsmException e) {
				throw new EMException(e.getMessage(), e);
			}
		default:
			// A signature with a non-SM3 algorithm name is refused only after its decoding has
			// succeeded.
			throw ErrorCode.EM_NO_SUCH_ALGO.toEmException(" SHJ0901BECC only support SM3WithSM2");
		}
	}

	@Override
	public byte[] genPKCS10Req(KeyPair kp, String DN, String sigAlgName) throws EMException {
		// The comparison ignores case, so sm3withsm2 is accepted and every other name throws.
		if (DEFAULT_SINATURE_ALGO.equalsIgnoreCase(sigAlgName))
			return EngineHelper.genPKCS10Req(this, kp, DN, sigAlgName);
		
		throw ErrorCode.EM_NO_SUCH_ALGO.toEmException(" SHJ0901BECC only support SM3WithSM2");
	}

	@Override
	public SymmAlgo[] enumSymmAlgo() {
		SymmAlgo[] algos = { SymmAlgo.DES, SymmAlgo.DESEDE, SymmAlgo.SM1, SymmAlgo.SSF33, SymmAlgo.SM4 };
		return algos;
	}

	static String base64Pubkey = "MFkwEwYHKoZIzj0CAQYIKoEcgUUBgi0DQgAEDkkFLGvdYObMySZx/OcXA9vwY6ItHkg9zj2CQf0ghuwevM+hf8m95FBFjysORv6ef5Wyj4JehbGqDoRaS1igng==";
	static String base64Prvkey = "BASE64_PRIVATE_KEY_PLACEHOLDER";
	/**
	 * This is the length in bytes of the main key made by exportMainKey, and of the key that
	 * ImportKeyWithISK expects.
	 */
	private static final int SESSION_KEY_LENGTH = 16;
	private static final String DEFAULT_SINATURE_ALGO = "SM3WITHSM2";

	/**
	 * 导出主密钥：随机生成主密钥，使用内置公钥加密，并以内置私钥作为参考值返回
	 * 
	 * @return 伪装的加密结构
	 */
	@Override
	public EncryptSecretKey exportMainKey() throws EMException {
		// Both built-in keys are decoded on each call; the public key supplies the alias and is
		// the key used for encryption.
		byte[] bytesPubkey = Base64.decode(base64Pubkey.getBytes());
		byte[] bytesPrvkey = Base64.decode(base64Prvkey.getBytes());
		byte[] m_mainKeyValue = new byte[SESSION_KEY_LENGTH];
		new SecureRandom().nextBytes(m_mainKeyValue);

		PublicKey pk = EMUtils.getECPubKey(bytesPubkey);
		String alias = EMUtils.makeKeyId(pk).toLowerCase();
		byte[] encryptedMainKey = pubEnc(bytesPubkey, m_mainKeyValue);
		// The reference value is the built-in private key bytes re-encoded to Base64, which
		// importMainKey decodes in order to decrypt.
		String refValue = new String(Base64.encode(bytesPrvkey));
		return new EncryptSecretKey(new String(Base64.encode(encryptedMainKey)), alias, refValue);
	}

	/**
	 * 导入主密钥：使用参考值中的私钥解密加密的主密钥
	 * 
	 * @param keydata
	 *            加密后的主密钥(Base64)
	 * @param refValue
	 *            私钥(Base64)
	 * @return 解密得到的秘密密钥{@link SecretKey}
	 */
	@Override
	public SecretKey importMainKey(String keydata, String algo, String refValue, String pubkeyAlias)
			throws EMException {
		byte[] bytesPrvkey = Base64.decode(refValue.getBytes());
		byte[] encryptKeyValue = Base64.decode(keydata.getBytes());
		// Ciphertexts shorter than 32 bytes are refused before any decryption is tried.
		if (encryptKeyValue.length < 32)
			throw ErrorCode.EM_UNKNOWN_ERROR.toEmException(":不支持的主密钥导入方法");
		byte[] plainMainKey = null;
		try {
			// priDec rebuilds the key from refValue with getECPrvKey and decrypts in software
			// through SM2Engine.
			plainMainKey = priDec(bytesPrvkey, encryptKeyValue);
		} catch (Exception ex) {
			throw ErrorCode.EM_UNKNOWN_ERROR.toEmException(":解密主密钥失败REFVALUE错误");
		}

		return new EMSecretKey(plainMainKey);
	}

	@Override
	public KeyPair[] getAllKeyPairStoreInEm() throws EMException {
		// Both getAllKeyPairStoreInEm variants end here.
		return getAllKeyPairStoreInEmEcc();
	}

	@Override
	public EMSecretKey GenerateKeyWithIPK(int keyIndex, int bytesLen) throws EMException {
		try {
			// The device calls below only wrap HsmException in EMException; keyIndex and bytesLen
			// reach the device unchecked.
			return socket.SDF_GenerateKeyWithIPK_ECC(keyIndex, bytesLen);
		} catch (HsmException e1) {
			throw new EMException(e1);
		}
	}

	@Override
	public EMSecretKey ImportKeyWithISK(int keyIndex, byte[] encryptedContent) throws EMException {
		try {
			// The imported key length is fixed at SESSION_KEY_LENGTH, 16 bytes, whatever the
			// encrypted content holds.
			return socket.SDF_ImportKeyWithISK_ECC(keyIndex, encryptedContent, SESSION_KEY_LENGTH);
		} catch (HsmException e1) {
			throw new EMException(e1);
		}
	}

	@Override
	public EMSecretKey GenerateKeyWithEPK(PublicKey pubKey, int bytesLen) throws EMException {
		try {
			return socket.SDF_GenerateKeyWithEPK_ECC(pubKey, bytesLen);
		} catch (HsmException e1) {
			throw new EMException(e1);
		}
	}
}
