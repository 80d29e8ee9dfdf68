/*
 * An abstract base for engines that reach a hardware security module through a socket, exposing
 * key-pair generation and lookup, random bytes, hashing, symmetric encryption and main-key
 * wrapping behind the Engine interface. initEngine must run first: it clears the key-pair caches
 * and builds the SocketBiz that most device calls go through, using the supplied IEngineSocket.
 * Key pairs are exported one index at a time through the subclass's _SDF_exportKeyPair into two
 * caches, one keyed by a lowercased key id and one by device index, which getKeyPair,
 * getAllKeyPairStoreInEm and exportMainKey read. Symmetric work is split by algorithm: DES and
 * DESede run through JCE locally, SM4 runs locally through Sm4, and SM1 and SSF33 are sent to the
 * device.
 */
package koal.common.emengine.socket;

import kl.security.provider.PKCS5Padding;

import java.io.Serializable;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.util.LinkedHashMap;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

import koal.common.emengine.EMECPrivateKey;
import koal.common.emengine.EMException;
import koal.common.emengine.EMRSAPrivateKey;
import koal.common.emengine.EMSecretKey;
import koal.common.emengine.EMUtils;
import koal.common.emengine.EncryptSecretKey;
import koal.common.emengine.Engine;
import koal.common.emengine.ErrorCode;
import koal.common.emengine.HashAlgo;
import koal.common.emengine.InitParams;
import koal.common.emengine.KeyType;
import koal.common.emengine.Sm4SecretKey;
import koal.common.emengine.SymmAlgo;
import koal.common.emengine.SymmType;
import koal.common.emengine.constant.PaddingMode;
import koal.common.emengine.constant.SymEncryptMode;
import koal.common.emengine.gb.HsmException;
import koal.common.emengine.impl.shj0901bsocket.SHCAPadding;
import koal.common.emengine.socket.biz.SocketBiz;
import koal.common.emengine.socket.si.IEngineSocket;
import koal.common.emengine.util.Base64;
import koal.common.emengine.util.IntByteArrayTrans;
import kl.security.ec.KoalEcPublicKey;
import kl.crypto.gb.Sm2DSASigner;
import kl.crypto.gb.sm3.Sm3DigestHS;
import kl.crypto.gb.sm4.Sm4;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 基于Socket通信的加密机引擎基类
 */
public abstract class SocketEngine implements Engine, Serializable {
	protected final static long serialVersionUID = 1490965103009219000L;
	private static final Logger logger = LoggerFactory.getLogger(SocketEngine.class);
	/**
	 * Guards initializeSessionFactory so the caches are only cleared when this flag is false;
	 * reinitEngine resets it to force a clear.
	 */
	protected boolean IsInited = false;

	/**
	 * Built once by initEngine and never replaced, so reinitEngine keeps the same SocketBiz; calls
	 * made before initEngine throw NullPointerException.
	 */
	protected SocketBiz socket = null;

	/**
	 * Supplies the CBC IV and the SM3 user ID; reinitEngine(String, int) writes the new address
	 * into this same object.
	 */
	protected InitParams m_params;

	/* 缓存加密机中所有密钥对对象 */
	private LinkedHashMap<String, KeyPair> kpsInEm = null;
	/* 缓存加密机中所有密钥对对象索引ID */
	private LinkedHashMap<Integer, KeyPair> kpsInEmByIndex = null;

	/**
	 * Supplies the RSA and ECC key index ranges read by loadAllKeyPair, and is handed to
	 * SocketBiz.
	 */
	protected IEngineSocket socketImpl;

	public SocketEngine(IEngineSocket socketImpl) {
		this.socketImpl = socketImpl;
	}

	/**
	 * 初始化引擎接口
	 * 
	 * @param params
	 *            初始化参数操作者
	 * @throws EMException
	 *             操作异常
	 */
	@Override
	public void initEngine(InitParams params) throws EMException {
		// The flag check runs before m_params is set, so a second initEngine call keeps the
		// existing caches and socket but still swaps in the new params.
		if (!IsInited) {
			initializeSessionFactory(params);

		}
		m_params = params;

		// Only the first successful call creates the SocketBiz; later calls reuse it even if
		// params name a different device.
		if (this.socket == null) {
			this.socket = new SocketBiz(params, this.socketImpl);
		}
	}

	@Override
	public synchronized void reinitEngine(InitParams params) throws EMException {
		// Clearing the flag first is what makes initializeSessionFactory drop both caches; without
		// it the call would return at once.
		this.IsInited = false;
		initializeSessionFactory(params);
		this.IsInited = true;
	}

	@Override
	public synchronized void reinitEngine(String ip, int port) throws EMException {
		// Requires an earlier initEngine, since m_params is dereferenced here and is null before
		// that.
		m_params.setEMIp(ip);
		m_params.setEMPort(port);
		reinitEngine(m_params);
	}

	protected synchronized void initializeSessionFactory(InitParams params)
			throws EMException {
		if (this.IsInited) {
			return;
		}

		// Both caches are discarded together so that loadAllKeyPair, which only reloads when one
		// of them is null, rebuilds them on next use.
		if (this.kpsInEm != null) {
			this.kpsInEm.clear();
			this.kpsInEm = null;
		}

		if (this.kpsInEmByIndex != null) {
			this.kpsInEmByIndex.clear();
			this.kpsInEmByIndex = null;
		}

		this.IsInited = true;
	}

	/**
	 * 产生密钥对
	 * 
	 * @param type
	 *            密钥种类
	 * @return 返回密钥对操作者
	 * @throws EMException
	 *             操作异常
	 */
	@Override
	public KeyPair genKeyPair(KeyType type) throws EMException {
		// RSA sizes come from type.bitLength(); KT_NID_GB256 always asks for a 256-bit ECC pair;
		// any other type id raises EM_NO_SUCH_KEYTYPE.
		if (type == null) {
			throw ErrorCode.EM_PARAM_NULL.toEmException();
		}

		KeyPair kp = null;
		switch (type.getId()) {
		case KeyType.KT_RSA_1024:
		case KeyType.KT_RSA_2048:
			try {
				kp = socket.SDF_GenerateKeyPair_RSA(type.bitLength());
			} catch (HsmException e1) {
				throw new EMException(e1.getMessage(), e1);
			}
			break;
		case KeyType.KT_NID_GB256:
			try {
				kp = socket.SDF_GenerateKeyPair_ECC(256);
			} catch (HsmException e) {
				throw new EMException(e.getMessage(), e);
			}
			break;
		default:
			throw ErrorCode.EM_NO_SUCH_KEYTYPE.toEmException();
		}

		return kp;
	}

	/**
	 * 根据公钥，获取密钥对
	 * 
	 * @param pkey
	 *            公钥操作者
	 * @return 返回密钥对操作者
	 * @throws EMException
	 *             操作异常
	 */
	@Override
	public KeyPair getKeyPair(PublicKey pkey) throws EMException {
		// A missing or empty cache triggers getAllKeyPairStoreInEm; if the cache is still empty
		// afterwards the lookup fails instead of returning null.
		if (this.kpsInEm == null || this.kpsInEm.size() < 1) {
			getAllKeyPairStoreInEm();
			if (this.kpsInEm == null || this.kpsInEm.size() == 0) {
				throw ErrorCode.EM_KEY_PAIR_NOT_FOUND.toEmException();
			}
		}
		// Keys are stored under lowercased ids by loadAllKeyPair, so the id is lowercased here
		// too; an unknown key yields null, not an exception.
		String alias = EMUtils.makeKeyId(pkey).toLowerCase();
		return this.kpsInEm.get(alias);
	}

	/**
	 * 根据公钥Id（密钥别名），获取密钥对
	 * 
	 * @param pubKeyId
	 *            公钥Id
	 * @return 返回密钥对操作者
	 * @throws EMException
	 *             操作异常
	 */
	@Override
	public KeyPair getKeyPair(byte[] pubKeyId) throws EMException {
		if (kpsInEm == null || kpsInEm.size() < 1) {
			getAllKeyPairStoreInEm();
			if (kpsInEm == null || kpsInEm.size() == 0) {
				throw ErrorCode.EM_KEY_PAIR_NOT_FOUND.toEmException();
			}
		}
		// The bytes are read with the platform default charset, so callers should pass an id such
		// as the one from EMUtils.makeKeyId(...).getBytes(); a mixed-case id still matches after
		// lowercasing.
		String alias = new String(pubKeyId);
		alias = alias.toLowerCase();

		return kpsInEm.get(alias);
	}

	/**
	 * 获取加密机存储的所有RSA密钥对
	 * 
	 * @return 返回密钥对对象集合
	 * @throws EMException
	 *             操作异常
	 */
	public KeyPair[] getAllKeyPairStoreInEmRSA() throws EMException {
		return getAllKeyPairStoreInEm(true);
	}

	/**
	 * 获取加密机存储的所有ECC密钥对
	 * 
	 * @return 返回密钥对对象集合
	 * @throws EMException
	 *             操作异常
	 */
	public KeyPair[] getAllKeyPairStoreInEmEcc() throws EMException {
		return getAllKeyPairStoreInEm(false);
	}

	protected abstract KeyPair _SDF_exportKeyPair(int keyIndex)
			throws EMException;

	/**
	 * Loads only when a cache is missing, so the isRsa flag of the first load decides which family
	 * stays cached until initializeSessionFactory clears it; a later call with the other flag
	 * returns the cached set.
	 */
	protected synchronized void loadAllKeyPair(boolean isRsa)
			throws EMException {
		if (this.kpsInEm != null && this.kpsInEmByIndex != null) {
			return;
		}

		this.kpsInEm = new LinkedHashMap<String, KeyPair>();
		this.kpsInEmByIndex = new LinkedHashMap<Integer, KeyPair>();

		int starIndex = this.socketImpl.getRsaKeyIndexStart();
		int endIndex = this.socketImpl.getRsaKeyIndexEnd();
		if (isRsa == false) {
			starIndex = this.socketImpl.getEccKeyIndexStart();
			endIndex = this.socketImpl.getEccKeyIndexEnd();
		}

		/* 将密钥对索引起始位置之前的置为空 */
		for (int n = 0; n < starIndex; n++) {
			this.kpsInEmByIndex.put(n, Engine.NULL_KEY_PAIR);
		}

		/* 开始导出密钥对到缓存对象中 */
		for (int i = starIndex; i <= endIndex; i++) {
			KeyPair kp = null;
			try {
				// An export that throws EMException is logged and its slot filled with
				// NULL_KEY_PAIR, so one bad index does not stop the rest or shift later positions;
				// other exception types are not caught and abort the load.
				kp = _SDF_exportKeyPair(i);
				String alias = EMUtils.makeKeyId(kp.getPublic()).toLowerCase();
				this.kpsInEm.put(alias, kp);
				this.kpsInEmByIndex.put(i, kp);
				logger.warn("导出第 " + i + " 对密钥成功");
			} catch (EMException ex) {
				logger.warn("导出第 " + i + " 对密钥失败: " + ex.getMessage(), ex);
				this.kpsInEmByIndex.put(i, Engine.NULL_KEY_PAIR);
			}
		}
	}

	/**
	 * 获取存储在加密机中的密钥对象
	 * 
	 * @param index
	 *            密钥存储位置
	 * @return 返回读取到的密钥对操作者
	 * @throws EMException
	 *             操作异常
	 */
	@Override
	public KeyPair getKeyPair(int index) throws EMException {
		// The index is a position in the cached array, which matches device index thanks to the
		// padding in loadAllKeyPair; negative or too-large values raise KM_EM_ARGUES_ILLEGAL.
		KeyPair[] allKeyPairs = getAllKeyPairStoreInEm();
		if (index >= allKeyPairs.length || index < 0) {
			throw ErrorCode.KM_EM_ARGUES_ILLEGAL.toEmException();
		}
		return allKeyPairs[index];
	}

	/**
	 * 获取加密机所有密钥对
	 * 
	 * @param isRsa
	 *            true：RSA密钥对，false：ECC密钥对
	 * @return 返回加密机所有密钥对存储操作者
	 * @throws EMException
	 *             操作异常
	 */
	public KeyPair[] getAllKeyPairStoreInEm(boolean isRsa) throws EMException {
		if (this.kpsInEm == null || this.kpsInEmByIndex == null) {
			loadAllKeyPair(isRsa);
		}
		// LinkedHashMap keeps insertion order, so the array runs from index 0 up to the end index.
		return this.kpsInEmByIndex.values().toArray(new KeyPair[0]);
	}

	/**
	 * 生成随机数
	 * 
	 * @param rndLength
	 *            随机数长度
	 * @return 随机数字节流
	 * @throws EMException
	 *             操作异常
	 */
	@Override
	public byte[] getRandom(int rndLength) throws EMException {

		// A negative length fails here with NegativeArraySizeException, before any random source
		// is touched.
		byte[] re = new byte[rndLength];
		getRandom(re);
		return re;

	}

	/**
	 * Shared by all instances: once SHA1PRNG is found missing, every later call in the process
	 * goes straight to IBMSecureRandom.
	 */
	protected static boolean IBMSecureRandom = false;

	/**
	 * 生成随机数
	 * 
	 * @param buffer
	 *            用于存储随机数
	 * @throws EMException
	 *             操作异常
	 */
	@Override
	public void getRandom(byte[] buffer) throws EMException {

		try {
			SecureRandom m_random;
			if (!SocketEngine.IBMSecureRandom) {
				try {
					// A new SecureRandom is created for each call rather than kept.
					m_random = SecureRandom.getInstance("SHA1PRNG");
				} catch (NoSuchAlgorithmException nsae) {
					SocketEngine.IBMSecureRandom = true;
					m_random = SecureRandom.getInstance("IBMSecureRandom");
				}
			} else {
				m_random = SecureRandom.getInstance("IBMSecureRandom");
			}

			m_random.nextBytes(buffer);
		} catch (Exception ex) {
			String error = "Engine getRandom fail: " + ex.getMessage();
			logger.error(error);
			throw new EMException(error, ex);
		}
	}

	/**
	 * 对原始数据进行单向HASH计算基类方法
	 * 
	 * @param hashAlgo
	 *            采用的杂凑算法
	 * @param data
	 *            原始数据
	 * @param pubKey
	 *            hash的公钥：杂凑算法为国密SM3且公钥不为空时，计算带用户ID的SM3杂凑
	 * @return 返回杂凑结果
	 * @throws EMException
	 *             操作异常
	 */
	protected byte[] digestHash(HashAlgo hashAlgo, byte[] data,
			KoalEcPublicKey pubKey) throws EMException {
		try {
			MessageDigest md = null;
			// Any HashAlgo value without its own case is hashed with SHA-1.
			switch (hashAlgo) {
			case MD5:
				md = MessageDigest.getInstance("MD5");
				md.update(data);
				return md.digest();
			case SHA256:
				md = MessageDigest.getInstance("SHA-256");
				md.update(data);
				return md.digest();
			case SHA512:
				md = MessageDigest.getInstance("SHA-512");
				md.update(data);
				return md.digest();
			case SM3:
				// Plain SM3 is used when no public key is given; with a key, the SM2 user-ID form
				// of SM3 is computed, which needs an ID in m_params or EM_LACK_SM3_HASH_ID is
				// raised.
				if (pubKey == null) {
					Sm3DigestHS sm3 = new Sm3DigestHS();
					sm3.init();
					sm3.update(data);
					return sm3.dofinal();
				} else {
					Sm2DSASigner sm2Signer = new Sm2DSASigner();
					byte[] ID = this.m_params.getSm3_UID();
					if (ID == null) {
						throw ErrorCode.EM_LACK_SM3_HASH_ID.toEmException();
					}
					return sm2Signer.sm3WithID(pubKey, data, ID);
				}
			default:
				md = MessageDigest.getInstance("SHA-1");
				md.update(data);
				return md.digest();
			}
		} catch (NoSuchAlgorithmException ex) {
			throw ErrorCode.EM_NO_SUCH_ALGO.toEmException(ex);
		}
	}

	/**
	 * 检查数据分组长度的方法
	 * 
	 * @param data
	 *            原始数据/加密数据
	 * @param BlockSize
	 *            分组长度
	 * @throws EMException
	 *             数据长度不是分组长度的整数倍
	 */
	protected void CheckBlockNSize(byte[] data, int BlockSize)
			throws EMException {
		// For a block size of 16, 32 bytes pass and 33 bytes leave remainder 1 and raise
		// KE_EM_UNREC_BLOCK; empty data passes since 0 % 16 is 0.
		int i = data.length % BlockSize;
		if (i > 0) {
			throw ErrorCode.KE_EM_UNREC_BLOCK.toEmException();
		}
	}

	/**
	 * 原始数据PKCS5填充
	 * 
	 * @param data
	 *            原始数据
	 * @param BlockSize
	 *            分组长度
	 * @return 返回被填充后的数据
	 * @throws EMException
	 *             操作异常
	 */
	protected byte[] doPadding(byte[] data, int BlockSize) throws EMException {
		PKCS5Padding padding = new PKCS5Padding();
		try {
			return padding.encode(data, BlockSize);
		} catch (IllegalBlockSizeException e) {
			throw ErrorCode.EM_PADDING_ERROR.toEmException(e);
		}
	}

	/**
	 * 原始数据SHCA填充
	 * 
	 * @param data
	 *            原始数据
	 * @param BlockSize
	 *            分组长度
	 * @return 返回被填充后的数据
	 * @throws EMException
	 *             操作异常
	 */
	protected byte[] doShcaPadding(byte[] data, int BlockSize)
			throws EMException {
		SHCAPadding padding = new SHCAPadding();
		try {
			return padding.encode(data, BlockSize);
		} catch (IllegalBlockSizeException e) {
			throw ErrorCode.EM_PADDING_ERROR.toEmException(e);
		}
	}

	@Override
	public byte[] symmetricEnc(SecretKey key, byte[] data, String algoId)
			throws EMException {
		// The cast requires an EMSecretKey, otherwise ClassCastException; a non-null encrypted
		// value sends the key down the SYM_HANDLE path, otherwise its raw bytes take the
		// SYM_DISTINCT path.
		EMSecretKey symKey = (EMSecretKey) key;
		byte[] keyValue = symKey.getEncoded();
		// 使用加密机
		if (symKey.getEncryptedValue() != null) {
			return symmetric(Cipher.ENCRYPT_MODE, keyValue, data, algoId,
					SymmType.SYM_HANDLE);
		}

		return symmetricEnc(keyValue, data, algoId);
	}

	@Override
	public byte[] symmetricEnc(byte[] keyValue, byte[] data, String algoId)
			throws EMException {
		return symmetric(Cipher.ENCRYPT_MODE, keyValue, data, algoId,
				SymmType.SYM_DISTINCT);
	}

	@Override
	public byte[] symmetricDec(SecretKey key, byte[] data, String algoId)
			throws EMException {
		EMSecretKey symKey = (EMSecretKey) key;
		byte[] keyValue = symKey.getEncoded();
		// 使用加密机
		if (symKey.getEncryptedValue() != null) {
			return symmetric(Cipher.DECRYPT_MODE, keyValue, data, algoId,
					SymmType.SYM_HANDLE);
		}

		return symmetricDec(keyValue, data, algoId);
	}

	@Override
	public byte[] symmetricDec(byte[] keyValue, byte[] data, String algoId)
			throws EMException {
		return symmetric(Cipher.DECRYPT_MODE, keyValue, data, algoId,
				SymmType.SYM_DISTINCT);
	}

	/**
	 * 对称加解密算法基类方法
	 * 
	 * @param symMode
	 *            加解密状态 1：加密，2：解密
	 * @param keyValue
	 *            密钥
	 * @param data
	 *            需要加密或解密的数据
	 * @param algoId
	 *            需要采用的对称加密算法
	 * @param symmType
	 *            对称密钥类型
	 * @return 返回经过加解密后的数据
	 * @throws EMException
	 *             操作异常
	 */
	public byte[] symmetric(int symMode, byte[] keyValue, byte[] data,
			String algoId, SymmType symmType) throws EMException {
		// algoId must hold at least two slashes, as in "SM4/CBC/PKCS5Padding": with "SM4/ECB" the
		// first and last slash are the same and a format error is raised, and with no slash both
		// are -1. A null algoId throws NullPointerException here.
		if (data == null || keyValue == null
				|| algoId.indexOf("/") == algoId.lastIndexOf("/")) {
			throw ErrorCode.KE_EM_FORMAT_ERROR.toEmException();
		}

		SymmAlgo algo = SymmAlgo.algoNameOf(algoId);
		SymEncryptMode seMode = SymEncryptMode.modeNameOf(algoId);
		PaddingMode paddingMode = PaddingMode.modeNameOf(algoId);

		switch (algo) {
		case DES:
		case DESEDE:
			try {
				// The IV from m_params wins; the class-level iv is used only when params give
				// none.
				byte[] tmpIV = this.m_params.getCbcIV();
				if (tmpIV == null) {
					tmpIV = iv;
				}

				// The raw bytes become a JCE SecretKey through the same conversion
				// importSymmetricKeyStoreInEm offers.
				SecretKey mKey = importSymmetricKeyStoreInEm(keyValue, algoId);

				SecureRandom sr = new SecureRandom();
				Cipher cipher = null;
				switch (algo) {
				case DES:
					cipher = Cipher.getInstance(algoId);
					break;
				default:
					// DESede is requested from the BC provider, which is loaded by class name and
					// registered on first use if not yet present.
					if (Security.getProvider("BC") == null) {

						final String bcProviderClassName = "org.bouncycastle.jce.provider.BouncyCastleProvider";

						Object object = Class.forName(bcProviderClassName)
								.newInstance();
						Security.addProvider((Provider) object);
					}
					cipher = Cipher.getInstance(algoId, "BC");
					break;
				}
				// Only CBC gets an IvParameterSpec; every other mode is initialised without an IV.
				switch (seMode) {
				case CBC:
					IvParameterSpec param = new IvParameterSpec(tmpIV);
					cipher.init(symMode, mKey, param, sr);
					break;
				default:
					cipher.init(symMode, mKey, sr);
					break;
				}
				return cipher.doFinal(data);
			} catch (NoSuchAlgorithmException ex) {
				throw ErrorCode.EM_NO_SUCH_ALGO.toEmException(ex);
			} catch (InvalidKeyException e) {
				e.printStackTrace();
				throw ErrorCode.EM_SYMMETRIC_RUN_FAIL.toEmException(e);
			} catch (Exception e) {
				e.printStackTrace();
				throw ErrorCode.EM_SYMMETRIC_RUN_FAIL.toEmException(e);
			}
		case SM1:
		case SSF33:
		case SM4:
			byte[] IV = null;
			// ECB leaves IV null, which later selects ECB in the SM4 branch and passes no IV to
			// the device for SM1 and SSF33.
			switch (seMode) {
			case ECB:
				break;
			default:
				if (this.m_params == null) {
					throw ErrorCode.KE_EM_NOT_IV
							.toEmException();
				}

				if (m_params != null) {
					byte[] tmpIV = this.m_params.getCbcIV();
					if (tmpIV == null) {
						tmpIV = iv;
					}
					switch (algo) {
					case SM1:
					case SSF33:
					case SM4:
						// 8字节IV重复一次扩展为16字节
						if (tmpIV.length == 8) {
							byte[] tmp = new byte[16];
							System.arraycopy(tmpIV, 0, tmp, 0, 8);
							System.arraycopy(tmpIV, 0, tmp, 8, 8);
							IV = tmp;
						} else if (tmpIV.length == 16) {
							IV = tmpIV;
						} else {
							throw ErrorCode.EM_CBC_NOT_OR_BAD_IV
									.toEmException();
						}
						break;
					default:
						throw ErrorCode.EM_NO_SUCH_ALGO
								.toEmException();
					}
					break;
				}
				if (IV == null) {
					throw ErrorCode.EM_CBC_NOT_OR_BAD_IV
							.toEmException();
				}
				break;
			}
			byte[] TmpIn = null;
			// Padding is only applied when encrypting: PKCS5 to 16-byte blocks for SM1, SSF33 and
			// SM4, SHCA only for SM1 and SSF33, and with no padding the data must already be a
			// multiple of 16 and is copied.
			if (symMode == Cipher.ENCRYPT_MODE) {
				switch (paddingMode) {
				case PKCS5Padding:
					switch (algo) {
					case SM1:
					case SSF33:
					case SM4:
						TmpIn = doPadding(data, 16);
						break;
					default:
						throw ErrorCode.EM_NO_SUCH_ALGO.toEmException();
					}
					break;
				case SHCAPadding:
					switch (algo) {
					case SM1:
					case SSF33:
						TmpIn = doShcaPadding(data, 16);
						break;
					default:
						throw ErrorCode.EM_NO_SUCH_ALGO.toEmException();
					}
					break;
				default:
					switch (algo) {
					case SM1:
					case SSF33:
					case SM4:
					case AES:
					case SCB2:
						CheckBlockNSize(data, 16);
						TmpIn = new byte[data.length];
						System.arraycopy(data, 0, TmpIn, 0, data.length);
						break;
					default:
						throw ErrorCode.EM_NO_SUCH_ALGO.toEmException();
					}
					break;
				}
			} else {
				// Ciphertext is copied without a block-length check; its padding is stripped after
				// decryption.
				TmpIn = new byte[data.length];
				System.arraycopy(data, 0, TmpIn, 0, data.length);
			}
			switch (algo) {
			case SM1:
			case SSF33:
				// SM1 and SSF33 run on the device, with symmType telling it whether keyValue is a
				// device key handle or raw key bytes; the padding named in algoId is removed
				// locally after decryption.
				switch (symMode) {
				case Cipher.DECRYPT_MODE:
					byte[] tmp;
					try {
						tmp = socket.SDF_Decrypt(algo.toString(), keyValue,
								TmpIn, IV, symmType);
					} catch (HsmException e1) {
						throw new EMException(e1.getMessage(), e1);
					}
					switch (paddingMode) {
					case PKCS5Padding:
						PKCS5Padding padding = new PKCS5Padding();
						try {
							return padding.decode(tmp);
						} catch (BadPaddingException e) {
							throw ErrorCode.EM_PADDING_ERROR
									.toEmException(e);
						}

					case SHCAPadding:
						SHCAPadding padding2 = new SHCAPadding();
						try {
							return padding2.decode(tmp);
						} catch (BadPaddingException e) {
							throw ErrorCode.EM_PADDING_ERROR
									.toEmException(e);
						}
					default:
						return tmp;
					}
				default:
					try {
						return socket.SDF_Encrypt(algo.toString(),
								keyValue, TmpIn, IV, symmType);
					} catch (HsmException e) {
						throw new EMException(e.getMessage(), e);
					}
				}

			case SM4:
				boolean doEncrypt = true;
				switch (symMode) {
				case Cipher.DECRYPT_MODE:
					doEncrypt = false;
					break;
				default:
					doEncrypt = true;
					break;
				}

				// SM4 runs locally on the raw key bytes whatever symmType says: ECB when IV is
				// null, otherwise CBC with the 16-byte IV.
				Sm4 sm4 = new Sm4();
				byte[] result = null;
				if (IV == null) {
					result = sm4.sm4Ecb(keyValue, TmpIn, doEncrypt);
				} else {
					result = sm4.sm4Cbc(keyValue, TmpIn, IV, doEncrypt);
				}
				// Only PKCS5 padding is removed on SM4 decryption; other padding modes return the
				// decrypted blocks unchanged.
				if (symMode == Cipher.DECRYPT_MODE) {
					switch (paddingMode) {
					case PKCS5Padding:
						PKCS5Padding padding = new PKCS5Padding();
						try {
							return padding.decode(result);
						} catch (BadPaddingException e) {
							throw ErrorCode.EM_PADDING_ERROR
									.toEmException(e);
						}
					default:
						break;
					}
				}
				return result;
			default:
				throw ErrorCode.EM_NO_SUCH_ALGO.toEmException();
			}
		default:
			throw ErrorCode.EM_NO_SUCH_ALGO.toEmException();
		}
	}

	/**
	 * 在第三方生成一组原始秘钥，与特定加密算法关联，生成SecretKey实例
	 * 
	 * @param algoId
	 *            特定加密算法
	 * @return 返回密秘钥接口实例
	 * @throws EMException
	 *             操作异常
	 */
	@Override
	public SecretKey genSymmetricKey(String algoId) throws EMException {
		SymmAlgo algo = SymmAlgo.algoNameOf(algoId);
		byte[] key = null;
		switch (algo) {
		case SM1:
		case SSF33:
		case SM4:
		case AES:
		case SCB2:
			// Key length: 16 random bytes for the 128-bit algorithms, 24 for DESede
			// (DES_EDE_KEY_LEN), and 8 for anything else.
			key = getRandom(0x10);
			break;
		case DESEDE:
			key = getRandom(DESedeKeySpec.DES_EDE_KEY_LEN);
			break;
		default:
			key = getRandom(8);
			break;
		}
		// DES and DESede keys come from the JCE SecretKeyFactory, SM1 and SSF33 keys are wrapped
		// in EMSecretKey, SM4 in Sm4SecretKey; any other algorithm raises EM_NO_SUCH_ALGO.
		switch (algo) {
		case DES:
			try {
				SecretKeyFactory keyFactory = SecretKeyFactory
						.getInstance(algo.toString());
				DESKeySpec ks = new DESKeySpec(key);
				return keyFactory.generateSecret(ks);
			} catch (Exception e) {
				logger.error("失败：", e);
				return null;
			}
		case DESEDE:
			try {
				SecretKeyFactory keyFactoryDesede = SecretKeyFactory
						.getInstance(algo.toString());
				DESedeKeySpec ksDesede = new DESedeKeySpec(key);
				return keyFactoryDesede.generateSecret(ksDesede);
			} catch (Exception e) {
				logger.error("失败：", e);
				return null;
			}
		case SM1:
		case SSF33:
			return new EMSecretKey(key);
		case SM4:
			return new Sm4SecretKey(key);
		default:
			throw ErrorCode.EM_NO_SUCH_ALGO.toEmException();
		}
	}

	/**
	 * 获取加密机内所有存储的对称密钥
	 * 
	 * @return 返回加密机所有密钥存储操作者
	 * @throws EMException
	 *             操作异常
	 */
	@Override
	public SecretKey[] getAllSymmetricKeyStoreInEm() throws EMException {
		throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
	}

	/**
	 * 删除加密机内所有的对称密钥
	 * 
	 * @throws EMException
	 *             操作异常
	 */
	@Override
	public void delAllSymmetricKeyStoreInEm() throws EMException {
		throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
	}

	/**
	 * 删除加密机内指定对称密钥
	 * 
	 * @param key
	 *            密钥操作者
	 * @throws EMException
	 *             操作异常
	 */
	@Override
	public void delSymmetricKeyStoreInEm(SecretKey key) throws EMException {
		// Only keys with an encrypted value are held on the device, so only those are destroyed by
		// key id; purely software keys are left alone with no error.
		EMSecretKey symKey = (EMSecretKey) key;
		if (symKey.getEncryptedValue() != null) {
			try {
				// 删除对称密钥句柄
				socket.SDF_DestoryKey(symKey.getKeyId());
			} catch (HsmException e) {
				throw new EMException(e.getMessage(), e);
			}

		}
	}

	/**
	 * 向加密机中导入对称密钥，使其可以被加密机使用
	 * 
	 * @param keydata
	 *            对称密钥原始数据流
	 * @param algoId
	 *            对称密钥算法
	 * @return 返回密秘钥接口实例
	 * @throws EMException
	 *             操作异常
	 */
	@Override
	public SecretKey importSymmetricKeyStoreInEm(byte[] keydata, String algoId)
			throws EMException {
		// Builds the key object locally from keydata without a socket call; DESKeySpec needs at
		// least 8 bytes and uses the first 8.
		SymmAlgo algo = SymmAlgo.algoNameOf(algoId);

		switch (algo) {
		case DES:
			try {
				SecretKeyFactory keyFactory = SecretKeyFactory
						.getInstance(algo.toString());
				DESKeySpec ks = new DESKeySpec(keydata);
				return keyFactory.generateSecret(ks);
			} catch (Exception e) {
				logger.error("失败：", e);
				throw new EMException(e.getMessage(), e);
			}
		case DESEDE:
			try {
				SecretKeyFactory keyFactoryDesede = SecretKeyFactory
						.getInstance(algo.toString());
				DESedeKeySpec ksDesede = new DESedeKeySpec(keydata);
				return keyFactoryDesede.generateSecret(ksDesede);
			} catch (Exception e) {
				logger.error("失败：", e);
				return null;
			}
		case SM1:
		case SSF33:
			return new EMSecretKey(keydata);
		case SM4:
			return new Sm4SecretKey(keydata);
		default:
			throw ErrorCode.EM_NO_SUCH_ALGO.toEmException();
		}
	}

	/**
	 * 导出主密钥加密机默认导出
	 * 
	 * @return 返回 导出的主密钥加密后的字符串
	 */
	@Override
	public EncryptSecretKey exportMainKey() throws EMException {
		// 1先生成主密钥
		byte[] m_mainKeyValue = new byte[16];
		(new SecureRandom()).nextBytes(m_mainKeyValue);

		// 2.从加密机中随机获取公钥加密
		KeyPair[] kps = getAllKeyPairStoreInEm();
		// Up to kps.length random picks are tried, skipping slots whose public key is null, such
		// as padded or failed indexes; if none hits, a linear scan takes the first usable pair,
		// and an empty array ends in EM_KEY_PAIR_NOT_FOUND.
		Random rnd = new Random();
		KeyPair kp = null;

		for (int i = 0; i < kps.length; i++) {
			int iRndnum = rnd.nextInt(kps.length);

			kp = kps[iRndnum];
			if (kp.getPublic() != null) {
				break;
			}

		}

		if (kp == null || kp.getPublic() == null) {
			for (int i = 0; i < kps.length; i++) {
				if (kps[i].getPublic() != null) {
					kp = kps[i];
					break;
				}
			}
		}
		if (kp == null || kp.getPublic() == null) {
			throw ErrorCode.EM_KEY_PAIR_NOT_FOUND.toEmException();
		}

		PublicKey pk = kp.getPublic();
		String alias = EMUtils.makeKeyId(pk).toLowerCase();
		// 再利用alias从缓存中获取对应密钥对
		kp = this.getKeyPair(alias.getBytes());
		// 公钥加密主密钥，导入时调用私钥解密

		byte[] encryptedMainKey = this.pubEnc(pk, m_mainKeyValue);
		/*
		 * 记录私钥在加密机中的存储序号作为引用值
		 */

		int prvKeyHandle = 0;
		// RSA private keys are read as EMRSAPrivateKey and every other kind is cast to
		// EMECPrivateKey, so the pair must hold one of these two types.
		if (kp.getPrivate() instanceof EMRSAPrivateKey) {
			prvKeyHandle = IntByteArrayTrans
					.byteArrayToInt(((EMRSAPrivateKey) kp.getPrivate())
							.getKeyId());

		} else {
			prvKeyHandle = IntByteArrayTrans
					.byteArrayToInt(((EMECPrivateKey) kp.getPrivate()).getKeyId());

		}
		// The private key handle is cast to a single byte and Base64-encoded as the reference
		// value; a handle of 5 becomes the one byte 0x05.
		byte[] refPrvKey = { (byte) prvKeyHandle };
		String refValue = new String(Base64.encode(refPrvKey));

		return new EncryptSecretKey(new String(
				Base64.encode(encryptedMainKey)), alias, refValue);
	}

	/**
	 * 导入主密钥，使用加密机中与别名对应的私钥解密
	 * 
	 * @return 返回主密钥实例
	 */
	@Override
	public SecretKey importMainKey(String keydata, String algo, String refValue,
			String pubkeyAlias) throws EMException {

		// The main key travels Base64-encoded; after decoding it must be at least 32 bytes, or the
		// call ends with the unsupported-method error.
		byte[] encryptKeyValue = Base64.decode(keydata.getBytes());

		if (encryptKeyValue.length >= 32) {
			// 通过别名在加密机中找到密钥对用于解密密钥
			String realalias = pubkeyAlias;

			// pubkeyAlias should be the alias returned by exportMainKey, so the private key
			// matching the wrapping public key is found.
			KeyPair kp = this.getKeyPair(realalias.getBytes());
			if (kp == null) {
				throw ErrorCode.EM_UNKNOWN_ERROR.toEmException(
						":无法找到加密机中解密主密钥的对应密钥");
			}
			byte[] plainMainKey = null;
			// 解密密钥
			try {

				// Any failure in private-key decryption, of any exception type, becomes
				// EM_UNKNOWN_ERROR.
				plainMainKey = this.priDec(kp.getPrivate(), encryptKeyValue);

			} catch (Exception ex) {
				throw ErrorCode.EM_UNKNOWN_ERROR.toEmException(":解密主密钥失败REFVALUE错误", ex);
			}
			return new EMSecretKey(plainMainKey);
		}
		throw ErrorCode.EM_UNKNOWN_ERROR.toEmException(":不支持的主密钥导入方法");
	}

	/**
	 * 检查密钥对的匹配性
	 * 
	 * @return 签名验签通过返回true，否则返回false
	 */
	@Override
	public boolean checkPair(PublicKey pubkey, PrivateKey prvKey) {
		boolean ret = false;
		try {
			// The pair matches when a signature over the fixed bytes of "pairtest" made with the
			// private key verifies with the public key; an EMException from either step gives
			// false, while other exceptions propagate.
			byte[] sig = this.sign(prvKey, "pairtest".getBytes());
			ret = this.verify(pubkey, "pairtest".getBytes(), sig);
		} catch (EMException e) {
			ret = false;
		}

		return ret;
	}

	@Override
	public String getVersionDesc() {
		StringBuffer sb = new StringBuffer();
		sb.append(getType().toString());
		sb.append(",");
		try {
			// If the device query raises HsmException the result is just the engine type followed
			// by a trailing comma.
			sb.append(this.socket.SDF_GetDeviceInfo().getDeviceVersion());
		} catch (HsmException e) {
		}
		return sb.toString();
	}

	public SocketBiz getSocketBiz() {
		return socket;
	}

	@Override
	public EMSecretKey GenerateKeyWithKEK(SymmAlgo algo, int keyIndex,
			int bytesLen) throws EMException {
		try {
			// The device generates the key under the key-encryption key at keyIndex; HsmException
			// is wrapped as EMException.
			return this.socket.SDF_GenerateKeyWithKEK(algo, keyIndex, bytesLen);
		} catch (HsmException e1) {
			throw new EMException(e1);
		}
	}

	@Override
	public EMSecretKey ImportKeyWithKEK(SymmAlgo algo, int keyIndex,
			byte[] encryptedContent) throws EMException {
		try {
			// The device imports encryptedContent under the key-encryption key at keyIndex;
			// HsmException is wrapped as EMException.
			return this.socket.SDF_ImportKeyWithKEK(algo, keyIndex,
					encryptedContent);
		} catch (HsmException e1) {
			throw new EMException(e1);
		}
	}

}
