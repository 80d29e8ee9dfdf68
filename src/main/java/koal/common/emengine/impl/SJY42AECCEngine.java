/*
 * Runs SM2 key generation, signing, SM3 hashing and SM2 decryption on the hardware module through
 * the inherited socket, and uses software for the other cases. A private key held in the module is
 * an EMECPrivateKey whose key id bytes encode the module slot index. Signing turns those bytes
 * back into an int and passes a module-computed SM3 digest to the module. Decryption does the same
 * with the ciphertext. A KoalEcPrivateKey is handled in software instead, by SM2FileEngine or the
 * shared Sm2Cipher. All SM2 verification and encryption run in software. Short plaintexts for
 * module-held pairs are PKCS5-padded so that the module's decryption output can be unpadded.
 */
package koal.common.emengine.impl;

import kl.security.provider.PKCS5Padding;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

import koal.common.emengine.EMECPrivateKey;
import koal.common.emengine.EMException;
import koal.common.emengine.EMUtils;
import koal.common.emengine.Engine;
import koal.common.emengine.EngineType;
import koal.common.emengine.ErrorCode;
import koal.common.emengine.HashAlgo;
import koal.common.emengine.KeyType;
import koal.common.emengine.SymmAlgo;
import koal.common.emengine.impl.sjy42socket.ECCrefKeyPair;
import koal.common.emengine.impl.sjy42socket.ECCrefPublicKey;
import koal.common.emengine.impl.sjy42socket.SJY42ASocket;
import koal.common.emengine.impl.sjy42socket.connpool.SJY42HemType;
import koal.common.emengine.util.EngineHelper;
import koal.common.emengine.util.IntByteArrayTrans;
import kl.security.ec.CurvesUsed;
import kl.security.ec.KoalEcPrivateKey;
import kl.security.ec.KoalEcPublicKey;
import kl.security.gb.Identifiers;
import kl.crypto.gb.Sm2Cipher;
import kl.crypto.gb.Sm2CipherResult;
import kl.crypto.gb.math.Sm2FpMultiplier;

public class SJY42AECCEngine extends SJY42AEngine {
	private static final long serialVersionUID = -4741792335036959587L;
	/**
	 * One shared engine is returned by getInstance, and the Sm2Cipher below is shared by every
	 * software SM2 encrypt and decrypt call.
	 */
	private static SJY42AECCEngine instance = new SJY42AECCEngine();

	private static Sm2Cipher sm2Cipher = new Sm2Cipher();

	/**
	 * exportKeyPair accepts only slot indexes 1 through 9. Any other index, such as 0 or 10,
	 * yields NULL_KEY_PAIR without contacting the module.
	 */
	private final static int MAX_KEY_SIZE = 10;

	/** SM3摘要计算时默认使用的用户标识 */
	public static final byte[] SM3_DEF_UID = "1234567812345678".getBytes();

	public static SJY42AECCEngine getInstance() {
		return instance;
	}

	@Override
	public EngineType getType() {
		return EngineType.SJY42AECC;
	}

	@Override
	public String getEngineDesc() {
		return "江南计算所SJY42-C加密机(SM2)";
	}

	@Override
	public KeyType[] enumKeyType() {
		return new KeyType[] { KeyType.ECC_GB256 };
	}

	@Override
	protected SJY42HemType getHemType() {
		return SJY42HemType.SJY42AECC;
	}

	@Override
	public KeyPair genKeyPair() throws EMException {
		return genKeyPair(KeyType.ECC_GB256.bitLength());
	}

	/**
	 * 提供数字证书管理器中生成临时密钥对用到的函数接口<br/>
	 *
	 */
	@Override
	public KeyPair genKeyPair(KeyType type) throws EMException {
		checkKeyTypeSupported(type);
		return genKeyPair(type.bitLength());
	}

	@Override
	public KeyPair genKeyPair(int length) throws EMException {
		// Any requested length other than 256 is rejected before the module is contacted.
		if (length != 256)
			throw new EMException("'" + getEngineDesc() + "' 只支持GB256密钥长度: "
					+ length + "bit");

		try {
			// The module generates both halves in its native layout, and native2koal converts each
			// one. Any failure, including a conversion failure, is wrapped in EMException.
			ECCrefKeyPair refKeyPair = ((SJY42ASocket) sockSJY42)
					.ecc_genKeyPair(length);
			return new KeyPair(refKeyPair.getPubKey().native2koal(),
					refKeyPair.getPrvKey().native2koal());
		} catch (Exception e) {
			throw new EMException("加密机生成密钥对失败: " + e.getMessage(), e);
		}
	}

	/**
	 * 需要提供的密钥对是只由加密机生成的，不能滥用
	 */
	@Override
	public byte[] genPKCS10Req(KeyPair m_keyPair, String DN) throws EMException {
		return genPKCS10Req(m_keyPair, DN, "SM3WithSM2");
	}

	@Override
	public byte[] genPKCS10Req(KeyPair keyPair, String DN, String sigAlgName)
			throws EMException {
		try {
			return EngineHelper.genPKCS10Req(this, keyPair, DN, sigAlgName);
		} catch (Exception e) {
			throw new EMException("生成PKCS10请求失败: " + e.getMessage(), e);
		}
	}

	/**
	 * 取编号为index的密钥对<br/>
	 * 私钥以密钥索引的形式保存在EMECPrivateKey中
	 */
	@Override
	protected KeyPair exportKeyPair(int index) throws EMException {
		if (index <= 0 || index >= MAX_KEY_SIZE) {
			return NULL_KEY_PAIR;
		}

		try {
			ECCrefPublicKey refPubKey = ((SJY42ASocket) sockSJY42)
					.ecc_getPublicKey(index);
			// No private key material leaves the module here. The private key carries only the
			// slot index as bytes, which sign and priDec turn back into an int to address the
			// module key.
			PrivateKey prvKey = new EMECPrivateKey(256,
					IntByteArrayTrans.intToByteArray(index));

			return new KeyPair(refPubKey.native2koal(), prvKey);

		} catch (Exception e) {
			throw new EMException("获取索引 '" + index + "' 密钥对出现错误: "
					+ e.getMessage(), e);
		}
	}

	@Override
	public KeyPair getKeyPair(int index) throws EMException {

		KeyPair[] keyPairs = getAllKeyPairStoreInEm();

		return keyPairs[index];
	}

	@Override
	public byte[] sign(byte[] prikey, byte[] data) throws EMException {
		return sign(prikey, data, "SM3WithSM2");
	}

	@Override
	public byte[] sign(PrivateKey prikey, byte[] data) throws EMException {
		return sign(prikey, data, "SM3WithSM2");
	}

	/**
	 * Returns the stored public half when getKeyPair finds a known pair for this private key.
	 * Otherwise it derives Q = [d]G from the key's scalar and curve parameters and tags the result
	 * with the SM2 identifier. SM3 hashing for SM2 signing needs this public key.
	 */
	protected PublicKey findPubKey(PrivateKey prvKey) {
		KoalEcPublicKey pubKey = null;
		KeyPair keyPair = getKeyPair(prvKey);
		if (keyPair != null) {
			return keyPair.getPublic();
		}

		// 如果没能获得公钥，则根据SM2公式，从私钥计算出来
		KoalEcPrivateKey koalPrvKey = (KoalEcPrivateKey) prvKey;

		// 公钥 Q = [d]G
		ECParameterSpec params = koalPrvKey.getParams();
		BigInteger d = koalPrvKey.getS();

		Sm2FpMultiplier fm = new Sm2FpMultiplier();

		ECPoint Q = fm.multiply(params.getGenerator(), d, params);

		ECPublicKeySpec pubKeySpec = new ECPublicKeySpec(Q, params);

		pubKey = new KoalEcPublicKey(pubKeySpec, Identifiers.id_cn_gmj_algo_sm2);

		return pubKey;
	}

	/**
	 * @param sigAlgName
	 *            只支持加密机的硬件签名算法；
	 *            如果签名密钥是存储在加密机中的密钥对，则使用加密机进行SM2签名，
	 *            否则使用软件进行SM2签名
	 */
	@Override
	public byte[] sign(PrivateKey prvKey, byte[] beSignedBytes,
			String sigAlgName) throws EMException {

		// The hash algorithm parsed from the name drives both the RSA branch and the digest step
		// below. RSA keys are signed in software, and only SHA1 and SHA256 are accepted for them.
		HashAlgo hashAlgo = EngineHelper.getDigestMethod(sigAlgName);

		if (prvKey instanceof RSAPrivateKey) {
			switch (hashAlgo) {
			case SHA1:
				return EngineHelper.sha1RSASignature(prvKey, beSignedBytes);
			case SHA256:
				return EngineHelper.sha256RSASignature(prvKey, beSignedBytes);
			default:
				throw new EMException("不支持使用RSA私钥进行SHA1和SHA256之外的签名算法");
			}
		}

		if (!(prvKey instanceof KoalEcPrivateKey)
				&& !(prvKey instanceof EMECPrivateKey)) {
			// SM3WithSM2算法只能使用SM2（ECC）密钥对运算
			throw new EMException("'" + getEngineDesc()
					+ "' 不支持SM2之外的ECC私钥进行签名运算 '");
		}

		// The algorithm name is checked only after the key type checks, so an RSA key never
		// reaches this test.
		if (!EngineHelper.isHardwareAlgo(sigAlgName)) {
			throw new EMException("'" + getEngineDesc() + "' 不支持签名算法 '"
					+ sigAlgName + "'");
		}

		byte[] hashBytes = null;

		// 首先根据要求进行杂凑
		try {
			switch (hashAlgo) {
			case SM3:
				// SM3 with SM2 mixes the signer's public key and a user ID into the digest. The ID
				// from the init params is used when set, otherwise SM3_DEF_UID, and the module
				// computes the hash.
				PublicKey pubKey = findPubKey(prvKey);
				if (pubKey == null)
					throw new Exception("无法获取到用于SM3摘要计算的公钥");

				byte[] uID = (initParams.getSm3_UID() == null) ? SM3_DEF_UID
						: initParams.getSm3_UID();

				hashBytes = sm3_digestHash(beSignedBytes, pubKey, uID);
				break;
			// NONE means the caller already supplied the digest, so it is used unchanged.
			case NONE:
				hashBytes = beSignedBytes;
				break;
			default:
				hashBytes = EngineHelper.digest(beSignedBytes,
						hashAlgo.algoName());
			}

		} catch (Exception e) {
			throw new EMException("使用算法 '" + sigAlgName + "'计算摘要时错误: "
					+ e.getMessage(), e);
		}

		byte[] sigValue = null;
		// For a module-held key, the slot index is decoded from the key id and the module signs
		// the digest computed above. A software key is signed by SM2FileEngine, which receives the
		// original data and the algorithm name.
		if (prvKey instanceof EMECPrivateKey) {
			EMECPrivateKey emPrvKey = (EMECPrivateKey) prvKey;

			int keyIndex = IntByteArrayTrans
					.byteArrayToInt(emPrvKey.getKeyId());

			sigValue = ((SJY42ASocket) sockSJY42).ecc_internalSign(keyIndex,
					hashBytes);

		} else {
			// 软件实现
			Engine engine = new SM2FileEngine();
			sigValue = engine.sign(prvKey, beSignedBytes, sigAlgName);
		}

		return sigValue;
	}

	@Override
	public boolean verify(byte[] pubKeyBytes, byte[] beSignedBytes,
			byte[] sigValue) throws EMException {
		return verify(pubKeyBytes, beSignedBytes, sigValue, "SM3WithSM2");
	}

	@Override
	public boolean verify(byte[] pubKeyBytes, byte[] beSignedBytes,
			byte[] sigValue, String sigAlgName) throws EMException {

		PublicKey pubKey = EMUtils.getECPubKey(pubKeyBytes);
		return verify(pubKey, beSignedBytes, sigValue, sigAlgName);
	}

	@Override
	public boolean verify(PublicKey pubKey, byte[] beSignedBytes, byte[] sigValue)
			throws EMException {
		return verify(pubKey, beSignedBytes, sigValue, "SM3WithSM2");
	}

	/**
	 * 利用公钥验证签名是否正确<br/>
	 * 备注: ECC验签均由软件实现
	 */
	@Override
	public boolean verify(PublicKey pubKey, byte[] beSignedBytes,
			byte[] sigValue, String sigAlgName) throws EMException {

		// 取出摘要算法
		HashAlgo hashAlgo = EngineHelper.getDigestMethod(sigAlgName);

		// This RSA branch mirrors the one in sign: software RSA verification with SHA1 or SHA256
		// only.
		if (pubKey instanceof RSAPublicKey) {
			switch (hashAlgo) {
			case SHA1:
				return EngineHelper.sha1RSAVerify(pubKey, beSignedBytes,
						sigValue);
			case SHA256:
				return EngineHelper.sha256RSAVerify(pubKey, beSignedBytes,
						sigValue);
			default:
				throw new EMException("不支持使用RSA私钥进行SHA1和SHA256之外的签名算法");
			}
		}

		if (!(pubKey instanceof KoalEcPublicKey)) {
			throw new EMException("'" + getEngineDesc()
					+ "' 不支持SM2之外的ECC公钥进行签名结果验证 '");
		}

		try {
			// SM2 是由软件实现的
			Engine engine = new SM2FileEngine();
			return engine.verify(pubKey, beSignedBytes, sigValue, sigAlgName);
		} catch (Exception e) {
			throw new EMException("不支持的签名算法 '" + sigAlgName + "': "
					+ e.getMessage(), e);
		}
	}

	@Override
	public byte[] priDec(byte[] prvKeyBytes, byte[] data) throws EMException {
		PrivateKey prvKey = EMUtils.getECPrvKey(prvKeyBytes);
		return priDec(prvKey, data);
	}

	/** 使用私钥进行解密 */
	@Override
	public byte[] priDec(PrivateKey prvKey, byte[] data) throws EMException {

		if (prvKey instanceof RSAPrivateKey) {
			try {
				return EngineHelper.keyCipher(Cipher.DECRYPT_MODE, prvKey, data);
			} catch (Exception e) {
				throw ErrorCode.EM_PRV_DEC_ERROR.toEmException(e);
			}
		}

		// Private keys that are neither software SM2 keys nor module slot handles are passed to
		// ECFileEngine.
		if (!(prvKey instanceof KoalEcPrivateKey)
				&& !(prvKey instanceof EMECPrivateKey)) {
			// 其它ECC私钥交给ECFileEngine处理
			Engine engine = ECFileEngine.getInstance();
			return engine.priDec(prvKey, data);
		}

		byte[] resultBytes = null;
		if (!(prvKey instanceof EMECPrivateKey)) {
			// 软件实现的 SM2 解密操作
			try {
				// The ciphertext bytes are decoded against the SM2 curve from CurvesUsed into an
				// Sm2CipherResult before the shared cipher decrypts them.
				return sm2Cipher.decrypt(
						prvKey,
						Sm2CipherResult.decode(CurvesUsed
								.getCurveParamSpecByOid(
										Identifiers.id_cn_gmj_algo_sm2)
								.getCurve(), data));
			} catch (Exception e) {
				throw new EMException("SM2私钥解密运算失败: " + e.getMessage(), e);
			}
		} else {
			EMECPrivateKey emPrvKey = (EMECPrivateKey) prvKey;
			int keyIndex = IntByteArrayTrans
					.byteArrayToInt(emPrvKey.getKeyId());

			// The module decrypts with the slot key. Plaintexts shorter than 32 bytes were padded
			// by pubEnc. A 32-byte plaintext has no padding, so when decoding throws
			// BadPaddingException the module output is returned unchanged.
			resultBytes = ((SJY42ASocket) sockSJY42).ecc_internalDecrypt(
					keyIndex, data);

			// 加密时对短于32字节的数据进行了PKCS5Padding填充，
			// 所以解密后需要去掉填充
			PKCS5Padding padding = new PKCS5Padding();
			try {
				resultBytes = padding.decode(resultBytes);
			} catch (BadPaddingException e) {
				// 32字节的原文加密时没有填充，此时原样返回
			}
		}

		return resultBytes;
	}

	@Override
	public byte[] priEnc(byte[] prikey, byte[] plainData) throws EMException {
		throw new UnsupportedOperationException("该函数暂时不支持");
	}

	@Override
	public byte[] priEnc(PrivateKey prikey, byte[] plainData)
			throws EMException {
		throw new UnsupportedOperationException("该函数暂时不支持");
	}

	@Override
	public byte[] pubDec(byte[] pubKeyBytes, byte[] encryptedData)
			throws EMException {
		throw new UnsupportedOperationException("该函数暂时不支持");
	}

	@Override
	public byte[] pubDec(PublicKey pkey, byte[] encryptedData)
			throws EMException {
		throw new UnsupportedOperationException("该函数暂时不支持");
	}

	@Override
	public byte[] pubEnc(byte[] pubKeyBytes, byte[] data) throws EMException {
		PublicKey pubKey = EMUtils.getECPubKey(pubKeyBytes);

		return pubEnc(pubKey, data);
	}

	/**
	 * SM2公钥加密操作<br/>
	 * 如果公钥属于加密机中存储的密钥对，对于小于32字节的数据，需要进行PKCS5Padding填充
	 */
	@Override
	public byte[] pubEnc(PublicKey pubKey, byte[] data) throws EMException {

		if (pubKey instanceof RSAPublicKey) {
			try {
				return EngineHelper.keyCipher(Cipher.ENCRYPT_MODE, pubKey, data);
			} catch (Exception e) {
				throw ErrorCode.EM_PUB_ENC_ERROR.toEmException();
			}
		}

		// Non-SM2 public keys are passed to ECFileEngine.
		if (!(pubKey instanceof KoalEcPublicKey)) {
			Engine engine = ECFileEngine.getInstance();
			return engine.pubEnc(pubKey, data);
		}

		// SM2 plaintext is capped at 32 bytes. For example, 33 bytes throws, and exactly 32 bytes
		// is encrypted without padding.
		if (data.length > 32)
			throw new EMException("使用ECC公钥加密的数据不能超过 '" + 32 + "' 字节。");

		// 32字节的数据不追加PKCS#5填充
		if (getKeyPair(pubKey) != null && data.length < 32) {
			// 如果提供的公钥是硬件加密机中存储的一对密钥中的公钥，
			// 则需要将短于32字节的数据进行PKCS5Padding填充
			byte[] dataWithPadding = null;

			PKCS5Padding padding = new PKCS5Padding();
			try {
				dataWithPadding = padding.encode(data, 32);
			} catch (IllegalBlockSizeException e) {
				// 不应该出现的异常
			}

			data = dataWithPadding;
		}

		try {
			// 使用软件实现的 SM2 加密
			Sm2CipherResult cipherResult = sm2Cipher.encrypt(pubKey, data);

			return cipherResult.encode();

		} catch (Exception e) {
			throw new EMException("SM2公钥加密错误: " + e.getMessage(), e);
		}
	}

	/*
	 * 提供硬件算法摘要接口
	 */
	public byte[] sm3_digestHash(byte[] beHashed, PublicKey ecPubKey,
			byte[] uID) throws EMException {

		// 设备只对外提供GB256 支持的摘要算法
		if (ecPubKey != null && !(ecPubKey instanceof KoalEcPublicKey)) {
			throw new EMException("公钥类型不正确，SM3带公钥摘要只支持GbEcPublicKey");
		}

		ECCrefPublicKey ecRefPubKey = null;
		try {
			ecRefPubKey = ECCrefPublicKey.koal2native((KoalEcPublicKey) ecPubKey);
		} catch (Exception e) {
			throw new EMException("将GbEcPublicKey转换成ECCrefPublicKey出现错误: "
					+ e.getMessage(), e);
		}

		return sm3_digestHash(beHashed, ecRefPubKey, uID);
	}

	/**
	 * Sends the data, the native-layout public key and the user ID to the module, which returns
	 * the SM3 digest. Socket failures are wrapped in EMException.
	 */
	public byte[] sm3_digestHash(byte[] beHashed, ECCrefPublicKey ecRefPubKey,
			byte[] uID) throws EMException {
		try {
			return ((SJY42ASocket) sockSJY42).sm3_digestHash(beHashed,
					ecRefPubKey, uID);
		} catch (Exception e) {
			throw new EMException("进行SM3摘要运行出现错误: " + e.getMessage(), e);
		}
	}

	@Override
	public SymmAlgo[] enumSymmAlgo() {
		// SJY42-C 支持的对称算法
		return new SymmAlgo[] { SymmAlgo.DES, SymmAlgo.DESEDE, SymmAlgo.SSF33,
				SymmAlgo.SM1, SymmAlgo.SM4 };
	}

}
