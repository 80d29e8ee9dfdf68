/*
 * Bridges the engine interface to a hardware encryption machine through a native JNI library,
 * exposing a single shared instance. initializeImpl copies connection settings into the native
 * parameter object and opens the session, which loads the library first. Keys held in the device
 * are referenced by integer handles: exportKeyPair reads the device's public key list once and
 * wraps each handle in an EMRSAPrivateKey, and priEnc and internalPrvKeyDecrypt turn that handle
 * back into the string the native calls expect. Signing hashes locally with SHA-1 and sends the
 * digest to the device, while key generation and symmetric ciphers run in software; random and
 * stored symmetric key operations throw unsupported errors.
 */
package koal.common.emengine.impl;

import com.zentafen.engine.SimpleEngine;
import com.zentafen.engine.data.InitParams;
import com.zentafen.engine.data.PubkeyInEmc;
import com.zentafen.engine.data.ReturnByteArray;
import kl.security.pki.x509.RSAPublicKey;

import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;

import javax.crypto.SecretKey;

import koal.common.emengine.EMException;
import koal.common.emengine.EMRSAPrivateKey;
import koal.common.emengine.EMUtils;
import koal.common.emengine.EncryptSecretKey;
import koal.common.emengine.Engine;
import koal.common.emengine.EngineType;
import koal.common.emengine.ErrorCode;
import koal.common.emengine.KeyType;
import koal.common.emengine.SymmAlgo;
import koal.common.emengine.util.Base64;
import koal.common.emengine.util.EngineHelper;
import koal.common.emengine.util.IntByteArrayTrans;
import koal.common.emengine.util.NativeLibLoader;
import koal.common.emengine.util.RSAUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SJY15_v_1_0_Engine extends RSADefaultEngine {
	private static final Logger log = LoggerFactory.getLogger(SJY15_v_1_0_Engine.class);

	private final static String LIBRARY_NAME = "SimpleEngine";

	/**
	 * Created eagerly when the class loads; with the constructor private, getInstance returns this
	 * one object every time.
	 */
	private static SJY15_v_1_0_Engine hInst = new SJY15_v_1_0_Engine();

	public static final int MAX_MAIN_RSA_KEY_SIZE = 10;

	public static Engine getInstance() {
		return hInst;
	}

	private SJY15_v_1_0_Engine() {
	};

	/*
	 * JNI
	 */
	private SimpleEngine jniImpl = new SimpleEngine();

	/**
	 * The native library has to be loaded before initEMC is called. Synchronizing keeps concurrent
	 * initializations from interleaving those two steps.
	 */
	private synchronized void openEMSession(InitParams emparam) {
		NativeLibLoader.load("koal/common/emengine/impl/sjy15v1_0", LIBRARY_NAME);
		jniImpl.initEMC(emparam);
	}

	protected byte[] priEnc(PrivateKey prikey, byte[] plainData) throws EMException {
		// The key id holds an int handle that is sent to the native call as a decimal string, so a
		// handle of 5 becomes "5". This is the same format exportKeyPair builds from getPrvHandle.
		int prvKeyHandle = IntByteArrayTrans.byteArrayToInt(((EMRSAPrivateKey) prikey).getKeyId());
		ReturnByteArray result = new ReturnByteArray();
		int ret = jniImpl.priEnc(String.valueOf(prvKeyHandle), plainData, result);
		// Any nonzero native return code counts as a failure; the code goes only to the log and
		// the caller gets a generic encrypt error.
		if (ret != 0) {
			log.error("Failed to encrypt data with private key. KPSDK_ERR: " + ret);
			throw ErrorCode.KM_EM_ENCRYPT_WITH_PRVKEY_FAILED.toEmException();
		}
		return result.getValue();
	}

	/**
	 * Random generation and stored symmetric key management are not offered by this engine, so
	 * these methods throw instead of returning.
	 */
	@Override
	public byte[] getRandom(int nRndLength) throws EMException {
		throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();

	}

	@Override
	public void getRandom(byte[] buffer) throws EMException {
		throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
	}

	@Override
	public SecretKey genSymmetricKey(String algo) throws EMException {
		throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
	}

	/**
	 * 得到所有的在加密机中存储的对称密钥
	 *
	 * @return 所有的对称存储密钥
	 */
	@Override
	public SecretKey[] getAllSymmetricKeyStoreInEm() throws EMException {
		throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
	}

	/*
	 * 删除所有对称密钥
	 */
	@Override
	public void delAllSymmetricKeyStoreInEm() throws EMException {
		throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
	}

	/**
	 * 删除存储的对称密钥
	 * 
	 * @param key
	 *            对称密钥
	 * @throws EMException
	 */
	@Override
	public void delSymmetricKeyStoreInEm(SecretKey key) throws EMException {
		throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
	}

	/**
	 * 导入对称密钥到加密机
	 * 
	 * @param keydata
	 *            对称密钥
	 * @param algo
	 *            对称算法
	 * @return 返回generated SecretKey
	 * @throws EMException
	 */
	@Override
	public SecretKey importSymmetricKeyStoreInEm(byte[] keydata, String algo) throws EMException {
		throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
	}

	/**
	 * 导出加密机中的主密钥，（假设只有一个主密钥）
	 * 
	 * @return 加密后的主密钥
	 * @throws EMException
	 */
	@Override
	public EncryptSecretKey exportMainKey() throws EMException {
		// Main key export and the four-argument import are passed to SpecialShareFunction along
		// with this engine.
		return SpecialShareFunction.exportMainKey(this);
	}

	/**
	 * 注入主密钥到加密机
	 * 
	 * @param keydata
	 *            加密后的主密钥
	 * @param algo
	 *            主密钥算法
	 * @return
	 * @throws EMException
	 */
	@Override
	public SecretKey importMainKey(String keydata, String algo, String refValue, String pubkeyAlias) throws EMException {
		return SpecialShareFunction.importMainKey(this, keydata, algo, refValue, pubkeyAlias);
	}

	/**
	 * The two-argument import is rejected, so callers must use the four-argument form.
	 */
	public SecretKey importMainKey(String keydata, String algo) throws EMException {
		throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
	}

	/*
	 * 获取引擎类型
	 */
	@Override
	public EngineType getType() {
		return EngineType.SJY15_V_1_0;
	}

	/*
	 * 获取引擎描述
	 */
	@Override
	public String getEngineDesc() {
		return "卫士通SJY15加密机V1.0";
	}

	/*
	 * 加密机仅支持des与desede
	 */
	@Override
	public SymmAlgo[] enumSymmAlgo() {
		return new SymmAlgo[] { SymmAlgo.DES, SymmAlgo.DESEDE };
	}

	/*
	 * 支持1024的秘钥长度
	 */
	@Override
	public KeyType[] enumKeyType() {
		return new KeyType[] { KeyType.RSA_1024 };
	}

	/*
	 * 目前只支持sha1WithRSA
	 */
	@Override
	protected byte[] internalSign(EMRSAPrivateKey prvKey, byte[] toBeSigned, String sigAlgName) throws EMException {
		// sigAlgName is never read: the data is always hashed with SHA-1, the digest gets an ASN.1
		// header, and the result goes through the device's private-key operation.
		byte[] signature = null;
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			md.update(toBeSigned);

			byte[] digestData = md.digest();
			byte[] digestWithASN1Head = EngineHelper.sha1DigestWithASNHeader(digestData);

			/* encrypt with private key */
			signature = priEnc(prvKey, digestWithASN1Head);
		} catch (NoSuchAlgorithmException e) {
			throw ErrorCode.KM_EM_SHA1_NOT_SUPPORTED.toEmException();
		} catch (EMException e) { // this is to catch encrypt eror.
			log.error("Failed to signature. reason: " + e.getMessage());
			throw ErrorCode.EM_PRV_SIGN_ERROR.toEmException();
		}
		return signature;
	}

	/*
	 * 解密
	 */

	@Override
	protected byte[] internalPrvKeyDecrypt(EMRSAPrivateKey prvKey, byte[] cipherValue) throws EMException {
		int prvKeyHandle = IntByteArrayTrans.byteArrayToInt(prvKey.getKeyId());
		ReturnByteArray result = new ReturnByteArray();
		int ret = jniImpl.priDec(String.valueOf(prvKeyHandle), cipherValue, 0, result);
		if (ret != 0) {
			log.error("Failed to signature. KPSDK_ERR: " + ret);
			throw ErrorCode.EM_PRV_SIGN_ERROR.toEmException();
		}
		return result.getValue();
	}

	/*
	 * 初始化加密机参数接口
	 */
	@Override
	protected void initializeImpl(koal.common.emengine.InitParams emparam) throws Exception {
		// Each field is copied across to the native parameter type. The port is converted to text
		// and the device type is always the fixed string "SJY15".
		InitParams params = new InitParams();
		params.setEMCIp(emparam.getEMIp());
		params.setEMCPort(String.valueOf(emparam.getEMPort()));
		params.setEMCUser(emparam.getEMUser());
		params.setEMCPasswd(emparam.getEMPasswd());
		params.setEMCType("SJY15");
		params.setEMCSlot(emparam.getEMSlot());
		openEMSession(params);
	}

	/*
	 * 获取加密机keypair
	 */

	PubkeyInEmc[] emKeyPairs = null;

	@Override
	protected KeyPair exportKeyPair(int keyIndex) throws Exception {
		if (emKeyPairs == null) {
			emKeyPairs = jniImpl.getALLPubKeyStoreInEmc();
		}
		// When the device reports no keys, the method returns null instead of a key pair.
		if(emKeyPairs.length == 0)
			return null;
		// keyIndex must lie in 0..length-1; any other value throws from the array access.
		PubkeyInEmc key = emKeyPairs[keyIndex];
		try {
			// The device returns the public key as Base64 text, which is decoded to bytes and
			// parsed as an RSA public key.
			byte[] baPublicKey = Base64.decode(key.getPubKey().getBytes());
			RSAPublicKey rsaPubKey = new RSAPublicKey("RSAPublicKey");
			rsaPubKey.decode(baPublicKey);
			//创建em key pair

			int bitLength = ((java.security.interfaces.RSAPublicKey) EMUtils.getPubKey(rsaPubKey)).getModulus()
					.bitLength();

			// The private key never leaves the device. The wrapper holds only the bit length and
			// the handle, parsed from decimal text into bytes that priEnc and
			// internalPrvKeyDecrypt convert back to an int.
			EMRSAPrivateKey emPriKey = new EMRSAPrivateKey(bitLength,
					IntByteArrayTrans.intToByteArray(Integer.parseInt(key.getPrvHandle())));

			return new KeyPair(EMUtils.getPubKey(rsaPubKey), emPriKey);
		} catch (Exception e) {
			// Any parse or decode failure is rethrown with the original exception attached as the
			// cause.
			throw new Exception("导出密钥失败: " + e.getMessage(), e);
		}
	}

	/*
	 * 在本地生成秘钥对
	 */
	@Override
	public KeyPair genKeyPair(int length) throws EMException {
		// Key pairs are generated locally in software, not inside the device.
		return RSAUtil.genKeyPair(length);
	}

	/*
	 * 对称加密
	 */
	@Override
	public byte[] symmetricEnc(SecretKey key, byte[] data, String symmAlgName) throws EMException {
		// Runs in software with the CBC IV from the inherited initParams. symmetricDec uses the
		// same IV, so output from this method decrypts there.
		return EngineHelper.symmetric(javax.crypto.Cipher.ENCRYPT_MODE, key, data, symmAlgName,
				initParams.getCbcIV());
	}

	/*
	 * 对称解密
	 */
	@Override
	public byte[] symmetricDec(SecretKey key, byte[] data, String symmAlgName) throws EMException {
		return EngineHelper.symmetric(javax.crypto.Cipher.DECRYPT_MODE, key, data, symmAlgName,
				initParams.getCbcIV());
	}

}
