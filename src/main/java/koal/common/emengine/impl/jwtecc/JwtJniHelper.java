/*
 * Wraps the native elliptic-curve encryption card behind one shared instance whose public methods
 * are synchronized, and converts keys and signatures between KOAL ASN.1 types and the card's
 * native structures. initialize must come first: it loads the native library, initializes the card
 * module and sets the IC login password, either from a properties file or from the argument
 * itself. Until then, the key, sign, hash and cipher operations fail in initCheck. Signing with a
 * card-held key caches an authorization code per key index, derived from that password. The
 * byte-key symmetric methods import a temporary key handle, run the handle-based operation and
 * then destroy the handle.
 */
package koal.common.emengine.impl.jwtecc;

import kl.security.asn1.EncodeException;
import kl.security.pki.pkcs8.PrivateKeyInfo;
import kl.security.pki.x509.SubjectPublicKeyInfo;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.KeyPair;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import koal.common.emengine.EMException;
import koal.common.emengine.util.IOStreamUtils;
import koal.common.emengine.util.NativeLibLoader;
import kl.security.ec.asn1.ECDSASignature;
import kl.security.ec.asn1.sec.ECPrivateKeyOfSEC;
import kl.security.ec.GbEcPrivateKey;
import kl.security.ec.GbEcPublicKey;
import kl.security.gb.Identifiers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JWT椭圆曲线加密卡引擎实现辅助类：<br>
 * 1、直接调用里面的各方法进行引擎方法的调用；<br>
 * 2、本类已经实现部分迟加载载入本地so库等功能；<br>
 * 3、本类同时进行了加密卡所需接口KOAL密码套件格式的转换（包括公私钥、签名值、JWT算法ID等）；<br>
 * 
 * 
 */
public class JwtJniHelper {
	private static final Logger mLog = LoggerFactory
			.getLogger(JwtJniHelper.class);

	// native库名
	private static final String LIBRARY_NAME = "JwtEccEngine";

	private static final String JWT_HELPER_VERSION = "v1.5.5(build20101028)";

	/**
	 * Created eagerly, so every caller of getInstance shares one initialized flag, one password
	 * and one authorization-code cache.
	 */
	private static final JwtJniHelper hInst = new JwtJniHelper();

	/**
	 * Set only as the last step of initDevice, so an exception during loading leaves it false and
	 * a later initialize call runs the whole sequence again.
	 */
	private boolean bInitialized = false;
	private JNINativeImpl jniImpl = new JNINativeImpl();
	private String icLoginPwd = "00000000";
	/**
	 * Filled lazily by internalSign, with one entry per key index, and never cleared by this
	 * class, so a code is computed at most once per index for the life of the instance.
	 */
	private Map<Integer, byte[]> mapPrvKeyAuthCode = new Hashtable<Integer, byte[]>();

	/**
	 * Both block sizes are 16, so the length checks that name only SM1_BLOCK_SIZE also hold for
	 * SSF33.
	 */
	private final static int SSF33_BLOCK_SIZE = 16;
	private final static int SM1_BLOCK_SIZE = 16;

	public static JwtJniHelper getInstance() {
		return hInst;
	}

	/** 只初始化一次 */
	public void initialize(String configPath) throws EMException {
		// Unlocked fast path; initDevice checks the flag again under the lock, so concurrent first
		// calls still load the device only once.
		if (!bInitialized) {
			initDevice(configPath);
		}
	}

	/** 加载driver各种lib库，在加载范围内只调用一次 */
	private synchronized void initDevice(String configPathOrIcPwd)
			throws EMException {
		if (bInitialized) {
			return;
		}

		// 从指定配置文件或者直接指定IC卡密码
		NativeLibLoader.load("koal/common/emengine/impl/jwtecc", LIBRARY_NAME);
		// jniImpl.getVersion is native, so it can only be called after NativeLibLoader.load has
		// run.
		System.out.println("JWT JNI Impl   Version: " + jniImpl.getVersion());
		System.out.println("JWT JNI Helper Version: " + JWT_HELPER_VERSION);

		// 加载密码模块
		jniImpl.initEMC(null);

		// 加载IC卡密码(如果传入的是配置文件)
		if (new File(configPathOrIcPwd).exists()) {
			// The argument is read as a properties file only when a file of that name exists;
			// otherwise the else branch uses the string itself as the password. For example, an
			// existing "card.properties" is loaded and its IC_LOGIN_PWD value is used, while
			// "12345678" with no such file becomes the password directly.
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(configPathOrIcPwd);
				Properties props = new Properties();
				props.load(fis);
				icLoginPwd = props.getProperty("IC_LOGIN_PWD"); // 加载IC卡登陆密码
			} catch (Exception e) {
				// Any read or parse failure aborts initialization with bInitialized still false.
				throw new EMException("无法加载配置文件'" + configPathOrIcPwd + "': "
						+ e.getMessage(), -1);
			} finally {
				IOStreamUtils.iStreamClose(fis);
			}
		}

		// 加载IC卡密码(如果传入的直接为密码)
		else {
			icLoginPwd = configPathOrIcPwd;
		}

		bInitialized = true;
	}

	private void initCheck() throws EMException {
		if (!bInitialized) {
			throw new EMException("加密卡设备未初始化，在进行任何操作前请先调用initialize函数。",
					-1);
		}
	}

	public synchronized String getVersion() {
		return jniImpl.getVersion();
	}

	/**
	 * Reads the signing public key stored at keyIndex on the card and rebuilds it as an SM2
	 * GbEcPublicKey through native2koal.
	 */
	public synchronized GbEcPublicKey exportSigPubKey(int keyIndex)
			throws EMException {
		initCheck();

		ECCrefPublicKey pubKey = jniImpl.exportSignPublicKey(keyIndex);
		try {
			return native2koal(pubKey);
		} catch (Exception e) {
			mLog.error("Failed to convert native to koal security: "
					+ e.getMessage());
			throw new EMException("将ECCrefPublicKey转换成GbEcPublicKey时失败: "
					+ e.getMessage(), -1);
		}
	}

	/**
	 * The enum supplies both the card algorithm id and the bit length; both halves of the native
	 * pair are converted, and a failure in either becomes an EMException.
	 */
	public synchronized KeyPair genKeyPair(JwtAlgoId algoId)
			throws EMException {
		initCheck();

		ECCrefKeyPair keyPair = jniImpl.genKeyPair(algoId.getId(),
				algoId.getBits());
		try {
			return new KeyPair(native2koal(keyPair.getPubKey()),
					native2koal(keyPair.getPrvKey()));
		} catch (Exception e) {
			if (mLog.isDebugEnabled()) {
				e.printStackTrace();
			}
			mLog.error("Failed to convert native to koal security: "
					+ e.getMessage());

			throw new EMException(
					"将ECCrefPublicKey/ECCrefPrivateKey转换成GbEcPublicKey/ECCrefPrivateKey时失败: "
							+ e.getMessage(), -1);
		}
	}

	/**
	 * Passes the algorithm id and the data with its length to the card and returns the digest
	 * bytes the native call produces.
	 */
	public synchronized byte[] digestHash(JwtAlgoId algoId, byte[] beHashData,
			int dataLen) throws EMException {
		initCheck();

		return jniImpl.digestHash(algoId.getId(), null,
				beHashData, dataLen);
	}

	/**
	 * 使用加密卡内部私钥签名，各keyIndex的授权码生成后进行缓存
	 */
	public synchronized byte[] internalSign(int keyIndex,
			byte[] hashValueBytes) throws EMException {
		initCheck();

		// 获取授权码
		byte[] authCodeBytes = mapPrvKeyAuthCode.get(keyIndex);
		// The first signature for an index derives its authorization code natively from the login
		// password and the index, and caches it. Later signatures for that index reuse the cached
		// bytes without another native call.
		if (authCodeBytes == null) {
			authCodeBytes = jniImpl.genPrvKeyHash(icLoginPwd, keyIndex);
			mapPrvKeyAuthCode.put(keyIndex, authCodeBytes);
			System.out.println("Gen Index " + keyIndex + " AuthCode");
		}

		// 调用加密服务进行签名
		ECCSignature sigValue = jniImpl.internalSign(keyIndex, authCodeBytes,
				hashValueBytes);

		// 格式转换
		try {
			// The card's native signature is converted to an ECDSASignature and returned in its
			// ASN.1 encoding, the same form internalVerify and externalVerify decode.
			return sigValue.toECDSASignature().encode();
		} catch (EncodeException e) {
			throw new EMException(
					"将加密卡返回的签名值转换成ECDSASignature时失败: " + e.getMessage(),
					-1);
		}
	}

	public synchronized boolean internalVerify(int keyIndex,
			byte[] hashValueBytes, byte[] sigValueBytes) throws EMException {
		initCheck();

		// 格式转换
		ECCSignature sigValue = null;
		// A signature that cannot be decoded as an ECDSASignature raises an EMException instead of
		// returning false.
		try {
			ECDSASignature ecdsaSig = new ECDSASignature();
			ecdsaSig.decode(sigValueBytes);
			sigValue = ECCSignature.valueOf(ecdsaSig);
		} catch (Exception e) {
			throw new EMException(
					"签名值无法转换成加密卡内部签名格式ECCSignature: " + e.getMessage(),
					-1);
		}

		// Only a well-formed signature reaches here; the boolean is the card's own verification
		// result.
		return jniImpl.internalVerify(keyIndex, hashValueBytes, sigValue);
	}

	public synchronized byte[] externalSign(GbEcPrivateKey prvKey,
			byte[] hashValueBytes) throws EMException {
		initCheck();

		// 格式转换
		ECCrefPrivateKey ecRefPrvKey = null;
		// The software private key is converted into the card's ECCrefPrivateKey layout, so the
		// card signs with the supplied key instead of one it stores.
		try {
			ecRefPrvKey = koal2native(prvKey);
		} catch (Exception e) {
			throw new EMException("GbEcPrivateKey转换成ECCrefPrivateKey时失败: "
					+ e.getMessage(), -1);
		}

		// 调用加密服务进行签名
		ECCSignature sigValue = jniImpl.externalSign(ecRefPrvKey,
				hashValueBytes);

		// 格式转换
		try {
			return sigValue.toECDSASignature().encode();
		} catch (EncodeException e) {
			throw new EMException(
					"将加密卡返回的签名值转换成ECDSASignature时失败: " + e.getMessage(),
					-1);
		}
	}

	public synchronized boolean externalVerify(GbEcPublicKey pubKey,
			byte[] hashValueBytes, byte[] sigValueBytes) throws EMException {
		initCheck();

		// 格式转换
		ECCrefPublicKey ecRefPubKey = null;
		try {
			ecRefPubKey = koal2native(pubKey);
		} catch (Exception e) {
			throw new EMException("GbEcPublicKey转换成ECCrefPublicKey时失败: "
					+ e.getMessage(), -1);
		}
		ECCSignature sigValue = null;
		// The signature is decoded here, after the key conversion, so a bad key is reported before
		// a bad signature.
		try {
			ECDSASignature ecdsaSig = new ECDSASignature();
			ecdsaSig.decode(sigValueBytes);
			sigValue = ECCSignature.valueOf(ecdsaSig);
		} catch (Exception e) {
			throw new EMException(
					"签名值无法转换成加密卡内部签名格式ECCSignature: " + e.getMessage(),
					-1);
		}

		// 调用加密服务进行验签
		return jniImpl.externalVerify(ecRefPubKey, hashValueBytes, sigValue);
	}

	// //////////////////非对称加解密。公钥加解密
	public synchronized byte[] externalPubEncrypt(JwtAlgoId algoId,
			GbEcPublicKey pubKey, byte[] plainBytes) throws EMException {
		initCheck();

		ECCrefPublicKey ecRefPubKey = null;
		

		// The card always encrypts one 32-byte block whose last byte records the real length, so
		// input of 0 to 31 bytes is accepted and 32 or more is rejected.
		if (plainBytes == null) {
			throw new EMException("待加密数据为空", -1);
		}
		
		if (plainBytes.length >= 32) {
			throw new EMException("待加密数字长度(" + plainBytes.length + ")不符合要求，必须<"
					+ 32, -1);
		}
		
		// 将明文字节转换成加密结构体(将长度放到末尾字节中)
		byte[] beCipherBytes = new byte[32];
		// Example: a 5-byte input fills bytes 0 to 4, bytes 5 to 30 stay zero, and byte 31 is set
		// to 5 on the next line.
		System.arraycopy(plainBytes, 0, beCipherBytes, 0, plainBytes.length);
		beCipherBytes[beCipherBytes.length - 1] = (byte) plainBytes.length; // 使用真正的长度字段对数据进行标志
		
		try {
			ecRefPubKey = koal2native(pubKey);
		} catch (Exception e) {
			throw new EMException("GbEcPublicKey转换成ECCrefPublicKey时失败: "
					+ e.getMessage(), -1);
		}

	
		// The padded 32-byte block is encrypted, never the caller's array directly.
		ECCCipher cipherData = jniImpl.externalPubEncrypt(algoId.getId(),
				ecRefPubKey, beCipherBytes, beCipherBytes.length);

		// The encoded ECCCipher is the form externalPrvDecrypt expects to parse with
		// ECCCipher.createObject.
		return cipherData.encode();
	}

	// //////////////////////////////////////////////非对称私钥加解密
	public synchronized byte[] externalPrvDecrypt(JwtAlgoId algoId,
			GbEcPrivateKey prvKey, byte[] cipherBytes) throws EMException {
		initCheck();

		ECCrefPrivateKey ecRefPrvKey = null;
		try {
			ecRefPrvKey = koal2native(prvKey);
		} catch (Exception e) {
			throw new EMException("GbEcPublicKey转换成ECCrefPublicKey时失败: "
					+ e.getMessage(), -1);
		}

		ECCCipher cipherData = null;
		try {
			// Any parse failure of the ciphertext is reported as an EMException before the card is
			// called.
			cipherData = ECCCipher.createObject(cipherBytes, cipherBytes.length);
		} catch (Exception e) {
			throw new EMException("加密数据无法转换成加密卡内部格式ECCCipher: "
					+ e.getMessage(), -1);
		}
		
		byte[] decryptedBytes = jniImpl.externalPrvDecrypt(algoId.getId(),
				ecRefPrvKey, cipherData);
		
		// A valid result must be the full 32-byte block built by externalPubEncrypt; anything else
		// is rejected before the length byte is read.
		if (decryptedBytes.length != 32) {
			throw new EMException("解密数据长度不符合要求，必须为32", -1);
		}
		
		// 按末尾字节记录的长度取出原文
		byte[] actualBytes = new byte[decryptedBytes[decryptedBytes.length - 1]];
		// The length comes from the final byte of the block. For the 5-byte example above, byte 31
		// holds 5, so only bytes 0 to 4 are returned and the zero padding is dropped.
		System.arraycopy(decryptedBytes, 0, actualBytes, 0, actualBytes.length);
		return actualBytes;
	}

	// ///////////////////对称加解密
	public synchronized byte[] symmEncrypt(byte[] symmKey, JwtAlgoId algoId,
			byte[] plainBytes, byte[] iv) throws EMException {
		// The key handle is destroyed in finally whether encryption succeeds or throws. A failure
		// to destroy it is only logged, so it never replaces the result or the original exception.
		long keyHandle = importSymmKey(symmKey);
		try {
			return symmEncrypt(keyHandle, algoId, plainBytes, iv);
		} finally {
			try {
				destorySymmKey(keyHandle);
			} catch (Exception e) {
				mLog.warn("Failed to destory symm key: " + e.getMessage());
			}
		}
	}

	public synchronized byte[] symmDecrypt(byte[] symmKey, JwtAlgoId algoId,
			byte[] cipherBytes, byte[] iv) throws EMException {
		long keyHandle = importSymmKey(symmKey);
		try {
			return symmDecrypt(keyHandle, algoId, cipherBytes, iv);
		} finally {
			try {
				destorySymmKey(keyHandle);
			} catch (Exception e) {
				mLog.warn("Failed to destory symm key: " + e.getMessage());
			}
		}
	}

	public synchronized long importSymmKey(byte[] symmKey) throws EMException {
		initCheck();

		// Accepts exactly 16 bytes; null or any other length is rejected before the card is
		// called.
		if (symmKey == null
				|| (symmKey.length != JwtJniHelper.SM1_BLOCK_SIZE && symmKey.length != JwtJniHelper.SSF33_BLOCK_SIZE)) {
			throw new EMException("对称密钥不合法，字节长度必须为"
					+ JwtJniHelper.SM1_BLOCK_SIZE + "或"
					+ JwtJniHelper.SSF33_BLOCK_SIZE, -1);
		}

		return jniImpl.importSymmKey(symmKey);
	}

	public synchronized void destorySymmKey(long keyHandle) throws EMException {
		initCheck();

		jniImpl.destorySymmKey(keyHandle);
	}

	/**
	 * No padding is added here, so the caller must supply a non-empty multiple of 16 bytes: 32
	 * bytes passes, while 20 bytes is rejected. A null or empty IV is passed through unchanged;
	 * otherwise the IV must be exactly 16 bytes.
	 */
	public synchronized byte[] symmEncrypt(long keyHandle, JwtAlgoId algoId,
			byte[] plainBytes, byte[] iv) throws EMException {
		initCheck();

		// 检查数据长度
		if (plainBytes == null || plainBytes.length == 0) {
			throw new EMException("输入参数不合法，待加密的数据长度为0", -1);
		}

		// 检查数据长度(必须为SM1_BLOCK_SIZE或SSF33_BLOCK_SIZE的整数倍)
		if (plainBytes.length % JwtJniHelper.SM1_BLOCK_SIZE != 0) {
			throw new EMException("输入参数不合法，待加密的数据长度必须为"
					+ JwtJniHelper.SM1_BLOCK_SIZE + "的整数倍",
					-1);
		}

		// 检查初始向量的长度(必须为SM1_BLOCK_SIZE或SSF33_BLOCK_SIZE)
		if (iv != null && iv.length != 0
				&& iv.length != JwtJniHelper.SM1_BLOCK_SIZE) {
			throw new EMException("初始向量不合法，字节长度必须为"
					+ JwtJniHelper.SM1_BLOCK_SIZE, -1);
		}

		return jniImpl.symmEncrypt(keyHandle, algoId.getId(), plainBytes,
				plainBytes.length, iv);
	}

	/**
	 * Checks only that the ciphertext is non-empty and that a non-empty IV is 16 bytes, then
	 * passes both to the card unchanged.
	 */
	public synchronized byte[] symmDecrypt(long keyHandle, JwtAlgoId algoId,
			byte[] cipherBytes, byte[] iv) throws EMException {
		initCheck();

		// 检查数据长度
		if (cipherBytes == null || cipherBytes.length == 0) {
			throw new EMException("输入参数不合法，待解密的数据长度为0",
					-1);
		}

		// 检查初始向量的长度(必须为SM1_BLOCK_SIZE或SSF33_BLOCK_SIZE)
		if (iv != null && iv.length != 0
				&& iv.length != JwtJniHelper.SM1_BLOCK_SIZE) {
			throw new EMException("初始向量不合法，字节长度必须为"
					+ JwtJniHelper.SM1_BLOCK_SIZE, -1);
		}

		// 执行解密
		return jniImpl.symmDecrypt(keyHandle, algoId.getId(),
				cipherBytes, cipherBytes.length, iv);
	}

	/**
	 * The key value from SubjectPublicKeyInfo is read as a leading byte followed by 32-byte X and
	 * Y, so X is copied from offset 1 and Y from offset 33. The result is 68 bytes: a big-endian
	 * int 256 (ByteBuffer's default order), then X, then Y.
	 */
	private static ECCrefPublicKey koal2native(GbEcPublicKey pubKey)
			throws Exception {
		// 从公钥提取公钥值
		SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo();
		spki.decode(pubKey.getEncoded());
		byte[] pubKeyValueBytes = (byte[]) spki.getPublicKeyValue();

		// 转换成加密卡内部格式ECCrefPublicKey
		ByteBuffer buffer = ByteBuffer.allocate(4 + 32 * 2);
		buffer.putInt(256); // 公钥有效长度
		buffer.put(pubKeyValueBytes, 1, 32); // 拷贝X值
		buffer.put(pubKeyValueBytes, 1 + 32, 32); // 拷贝Y值
		byte[] ecRefValueBytes = buffer.array();

		// 构建ECCrefPublicKey
		return ECCrefPublicKey.createObject(ecRefValueBytes,
				ecRefValueBytes.length);
	}

	/**
	 * PrivateKey 2 ECCrefPrivateKey
	 */
	private static ECCrefPrivateKey koal2native(GbEcPrivateKey prvKey)
			throws Exception {
		// 从私钥提取标准格式私钥值
		PrivateKeyInfo prvKeyInfo = new PrivateKeyInfo();
		// Unwraps PKCS#8, then the SEC ECPrivateKey, to reach the raw scalar, and writes it after
		// a big-endian int 256 in a 36-byte buffer. A scalar longer than 32 bytes overflows the
		// buffer and surfaces as the caller's conversion EMException.
		prvKeyInfo.decode(prvKey.getEncoded());
		ECPrivateKeyOfSEC epk = new ECPrivateKeyOfSEC();
		epk.decode((byte[]) prvKeyInfo.getPrivateKey().getValue());
		byte[] prvKeyValueBytes = (byte[]) epk.getPrivateKey().getValue();

		// 转换成加密卡内部格式
		ByteBuffer buffer = ByteBuffer.allocate(4 + 32);
		buffer.putInt(256); // 私钥有效长度
		buffer.put(prvKeyValueBytes); // 拷贝私钥值
		byte[] ecRefValueBytes = buffer.array();

		// 构建ECCrefPrivateKey
		return ECCrefPrivateKey.createObject(ecRefValueBytes,
				ecRefValueBytes.length);
	}

	/**
	 * Wraps the card's raw public key value with the SM2 algorithm identifier.
	 */
	private static GbEcPublicKey native2koal(ECCrefPublicKey pubKey)
			throws Exception {
		// TODO: should check BitsLen?
		return new GbEcPublicKey(pubKey.getPubKeyValue(),
				Identifiers.id_cn_gmj_algo_sm2);
	}

	/**
	 * Builds a SEC ECPrivateKey with version 1 around the card's raw private value, then tags it
	 * as an SM2 key.
	 */
	private static GbEcPrivateKey native2koal(ECCrefPrivateKey prvKey)
			throws Exception {
		// 转换成内部格式
		ECPrivateKeyOfSEC epk = new ECPrivateKeyOfSEC();
		epk.getVersion().setValue(BigInteger.valueOf(1L));
		epk.getPrivateKey().setValue(prvKey.getPrvKey());
		return new GbEcPrivateKey(epk, Identifiers.id_cn_gmj_algo_sm2);
	}
}
