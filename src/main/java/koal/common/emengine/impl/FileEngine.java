/*
 * Implements the engine in software on top of BaseEngineImpl. Initialisation picks a directory and
 * creates the key store there when it holds no readable private key. It then loads the pairs into
 * storeKeyPairs, which exportKeyPair serves by index. sign and priDec first unwrap EMRSAPrivateKey
 * wrappers through softPrivateKey. Symmetric work runs through EngineHelper with the IV from
 * initParams or the interface default. The session-key methods draw random bytes, may wrap them
 * with a store key pair or a given public key, and hand the plain value to MockSecurityKeySlot.
 */
package koal.common.emengine.impl;

import kl.security.asn1.Null;
import kl.security.pki.pkcs1.Identifiers;
import kl.security.pki.x509.Time;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

import koal.common.emengine.EMException;
import koal.common.emengine.EMRSAPrivateKey;
import koal.common.emengine.EMSecretKey;
import koal.common.emengine.EMUtils;
import koal.common.emengine.EncryptSecretKey;
import koal.common.emengine.Engine;
import koal.common.emengine.EngineType;
import koal.common.emengine.InitParams;
import koal.common.emengine.KeyType;
import koal.common.emengine.SymmAlgo;
import koal.common.emengine.util.Base64;
import koal.common.emengine.util.EngineHelper;
import koal.common.emengine.util.IOStreamUtils;
import koal.common.emengine.util.RSAUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文件密钥库引擎（RSA）：私钥保存在 FileEngineStore.jks（JKS，库口令与密钥口令均为 koaljkspasswd），
 * 公钥以 Base64 保存在 FileEngineStore.pub（别名 = 公钥 ID 的小写），两者位于密钥库目录中。
 * 初始化时若密钥库不存在或没有有效私钥，自动生成 endKeyIndex + 1 对密钥；按别名排序后第 i 对即索引 i。
 * 签名、验签、加解密均以软件方式完成。
 */
public class FileEngine extends BaseEngineImpl {

	private static final Logger mLog = LoggerFactory.getLogger(FileEngine.class);

	/**
	 * Used both as the store password and as each entry's key password. If it changes, loadJks
	 * throws for an existing store instead of that store being regenerated.
	 */
	public static final String KOAL_JKS_PWD = "koaljkspasswd";
	public static final String KOAL_JKS_STORE_FILE = "FileEngineStore.jks";
	public static final String KOAL_PUBLICKEY_STORE_FILE = "FileEngineStore.pub";

	/**
	 * Default algorithm for every overload that takes no sigAlgName, for genPKCS10Req(keyPair,
	 * subjectDN) and for the self-signed certificates.
	 */
	public static final String SIG_ALG_NAME = "SHA1withRSA";

	/** 密钥库自签名证书的有效期（年） */
	private static final int CERT_VALID_YEARS = 10;

	/**
	 * Created eagerly and returned by getInstance; the protected constructor still lets subclasses
	 * create their own instances.
	 */
	private static final FileEngine engine = new FileEngine();

	/**
	 * Null until initializeImpl succeeds.
	 */
	protected String filepath = null;
	/**
	 * Replaced on every initialisation. Before the first one it is null, and storeInSlot then
	 * fails with an EMException.
	 */
	protected MockSecurityKeySlot keySlot = null;

	/** 按别名排序的密钥对 */
	private List<KeyPair> storeKeyPairs = new ArrayList<KeyPair>();

	/**
	 * Held only in this list, so each FileEngine instance starts with an empty pool.
	 */
	private List<SecretKey> symmetricKeyPool = new ArrayList<SecretKey>();

	protected FileEngine() {
	}

	public static Engine getInstance() {
		return engine;
	}

	/**
	 * 密钥库中密钥对的模长。
	 */
	protected int getKeySize() {
		// A subclass can override this together with the two file-name methods to keep a
		// differently sized store in the same directory without clashing.
		return 1024;
	}

	protected String getJksStoreFile() {
		return KOAL_JKS_STORE_FILE;
	}

	protected String getPubKeyStoreFile() {
		return KOAL_PUBLICKEY_STORE_FILE;
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	// ------------------------------------- 密钥库 ------------------------------------------------------
	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 确定密钥库目录（InitParams 的存储路径、系统属性 koal.keystore.path、java.ext.dirs 的第一项），
	 * 然后加载密钥库，密钥库为空时生成。
	 */
	@Override
	protected void initializeImpl(InitParams params) throws Exception {
		// Candidates are tried in order: params, then the koal.keystore.path system property, then
		// java.ext.dirs. A blank value moves on to the next candidate.
		String path = params.getStorePath();
		if (path == null || path.trim().equals("")) {
			path = System.getProperty("koal.keystore.path");
		}
		if (path == null || path.trim().equals("")) {
			path = System.getProperty("java.ext.dirs");
			// Only the first entry of java.ext.dirs is used; for example "/a/ext:/b/ext" on a ':'
			// separator gives "/a/ext".
			if (path != null && path.indexOf(File.pathSeparator) != -1) {
				path = path.substring(0, path.indexOf(File.pathSeparator));
			}
		}
		// The last candidate is not checked for blankness; it must name an existing directory or
		// initialisation stops here.
		if (path == null || !new File(path).isDirectory()) {
			throw new EMException("文件加密机密钥库目录不存在: " + path);
		}
		filepath = path;
		keySlot = new MockSecurityKeySlot(filepath);

		String jksFile = filepath + File.separator + getJksStoreFile();
		String pubkeyFile = filepath + File.separator + getPubKeyStoreFile();
		// Keys are generated only when no private key can be read at all. For example, endKeyIndex
		// 9 yields 10 pairs, but a store that already has 3 readable keys is kept unchanged.
		if (calcValidKeySize(jksFile) == 0) {
			initGenKeyPairStore(jksFile, pubkeyFile, params.getEndKeyIndex() + 1);
		}
		// Runs after generation as well, so the freshly written files are read back through the
		// same path as existing ones.
		loadKeyPairStore(jksFile, pubkeyFile);
	}

	/**
	 * 密钥库中可以取出的私钥个数，文件不存在时为 0。
	 */
	private int calcValidKeySize(String jksFile) throws EMException {
		if (!new File(jksFile).exists()) {
			return 0;
		}
		KeyStore store = loadJks(jksFile);
		int validPrvKeySize = 0;
		try {
			Enumeration<String> aliases = store.aliases();
			while (aliases.hasMoreElements()) {
				String alias = aliases.nextElement();
				try {
					// An entry that fails to load is logged and skipped, so it only lowers the
					// count; a store that cannot be opened throws from loadJks instead.
					if (store.isKeyEntry(alias) && store.getKey(alias, KOAL_JKS_PWD.toCharArray()) != null) {
						validPrvKeySize++;
					}
				} catch (Exception ex) {
					warnTrace("读取私钥 '" + alias + "'", ex);
				}
			}
		} catch (Exception e) {
			throw new EMException("无法读取私钥文件 '" + jksFile + "': " + e.getMessage(), e);
		}
		return validPrvKeySize;
	}

	private KeyStore loadJks(String jksFile) throws EMException {
		FileInputStream fis = null;
		try {
			KeyStore store = KeyStore.getInstance("JKS");
			fis = new FileInputStream(jksFile);
			store.load(fis, KOAL_JKS_PWD.toCharArray());
			return store;
		} catch (Exception e) {
			throw new EMException("无法加载私钥文件 '" + jksFile + "': " + e.getMessage(), e);
		} finally {
			// The stream is closed on success and on failure alike.
			IOStreamUtils.iStreamClose(fis);
		}
	}

	/**
	 * 生成 count 对密钥，私钥（附自签名证书）写入 JKS，公钥写入 .pub 文件。
	 */
	private void initGenKeyPairStore(String jksFile, String pubkeyFile, int count) throws EMException {
		// Progress is printed to standard output, not to mLog.
		System.out.print("生成文件加密机密钥库 '" + jksFile + "'，共 " + count + " 对 " + getKeySize() + " 位 RSA 密钥 ... ");
		FileOutputStream fos = null;
		try {
			KeyStore store = KeyStore.getInstance("JKS");
			// Loading with a null stream creates an empty store to fill.
			store.load(null, KOAL_JKS_PWD.toCharArray());
			Properties propsPubKey = new Properties();
			for (int i = 0; i < count; i++) {
				KeyPair keyPair = genKeyPair(getKeySize());
				// The lowercase key ID is the shared link between the JKS entry and the .pub
				// property, and loadKeyPairStore matches the two by it.
				String alias = EMUtils.makeKeyId(keyPair.getPublic()).toLowerCase();
				Certificate[] chain = new Certificate[] { selfSignedCert(keyPair, i) };
				store.setKeyEntry(alias, keyPair.getPrivate(), KOAL_JKS_PWD.toCharArray(), chain);
				propsPubKey.put(alias, EMUtils.makeBase64PubKey(keyPair.getPublic()));
			}

			// The JKS file is written before the public-key file.
			fos = new FileOutputStream(jksFile);
			store.store(fos, KOAL_JKS_PWD.toCharArray());
			// Closed explicitly before fos is reused; the finally block closes the second stream,
			// or whichever one is open when an exception occurs.
			fos.close();

			fos = new FileOutputStream(pubkeyFile);
			propsPubKey.store(fos, "KOAL LOCAL KEY STORE PUBKEY INDEX");
			fos.close();
		} catch (Exception e) {
			throw new EMException("无法生成文件加密机密钥库，原因: " + e.getMessage(), e);
		} finally {
			IOStreamUtils.oStreamClose(fos);
		}
		System.out.println("完成。");
	}

	/**
	 * JKS 私钥条目必须附证书链：为密钥对做一张自签名证书（SHA1WithRSA）。
	 */
	private Certificate selfSignedCert(KeyPair keyPair, int index) throws Exception {
		// Built with the package's own ASN.1 classes and then parsed back by CertificateFactory,
		// because setKeyEntry needs a JCA Certificate chain.
		kl.security.pki.x509.Certificate cert = new kl.security.pki.x509.Certificate("certificate");
		// Serial numbers start at 1 for pair 0.
		cert.getSerialNumber().setValue(BigInteger.valueOf(index + 1));
		cert.setAlgorithmIdentifierValues(Identifiers.sha1WithRSAEncryption, new Null("null"));
		String dn = "CN=" + getClass().getSimpleName() + " Key " + (index + 1);
		cert.getIssuer().addRDNs(dn);
		cert.getSubject().addRDNs(dn);
		long now = System.currentTimeMillis();
		setTime(cert.getValidity().getNotBefore(), new Date(now));
		// 365L keeps the product in long: 10*365*24*3600*1000 is 315,360,000,000, which overflows
		// int. Leap days are not counted.
		setTime(cert.getValidity().getNotAfter(), new Date(now + CERT_VALID_YEARS * 365L * 24 * 3600 * 1000));
		cert.getSubjectPublicKeyInfo().setPublicKeyValue(keyPair.getPublic());

		// The DER of the to-be-signed part is signed with SHA1withRSA, which matches the algorithm
		// identifier set above.
		byte[] sig = RSAUtil.sign((RSAPrivateKey) keyPair.getPrivate(), SIG_ALG_NAME, cert.getToBeSigned().encode());
		cert.getSignature().setValue(sig);

		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		return cf.generateCertificate(new ByteArrayInputStream(cert.encode()));
	}

	private static void setTime(Time time, Date date) {
		// Always writes UTCTime.
		time.setActual(time.getUTCTime());
		time.getUTCTime().setValue(date);
	}

	/**
	 * 将密钥库中有公钥对应的密钥对按别名排序后载入内存。
	 */
	private void loadKeyPairStore(String jksFile, String pubkeyFile) throws EMException {
		// The .pub file is read first; if it is missing, loading fails even when the JKS file is
		// present.
		Properties pubkeyPool = new Properties();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(pubkeyFile);
			pubkeyPool.load(fis);
		} catch (Exception e) {
			throw new EMException("无法加载公钥文件 '" + pubkeyFile + "': " + e.getMessage(), e);
		} finally {
			IOStreamUtils.iStreamClose(fis);
		}

		KeyStore store = loadJks(jksFile);
		// The TreeMap sorts the pairs by alias, and that order defines the key index. For example,
		// aliases "b1…" and "a7…" give "a7…" index 0.
		TreeMap<String, KeyPair> keyPairs = new TreeMap<String, KeyPair>();
		try {
			Enumeration<String> aliases = store.aliases();
			while (aliases.hasMoreElements()) {
				String alias = aliases.nextElement();
				// Certificate-only entries are skipped, as are key entries without a public-key
				// line.
				if (!store.isKeyEntry(alias)) {
					continue;
				}
				String b64PubKey = pubkeyPool.getProperty(alias);
				if (b64PubKey == null) {
					mLog.warn("Can't find it's pub key in store: " + alias);
					continue;
				}
				Key prvKey = store.getKey(alias, KOAL_JKS_PWD.toCharArray());
				// The public key comes from the .pub file, not from the certificate stored with
				// the entry.
				PublicKey pubKey = EMUtils.getRSAPubKey(Base64.decode(b64PubKey.getBytes()));
				keyPairs.put(alias, new KeyPair(pubKey, (PrivateKey) prvKey));
			}
		} catch (EMException e) {
			throw e;
		} catch (Exception e) {
			throw new EMException("无法加载私钥文件 '" + jksFile + "': " + e.getMessage(), e);
		}
		// The whole list is replaced, so indices follow the current store contents after each
		// load.
		storeKeyPairs = new ArrayList<KeyPair>(keyPairs.values());
	}

	/**
	 * 密钥库中第 index 对密钥，超出密钥库时为 null。
	 */
	@Override
	protected KeyPair exportKeyPair(int index) throws Exception {
		// Out-of-range indices give null rather than an exception; keyPairOf below turns that null
		// into an EMException.
		if (index < 0 || index >= storeKeyPairs.size()) {
			return null;
		}
		return storeKeyPairs.get(index);
	}

	/**
	 * 取出软件私钥：BaseEngineImpl 为密钥库中的私钥包装成 EMRSAPrivateKey，原私钥在其扩展参数中。
	 */
	protected PrivateKey softPrivateKey(PrivateKey prvKey) throws EMException {
		// A wrapper whose extParam is not a PrivateKey cannot be used in software and raises an
		// error; a key that is not a wrapper passes through unchanged.
		if (prvKey instanceof EMRSAPrivateKey) {
			Object extParam = ((EMRSAPrivateKey) prvKey).getExtParam();
			if (extParam instanceof PrivateKey) {
				return (PrivateKey) extParam;
			}
			throw new EMException("'" + getEngineDesc() + "' 无法使用加密机内部私钥进行软件运算");
		}
		return prvKey;
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	// ------------------------------------- 引擎信息 ----------------------------------------------------
	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	public EngineType getType() {
		return EngineType.FILE;
	}

	public String getEngineDesc() {
		return "文件加密机(RSA" + getKeySize() + ")";
	}

	public KeyType[] enumKeyType() {
		return new KeyType[] { KeyType.RSA_1024 };
	}

	public SymmAlgo[] enumSymmAlgo() {
		return new SymmAlgo[] { SymmAlgo.DES, SymmAlgo.DESEDE, SymmAlgo.SM4 };
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	// ------------------------------------- 密钥对 ------------------------------------------------------
	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	public KeyPair genKeyPair() throws EMException {
		return genKeyPair(getKeySize());
	}

	public KeyPair genKeyPair(int bits) throws EMException {
		// The new pair is not added to the store or to storeKeyPairs.
		return RSAUtil.genKeyPair(bits);
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	// ------------------------------------- 签名验签 ----------------------------------------------------
	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	public byte[] sign(byte[] prvKey, byte[] data) throws EMException {
		return sign(prvKey, data, SIG_ALG_NAME);
	}

	public byte[] sign(byte[] prvKey, byte[] data, String sigAlgName) throws EMException {
		// The encoded key is decoded by EMUtils.getRSAPrvKey and then handled like a key object.
		return sign(EMUtils.getRSAPrvKey(prvKey), data, sigAlgName);
	}

	public byte[] sign(PrivateKey prvKey, byte[] data) throws EMException {
		return sign(prvKey, data, SIG_ALG_NAME);
	}

	public byte[] sign(PrivateKey prvKey, byte[] data, String sigAlgName) throws EMException {
		// The key is unwrapped first, so a store key wrapped by BaseEngineImpl reaches
		// paramTypeCheck as the raw RSA key before the cast.
		PrivateKey key = softPrivateKey(prvKey);
		paramTypeCheck("私钥", key, RSAPrivateKey.class);
		return RSAUtil.sign((RSAPrivateKey) key, sigAlgName, data);
	}

	public boolean verify(byte[] pubKey, byte[] data, byte[] sigBytes) throws EMException {
		return verify(pubKey, data, sigBytes, SIG_ALG_NAME);
	}

	public boolean verify(byte[] pubKey, byte[] data, byte[] sigBytes, String sigAlgName) throws EMException {
		return verify(EMUtils.getRSAPubKey(pubKey), data, sigBytes, sigAlgName);
	}

	public boolean verify(PublicKey pubKey, byte[] data, byte[] sigBytes) throws EMException {
		return verify(pubKey, data, sigBytes, SIG_ALG_NAME);
	}

	public boolean verify(PublicKey pubKey, byte[] data, byte[] sigBytes, String sigAlgName) throws EMException {
		// Public keys need no unwrapping; only the RSA type is checked before the cast.
		paramTypeCheck("公钥", pubKey, RSAPublicKey.class);
		return RSAUtil.verify((RSAPublicKey) pubKey, sigAlgName, data, sigBytes);
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	// ------------------------------------- 公钥加密、私钥解密 --------------------------------------------
	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	public byte[] pubEnc(byte[] pubKey, byte[] data) throws EMException {
		return pubEnc(EMUtils.getRSAPubKey(pubKey), data);
	}

	public byte[] pubEnc(PublicKey pubKey, byte[] data) throws EMException {
		return EngineHelper.keyCipher(Cipher.ENCRYPT_MODE, pubKey, data);
	}

	public byte[] priDec(byte[] prvKey, byte[] data) throws EMException {
		return priDec(EMUtils.getRSAPrvKey(prvKey), data);
	}

	public byte[] priDec(PrivateKey prvKey, byte[] data) throws EMException {
		// The key is unwrapped here as well, so store private keys work for decryption too.
		return EngineHelper.keyCipher(Cipher.DECRYPT_MODE, softPrivateKey(prvKey), data);
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	// ------------------------------------- 对称密钥 ----------------------------------------------------
	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public SecretKey importSymmetricKeyStoreInEm(byte[] keydata, String algo) throws EMException {
		// A null result from the base class is passed back but not added to the pool.
		SecretKey key = super.importSymmetricKeyStoreInEm(keydata, algo);
		if (key != null) {
			symmetricKeyPool.add(key);
		}
		return key;
	}

	public SecretKey[] getAllSymmetricKeyStoreInEm() throws EMException {
		// Returns a new array, so later changes to the pool do not show in it.
		return symmetricKeyPool.toArray(new SecretKey[symmetricKeyPool.size()]);
	}

	@Override
	public void delSymmetricKeyStoreInEm(SecretKey key) throws EMException {
		// Removal uses the key's equals; a key that is not in the pool leaves it unchanged.
		symmetricKeyPool.remove(key);
	}

	public void delAllSymmetricKeyStoreInEm() throws EMException {
		symmetricKeyPool.clear();
	}

	public byte[] symmetricEnc(SecretKey key, byte[] data, String algo) throws EMException {
		return symmetric(Cipher.ENCRYPT_MODE, key, data, algo);
	}

	public byte[] symmetricDec(SecretKey key, byte[] data, String algo) throws EMException {
		return symmetric(Cipher.DECRYPT_MODE, key, data, algo);
	}

	/**
	 * 以密钥值做软件对称加密（密钥不进入密钥池）。
	 */
	@Override
	public byte[] symmetricEnc(byte[] keyValue, byte[] data, String algo) throws EMException {
		// A fresh key object is built for every call from keyValue and algo.
		return symmetric(Cipher.ENCRYPT_MODE, softSecretKey(keyValue, algo), data, algo);
	}

	@Override
	public byte[] symmetricDec(byte[] keyValue, byte[] data, String algo) throws EMException {
		return symmetric(Cipher.DECRYPT_MODE, softSecretKey(keyValue, algo), data, algo);
	}

	private static SecretKey softSecretKey(byte[] keyValue, String algo) throws EMException {
		SecretKey key;
		try {
			key = EngineHelper.genSecretKey(keyValue, algo);
		} catch (EMException e) {
			throw e;
		} catch (Exception e) {
			throw new EMException("无法生成算法为 '" + algo + "' 的对称密钥: " + e.getMessage(), e);
		}
		// Covers a helper that returns null without throwing.
		if (key == null) {
			throw new EMException("无法生成算法为 '" + algo + "' 的对称密钥");
		}
		return key;
	}

	/**
	 * 软件对称运算；未经 initEngine 初始化（没有 InitParams）时使用默认 IV。
	 */
	@Override
	protected byte[] symmetric(int mode, SecretKey key, byte[] data, String algo) throws EMException {
		// initParams comes from BaseEngineImpl. Its CBC IV wins when present; otherwise the 8-byte
		// iv declared in Engine is used.
		byte[] ivParam = initParams == null ? null : initParams.getCbcIV();
		return EngineHelper.symmetric(mode, key, data, algo, ivParam == null ? iv : ivParam);
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	// ------------------------------------- 主密钥护送与证书请求 ------------------------------------------
	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	public EncryptSecretKey exportMainKey() throws EMException {
		return SpecialShareFunction.exportMainKey(this);
	}

	public SecretKey importMainKey(String keydata, String algo, String refValue, String pubkeyAlias)
			throws EMException {
		return SpecialShareFunction.importMainKey(this, keydata, algo, refValue, pubkeyAlias);
	}

	public byte[] genPKCS10Req(KeyPair keyPair, String subjectDN) throws EMException {
		return genPKCS10Req(keyPair, subjectDN, SIG_ALG_NAME);
	}

	public byte[] genPKCS10Req(KeyPair keyPair, String subjectDN, String sigAlgName) throws EMException {
		return EngineHelper.genPKCS10Req(this, keyPair, subjectDN, sigAlgName);
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	// ------------------------------------- 会话密钥 ----------------------------------------------------
	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	public EMSecretKey GenerateKeyWithIPK(int keyIndex, int bytesLen) throws EMException {
		// bytesLen random bytes are encrypted under the store public key at keyIndex. The plain
		// value goes to the slot, and the EMSecretKey holds what the slot returned together with
		// the ciphertext.
		byte[] keyValue = newKeyValue(bytesLen);
		KeyPair kp = keyPairOf(keyIndex);
		byte[] encryptedKey = pubEnc(kp.getPublic(), keyValue);
		return new EMSecretKey(storeInSlot(keyValue), encryptedKey);
	}

	public EMSecretKey ImportKeyWithISK(int keyIndex, byte[] encrypted) throws EMException {
		KeyPair kp = keyPairOf(keyIndex);
		// priDec unwraps the store private key, so keys from getKeyPair can be used here directly.
		byte[] keyValue = priDec(kp.getPrivate(), encrypted);
		return new EMSecretKey(storeInSlot(keyValue), encrypted);
	}

	public EMSecretKey GenerateKeyWithEPK(PublicKey pubKey, int bytesLen) throws EMException {
		byte[] keyValue = newKeyValue(bytesLen);
		// Same as GenerateKeyWithIPK, but with a public key supplied by the caller instead of a
		// stored one.
		byte[] encryptedKey = pubEnc(pubKey, keyValue);
		return new EMSecretKey(storeInSlot(keyValue), encryptedKey);
	}

	public EMSecretKey GenerateKeyWithKEK(SymmAlgo algo, int kekIndex, int bytesLen) throws EMException {
		byte[] keyValue = newKeyValue(bytesLen);
		return new EMSecretKey(storeInSlot(keyValue), keyValue);
	}

	public EMSecretKey ImportKeyWithKEK(SymmAlgo algo, int kekIndex, byte[] encrypted) throws EMException {
		return new EMSecretKey(storeInSlot(encrypted), encrypted);
	}

	private KeyPair keyPairOf(int keyIndex) throws EMException {
		// A null from getKeyPair becomes an EMException naming the index.
		KeyPair kp = getKeyPair(keyIndex);
		if (kp == null) {
			throw new EMException("索引为 '" + keyIndex + "' 的密钥对不存在");
		}
		return kp;
	}

	private static byte[] newKeyValue(int bytesLen) {
		// A length of 0 gives an empty value; a negative length throws NegativeArraySizeException
		// here.
		byte[] keyValue = new byte[bytesLen];
		new SecureRandom().nextBytes(keyValue);
		return keyValue;
	}

	private byte[] storeInSlot(byte[] keyValue) throws EMException {
		try {
			// Any failure, including a keySlot that is still null before initialisation, is
			// wrapped in EMException.
			return keySlot.store(keyValue);
		} catch (Exception e) {
			throw new EMException(e);
		}
	}
}
