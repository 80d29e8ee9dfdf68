/*
 * Wraps one native crypto device, reached through JNINativeImpl, in a single shared instance, and
 * converts between the KoalEc key and ECDSASignature types and the device's ECCref, ECCSignature
 * and ECCCipher structures. initialize must run first: it loads the native library, starts the
 * device once, and fills a per-index table of private-key passwords that internalSign reads. The
 * signing, verifying, key, digest and cipher methods call initCheck before touching the device,
 * and most public methods are synchronized on the one instance, so their device calls run one at a
 * time. Symmetric work either uses a handle from importSymmKey, paired later with destorySymmKey,
 * or passes raw key bytes and does import, operation and destroy in one call.
 */
package koal.common.emengine.impl.shjecc;

import kl.security.asn1.EncodeException;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyPair;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import koal.common.emengine.EMException;
import koal.common.emengine.util.IOStreamUtils;
import koal.common.emengine.util.NativeLibLoader;
import kl.security.ec.KoalEcPrivateKey;
import kl.security.ec.KoalEcPublicKey;
import kl.security.ec.asn1.ECDSASignature;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 加密机JNI对象的辅助类，以单例方式提供，仅支持一套加密机设备。
 */
public class ShjJniHelper {
	private static final Logger mLog = LoggerFactory.getLogger(ShjJniHelper.class);
	/** 本地库的库名 */
	private static final String LIBRARY_NAME = "ShjEccEngine";

	/** SHJ辅助库版本号 */
	private static final String SHJ_HELPER_VERSION = "v1.0.0(build20110517)";
	/** 单例模式的辅助对象实例 */
	private static final ShjJniHelper hInst = new ShjJniHelper();

	/** 是否已经执行过初始化 */
	private boolean bInitialized = false;
	/** jni的操作对象实例 */
	private JNINativeImpl jniImpl = new JNINativeImpl();

	/**
	 * 私钥授权口令，按私钥索引存放
	 */
	private Map<Integer, byte[]> mapPrvKeyAuthPwd = new Hashtable<Integer, byte[]>();

	/** 获取单例对象 */
	public static ShjJniHelper getInstance() {
		// Created eagerly during class initialization, so every caller shares the same jniImpl,
		// initialization flag and password table.
		return hInst;
	}

	/**
	 * 设备初始化
	 * 
	 * @param acsCfgPath
	 *            加密机访问配置文件的路径，或统一的私钥授权口令
	 * @throws EMException
	 *             异常信息
	 */
	public void initialize(String acsCfgPath) throws EMException {
		// Unlocked fast path; initDevice checks the flag again under the lock, so two threads
		// racing on the first call initialize the device only once.
		if (!bInitialized) {
			initDevice(acsCfgPath);
		}
	}

	/**
	 * 设备初始化方法
	 * 
	 * @param configPathOrIcPwd
	 *            加密机访问配置文件的路径，或统一的私钥授权口令
	 * @throws EMException
	 *             异常信息
	 */
	private synchronized void initDevice(String configPathOrIcPwd) throws EMException {
		if (bInitialized) {
			return;
		}

		// The native library has to be loaded before any jniImpl call, including the getVersion
		// call printed just below.
		NativeLibLoader.load("koal/common/emengine/impl/shjecc", LIBRARY_NAME);
		System.out.println("SHJ0901 JNI Impl   Version: " + jniImpl.getVersion());
		System.out.println("SHJ0901 JNI Helper Version: " + SHJ_HELPER_VERSION);

		// 初始化JNI Implement类
		jniImpl.initEMC(null);

		// 设备的私钥授权口令：参数是已存在的文件时从配置文件读取，否则作为全部索引的统一口令
		if ((new File(configPathOrIcPwd)).exists()) {
			// An existing file is read as a Properties file whose keys PRV_KEY_AUTH_PASSWD_0 to
			// PRV_KEY_AUTH_PASSWD_99 give one password per key index; a blank or absent key leaves
			// that index with no password, so internalSign for it later fails.
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(configPathOrIcPwd);
				Properties props = new Properties();
				props.load(fis);
				// Only indexes 0 to 99 are read; a key such as PRV_KEY_AUTH_PASSWD_100 is ignored.
				for (int n = 0; n < 100; n++) {
					String prvKeyAuthPwd = props.getProperty("PRV_KEY_AUTH_PASSWD_" + n);
					if (!StringUtils.isBlank(prvKeyAuthPwd)) {
						// String.getBytes() uses the platform default charset, so non-ASCII
						// passwords depend on the JVM's encoding.
						mapPrvKeyAuthPwd.put(n, prvKeyAuthPwd.getBytes());
					}
				}
			} catch (Exception ex) {
				// Any read or parse failure becomes an EMException with code -1; bInitialized
				// stays false, so a later initialize call runs the whole sequence again.
				throw new EMException("无法加载配置文件'" + configPathOrIcPwd + "': " + ex.getMessage(), -1);
			} finally {
				// Closes the stream whether or not loading succeeded.
				IOStreamUtils.iStreamClose(fis);
			}
		} else {
			// Any argument that is not an existing file, including a path to a file that does not
			// exist, is itself used as the password for all 100 indexes.
			for (int n = 0; n < 100; n++) {
				mapPrvKeyAuthPwd.put(n, configPathOrIcPwd.getBytes());
			}
		}

		// Set only after the library, device and password table are all ready, so a failure above
		// leaves the helper uninitialized.
		bInitialized = true;
	}

	/** 初始化检查函数 */
	private void initCheck() throws EMException {
		// Every guarded operation fails here with code -1 until initialize has completed once.
		if (!bInitialized) {
			throw new EMException("加密卡设备未初始化，在进行任何操作前请先调用initialize函数。", -1);
		}
	}

	/**
	 * 获取jni对象的版本号信息
	 * 
	 * @return 返回版本号
	 */
	public synchronized String getVersion() {
		// Does not require initialize; initDevice also calls it right after the library is loaded.
		return jniImpl.getVersion();
	}

	/**
	 * 导出签名公钥
	 * 
	 * @param keyIndex
	 *            签名私钥索引
	 * @return 返回签名公钥的KoalEcPublicKey形式
	 * @throws EMException
	 *             异常信息
	 */
	public synchronized KoalEcPublicKey exportSigPubKey(int keyIndex) throws EMException {
		initCheck();
		// The device exports the public half of the key held at keyIndex; it is then converted to
		// KoalEcPublicKey, and any conversion failure is logged and rethrown as EMException.
		ECCrefPublicKey pubKey = jniImpl.exportSignPublicKey(keyIndex);
		try {
			return pubKey.native2koal();
		} catch (Exception ex) {
			mLog.error("Failed to convert native to koal security: " + ex.getMessage());
			throw new EMException("将ECCrefPublicKey转换成GbEcPublicKey时失败: " + ex.getMessage(), -1);
		}
	}

	/**
	 * 产生密钥对
	 * 
	 * @param algoId
	 *            算法类型ID
	 * @return 返回生成的密钥对
	 */
	public synchronized KeyPair genKeyPair(ShjAlgoId algoId) throws EMException {
		initCheck();
		// Both the enum's id and its bit length are passed; the SM2 entries carry 256 bits, all
		// others 0.
		ECCrefKeyPair keyPair = jniImpl.genKeyPair(algoId.getId(), algoId.getBits());
		try {
			// Both halves are converted; if either conversion fails the whole pair is discarded
			// and an EMException is thrown.
			return new KeyPair(keyPair.getPubKey().native2koal(), keyPair.getPrvKey().native2koal());
		} catch (Exception ex) {
			if (mLog.isDebugEnabled()) {
				ex.printStackTrace();
			}
			mLog.error("Failed to convert native to koal security: " + ex.getMessage());
			throw new EMException("将ECCrefPublicKey/ECCrefPrivateKey转换成GbEcPublicKey/ECCrefPrivateKey时失败: "
					+ ex.getMessage(), -1);
		}
	}

	/**
	 * 对给定的消息进行Hash算法计算
	 * 
	 * @param algoId
	 *            算法类型ID
	 * @param pubKey
	 *            公钥
	 * @param beMsgBytes
	 *            被Hash的数据字节数组
	 * @param beDigestBits
	 *            被Hash的数据长度
	 * @return 返回Hash算法摘要值
	 * @throws EMException
	 *             异常信息
	 */
	public synchronized byte[] digestHash(ShjAlgoId algoId, ECCrefPublicKey pubKey, byte[] beMsgBytes,
			int beDigestBits) throws EMException {
		initCheck();
		// The public key and bit length go straight to the device; no length or null checks are
		// made here.
		return this.jniImpl.digestHash(algoId.getId(), pubKey, beMsgBytes, beDigestBits);
	}

	/**
	 * 内部签名方法
	 * 
	 * @param keyIndex
	 *            签名私钥索引
	 * @param hashValueBytes
	 *            消息摘要数据的字节数组
	 * @return 返回签名数据
	 * @throws EMException
	 */
	public synchronized byte[] internalSign(int keyIndex, byte[] hashValueBytes) throws EMException {
		initCheck();
		// The password comes from the table filled at initialization; it is null for an index
		// outside 0 to 99 or one left blank in the configuration file.
		byte[] authCodeBytes = this.mapPrvKeyAuthPwd.get(keyIndex);
		if (authCodeBytes == null) {
			throw new EMException("无法获取到索引'" + keyIndex + "'的私钥的访问口令");
		}

		ECCSignature sigValue = this.jniImpl.internalSign(keyIndex, authCodeBytes, hashValueBytes);
		try {
			// The device signature is re-encoded as an ECDSASignature byte structure, the same
			// form internalVerify and externalVerify decode.
			return sigValue.toECDSASignature().encode();
		} catch (EncodeException ex) {
			throw new EMException("将加密卡返回的签名值转换成ECDSASignature时失败: " + ex.getMessage(), -1);
		}
	}

	/**
	 * 获取私钥的访问权限
	 * 
	 * @param keyIndex
	 *            签名私钥索引
	 * @param auth
	 *            访问口令
	 * @throws EMException
	 */
	public void acquirePrvKeyRight(int keyIndex, byte[] auth) throws EMException {
		// The supplied password goes straight to the device; the password table is neither read
		// nor updated.
		jniImpl.acquirePrvKeyRight(keyIndex, auth);
	}

	/**
	 * 释放私钥的访问权限
	 * 
	 * @param keyIndex
	 *            签名私钥索引
	 */
	public void releasePrvKeyRight(int keyIndex) {
		// Counterpart of acquirePrvKeyRight for the same index.
		jniImpl.releasePrvKeyRight(keyIndex);
	}

	/**
	 * 内部验签方法
	 * 
	 * @param keyIndex
	 *            签名私钥索引
	 * @param hashValueBytes
	 *            消息摘要数据的字节数组
	 * @param sigValueBytes
	 *            签名数据的字节数组
	 * @return true表示验签成功，false表示验签失败
	 */
	public synchronized boolean internalVerify(int keyIndex, byte[] hashValueBytes, byte[] sigValueBytes)
			throws EMException {
		initCheck();
		ECCSignature sigValue = null;
		try {
			// Decoding happens before the device is called, so malformed or null signature bytes
			// are reported as EMException rather than reaching the native layer.
			ECDSASignature ecdsaSig = new ECDSASignature();
			ecdsaSig.decode(sigValueBytes);
			sigValue = ECCSignature.valueOf(ecdsaSig);
		} catch (Exception ex) {
			throw new EMException("签名值无法转换成加密卡内部签名格式ECCSignature: " + ex.getMessage(), -1);
		}

		// Verification uses the key held in the device at keyIndex and needs no password.
		return this.jniImpl.internalVerify(keyIndex, hashValueBytes, sigValue);
	}

	/**
	 * 外部签名方法
	 * 
	 * @param prvKey
	 *            用于签名的私钥
	 * @param hashValueBytes
	 *            消息摘要数据的字节数组
	 * @return 返回签名数据
	 * @throws EMException
	 */
	public synchronized byte[] externalSign(KoalEcPrivateKey prvKey, byte[] hashValueBytes) throws EMException {
		initCheck();
		ECCrefPrivateKey ecRefPrvKey = null;
		try {
			// The software private key is converted into the device structure on every call;
			// nothing is cached.
			ecRefPrvKey = ECCrefPrivateKey.koal2native(prvKey);
		} catch (Exception ex) {
			throw new EMException("GbEcPrivateKey转换成ECCrefPrivateKey时失败: " + ex.getMessage(), -1);
		}

		ECCSignature sigValue = this.jniImpl.externalSign(ecRefPrvKey, hashValueBytes);
		try {
			return sigValue.toECDSASignature().encode();
		} catch (EncodeException ex) {
			throw new EMException("将加密卡返回的签名值转换成ECDSASignature时失败: " + ex.getMessage(), -1);
		}
	}

	/**
	 * 外部验签方法
	 * 
	 * @param pubKey
	 *            用于验签的公钥
	 * @param hashValueBytes
	 *            消息摘要数据的字节数组
	 * @param sigValueBytes
	 *            签名数据的字节数组
	 * @return true表示验签成功，false表示验签失败
	 */
	public synchronized boolean externalVerify(KoalEcPublicKey pubKey, byte[] hashValueBytes, byte[] sigValueBytes)
			throws EMException {
		initCheck();
		ECCrefPublicKey ecRefPubKey = null;
		ECCSignature sigValue = null;
		try {
			ecRefPubKey = ECCrefPublicKey.koal2native(pubKey);
		} catch (Exception ex) {
			throw new EMException("GbEcPublicKey转换成ECCrefPublicKey时失败: " + ex.getMessage(), -1);
		}

		try {
			ECDSASignature ecdsaSig = new ECDSASignature();
			ecdsaSig.decode(sigValueBytes);
			sigValue = ECCSignature.valueOf(ecdsaSig);
		} catch (Exception ex) {
			throw new EMException("签名值无法转换成加密卡内部签名格式ECCSignature: " + ex.getMessage(), -1);
		}

		return this.jniImpl.externalVerify(ecRefPubKey, hashValueBytes, sigValue);
	}

	/**
	 * 外部公钥加密：
	 * 
	 * @param algoId
	 *            算法类型ID
	 * @param pubKey
	 *            用于加密的公钥
	 * @param plainBytes
	 *            待加密的原始数据，长度必须小于32字节
	 * @return 返回加密后的数据密文
	 * @throws EMException
	 */
	public synchronized byte[] externalPubEncrypt(ShjAlgoId algoId, KoalEcPublicKey pubKey, byte[] plainBytes)
			throws EMException {
		initCheck();
		ECCrefPublicKey ecRefPubKey = null;
		if (plainBytes == null) {
			throw new EMException("待加密数据为空", -1);
		}
		// Plaintext is limited to 31 bytes so the last byte of the 32-byte block stays free for
		// the length.
		if (plainBytes.length >= 32) {
			throw new EMException("待加密数字长度(" + plainBytes.length + ")不符合要求，必须<" + 32, -1);
		}
		// Example: a 5-byte plaintext fills bytes 0 to 4, bytes 5 to 30 stay zero, and byte 31
		// holds 5; externalPrvDecrypt reads that byte to strip the padding.
		byte[] beCipherBytes = new byte[32];
		// 将数据补齐到32字节，最后一个字节记录有效数据长度
		System.arraycopy(plainBytes, 0, beCipherBytes, 0, plainBytes.length);
		beCipherBytes[31] = (byte) plainBytes.length;

		try {
			ecRefPubKey = ECCrefPublicKey.koal2native(pubKey);
		} catch (Exception ex) {
			throw new EMException("GbEcPublicKey转换成ECCrefPublicKey时失败: " + ex.getMessage(), -1);
		}

		// The device always encrypts the full 32-byte block, never the raw plaintext length.
		ECCCipher cipherData = this.jniImpl.externalPubEncrypt(algoId.getId(), ecRefPubKey, beCipherBytes,
				beCipherBytes.length);
		// The result is laid out so that ECCCipher.koal2native in externalPrvDecrypt can parse it
		// back.
		return cipherData.toSM2EngineArray();
	}

	/**
	 * 外部私钥解密：
	 * 
	 * @param algoId
	 *            算法类型ID
	 * @param prvKey
	 *            用于解密的私钥
	 * @param cipherBytes
	 *            密文的字节数组
	 * @return 返回解密后的数据明文
	 * @throws EMException
	 */
	public synchronized byte[] externalPrvDecrypt(ShjAlgoId algoId, KoalEcPrivateKey prvKey, byte[] cipherBytes)
			throws EMException {
		initCheck();
		ECCrefPrivateKey ecRefPrvKey = null;
		try {
			ecRefPrvKey = ECCrefPrivateKey.koal2native(prvKey);
		} catch (Exception ex) {
			throw new EMException("GbEcPublicKey转换成ECCrefPublicKey时失败: " + ex.getMessage(), -1);
		}

		ECCCipher cipherData = null;
		try {
			cipherData = ECCCipher.koal2native(cipherBytes);
		} catch (Exception ex) {
			throw new EMException("加密数据无法转换成加密机内部格式ECCCipher: " + ex.getMessage(), -1);
		}
		byte[] decryptedBytes = this.jniImpl.externalPrvDecrypt(algoId.getId(), ecRefPrvKey, cipherData);

		// Anything other than the 32-byte block produced by externalPubEncrypt is rejected.
		if (decryptedBytes.length != 32) {
			throw new EMException("解密数据长度不符合要求，必须为32", -1);
		}
		// 最后一个字节为有效数据长度
		if (decryptedBytes[31] < 0 || decryptedBytes[31] > decryptedBytes.length) {
			throw new EMException("解密数据的有效长度(" + decryptedBytes[31] + ")不合法", -1);
		}
		// Continuing the example, byte 31 equal to 5 yields a copy of bytes 0 to 4 only.
		byte[] actualBytes = new byte[decryptedBytes[31]];
		System.arraycopy(decryptedBytes, 0, actualBytes, 0, actualBytes.length);
		return actualBytes;
	}

	/**
	 * 对称加密，密钥在加密后即被销毁
	 * 
	 * @param symmKey
	 *            用于加密的对称秘钥，必须为16字节
	 * @param algoId
	 *            算法类型ID
	 * @param plainBytes
	 *            待加密的原始数据，长度必须为16字节的整数倍
	 * @param iv
	 *            初始向量，可为null
	 * @return 返回加密后的密文
	 * @throws EMException
	 */
	public synchronized byte[] symmEncrypt(byte[] symmKey, ShjAlgoId algoId, byte[] plainBytes, byte[] iv)
			throws EMException {
		// If the import throws, there is no handle and the finally block is skipped; once a handle
		// exists it is destroyed even when encryption throws.
		long keyHandle = importSymmKey(symmKey);
		try {
			return symmEncrypt(keyHandle, algoId, plainBytes, iv);
		} finally {
			try {
				destorySymmKey(keyHandle);
			} catch (Exception ex) {
				// A destroy failure is only logged, so it neither hides the ciphertext nor
				// replaces an exception from the encryption itself.
				mLog.warn("Failed to destory symm key: " + ex.getMessage());
			}
		}
	}

	/**
	 * 对称解密，密钥在解密后即被销毁
	 * 
	 * @param symmKey
	 *            用于解密的对称秘钥，必须为16字节
	 * @param algoId
	 *            算法类型ID
	 * @param cipherBytes
	 *            密文字节数组
	 * @param iv
	 *            初始向量，可为null
	 * @return 返回解密后的明文
	 * @throws EMException
	 */
	public synchronized byte[] symmDecrypt(byte[] symmKey, ShjAlgoId algoId, byte[] cipherBytes, byte[] iv)
			throws EMException {
		// Same import, operate and destroy sequence as symmEncrypt with raw key bytes.
		long keyHandle = importSymmKey(symmKey);
		try {
			return symmDecrypt(keyHandle, algoId, cipherBytes, iv);
		} finally {
			try {
				destorySymmKey(keyHandle);
			} catch (Exception ex) {
				mLog.warn("Failed to destory symm key: " + ex.getMessage());
			}
		}
	}

	/**
	 * 导入对称密钥
	 * 
	 * @param symmKey
	 *            待导入的对称密钥
	 * @return 返回对称密钥的句柄
	 * @throws EMException
	 */
	public synchronized long importSymmKey(byte[] symmKey) throws EMException {
		initCheck();
		// Both block-size constants are 16, so in practice only 16-byte keys are accepted.
		if (symmKey == null || (symmKey.length != SM1_BLOCK_SIZE && symmKey.length != SSF33_BLOCK_SIZE)) {
			throw new EMException("对称密钥不合法，字节长度必须为" + SM1_BLOCK_SIZE + "或" + SSF33_BLOCK_SIZE, -1);
		}
		return this.jniImpl.importSymmKey(symmKey);
	}

	/**
	 * 销毁对称密钥
	 * 
	 * @param keyHandle
	 *            对称密钥句柄
	 * @throws EMException
	 */
	public synchronized void destorySymmKey(long keyHandle) throws EMException {
		initCheck();
		this.jniImpl.destorySymmKey(keyHandle);
	}

	/**
	 * 对称加密
	 * 
	 * @param keyHandle
	 *            对称密钥句柄
	 * @param algoId
	 *            算法类型ID
	 * @param plainBytes
	 *            待加密的数据字节数组
	 * @param iv
	 *            初始向量，可为null
	 * @return 返回加密后的密文
	 * @throws EMException
	 */
	public synchronized byte[] symmEncrypt(long keyHandle, ShjAlgoId algoId, byte[] plainBytes, byte[] iv)
			throws EMException {
		initCheck();
		if (plainBytes == null || plainBytes.length == 0) {
			throw new EMException("输入参数不合法，待加密的数据长度为0", -1);
		}

		// SM1_BLOCK_SIZE is applied to every algorithm, SSF33 included, since both sizes are 16;
		// no padding is added, so 32 bytes pass while 20 bytes are rejected.
		if (plainBytes.length % SM1_BLOCK_SIZE != 0) {
			throw new EMException("输入参数不合法，待加密的数据长度必须为" + SM1_BLOCK_SIZE + "的整数倍", -1);
		}

		// A null or empty IV goes to the device unchecked; a non-empty IV must be exactly 16
		// bytes.
		if (iv != null && iv.length != 0) {
			if (iv.length != SM1_BLOCK_SIZE) {
				throw new EMException("初始向量不合法，字节长度必须为" + SM1_BLOCK_SIZE, -1);
			}
		}

		return this.jniImpl.symmEncrypt(keyHandle, algoId.getId(), plainBytes, plainBytes.length, iv);
	}

	/**
	 * 对称解密
	 * 
	 * @param keyHandle
	 *            对称密钥句柄
	 * @param algoId
	 *            算法类型ID
	 * @param cipherBytes
	 *            已加密的数据字节数组
	 * @param iv
	 *            初始向量，可为null
	 * @return 返回解密后的明文
	 * @throws EMException
	 */
	public synchronized byte[] symmDecrypt(long keyHandle, ShjAlgoId algoId, byte[] cipherBytes, byte[] iv)
			throws EMException {
		initCheck();
		// Only emptiness is checked here; unlike symmEncrypt there is no block-multiple check, and
		// the full array length is passed to the device.
		if (cipherBytes == null || cipherBytes.length == 0) {
			throw new EMException("输入参数不合法，待解密的数据长度为0", -1);
		}

		if (iv != null && iv.length != 0) {
			if (iv.length != SM1_BLOCK_SIZE) {
				throw new EMException("初始向量不合法，字节长度必须为" + SM1_BLOCK_SIZE, -1);
			}
		}

		return this.jniImpl.symmDecrypt(keyHandle, algoId.getId(), cipherBytes, cipherBytes.length, iv);
	}

	/** SSF33算法的分组长度 */
	private static final int SSF33_BLOCK_SIZE = 16;
	/** SM1算法的分组长度 */
	private static final int SM1_BLOCK_SIZE = 16;

}
