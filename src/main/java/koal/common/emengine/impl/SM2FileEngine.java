/*
 * Implements a file-backed SM2 engine. It keeps a pool of SM2 key pairs in two properties files
 * under one directory, and also handles RSA keys, DES and SM4 symmetric ciphers, and wrapping of
 * session keys. initEngine resolves the directory and creates the key slot that later calls read,
 * so it runs first. The key-pair pool is loaded lazily on the first lookup, and generated there
 * when no valid private key exists. It is then cached in a map keyed by lowercase key id, which
 * both index and id lookups read. Signing and verification dispatch on key type and hash: SM3 goes
 * straight to the SM2 engine, while other hashes are computed here and reduced to the value e.
 */
package koal.common.emengine.impl;

import kl.security.provider.PKCS5Padding;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.ECParameterSpec;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.TreeMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

import koal.common.emengine.EMException;
import koal.common.emengine.EMSecretKey;
import koal.common.emengine.EMUtils;
import koal.common.emengine.EncryptSecretKey;
import koal.common.emengine.Engine;
import koal.common.emengine.EngineType;
import koal.common.emengine.ErrorCode;
import koal.common.emengine.HashAlgo;
import koal.common.emengine.InitParams;
import koal.common.emengine.KeyType;
import koal.common.emengine.Sm4SecretKey;
import koal.common.emengine.SymmAlgo;
import koal.common.emengine.constant.PaddingMode;
import koal.common.emengine.constant.SymEncryptMode;
import koal.common.emengine.util.Base64;
import koal.common.emengine.util.EngineHelper;
import koal.common.emengine.util.IOStreamUtils;
import kl.crypto.ec.IEngine;
import kl.security.ec.KoalEcPrivateKey;
import kl.security.ec.KoalEcPublicKey;
import kl.security.ec.asn1.ECDSASignature;
import kl.crypto.ec.math.ECConstants;
import kl.crypto.gb.SM2Engine;
import kl.crypto.gb.Sm2DSASigner;
import kl.crypto.gb.sm4.Sm4;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 基于文件存储的SM2密码引擎
 *
 */
public class SM2FileEngine implements Engine,ECConstants {
	/**
	 * Logger for this class
	 */
	private static final Logger logger = LoggerFactory
			.getLogger(SM2FileEngine.class);


	private static final String B64_X509_CERT_TMPL = "";

	/**
	 * Number of key pairs generated when the init params are null or give an end key index of zero
	 * or less.
	 */
	public static final int JKS_MAX_KEY_PAIR_NUM = 40;

	public static final String KOAL_JKS_PWD = "CHANGE_ME";

	/**
	 * Despite the name, this file is written and read as java.util.Properties text, mapping each
	 * lowercase key id to its Base64 private key.
	 */
	public static final String KOAL_JKS_STORE_FILE = "SM2FileEngineStore.jks";
	
	/**
	 * Companion properties file mapping the same lowercase key ids to Base64 public keys; a
	 * private key whose id is missing here is skipped when the pool loads.
	 */
	public static final String KOAL_PUBLICKEY_STORE_FILE = "SM2FileEngineStore.pub";

	/**
	 * 内置密码机的密钥对模长
	 * 
	 */
	protected static int KEY_SIZE_IN_STORE = 256;

	/**
	 * Directory holding both store files; set only by initEngine, and the store file paths are
	 * built as filepath + separator + file name.
	 */
	private String filepath = null;

	protected InitParams m_params;

	/**
	 * Cache of the pool keyed by lowercase alias. It is volatile so the unsynchronized null checks
	 * in the getters see the fully built map that the synchronized loader publishes.
	 */
	private volatile Map<String, KeyPair> allKeyStore = null;
	/**
	 * Public-key index loaded once; a later reload of the private store reuses whatever this
	 * already holds.
	 */
	private java.util.Properties m_pubkeyPool = null;

	/**
	 * Receives plaintext key bytes in the Generate/Import key methods and returns a handle for
	 * them.
	 */
	protected MockSecurityKeySlot keySlot = null;

	/**
	 * Eagerly created shared instance returned by getInstance; the constructor is public, so other
	 * instances can still exist with their own state.
	 */
	private static SM2FileEngine engine = new SM2FileEngine();

	/**
	 * Static flag, shared by every instance: once the first SecureRandom algorithm lookup fails,
	 * later getRandom calls go straight to the fallback algorithm.
	 */
	static boolean IBMSecureRandom = false;
	

	private List<SecretKey> symmetricKeyPool = new ArrayList<SecretKey>();
	/**
	 * 偏移量
	 */
	static final int OFFSET = 8;

	/**
	 * DES算法模式
	 */
	private static final String DES = "DES";

	public static final String SIG_ALG_NAME = "";
	
	/**
	 * Single SM2 engine shared by all instances for key generation, SM2 encryption and decryption,
	 * and SM3 signing and verification.
	 */
	private static IEngine sm2Engine = new SM2Engine();

	/**
	 * 构造函数，其实啥也没有做
	 */
	public SM2FileEngine() {

	}

	public static SM2FileEngine getInstance() {
		return engine;
	}

	/**
	 * Picks the store directory in this order: the params' store path, then the system property
	 * koal.keystore.path, then the first entry of java.ext.dirs. An explicitly chosen path must be
	 * an existing directory, while the fallback is used without that check.
	 */
	public void initEngine(InitParams params) throws EMException {
		// 用户指定的密钥存储路径
		boolean bPathAssigned = false;
		if (params != null && params.getStorePath() != null) {
			filepath = params.getStorePath();
		}

		// A blank or whitespace-only store path from params counts as unset, so the system
		// property is tried instead.
		if (filepath == null || filepath.trim().equals("")) {
			filepath = System.getProperty("koal.keystore.path");
			if (filepath != null && !filepath.trim().equals("")) {
				bPathAssigned = true;
			}
		} else {
			bPathAssigned = true;
		}

		if (bPathAssigned) {
			File f = new File(filepath);
			if (!f.isDirectory()) {
				String error = "SM2 Engine's path is been assigned, but not a directory: "
						+ filepath;
				logger.error(error);
				throw new EMException(error);
			}
		} else {
			logger.warn("SM2 Engine's path is not been assigned, not used path is: "
					+ filepath);
			// java.ext.dirs can hold several directories joined by the path separator; only the
			// first is kept, e.g. "/a:/b" on Unix becomes "/a". If the property is absent,
			// filepath ends up null.
			String defaultFilePath = System.getProperty("java.ext.dirs");
			if (defaultFilePath != null) {
				int nIndex = defaultFilePath.indexOf(File.pathSeparator);
				if (nIndex != -1) {
					defaultFilePath = defaultFilePath.substring(0, nIndex);
				}
			}
			filepath = defaultFilePath;
		}
		m_params = params;

		// The key slot is built from the resolved directory, so it points at the same place as the
		// store files.
		keySlot = new MockSecurityKeySlot(filepath);
	}

	public void reinitEngine(InitParams params) throws EMException {
		// 什么都不用实现
	}

	public void reinitEngine(String ip, int port) throws EMException {
		// 什么都不用实现
	}

	/**
	 * Both overloads delegate to the int version with KEY_SIZE_IN_STORE.
	 */
	public KeyPair genKeyPair() throws EMException {
		return genKeyPair(KEY_SIZE_IN_STORE);

	}

	public KeyPair genKeyPair(KeyType type) throws EMException {
		if (type == KeyType.SM2) {
			return genKeyPair(KEY_SIZE_IN_STORE);
		}
		String error = " SM2 Engine can not support keyType: "
				+ type.toString();
		logger.error(error);
		throw ErrorCode.EM_NO_SUCH_KEYTYPE.toEmException(error);
	}

	/**
	 * Generates through the shared SM2 engine with KEY_SIZE_IN_STORE and wraps any failure in an
	 * EMException that carries the same message.
	 */
	public KeyPair genKeyPair(int length) throws EMException {
		try {
			return sm2Engine.genKeyPair(KEY_SIZE_IN_STORE);
		} catch (Exception e){
			logger.error(e.getMessage());
			throw new EMException(e.getMessage(), e);
		}
	}

	/**
	 * Counts entries in the private-key file that parse as EC private keys. Unparsable entries are
	 * printed and skipped, a missing file gives 0, and a file that cannot be read throws. A 0
	 * result makes the loader regenerate both store files.
	 */
	private int calcValidKeySize() throws EMException {
		String jksFile = filepath + File.separator + KOAL_JKS_STORE_FILE;
		int validPrvKeySize = 0;
		if (new File(jksFile).exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(jksFile);
				java.util.Properties propsPrvKey = new Properties();
				propsPrvKey.load(fis);
				Enumeration<Object> keys = propsPrvKey.keys();
				while (keys.hasMoreElements()) {
					String keyAlias = (String) keys.nextElement();
					String b64PrvKey = propsPrvKey.getProperty(keyAlias);
					try {
						EMUtils.getECPrvKeyFromBase64Value(b64PrvKey);
						validPrvKeySize++;
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			} catch (Exception e) {
				String error = "SM2 Engine can not load jks file: " + jksFile
						+ ", reason is:" + e.getMessage();
				logger.error(error);
				throw new EMException(error);
			} finally {
				IOStreamUtils.iStreamClose(fis);
			}
		}
		return validPrvKeySize;
	}

	/**
	 * Generates endKeyIndex fresh pairs and overwrites both store files. Each alias is the
	 * lowercase key id of the public key, so the two files share keys. Because Properties.put
	 * replaces on a duplicate alias, the files hold at most endKeyIndex entries.
	 */
	private void initGenKeyPairStore(String jksFile, String pubkeyFile)
			throws EMException {
		Certificate[] certChain = new Certificate[1];
		ByteArrayInputStream inStream = null;
		CertificateFactory cf = null;
		try {
			inStream = new ByteArrayInputStream(
					Base64.decode(B64_X509_CERT_TMPL.getBytes()));
			cf = CertificateFactory.getInstance("");
			X509Certificate x509Cert = (X509Certificate) cf
					.generateCertificate(inStream);
			certChain[0] = x509Cert;
		} catch (CertificateException e) {
			e.printStackTrace();
		} finally {
			IOStreamUtils.iStreamClose(inStream);
		}

		FileOutputStream fos = null;
		java.util.Properties propsPubKey = new Properties();
		java.util.Properties propsPrvKey = new Properties();
		try {
			// With params that give, say, 10 the loop makes 10 pairs; with null params or a value
			// of 0 or less it makes JKS_MAX_KEY_PAIR_NUM (40).
			int endKeyIndex = m_params == null ? 0 : m_params.getEndKeyIndex();
			if(endKeyIndex <=0){
				endKeyIndex = JKS_MAX_KEY_PAIR_NUM;
			}
			for (int i = 0; i < endKeyIndex; i++) {
				KeyPair keyPair = genKeyPair(KEY_SIZE_IN_STORE);
				String alias = EMUtils.makeKeyId(keyPair.getPublic())
						.toLowerCase();
				propsPubKey.put(alias,
						EMUtils.makeBase64PubKey(keyPair.getPublic()));
				propsPrvKey.put(alias,
						EMUtils.makeBase64PrvKey(keyPair.getPrivate()));
			}
			// The private file is written and closed before the public file is opened, so a
			// failure writing the public file leaves a new private file without its matching
			// public index.
			fos = new FileOutputStream(jksFile);
			propsPrvKey.store(fos, null);
			fos.close();

			fos = new FileOutputStream(pubkeyFile);
			propsPubKey.store(fos, "ACME LOCAL KEY STORE PUBKEY INDEX");
			fos.close();

		} catch (Exception e) {
			String error = "SM2 Engine can not generate jks store and pub store, reason is:"
					+ e.getMessage();
			logger.error(error);
			throw new EMException(error);
		} finally {
			IOStreamUtils.oStreamClose(fos);
		}
	}

	/**
	 * Synchronized so only one thread builds the pool. The early return makes threads that waited
	 * on the lock reuse the map published by the first one.
	 */
	private synchronized void loadAllKeyPairStoreInEM() throws EMException {
		if (allKeyStore != null) {
			return;
		}
		int validKeySize = calcValidKeySize();
		String jksFile = filepath + File.separator + KOAL_JKS_STORE_FILE;
		String pubkeyFile = filepath + File.separator + KOAL_PUBLICKEY_STORE_FILE;
		// Regeneration happens only when no parsable private key exists; a file with at least one
		// valid entry is kept as is.
		if (validKeySize == 0) {
			initGenKeyPairStore(jksFile, pubkeyFile);
		}
		
		// The public index is read from disk only while m_pubkeyPool is still null, so it must be
		// loaded after any regeneration above for the new aliases to match.
		if (m_pubkeyPool == null) {
			m_pubkeyPool = new Properties();
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(pubkeyFile);
				m_pubkeyPool.load(fis);
			} catch (Exception e) {
				String error = "SM2 Engine can not load pubkey store file: "
						+ pubkeyFile + ", reason is:" + e.getMessage();
				logger.error(error);
				throw new EMException(error);
			} finally {
				IOStreamUtils.iStreamClose(fis);
			}
		}
		
		if (allKeyStore == null) {
			// 装满后才发布，其它线程不会读到装了一半的表；加载失败则不发布，下次调用重新加载
			Map<String, KeyPair> allKeyStore = new TreeMap<String, KeyPair>();
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(jksFile);
				java.util.Properties propsPrvKey = new Properties();
				propsPrvKey.load(fis);
				 Enumeration<Object> keys = propsPrvKey.keys();
				 while (keys.hasMoreElements()) {
					 String keyAlias = (String) keys.nextElement();
					 String b64PrvKey = propsPrvKey.getProperty(keyAlias);
					 String b64PubKey = m_pubkeyPool.getProperty(keyAlias);
					 // Only aliases present in both files become pairs; an alias missing from the
					 // public index is logged and left out of the map.
					 if(b64PubKey!=null){
						PublicKey pubKey = EMUtils.getECPubKeyFromBase64Value(b64PubKey);
						PrivateKey prvKey = EMUtils.getECPrvKeyFromBase64Value(b64PrvKey);
						KeyPair keyPair = new KeyPair(pubKey, prvKey);
						allKeyStore.put(keyAlias, keyPair);
					 }else{
						 String error = "Can't find it's pub key in store: " + keyAlias;
						 logger.error(error);
					 }
				 }

			} catch (Exception e) {
				String error = "SM2 Engine can not load jks file: " + jksFile
						+ ", reason is:" + e.getMessage();
				logger.error(error);
				throw new EMException(error);
			} finally {
				IOStreamUtils.iStreamClose(fis);
			}
			this.allKeyStore = allKeyStore;
		}
	}


	/**
	 * Values come out in TreeMap order, i.e. sorted by lowercase alias string, and that order
	 * defines the numeric index used by getKeyPair(int).
	 */
	public KeyPair[] getAllKeyPairStoreInEm() throws EMException {
		if (allKeyStore == null) {
			// 初始化动作
			loadAllKeyPairStoreInEM();
		}
		return allKeyStore.values().toArray(new KeyPair[0]);
	}
	
	/**
	 * Drops entries that are the NULL_KEY_PAIR instance, compared by reference rather than equals.
	 */
	public KeyPair[] getAllValidKeyPairStoreInEm() throws EMException {
		KeyPair[] kps = getAllKeyPairStoreInEm();
		java.util.List<KeyPair> kl = new ArrayList<KeyPair>();
		for(KeyPair kp:kps){
			if(kp != NULL_KEY_PAIR){
				kl.add(kp);
			}
		}
		return kl.toArray(new KeyPair[0]);
	}
	

	public KeyPair[] getAllKeyPairStoreInEm(KeyType type) throws EMException {
		return getAllKeyPairStoreInEm();
	}

	/**
	 * The index is a position in the alias-sorted array. With 40 pairs the largest accepted index
	 * is 39. A negative index is not checked here and fails at the array access with
	 * ArrayIndexOutOfBoundsException.
	 */
	public KeyPair getKeyPair(int index) throws EMException {
		KeyPair[] keyPairs = getAllKeyPairStoreInEm();
		if (index >= keyPairs.length) {
			String error = "密钥索引超过最大值(最大索引值: " + (keyPairs.length - 1) + ")";
			logger.error(error);
			throw new EMException(error);
		}

		return keyPairs[index];
	}

	/**
	 * Looks a pair up by the lowercase key id computed from the public key and returns null when
	 * no stored pair has that id.
	 */
	public KeyPair getKeyPair(PublicKey pubKey) throws EMException {
		if (allKeyStore == null) {
			getAllKeyPairStoreInEm();
		}
		String alias = EMUtils.makeKeyId(pubKey).toLowerCase();
		return allKeyStore.get(alias);
	}

	public KeyPair getKeyPair(byte[] pubKeyId) throws EMException {
		if (allKeyStore == null) {
			getAllKeyPairStoreInEm();
		}
		// The id bytes are turned into text with the platform default charset and lowercased to
		// match the stored aliases; an unknown id returns null.
		String alias = new String(pubKeyId).toLowerCase();
		return allKeyStore.get(alias);
	}

	/**
	 * Parses the encoded public key first; on failure the error message also carries the key in
	 * Base64 to help identify it.
	 */
	public byte[] pubEnc(byte[] pubKey, byte[] data) throws EMException {
		KoalEcPublicKey publicKey = null;
		try {
			publicKey = KoalEcPublicKey.createInstance(pubKey);
		} catch (Exception e) {
			String base64StringPubKey = new String(Base64.encode(pubKey));
			String error = "KoalEcPublicKey createInstance fail: "
					+ e.getMessage();
			error += "" + base64StringPubKey;
			logger.error(error);
			throw new EMException(error, e);
		}
		return pubEnc(publicKey, data);
	}

	public byte[] pubEnc(PublicKey pubKey, byte[] data) throws EMException {
		// RSA keys go to the JCA helper and any failure becomes EM_PUB_ENC_ERROR without its
		// cause. All other key types go to the SM2 engine.
		if (pubKey instanceof RSAPublicKey) {
			try {

				return EngineHelper.keyCipher(Cipher.ENCRYPT_MODE, pubKey, data);
			} catch (Exception e) {
				throw ErrorCode.EM_PUB_ENC_ERROR.toEmException();
			}
		} else {
			try {
				return sm2Engine.pubEnc(pubKey, data);
			} catch (Exception e) {
				String error = "" + e.getMessage();
				logger.error(error);
				throw new EMException(error, e);
			}
		}

	}

	public byte[] pubDec(byte[] pubKey, byte[] encryptedData) throws EMException {
		//SM2不支持公钥解密功能
		throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
	}

	public byte[] pubDec(PublicKey pubKey, byte[] encryptedData)
			throws EMException {
		//SM2不支持公钥解密功能
		throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
	}


	public byte[] priDec(byte[] prvKey, byte[] data) throws EMException {
		KoalEcPrivateKey privateKey = null;
		try {
			privateKey = KoalEcPrivateKey.createInstance(prvKey);
		} catch (Exception e) {
			String error = "KoalEcPrivateKey createInstance fail: "
					+ e.getMessage();
			logger.error(error);
			throw new EMException(error, e);
		}
		return priDec(privateKey, data);
	}

	/**
	 * Mirrors pubEnc: RSA private keys go through the JCA helper with the cause attached, and
	 * every other key type goes to the SM2 engine.
	 */
	public byte[] priDec(PrivateKey prvKey, byte[] data) throws EMException {
		if (prvKey instanceof RSAPrivateKey) {
			try {
				return EngineHelper.keyCipher(Cipher.DECRYPT_MODE, prvKey,
						data);
			} catch (Exception e) {
				throw ErrorCode.EM_PRV_DEC_ERROR.toEmException(e);
			}
		} else {
			try {
				
				return sm2Engine.priDec(prvKey, data);
				
			} catch (Exception e) {
				String error = "SM2 Engine priDec fail: " + e.getMessage();
				logger.error(error);
				throw new EMException(error, e);
			}
		}
	}

	public byte[] priEnc(byte[] prvKey, byte[] plainData) throws EMException {
		//SM2不支持私钥加密功能
		throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
	}

	public byte[] priEnc(PrivateKey prvKey, byte[] plainData) throws EMException {
		//SM2不支持私钥加密功能
		throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
	}

	public byte[] sign(byte[] prvKey, byte[] data) throws EMException {
		return sign(prvKey, data, SIG_ALG_NAME);
	}

	public byte[] sign(byte[] prvKey, byte[] data, String sigAlgName)
			throws EMException {
		KoalEcPrivateKey privateKey = null;
		try {
			privateKey = KoalEcPrivateKey.createInstance(prvKey);
		} catch (Exception e) {
			String error = "KoalEcPrivateKey createInstance fail: "
					+ e.getMessage();
			logger.error(error);
			throw new EMException(error, e);
		}
		return sign(privateKey, data, sigAlgName);
	}

	public byte[] sign(PrivateKey prvKey, byte[] data) throws EMException {
		return sign(prvKey, data, SIG_ALG_NAME);
	}

	/**
	 * The hash is chosen from sigAlgName. RSA keys support only SHA1 and SHA256. For other keys
	 * SM3 is signed by the SM2 engine directly, while any other hash is computed here and signed
	 * as a precomputed value.
	 */
	public byte[] sign(PrivateKey prvKey, byte[] data, String sigAlgName)
			throws EMException {
		HashAlgo hashAlgo = EngineHelper.getDigestMethod(sigAlgName);
		if (prvKey instanceof RSAPrivateKey) {
			switch (hashAlgo) {
			case SHA1:
				return EngineHelper.sha1RSASignature(prvKey, data);

			case SHA256:
				return EngineHelper.sha256RSASignature(prvKey, data);

			default:
				throw new EMException("不支持使用RSA私钥进行SHA1和SHA256之外的签名算法");
			}

		} else {
			// For SM3 the raw data is handed to the SM2 engine, which returns the signature
			// without the e computation below.
			if(hashAlgo==HashAlgo.SM3){
				try {
					return sm2Engine.sign(prvKey, data);
				} catch (Exception e) {
					String error = "SM2 Engine sign fail: " + e.getMessage();
					logger.error(error);
					throw new EMException(error, e);
				}
			}
			
			byte[] hashBytes = null;
			byte[] sigValue = null;
			try {
				// NONE treats the caller's data as the already-computed hash; every other
				// algorithm is digested using its algoName.
				switch (hashAlgo) {
				case NONE:
					hashBytes = data;
					break;
				default:
					hashBytes = EngineHelper.digest(data, hashAlgo.algoName());
					break;
				}
				KoalEcPrivateKey koalPrvKey = null;
				// Keys of another class are re-parsed from their encoding only to obtain the curve
				// parameters; a parse failure escapes as a RuntimeException and is then wrapped by
				// the outer catch.
				if ((prvKey instanceof KoalEcPrivateKey)) {
					koalPrvKey = (KoalEcPrivateKey) prvKey;
				} else {
					try {
						koalPrvKey = KoalEcPrivateKey
								.createInstance(prvKey.getEncoded());
					} catch (Exception e1) {
						e1.printStackTrace();
						throw new RuntimeException(e1);
					}
				}

				// The curve order n sets how many leading hash bits go into e.
				ECParameterSpec params = koalPrvKey.getParams();
				BigInteger n = params.getOrder();

				Sm2DSASigner sm2Signer = new Sm2DSASigner();
				BigInteger E = calculateE(n, hashBytes);
				BigInteger[] result = sm2Signer
						.signWithHash(prvKey, E, null);
				
				// r and s are packed into an ECDSASignature structure and its encoding is
				// returned, which is the form verify decodes.
				ECDSASignature s = new ECDSASignature("signature",result[0],result[1]);
				sigValue = s.encode();
				return sigValue;

			} catch (Exception e) {
				String error = "SM2 Engine sign fail: " + e.getMessage();
				logger.error(error);
				throw new EMException(error, e);
			}
		}
	}
	
	//calculate the numeric value of the leftmost min(N, outlen) bits of hash
	public BigInteger calculateE(BigInteger n, byte[] message) {
		// With a 256-bit order and a 20-byte SHA-1 hash, 256 > 160, so the whole hash is used as
		// an unsigned number.
		if (n.bitLength() > message.length * 8) {
			return new BigInteger(1, message);
		} else {
			// Otherwise the hash is cut to n.bitLength()/8 leading bytes: a 64-byte SHA-512 hash
			// with a 256-bit order keeps its first 32 bytes, and a 32-byte SHA-256 hash is kept
			// whole (256 is not > 256).
			byte[] trunc = new byte[n.bitLength() / 8];
			System.arraycopy(message, 0, trunc, 0, trunc.length);
			return new BigInteger(1, trunc);
		}
	}

	public boolean verify(byte[] pubKey, byte[] data, byte[] sigBytes)
			throws EMException {
		return verify(pubKey, data, sigBytes, SIG_ALG_NAME);
	}

	public boolean verify(byte[] pubKey, byte[] data, byte[] sigBytes,
			String sigAlgName) throws EMException {
		KoalEcPublicKey publicKey = null;
		try {
			publicKey = KoalEcPublicKey.createInstance(pubKey);
		} catch (Exception e) {
			String base64StringPubKey = new String(Base64.encode(pubKey));
			String error = "KoalEcPublicKey createInstance fail: "
					+ e.getMessage();
			error += "" + base64StringPubKey;
			logger.error(error);
			throw new EMException(error, e);
		}
		return verify(publicKey, data, sigBytes, sigAlgName);
	}

	public boolean verify(PublicKey pubKey, byte[] data, byte[] sigBytes)
			throws EMException {
		return verify(pubKey, data, sigBytes, SIG_ALG_NAME);
	}

	/**
	 * Verification follows the same dispatch as sign, so a signature only checks out when both
	 * sides use the same sigAlgName.
	 */
	public boolean verify(PublicKey pubKey, byte[] data, byte[] sigBytes,
			String sigAlgName) throws EMException {
		HashAlgo hashAlgo = EngineHelper.getDigestMethod(sigAlgName);
		if (pubKey instanceof RSAPublicKey) {
			switch (hashAlgo) {
			case SHA1:
				return EngineHelper.sha1RSAVerify(pubKey, data, sigBytes);
			case SHA256:
				return EngineHelper.sha256RSAVerify(pubKey, data, sigBytes);
			default:
				throw new EMException("不支持使用RSA私钥进行SHA1和SHA256之外的签名算法");
			}

		} else {
			try {
				// Only SM3 returns here; every other value, including NONE, falls through to the
				// local e computation.
				switch (hashAlgo) {
				case SM3:
					return sm2Engine.verify(pubKey, data, sigBytes);
				}
				// as in sign, NONE takes the data itself
				byte[] hashBytes = hashAlgo == HashAlgo.NONE ? data : EngineHelper.digest(data, hashAlgo
						.algoName());
				
				KoalEcPublicKey koalPubKey = null;
				// As in sign, a public key of another class is re-parsed only to obtain the curve
				// order.
				if ((pubKey instanceof KoalEcPublicKey)) {
					koalPubKey = (KoalEcPublicKey) pubKey;
				} else {
					try {
						koalPubKey = KoalEcPublicKey
								.createInstance(pubKey.getEncoded());
					} catch (Exception e1) {
						e1.printStackTrace();
						throw new RuntimeException(e1);
					}
				}

				ECParameterSpec params = koalPubKey.getParams();
				BigInteger n = params.getOrder();

				Sm2DSASigner sm2Signer = new Sm2DSASigner();
				BigInteger e = calculateE(n, hashBytes);
				
				// The signature bytes must be the encoded r,s structure that sign produces; a
				// malformed encoding throws and is wrapped as a verify failure rather than
				// returning false.
				ECDSASignature signature =  new ECDSASignature();
				signature.decode(sigBytes);
				return sm2Signer.verifyWithHash(koalPubKey, e, (BigInteger)signature.getR().getValue(), (BigInteger)signature.getS().getValue());

			} catch (Exception e) {
				String error = "SM2 Engine verify fail: " + e.getMessage();
				logger.error(error);
				throw new EMException(error, e);
			}
		}
	}

	/**
	 * Allocates the requested length and fills it; a negative length fails with
	 * NegativeArraySizeException before any random source is touched.
	 */
	public byte[] getRandom(int nRndLength) throws EMException {
		byte[] re = new byte[nRndLength];
		getRandom(re);
		return re;
	}

	/**
	 * A new SecureRandom is obtained on every call, and any failure, including the fallback
	 * lookup, is wrapped in an EMException.
	 */
	public void getRandom(byte[] buffer) throws EMException {
		try {
			SecureRandom m_random = null;

			if (!IBMSecureRandom) {
				try {
					m_random = SecureRandom.getInstance("");
				} catch (NoSuchAlgorithmException nsae) {
					IBMSecureRandom = true;
					m_random = SecureRandom.getInstance("IBMSecureRandom");
				}
			} else {
				m_random = SecureRandom.getInstance("IBMSecureRandom");
			}

			// The clock seed is applied before drawing bytes.
			m_random.setSeed(System.currentTimeMillis());
			m_random.nextBytes(buffer);
		} catch (Exception ex) {
			String error = "SM2 Engine getRandom fail: " + ex.getMessage();
			logger.error(error);
			throw new EMException(error, ex);
		}
	}

	/**
	 * Uses the JCA KeyGenerator for the given algorithm name with its default size; the returned
	 * key is not added to symmetricKeyPool.
	 */
	public SecretKey genSymmetricKey(String algo) throws EMException {
		SecretKey key = null;
		try {
			KeyGenerator keygen = KeyGenerator.getInstance(algo);
			key = keygen.generateKey();
			return key;
		} catch (Exception ex) {
			String error = "SM2 Engine genSymmetricKey fail: " + ex.getMessage();
			logger.error(error);
			throw new EMException(error, ex);
		}
	}

	/**
	 * Returns a fresh array copy of the pool, so changing the array does not change the pool.
	 */
	public SecretKey[] getAllSymmetricKeyStoreInEm() throws EMException {
		return symmetricKeyPool
				.toArray(new SecretKey[symmetricKeyPool.size()]);
	}

	public void delAllSymmetricKeyStoreInEm() throws EMException {
		symmetricKeyPool.clear();
	}

	public void delSymmetricKeyStoreInEm(SecretKey key) throws EMException {
		symmetricKeyPool.remove(key);
	}

	/**
	 * Wraps raw key bytes by algorithm. DES and DESede go through SecretKeyFactory, and any
	 * failure, such as fewer than 8 or 24 key bytes, is printed and yields null instead of an
	 * exception. SM1 and SSF33 become EMSecretKey, and SM4 becomes Sm4SecretKey.
	 */
	public SecretKey importSymmetricKeyStoreInEm(byte[] keydata, String algoId)
			throws EMException {
		SymmAlgo algo = SymmAlgo.algoNameOf(algoId);
		switch (algo) {
		case DES:
			try {
				SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algo
						.toString());
				DESKeySpec ks = new DESKeySpec(keydata);

				return keyFactory.generateSecret(ks);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		case DESEDE:
			try {
				SecretKeyFactory keyFactoryDesede = SecretKeyFactory
						.getInstance(algo.toString());
				DESedeKeySpec ksDesede = new DESedeKeySpec(keydata);
				return keyFactoryDesede.generateSecret(ksDesede);
			} catch (Exception e) {
				e.printStackTrace();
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

	public EncryptSecretKey exportMainKey() throws EMException {
		byte[] m_mainKeyValue = new byte[16];
		new SecureRandom().nextBytes(m_mainKeyValue);
		KeyPair[] kps = getAllValidKeyPairStoreInEm();
		Random rnd = new Random();
		// Picks one valid pair at random; if no valid pair exists, nextInt(0) throws
		// IllegalArgumentException.
		int iRndnum = rnd.nextInt(kps.length);
		KeyPair kp = kps[iRndnum];

		PublicKey pk = kp.getPublic();
		String alias = EMUtils.makeKeyId(pk).toLowerCase();

		// The 16-byte main key is encrypted under the chosen public key, and the alias returned
		// with it tells importMainKey which stored pair to use.
		byte[] encryptedMainKey = pubEnc(pk, m_mainKeyValue);
		byte[] refPrvKey = kp.getPrivate().getEncoded();
		// The reference value holds an 8-byte random DES key followed by the chosen private key's
		// encoding encrypted with that DES key, all Base64-encoded, which is what importMainKey
		// splits apart.
		byte[] symKey = new byte[8];
		byte[] shiftRefPrvKey = null;
		new SecureRandom().nextBytes(symKey);
		try {
			// 前8字节为DES密钥, 其后为加密后的私钥
			byte[] encryptRefPrvKey = this.encrypt(refPrvKey, symKey);
			shiftRefPrvKey = new byte[encryptRefPrvKey.length + 8];
			System.arraycopy(symKey, 0, shiftRefPrvKey, 0, 8);
			System.arraycopy(encryptRefPrvKey, 0, shiftRefPrvKey, 8,
					encryptRefPrvKey.length);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String refValue = new String(Base64.encode(shiftRefPrvKey));
		return new EncryptSecretKey(new String(Base64
				.encode(encryptedMainKey)), alias, refValue);
	}

	/**
	 * Accepts only ciphertexts longer than 32 bytes after Base64 decoding. It decrypts with the
	 * stored private key named by the alias and, if that fails, rebuilds the private key from
	 * refValue and retries.
	 */
	public SecretKey importMainKey(String keydata, String algo, String refValue,
			String pubkeyAlias) throws EMException {
		byte[] encryptKeyValue = Base64.decode(keydata.getBytes());
		if (encryptKeyValue.length > 32) {
			String realalias = pubkeyAlias;
			// An alias such as "abc||1f2e" is reduced to "1f2e"; a "||" at position 0 is not
			// stripped because the check needs index > 0.
			int index = pubkeyAlias.indexOf("||");
			if(index>0){
				realalias = pubkeyAlias.substring(index+2);
			}
			KeyPair kp = getKeyPair(realalias.getBytes());
			if (kp == null) {
				throw ErrorCode.EM_UNKNOWN_ERROR.toEmException(":无法找到加密机中解密主密钥的对应密钥");
			}
			byte[] plainMainKey = null;
			try {
				plainMainKey = priDec(kp.getPrivate(), encryptKeyValue);
			} catch (Exception ex) {
				// 这里进行引用的密钥对进行恢复
				if (refValue == null) {
					throw ErrorCode.EM_UNKNOWN_ERROR.toEmException(":数据不完整缺少refValue，请联系技术人员");
				}
				// refValue must be longer than 500 characters before recovery is tried; shorter
				// values fail straight away.
				if(refValue.length()<=500){
					throw ErrorCode.EM_UNKNOWN_ERROR.toEmException("");
				}

				try {

					// Reverses exportMainKey's layout: the first 8 bytes are the DES key and the
					// remainder is the DES-encrypted private key encoding.
					byte[] shiftRefPrvKey = Base64.decode(refValue.getBytes());
					byte[] symKey = new byte[8];
					System.arraycopy(shiftRefPrvKey, 0, symKey, 0, 8);
					byte[] encryptRefPrvKey = new byte[shiftRefPrvKey.length - 8];
					System.arraycopy(shiftRefPrvKey, 8, encryptRefPrvKey, 0,
							shiftRefPrvKey.length - 8);

					byte[] refPrvKey = decrypt(encryptRefPrvKey, symKey);
					PrivateKey prvkey = EMUtils.getPrvKey(refPrvKey);
					plainMainKey = priDec(prvkey, encryptKeyValue);

				} catch (Exception ex1) {
					throw ErrorCode.EM_UNKNOWN_ERROR.toEmException("");
				}
			}

			SecretKey key = null;
			// Algorithm names starting with DES or NULL (case-insensitive) go through
			// importSymmetricKeyStoreInEm; all others wrap the plaintext as an EMSecretKey.
			if (algo.toUpperCase().startsWith("DES")
					|| algo.toUpperCase().startsWith("NULL")) {
				key = this.importSymmetricKeyStoreInEm(plainMainKey, algo);
			} else {
				key = new EMSecretKey(plainMainKey);
			}
			return key;
		} else {
			throw ErrorCode.EM_UNKNOWN_ERROR.toEmException(":不支持的主密钥导入方法");
		}
	}

	private byte[] encrypt(byte[] src, byte[] key) throws Exception {
		return cipherHelp(Cipher.ENCRYPT_MODE, src, key);
	}

	private byte[] decrypt(byte[] src, byte[] key) throws Exception {
		return cipherHelp(Cipher.DECRYPT_MODE, src, key);
	}

	/**
	 * Builds a DES key from the first 8 bytes of key and runs the provider's default "DES"
	 * transformation with a fresh SecureRandom; encrypt and decrypt share this so exportMainKey's
	 * output can be reversed in importMainKey.
	 */
	private byte[] cipherHelp(int type, byte[] src, byte[] key)
			throws Exception {
		SecureRandom sr = new SecureRandom();
		DESKeySpec dks = new DESKeySpec(key);

		SecretKeyFactory keyFactory = SecretKeyFactory
				.getInstance(DES);
		SecretKey securekey = keyFactory.generateSecret(dks);
		Cipher cipher = Cipher.getInstance(DES);
		cipher.init(type, securekey, sr);
		return cipher.doFinal(src);
	}

	public byte[] symmetricEnc(SecretKey key, byte[] data, String algoId)
			throws EMException {
		return symmetric(Cipher.ENCRYPT_MODE, key, data, algoId);
	}

	/**
	 * Imports a temporary key from the raw bytes, runs the cipher, then removes that key from the
	 * pool; decryption below does the same.
	 */
	public byte[] symmetricEnc(byte[] keyValue, byte[] data, String algoId)
			throws EMException {
		SecretKey mKey = importSymmetricKeyStoreInEm(keyValue, algoId);
		byte[] result = symmetric(Cipher.ENCRYPT_MODE, mKey, data, algoId);
		delSymmetricKeyStoreInEm(mKey);
		return result;
	}

	public byte[] symmetricDec(SecretKey key, byte[] data, String algoId)
			throws EMException {
		return symmetric(Cipher.DECRYPT_MODE, key, data, algoId);
	}

	public byte[] symmetricDec(byte[] keyValue, byte[] data, String algoId)
			throws EMException {
		SecretKey mKey = importSymmetricKeyStoreInEm(keyValue, algoId);
		byte[] result = symmetric(Cipher.DECRYPT_MODE, mKey, data, algoId);
		delSymmetricKeyStoreInEm(mKey);
		return result;
	}

	/**
	 * Keys other than EMSecretKey and Sm4SecretKey go to a JCA Cipher built from algoId.
	 * EMSecretKey and Sm4SecretKey keys must name SM4 and are processed by the Sm4 class, with
	 * mode and padding parsed from the same algoId.
	 */
	protected byte[] symmetric(int mode, SecretKey key, byte[] data,
			String algoId) throws EMException {
		if (!(key instanceof EMSecretKey) && !(key instanceof Sm4SecretKey)) {
			SecureRandom sr = new SecureRandom();
			byte[] result = null;
			try {
				Cipher cipher = null;

				cipher = Cipher.getInstance(algoId);
				// Any algoId containing "CBC" gets the iv field as its IV; others are initialized
				// without one.
				if (algoId.indexOf("CBC")!=-1) {
					IvParameterSpec param = new IvParameterSpec(iv);
					cipher.init(mode, key, param, sr);
				} else {
					cipher.init(mode, key, sr);
				}
				result = cipher.doFinal(data);
				return result;
			} catch (Exception ex) {
				String appendMessage = "" + ex.getMessage() + "(algoid: "
						+ algoId + ")";
				throw ErrorCode.EM_UNKNOWN_ERROR.toEmException(appendMessage);
			}
		}

		// This check runs only for EMSecretKey and Sm4SecretKey keys, so such a key with a DES or
		// other non-SM4 algoId is rejected here.
		SymmAlgo algo = SymmAlgo.algoNameOf(algoId);
		if (algo != SymmAlgo.SM4) {
			String appendMessage = "文件加密机无法支持的算法[" + algoId + "]";
			throw ErrorCode.EM_UNKNOWN_ERROR.toEmException(appendMessage);
		}

		SymEncryptMode seMode = SymEncryptMode.modeNameOf(algoId);
		PaddingMode paddingMode = PaddingMode.modeNameOf(algoId);
		byte[] keyValue = null;
		if(key instanceof Sm4SecretKey){
			Sm4SecretKey sm4Key = (Sm4SecretKey) key;
			keyValue = sm4Key.getKeyValue();
		}else{
			EMSecretKey sm4Key = (EMSecretKey) key;
			keyValue = sm4Key.getEncoded();
		}
		byte[] IV = null;
		// ECB leaves IV null, which selects sm4Ecb below. Any other mode needs init params: the IV
		// comes from getCbcIV, or the iv field when that is null.
		switch (seMode) {
		case ECB:
			break;
		default:
			if (m_params == null) {
				throw ErrorCode.KE_EM_NOT_IV.toEmException();
			} else {
				if (m_params != null) {
					byte[] tmpIV = m_params.getCbcIV();
					if (tmpIV == null) {
						tmpIV = iv;
					}
					// CBC-64需要补齐16字节
					if (tmpIV.length == 8) {
						// An 8-byte IV is doubled to 16 bytes, e.g. b0..b7 becomes b0..b7 b0..b7;
						// a 16-byte IV is used as is and any other length throws
						// EM_CBC_NOT_OR_BAD_IV.
						byte[] tmp = new byte[16];
						System.arraycopy(tmpIV, 0, tmp, 0, 8);
						System.arraycopy(tmpIV, 0, tmp, 8, 8);
						IV = tmp;
					} else if (tmpIV.length == 16) {
						IV = tmpIV;
					} else {
						throw ErrorCode.EM_CBC_NOT_OR_BAD_IV.toEmException();
					}
				} else {
					if (IV == null) {
						throw ErrorCode.EM_CBC_NOT_OR_BAD_IV.toEmException();
					}
				}
			}
		}

		byte[] TmpIn = null;
		// On encryption PKCS5Padding pads to a 16-byte multiple, e.g. 20 bytes become 32. Without
		// that padding the data must already be a multiple of 16. Decryption input is copied
		// without a length check.
		if (mode == Cipher.ENCRYPT_MODE) {
			switch (paddingMode) {
			case PKCS5Padding:
				TmpIn = this.doPadding(data, 16);
				break;
			default:
				this.CheckBlockNSize(data, 16);
				TmpIn = new byte[data.length];
				System.arraycopy(data, 0, TmpIn, 0, data.length);
				break;
			}
		} else {
			TmpIn = new byte[data.length];
			System.arraycopy(data, 0, TmpIn, 0, data.length);
		}
		
		boolean doEncrypt = true;
		switch (mode) {
		case Cipher.DECRYPT_MODE:
			doEncrypt = false;
			break;
		default:
			doEncrypt = true;
			break;
		}
		Sm4 sm4 = new Sm4();
		byte[] result = null;
		// A null IV means ECB was chosen above; otherwise CBC runs with the 16-byte IV.
		if(IV==null){
			result =  sm4.sm4Ecb(keyValue, TmpIn, doEncrypt);
		}else{
			result =  sm4.sm4Cbc(keyValue, TmpIn, IV, doEncrypt);
		}
		// After decryption, PKCS5 padding is removed and bad padding is reported as
		// EM_PADDING_ERROR; other padding modes return the block output unchanged.
		if (mode == Cipher.DECRYPT_MODE) {
			switch (paddingMode) {
			case PKCS5Padding:
				PKCS5Padding padding = new PKCS5Padding();
				try {
					return padding.decode(result);
				} catch (BadPaddingException e) {
					throw ErrorCode.EM_PADDING_ERROR.toEmException();
				}
			default:
				return result;
			}
		} else {
			return result;
		}
	}

	public byte[] genPKCS10Req(KeyPair kp, String DN) throws EMException {
		return genPKCS10Req(kp, DN, SIG_ALG_NAME);
	}

	public byte[] genPKCS10Req(KeyPair kp, String DN, String sigAlgName)
			throws EMException {
		try {
			// Passes this engine to the helper, and any failure is wrapped with a
			// request-generation message.
			return EngineHelper.genPKCS10Req(this, kp, DN, sigAlgName);
		} catch (Exception e) {
			throw new EMException("生成PKCS10请求失败: " + e.getMessage(), e);
		}
	}

	/**
	 * Signs a fixed message and verifies it with the given public key; any EMException on either
	 * step yields false instead of propagating.
	 */
	public boolean checkPair(PublicKey pubkey, PrivateKey prvKey) {
		boolean ret = false;
		try {
			byte[] sig = sign(prvKey, "".getBytes());
			ret = verify(pubkey, "".getBytes(), sig);
		} catch (EMException e) {
			;
		}
		return ret;
	}

	public String getVersionDesc() {
		return "SM2FileEngine 1.1";
	}

	public EngineType getType() {
		return EngineType.SM2FILE;
	}

	public String getEngineDesc() {
		return "";
	}

	public KeyType[] enumKeyType() {
		return new KeyType[] { KeyType.SM2 };
	}

	public SymmAlgo[] enumSymmAlgo() {
		return new SymmAlgo[] { SymmAlgo.DES, SymmAlgo.DESEDE,
				SymmAlgo.SM4};
	}

	/**
	 * Generates bytesLen random bytes, encrypts them with the public key of the pair at keyIndex,
	 * and stores the plaintext in the key slot. The result holds the slot handle and the
	 * ciphertext.
	 */
	public EMSecretKey GenerateKeyWithIPK(int keyIndex, int bytesLen)
			throws EMException {
		byte[] m_mainKeyValue = new byte[bytesLen];
		new SecureRandom().nextBytes(m_mainKeyValue);
		KeyPair kp = getKeyPair(keyIndex);

		byte[] encryptedMainKey = pubEnc(kp.getPublic(), m_mainKeyValue);
		byte[] handle = null;
		try {
			handle = keySlot.store(m_mainKeyValue);
		} catch (Exception e) {
			throw new EMException(e);
		}
		return new EMSecretKey(handle, encryptedMainKey);
	}

	/**
	 * Decrypts the content with the private key at keyIndex, stores the plaintext in the key slot,
	 * and returns the handle with the original ciphertext.
	 */
	public EMSecretKey ImportKeyWithISK(int keyIndex, byte[] encryptedContent)
			throws EMException {
		KeyPair kp = getKeyPair(keyIndex);
		byte[] plainKey = priDec(kp.getPrivate(), encryptedContent);
		byte[] handle = null;
		try {
			handle = keySlot.store(plainKey);
		} catch (Exception e) {
			throw new EMException(e);
		}
		return new EMSecretKey(handle, encryptedContent);
	}

	/**
	 * Same as GenerateKeyWithIPK, except the key is encrypted under a caller-supplied public key
	 * rather than a stored pair.
	 */
	public EMSecretKey GenerateKeyWithEPK(PublicKey pubKey, int bytesLen)
			throws EMException {
		byte[] m_mainKeyValue = new byte[bytesLen];
		new SecureRandom().nextBytes(m_mainKeyValue);
		byte[] encryptedMainKey = pubEnc(pubKey, m_mainKeyValue);
		byte[] handle = null;
		try {
			handle = keySlot.store(m_mainKeyValue);
		} catch (Exception e) {
			throw new EMException(e);
		}
		return new EMSecretKey(handle, encryptedMainKey);
	}

	/**
	 * Stores bytesLen random bytes in the key slot and returns the handle together with those same
	 * plaintext bytes.
	 */
	public EMSecretKey GenerateKeyWithKEK(SymmAlgo algo, int keyIndex,
			int bytesLen) throws EMException {
		byte[] m_mainKeyValue = new byte[bytesLen];
		new SecureRandom().nextBytes(m_mainKeyValue);
		byte[] handle = null;
		try {
			handle = keySlot.store(m_mainKeyValue);
		} catch (Exception e) {
			throw new EMException(e);
		}
		return new EMSecretKey(handle, m_mainKeyValue);
	}

	/**
	 * The content is stored in the key slot exactly as given and returned alongside the handle.
	 */
	public EMSecretKey ImportKeyWithKEK(SymmAlgo algo, int keyIndex,
			byte[] encryptedContent) throws EMException {
		byte[] plainKey = encryptedContent;
		byte[] handle = null;
		try {
			handle = keySlot.store(plainKey);
		} catch (Exception e) {
			throw new EMException(e);
		}
		return new EMSecretKey(handle, encryptedContent);
	}

	/**
	 * 检查数据的长度是否为BlockSize的整数倍
	 * 
	 * @param data
	 *            要检查的内容
	 * @param BlockSize
	 *            检查的位数
	 * @throws EMException
	 *             如果不满足抛出异常
	 */
	protected void CheckBlockNSize(byte[] data, int BlockSize)
			throws EMException {
		int i = 0;
		// For a 33-byte input with block size 16 the remainder is 1, so it throws; empty input has
		// remainder 0 and passes.
		i = data.length % BlockSize;
		if (i > 0) {
			throw ErrorCode.KE_EM_UNREC_BLOCK.toEmException();
		}
	}

	/**
	 * 做指定的数据的填充，填充的方式是 PKCS5
	 * 
	 * @param data
	 *            待填充的数据
	 * @param BlockSize
	 *            填充的中块大小
	 * @return 填充后的数据
	 * @throws EMException
	 *             填充错误
	 */
	protected byte[] doPadding(byte[] data, int BlockSize) throws EMException {
		// Encodes through PKCS5Padding and turns its IllegalBlockSizeException into
		// EM_PADDING_ERROR.
		PKCS5Padding padding = new PKCS5Padding();
		try {
			return padding.encode(data, BlockSize);
		} catch (IllegalBlockSizeException e) {
			throw ErrorCode.EM_PADDING_ERROR.toEmException();
		}
	}
	
}
