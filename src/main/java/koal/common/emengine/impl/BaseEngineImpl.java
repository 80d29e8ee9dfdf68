/*
 * Provides the shared part of a device engine: a subclass opens the device in initializeImpl and
 * exports one key pair per slot in exportKeyPair, and this class builds everything else on those
 * two. Initialization runs once, guarded by a flag and a synchronized re-check. The first key
 * lookup exports the configured slot range, wraps each private key so it carries its slot index,
 * and checks every pair by signing and verifying. Failed or empty slots become NULL_KEY_PAIR so
 * that positions stay equal to slot indices. initEngine must succeed before any lookup, because
 * the index range is read from initParams.
 */
package koal.common.emengine.impl;

import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import koal.common.emengine.EMECPrivateKey;
import koal.common.emengine.EMException;
import koal.common.emengine.EMRSAPrivateKey;
import koal.common.emengine.EMSecretKey;
import koal.common.emengine.EMUtils;
import koal.common.emengine.EncryptSecretKey;
import koal.common.emengine.Engine;
import koal.common.emengine.ErrorCode;
import koal.common.emengine.InitParams;
import koal.common.emengine.KeyType;
import koal.common.emengine.util.Base64;
import koal.common.emengine.util.BlobUtil;
import koal.common.emengine.util.EngineHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseEngineImpl implements Engine {

	private static final Logger mLog = LoggerFactory
			.getLogger(BaseEngineImpl.class);

	/**
	 * Cleared only by reinitEngine, which forces initializeImpl to run again.
	 */
	private boolean initialized = false;
	/**
	 * Assigned only after a successful initialization, so getBeginKeyIndex and getEndKeyIndex
	 * throw NullPointerException if they are called before initEngine.
	 */
	protected InitParams initParams = null;

	// 该密钥对存储直接从模块中导出，原始导出的密钥对被转换成标准密钥对后加入到密钥对
	// store 中，其中的密钥对均已通过签名验证检查
	private KeyPairStore keyPairStore = new KeyPairStore();

	/**
	 * 初始化和导出私钥资源必须在子类中定义。
	 */
	protected abstract void initializeImpl(InitParams params) throws Exception;

	/**
	 * A null result, NULL_KEY_PAIR or an exception are all recorded as an empty slot at that
	 * index.
	 */
	protected abstract KeyPair exportKeyPair(int index) throws Exception;

	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	// -----------------以下函数是实现 Engine 接口要使用到的内部内部函数和方法-------------------------------
	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	private void initialize(InitParams params) throws EMException {
		// A quick unlocked check; actualInit repeats it under the lock so that concurrent first
		// callers do not both run initializeImpl.
		if (initialized)
			return;

		try {
			actualInit(params);
			initialized = true;
			// 保存该次初始化参数，以方便重新初始化时使用
			initParams = params;
		} catch (Exception e1) {
			// On failure neither the flag nor initParams changes, so a later initEngine tries
			// again with new parameters.
			errorTrace("引擎初始化", e1);
			throw new EMException(getEngineDesc() + "初始化失败: "
					+ e1.getMessage(), e1);
		}
	}

	private synchronized void actualInit(InitParams params) throws Exception {
		// 两次 double-initialized check
		if (initialized)
			return;
		initializeImpl(params);
		initialized = true;
	}

	/**
	 * Exports only while the store holds no real pair, so an engine whose slots all failed is
	 * exported again on each lookup.
	 */
	private KeyPair[] loadAllKeyPairs() {
		if (keyPairStore.notNullCount() == 0) {
			actualLoadAllKeyPairs();
		}
		return keyPairStore.enumAllKeyPairs();
	}

	/**
	 * Wraps the raw private key in an EM key type whose key id is the slot index, so later
	 * operations can address the device key. Keys that are already wrapped pass through unchanged.
	 */
	KeyPair convert2EMKeyPair(int index, KeyPair keyPair) {
		PrivateKey prvKey = keyPair.getPrivate();
		if (prvKey instanceof EMRSAPrivateKey || prvKey instanceof EMECPrivateKey) {
			// 该公钥对是向各份为了分辨其对应的硬件密钥编号合成的。
			return keyPair;
		} else if (keyPair.getPublic() instanceof RSAPublicKey) {
			RSAPublicKey pubKey = (RSAPublicKey) keyPair.getPublic();
			// Carries the modulus size into the wrapper; for example, a 2048-bit modulus gives
			// bitLength 2048.
			int bitLength = pubKey.getModulus().bitLength();
			byte[] keyId = BlobUtil.intToByteArray(index);
			EMRSAPrivateKey emPrvKey = new EMRSAPrivateKey(bitLength, pubKey
					.getModulus(), keyId, prvKey);
			return new KeyPair((RSAPublicKey) keyPair.getPublic(),
					emPrvKey);
		}
		else {
			// Any public key that is not RSA is treated as EC here.
			byte[] keyId = BlobUtil.intToByteArray(index);
			//TODO
			//先用256，其实这个地方有影响.都是0
			EMECPrivateKey emPrvKey = new EMECPrivateKey(256, keyId, prvKey);
			return new KeyPair(keyPair.getPublic(), emPrvKey);
		}
	}

	/**
	 * Synchronized, with its own count check, so two threads that both find the store empty export
	 * only once.
	 */
	private synchronized void actualLoadAllKeyPairs() {
		if (keyPairStore.notNullCount() > 0)
			return;
		// Drops placeholders left by an earlier load in which every pair failed.
		keyPairStore.clear();
		// 开始导出公钥对
		int beginIndex = getBeginKeyIndex();
		int endIndex = getEndKeyIndex();
		// The printed range is one-based: begin 0 and end 9 print "1~10".
		System.out.print("导出\'" + getEngineDesc() + "\' 内部公钥，"
				+ "导出范围为 " + (beginIndex + 1) + "~" + (endIndex + 1)
				+ " ... ");

		List<KeyPair> exportedKeyPairs = new ArrayList<KeyPair>();
		// Pads the slots below beginIndex so that a list position equals a slot index; with begin
		// 2, positions 0 and 1 are placeholders and slot 2 is the first export.
		for(int n=0; n<beginIndex; n++) {
			exportedKeyPairs.add(NULL_KEY_PAIR);
			keyPairStore.add(NULL_KEY_PAIR);
		}
		// endIndex is inclusive.
		for (int i = beginIndex; i <= endIndex; i++) {
			try {
				KeyPair keypair = exportKeyPair(i);
				if(keypair == null || keypair == NULL_KEY_PAIR) {
					exportedKeyPairs.add(NULL_KEY_PAIR);
					keyPairStore.add(NULL_KEY_PAIR);
				}
				else {
					keypair = convert2EMKeyPair(i, keypair);
					exportedKeyPairs.add(keypair);
					keyPairStore.add(keypair);
				}
			} catch (Exception e) {
				// Only the list gets the placeholder here; the store is rebuilt from the list
				// below, so positions still line up.
				exportedKeyPairs.add(NULL_KEY_PAIR);
				mLog.error("导出第 '" + (i + 1) + "' 对内部密钥对出现错误: "
						+ e.getMessage(), e);
			}
		}
		// 开始检查
		mLog.info("开始检查密钥对有效性 ... ");
		// Pairs that fail checkPair are replaced in place rather than removed, which keeps every
		// later index aligned.
		for (int i = 0; i < exportedKeyPairs.size(); i++) {
			KeyPair keyPair = exportedKeyPairs.get(i);
			if(keyPair == NULL_KEY_PAIR) {
				mLog.warn("索引为 '" + (i+1) + "' 密钥对为空");
			}
			else if(!checkPair(keyPair.getPublic(), keyPair.getPrivate())) {
				exportedKeyPairs.set(i, NULL_KEY_PAIR);
				mLog.warn("索引为 '" + (i+1) + "' 密钥对签名验证检查失败。");
			}
		}

		// The earlier adds were only provisional; the store is rebuilt from the checked list.
		keyPairStore.clear();
		for (int i = 0; i < exportedKeyPairs.size(); i++) {
			KeyPair keyPair = exportedKeyPairs.get(i);
			keyPairStore.add(keyPair);
		}
		// Emptying the store when nothing is valid makes the next lookup export again, and until
		// then getKeyPair(int) rejects every index.
		if(keyPairStore.notNullCount() == 0)
			keyPairStore.clear();
		System.out.println("加载完成，共导出 " + keyPairStore.notNullCount() + " 对密钥。");
	}
	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	// --------------------- 以下开始是 Engine 接口定义的函数--------------------------------------------
	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 返回某加密机模块有效的公私钥对索引的开始值。
	 */
	public int getBeginKeyIndex() {
		return this.initParams.getBeginKeyIndex();
	}

	/**
	 * 返回某加密机模块有效的公私钥对索引的结束值。
	 */
	public int getEndKeyIndex() {
		return this.initParams.getEndKeyIndex();
	}

	public void initEngine(InitParams params) throws EMException {
		initialize(params);
	}

	/**
	 * Clears the flag and the store so that initialize is not skipped and the next lookup exports
	 * with the new parameters.
	 */
	public void reinitEngine(InitParams params) throws EMException {
		this.initialized = false;
		this.keyPairStore.clear();
		initialize(params);
	}

	/**
	 * Changes the existing initParams in place, so it needs an earlier successful initialization.
	 */
	public void reinitEngine(String ip, int port) throws EMException {
		this.initParams.setEMIp(ip);
		this.initParams.setEMPort(port);
		reinitEngine(this.initParams);
	}

	/**
	 * The index is a slot position, checked against the full array including placeholders; a
	 * placeholder slot returns null rather than throwing.
	 */
	public KeyPair getKeyPair(int keyIndex) throws EMException {
		KeyPair[] keyPairs = loadAllKeyPairs();
		if (keyIndex < 0 || keyIndex >= keyPairs.length)
			throw ErrorCode.KM_EM_ARGUES_ILLEGAL.toEmException();
		KeyPair kp = keyPairStore.getKeyPair(keyIndex);
		return kp == NULL_KEY_PAIR ? null : kp;
	}

	public KeyPair getKeyPair(byte[] pubKeyId) throws EMException {
		loadAllKeyPairs();
		// The platform-charset string of the bytes is lowercased, matching the lowercase alias
		// that exportMainKeyWithInternalKey hands out, so the caller's case does not matter.
		String alias = new String(pubKeyId).toLowerCase();
		KeyPair kp = keyPairStore.getKeyPair(alias);
		return kp == NULL_KEY_PAIR ? null : kp;
	}

	public KeyPair getKeyPair(PublicKey pubKey) throws EMException {
		// 保证公钥对已经被载入
		loadAllKeyPairs();
		KeyPair kp = keyPairStore.getKeyPair(pubKey);
		return kp == NULL_KEY_PAIR ? null : kp;
	}

	protected KeyPair getKeyPair(PrivateKey prvKey) {
		// 保证公钥对已经被载入
		loadAllKeyPairs();
		KeyPair kp = keyPairStore.getKeyPair(prvKey);
		return kp == NULL_KEY_PAIR ? null : kp;
	}

	public KeyPair genKeyPair(KeyType keyType) throws EMException {
		return genKeyPair(keyType.bitLength());
	}

	public KeyPair[] getAllKeyPairStoreInEm() throws EMException {
		loadAllKeyPairs();
		return keyPairStore.enumAllKeyPairs();
	}

	/**
	 * Placeholders are left out here, so positions in this array no longer equal slot indices.
	 */
	public KeyPair[] getAllValidKeyPairStoreInEm() throws EMException {
		loadAllKeyPairs();
		return keyPairStore.enumAllNotNullKeyPairs();
	}

	public KeyPair[] getAllKeyPairStoreInEm(KeyType keyType)
			throws EMException {
		throw new EMException("该函数没有实现", -1);
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	// ------------------------------这是可以共享的部分----------------------------------------------------
	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 通过对固定数据签名并验签，检查公私钥是否匹配。
	 */
	public boolean checkPair(PublicKey pubkey, PrivateKey prvKey) {
		// Any exception from sign or verify counts as a mismatch, so an unusable private key is
		// treated like a wrong one.
		try {
			byte[] plainBytes = "hello world!".getBytes();
			byte[] sigValue = sign(prvKey, plainBytes);
			return verify(pubkey, plainBytes, sigValue);
		} catch (Exception e) {
			return false;
		}
	}

	public String getVersionDesc() {
		return "V1.5.13";
	}

	/**
	 * Static, so it is shared by all engines: once SHA1PRNG is missing, every later call goes
	 * straight to IBMSecureRandom.
	 */
	private static boolean IBMSecureRandom = false;

	public byte[] getRandom(int nRndLength) throws EMException {
		byte[] re = new byte[nRndLength];
		this.getRandom(re);
		return re;
	}

	/**
	 * 使用 SHA1PRNG 生成随机数，不可用时改用 IBMSecureRandom。
	 */
	public void getRandom(byte[] buffer) throws EMException {
		try {
			SecureRandom m_random;
			if (!IBMSecureRandom) {
				try {
					// A fresh generator is obtained on each call.
					m_random = SecureRandom.getInstance("SHA1PRNG");
				} catch (NoSuchAlgorithmException nsae) {
					IBMSecureRandom = true;
					m_random = SecureRandom.getInstance("IBMSecureRandom");
				}
			} else {
				m_random = SecureRandom.getInstance("IBMSecureRandom");
			}
			m_random.nextBytes(buffer);
		} catch (Exception e) {
		}
	}

	/**
	 * 生成对称密钥。
	 * 
	 * @param symmAlgoName
	 *            对称密钥算法名称
	 * @return 对称密钥
	 * @throws EMException
	 *             生成失败
	 */
	public SecretKey genSymmetricKey(String symmAlgoName) throws EMException {
		try {
			KeyGenerator keygen = KeyGenerator.getInstance(symmAlgoName);
			return keygen.generateKey();
		} catch (Exception ex) {
			throw new EMException("无法生成算法为 '" + symmAlgoName + "' 的对称密钥: "
					+ ex.getMessage(), ex);
		}
	}

	/**
	 * 导入对称密钥。
	 * 
	 * @param keydata
	 *            密钥数据
	 * @param symmAlgoName
	 *            对称密钥算法名称
	 * @return 导入的对称密钥
	 * @throws EMException
	 *             导入失败
	 */
	public SecretKey importSymmetricKeyStoreInEm(byte[] keydata,
			String symmAlgoName) throws EMException {
		try {
			return EngineHelper.genSecretKey(keydata, symmAlgoName);
		} catch (Exception e) {
			throw new EMException("无法生成算法为 '" + symmAlgoName + "' 的对称密钥: "
					+ e.getMessage(), e);
		}
	}

	public void delSymmetricKeyStoreInEm(SecretKey key) throws EMException {
		key = null;
	}

	public byte[] symmetricEnc(byte[] keyValue, byte[] data,
			String symmAlgoName) throws EMException {
		// Imports the raw bytes as a key and delegates to the SecretKey overload; the finally
		// block calls delSymmetricKeyStoreInEm even when encryption throws.
		SecretKey mKey = importSymmetricKeyStoreInEm(keyValue, symmAlgoName);
		try {
			return symmetricEnc(mKey, data, symmAlgoName);
		} finally {
			delSymmetricKeyStoreInEm(mKey);
		}
	}

	public byte[] symmetricDec(byte[] keyValue, byte[] data,
			String symmAlgoName) throws EMException {
		// Mirrors symmetricEnc(byte[], ...) for decryption, with the same import and release
		// order.
		SecretKey mKey = importSymmetricKeyStoreInEm(keyValue, symmAlgoName);
		try {
			return symmetricDec(mKey, data, symmAlgoName);
		} finally {
			delSymmetricKeyStoreInEm(mKey);
		}
	}

	protected static void checkResult() {

	}

	/**
	 * 打印异常信息并记录日志.
	 * 
	 * @param msgTitle
	 *            错误提示信息前缀
	 * @param e
	 *            出错信息
	 */
	protected static void errorTrace(String msgTitle, Exception e) {
		// The stack trace is printed only when debug logging is on; the message is always logged
		// at error level.
		if (mLog.isDebugEnabled())
			e.printStackTrace();
		mLog.error(msgTitle + "时出现错误: " + e.getMessage());
	}

	/**
	 * 打印异常信息并记录日志.
	 * 
	 * @param msgTitle
	 *            错误提示信息前缀
	 * @param e
	 *            出错信息
	 */
	protected static void warnTrace(String msgTitle, Exception e) {
		if (mLog.isDebugEnabled())
			e.printStackTrace();
		mLog.warn(msgTitle + "时出现错误: " + e.getMessage());
	}

	protected static void paramTypeCheck(String paramDesc, Object value,
			Class<?> rightClass) throws EMException {
		// isInstance is false for null, so a null value fails with 'null' in the message.
		if (!rightClass.isInstance(value))
			throw new EMException("'" + paramDesc + "' 参数类型检查错误，'"
					+ String.valueOf(value) + "' 要求是类型 '" + rightClass.getName()
					+ "'。");
	}

	/**
	 * 检查给定的密钥类型是否被支持。
	 * 
	 * @param keyType
	 *            密钥类型
	 * @return true 支持，false 不支持。
	 */
	protected boolean checkKeyTypeSupported(KeyType keyType) {
		KeyType[] keyTypeList = this.enumKeyType();
		for (int n = 0; n < keyTypeList.length; n++) {
			// Compares by reference, not with equals.
			if (keyTypeList[n] == keyType)
				return true;
		}
		return false;
	}

	protected byte[] symmetric(int mode, SecretKey key, byte[] data,
			String symmAlgoName) throws EMException {
		// A CBC IV set in initParams takes precedence; otherwise the iv default is used.
		byte[] ivParam = initParams.getCbcIV();
		return EngineHelper.symmetric(mode, key, data, symmAlgoName,
				ivParam == null ? iv : ivParam);
	}

	///////////////////////////////////////////////////////
	////////////主密钥护送解决方案------主密钥护送使用
	//////////////////////////////////////////////////////
	protected EncryptSecretKey exportMainKeyWithInternalKey()
			throws EMException {
		// The main key is a 16-byte random value that is then wrapped with pubEnc under one valid
		// public key.
		byte[] symmKey = new byte[16];
		new SecureRandom().nextBytes(symmKey);
		KeyPair[] kps = getAllValidKeyPairStoreInEm();
		if (kps.length == 0) {
			throw ErrorCode.EM_KEY_PAIR_NOT_FOUND.toEmException();
		}

		// 随机挑选一个密钥对
		Random rnd = new Random();
		// The index counts only valid pairs, not hardware slots.
		int randKeyPairIndex = rnd.nextInt(kps.length);
		KeyPair kp = kps[randKeyPairIndex];
		PublicKey pubKey = kp.getPublic();
		// The caller gets this lowercase alias; importMainKeyWithInternalKey finds the decrypting
		// pair by the alias, not by refValue.
		String alias = EMUtils.makeKeyId(pubKey).toLowerCase();
		byte[] encryptedMainKey = pubEnc(pubKey, symmKey);
		// refValue is the Base64 of the chosen position's integer bytes.
		byte[] refPrvKey = BlobUtil.intToByteArray(randKeyPairIndex);
		String refValue = new String(Base64.encode(refPrvKey));
		return new EncryptSecretKey(new String(Base64
				.encode(encryptedMainKey)), alias, refValue);
	}

	protected SecretKey importMainKeyWithInternalKey(String encryptedSymmKey,
			String symmAlgName, String refValue, String pubkeyAlias)
			throws EMException {
		byte[] encryptKeyValue = Base64.decode(encryptedSymmKey.getBytes());
		// A decoded ciphertext shorter than 32 bytes is rejected before any key lookup.
		if (encryptKeyValue.length < 32) {
			throw ErrorCode.EM_UNKNOWN_ERROR.toEmException(":不支持的主密钥导入方法");
		}
		String realalias = pubkeyAlias;
		// Goes through getKeyPair(byte[]), which triggers the key export if needed and returns
		// null for unknown aliases or placeholders.
		KeyPair kp = getKeyPair(realalias.getBytes());
		if (kp == null) {
			throw ErrorCode.EM_UNKNOWN_ERROR.toEmException(":无法找到加密机中解密主密钥的对应密钥");
		}

		byte[] plainMainKey = null;
		try {
			plainMainKey = priDec(kp.getPrivate(), encryptKeyValue);
		} catch (Exception ex) {
			throw new EMException("导入主密钥失败: " + ex.getMessage(), ex);
		}

		// Software algorithms get a standard SecretKey built from the bytes; hardware algorithms
		// get the raw bytes wrapped in EMSecretKey.
		if (!EngineHelper.isHardwareAlgo(symmAlgName)) {
			try {
				return EngineHelper.genSecretKey(plainMainKey, symmAlgName);
			} catch (Exception e) {
				throw new EMException("导入主密钥失败: " + e.getMessage(), e);
			}
		} else {
			return new EMSecretKey(plainMainKey);
		}
	}

}
