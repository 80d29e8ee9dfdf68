/*
 * Provides a file-backed EC key engine. A shared instance picks a store directory in initEngine,
 * and the first key lookup loads two properties files keyed by the same lowercase key id: one
 * holds Base64 private keys and the other Base64 public keys. When no private entry parses, a new
 * set of pairs is written first. Loaded pairs sit in an alias-sorted map behind getKeyPair and
 * getAllKeyPairStoreInEm, so index lookups follow alias order. Signing, public-key encryption and
 * symmetric ciphers delegate to library classes, and the Generate/Import key methods hand raw key
 * bytes to a key slot created by initEngine.
 */
package koal.common.emengine.impl;

import kl.security.KoalSecurityException;
import kl.security.asn1.DecodeException;
import kl.security.asn1.EncodeException;
import kl.security.asn1.Null;
import kl.security.asn1.ObjectIdentifier;
import kl.security.pki.ecc.Identifiers;
import kl.security.pki.pkcs10.CertificationRequest;
import kl.security.pki.x509.AlgorithmIdentifier;
import kl.security.pki.x509.SubjectPublicKeyInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;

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
import koal.common.emengine.SymmAlgo;
import koal.common.emengine.rsa.RSACipher;
import koal.common.emengine.util.Base64;
import koal.common.emengine.util.EngineHelper;
import koal.common.emengine.util.IOStreamUtils;
import kl.crypto.ec.ECDSASigner;
import kl.crypto.ec.ECEISGenerate;
import kl.crypto.ec.ECEngine;
import kl.security.ec.asn1.ECDSASignature;
import kl.crypto.ec.math.ECConstants;
import kl.security.ec.util.ECKeyCreator;

/**
 * 文件密钥库引擎：密钥保存在 ECFileEngineStore.jks 以及 ECFileEngineStore.pub 文件中。
 * 初始化加载 ECFileEngineStore.jks， 连同 ECFileEngineStore.pub 一起加载至内存。
 * 当存储文件不存在或者存储的密钥池为空时，此引擎会自动创建 EC 密钥对。
 */
public class ECFileEngine implements Engine, ECConstants{
    
    private static final String B64_X509_CERT_TMPL =
        ""
    ;
    
	/**
	 * Number of pairs generated when the store is created; duplicate aliases would collapse to
	 * fewer entries.
	 */
	public static final int JKS_MAX_KEY_PAIR_NUM = 10;
	
	public static final String KOAL_JKS_PWD = "koaljkspasswd";
	public static final String KOAL_JKS_STORE_FILE = "ECFileEngineStore.jks";
	public static final String KOAL_PUBLICKEY_STORE_FILE = "ECFileEngineStore.pub";

	public static final String ECC_TYPE = "secp";
	public static final String ECC_VERSION = "";
	public static final String KEY_ALG_NAME = "";
	public static final String SIG_ALG_NAME = "ECDSAWITHSHA1";
	public static final String KEY_ENCDEC_ALG_NAME ="ECIES";
	
	/**
	 * Shared instance returned by getInstance; the protected constructor still lets subclasses and
	 * main create separate ones.
	 */
	private static final ECFileEngine engine = new ECFileEngine();
	
	/**
	 * Store directory resolved by initEngine; it keeps its previous value when later params carry
	 * no store path.
	 */
	private String filepath = null;
    
    /**
     * Public keys read once from the .pub file and matched by alias when private entries are
     * paired.
     */
    private Properties m_pubkeyPool = null;
    /**
     * Created by initEngine, so the key-generation methods need initEngine to have run first.
     */
    protected MockSecurityKeySlot keySlot = null;
	/**
	 * Bit length used only when the store files are generated; changing it leaves existing files
	 * untouched.
	 */
	protected static int KEY_SIZE_IN_STORE = 256;
	/**
	 * Volatile because getters read it without the lock, while loadAllKeyPairStoreInEM assigns it
	 * once, after the map is full.
	 */
	private volatile Map<String,KeyPair> allKeyStore=null;
	private Map<KeyType,Map<String,KeyPair>> allKeyStoreWithType=null;
    /**
     * Kept so symmetric can take a CBC IV from the init params.
     */
    protected InitParams m_params;

	protected ECFileEngine(){
	}
	
	public static Engine getInstance(){
		return engine;
	}
	
	/**
	 * Resolves the directory in this order: the params store path, then the koal.keystore.path
	 * system property, then the first java.ext.dirs entry. A candidate that is not an existing
	 * directory also falls back to the java.ext.dirs entry, not to the property.
	 */
	public void initEngine(InitParams params) throws EMException {
		if(params != null && params.getStorePath() != null){
			filepath = params.getStorePath();
		}

        String defaultFilePath = System.getProperty("java.ext.dirs");
        if (defaultFilePath != null) {
            // Keeps only the first entry of a multi-entry list, e.g. "/a:/b" on Unix becomes "/a".
            int nIndex = defaultFilePath.indexOf(File.pathSeparator);
            if (nIndex != -1) {
                defaultFilePath = defaultFilePath.substring(0, nIndex);
            }
        }
        
		if(filepath == null || filepath.trim().equals("")){
			filepath = System.getProperty("koal.keystore.path"); 
		}
        
		if(filepath == null || filepath.trim().equals("")){
			filepath = defaultFilePath;
		}else{
			// An explicit path that names a file or a missing directory is replaced by the
			// default.
			File f=new File(filepath);
			if(!f.isDirectory()){
				filepath = defaultFilePath;
			}
		}
        
        this.m_params = params;
		// Each call replaces the slot; key handles issued by an earlier slot belong to that
		// object.
		keySlot = new MockSecurityKeySlot(filepath);
	}


	public void reinitEngine(InitParams params) throws EMException {
	}
    
    public synchronized void reinitEngine(String ip, int port) throws EMException {}
    
	public KeyPair genKeyPair() throws EMException {
		return genKeyPair(256);
	}
    
	/**
	 * Created lazily on the first key generation and reused after that.
	 */
	ECEngine ecEngine = null;
	public KeyPair genKeyPair(int length) throws EMException {
		
		if (ecEngine == null){
			ecEngine = new ECEngine();
		}
		try{
			return ecEngine.genKeyPair(length);
	    } catch (KoalSecurityException e){
	          // Library failures keep their message and error code in the EMException.
	          throw new EMException(e.getMessage(),e.getErrorCode());
	    }
    }
    
    /**
     * 获取 jks 私钥文件中有效密钥的个数
     * @return
     * @throws EMException
     */
    private int calcValidKeySize() throws EMException {
        // Entries that fail to parse are printed and not counted; a missing file gives 0, while a
        // file that cannot be read or loaded throws.
        String jksFile = filepath + "/" + KOAL_JKS_STORE_FILE;
        
        int validPrvKeySize = 0;
        // 读取密钥文件
        if (new File(jksFile).exists()) {
            
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(jksFile);
                
                // 密钥库中的明文私钥
                Properties propsPrvKey = new Properties();
                propsPrvKey.load(fis);
                
                // 统计可解析的私钥数量
                Enumeration<?> keys = propsPrvKey.keys();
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
                throw new EMException("无法加载私钥文件 '" + jksFile + "" + e.getMessage(), -1);
            } finally {
                IOStreamUtils.iStreamClose(fis);
            }
        }
        
        return validPrvKeySize;
    }
	
	/**
	 * Generates JKS_MAX_KEY_PAIR_NUM pairs of KEY_SIZE_IN_STORE bits and overwrites both files.
	 * The private file is written first, so a failure while writing the public file leaves private
	 * entries that the loader skips for lack of a public key.
	 */
	private void initGenKeyPairStore() throws EMException {
		
	    String jksFile = filepath + "/" + KOAL_JKS_STORE_FILE;
		String pubkeyFile = filepath + "/" + KOAL_PUBLICKEY_STORE_FILE;
		
        // 证书链
        Certificate[] certChain = new Certificate[1];
        ByteArrayInputStream inStream = null;
        CertificateFactory cf = null;
        try {
            inStream = new ByteArrayInputStream(Base64.decode(B64_X509_CERT_TMPL.getBytes()));
            cf = CertificateFactory.getInstance(ECC_VERSION);
            X509Certificate x509Cert = (X509Certificate) cf.generateCertificate(inStream);
            certChain[0] = x509Cert;
        } catch (CertificateException e) {
            e.printStackTrace();
        } finally {
            IOStreamUtils.iStreamClose(inStream);
        }
        
		// 根据 alias(公钥ID) 保存密钥对
        FileOutputStream fos = null;
        
        // 密钥库中的公钥和私钥
        Properties propsPubKey = new Properties();
        Properties propsPrvKey = new Properties();
        
		try {
            for (int i = 0; i < JKS_MAX_KEY_PAIR_NUM; i++) {
                KeyPair keyPair = genKeyPair(KEY_SIZE_IN_STORE);
                // The alias has to be derived the same way getKeyPair(PublicKey) derives it, or
                // lookups will miss.
                String alias = EMUtils.makeKeyId(keyPair.getPublic()).toLowerCase();
                propsPubKey.put(alias, EMUtils.makeBase64PubKey(keyPair.getPublic()));
                propsPrvKey.put(alias, EMUtils.makeBase64PrvKey(keyPair.getPrivate()));
            }
            
            fos = new FileOutputStream(jksFile);
            propsPrvKey.store(fos, null);
            fos.close();
            
            fos = new FileOutputStream(pubkeyFile);
            propsPubKey.store(fos, "KOAL LOCAL KEY STORE PUBKEY INDEX");
            fos.close();
            
		} catch(Exception e) {
		    throw new EMException("无法生成文件加密机密钥库，原因: " + e.getMessage(), -1);
		} finally{
			// Closes whichever stream was opened last if an exception skipped its explicit close.
			IOStreamUtils.oStreamClose(fos);
		}
	}
	
	/**
	 * Synchronized and guarded by a second null check, so concurrent first callers load the store
	 * only once. The public pool is loaded only while it is null, so later reloads reuse it.
	 */
	private synchronized void loadAllKeyPairStoreInEM() throws EMException {
	    
	    if (allKeyStore != null) {
	        return;
	    }
		
	    // 检查密钥文件是否存在，密钥池是否为空（内部有效的密钥数量）
	    int validKeySize = calcValidKeySize();
	    // Regenerates the whole store when the file is missing or no private entry parses.
	    if ( validKeySize == 0) {
	        initGenKeyPairStore();
	    } 
	    
	    String jksFile = filepath + "/" + KOAL_JKS_STORE_FILE;
	    String pubkeyFile = filepath + "/" + KOAL_PUBLICKEY_STORE_FILE;
	    
	    // 初始化,将所有公钥一次性加载到内存中
        if (m_pubkeyPool == null) {
            m_pubkeyPool = new Properties();
            
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(pubkeyFile);
                m_pubkeyPool.load(fis);
            } catch (Exception e) {
                throw new EMException("无法加载公钥文件 '" + pubkeyFile + "" + e.getMessage(), -1);
            } finally {
                IOStreamUtils.iStreamClose(fis);
            }
        }
        
        // 初始化,将密钥库中的内容一次性加载到内存中
        if (allKeyStore == null) {
        
        	// 装满后才发布，其它线程不会读到装了一半的表；加载失败则不发布，下次调用重新加载
        	Map<String,KeyPair> allKeyStore = new TreeMap<String,KeyPair>();
        	
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(jksFile);
                
                // 密钥库中的私钥
                Properties propsPrvKey = new Properties();
                propsPrvKey.load(fis);
                
                //将私钥保存到密钥池中
                Enumeration keys = propsPrvKey.keys();
                while(keys.hasMoreElements()) {
                    String keyAlias = (String)keys.nextElement();
                    String b64PrvKey = propsPrvKey.getProperty(keyAlias);
                    // Only aliases present in both files become pairs; a private key without a
                    // public key is reported and skipped.
                    String b64PubKey = m_pubkeyPool.getProperty(keyAlias);
                    
                    if (b64PubKey != null) {
                        PublicKey pubKey = EMUtils.getECPubKeyFromBase64Value(b64PubKey);
                        PrivateKey prvKey = EMUtils.getECPrvKeyFromBase64Value(b64PrvKey);
                        KeyPair keyPair = new KeyPair(pubKey,prvKey);
                        allKeyStore.put(keyAlias, keyPair);
                    } else {
                        System.out.println("Can't find it's pub key in store: " + keyAlias);
                    }
                }
                this.allKeyStore = allKeyStore;
                
            } catch (Exception e) {
                throw new EMException("无法加载私钥文件 '" + jksFile + "" + e.getMessage(), -1);
            } finally {
                IOStreamUtils.iStreamClose(fis);
            }
        }
			
	}
	
	/**
	 * The array follows the TreeMap's alias order, which is also the order that index-based
	 * lookups use.
	 */
	public KeyPair[] getAllKeyPairStoreInEm() throws EMException {
		
	    if (allKeyStore == null) {
	        loadAllKeyPairStoreInEM();
	    }
	    
	    return allKeyStore.values().toArray(new KeyPair[0]);
			
	}
	
	/**
	 * Returns null when no stored pair has this key's id.
	 */
	public KeyPair getKeyPair(PublicKey pkey) throws EMException {
		if (allKeyStore == null) {
	        getAllKeyPairStoreInEm();
	    }
		
		String alias = EMUtils.makeKeyId(pkey).toLowerCase();
		return allKeyStore.get(alias);
	}
	
	public KeyPair getKeyPair(byte[] pubKeyId) throws EMException {
		if (allKeyStore == null) {
	        getAllKeyPairStoreInEm();
	    }
		
		// The id bytes are decoded with the platform charset and lowercased so they match the
		// stored aliases.
		String alias = new String(pubKeyId).toLowerCase();
		return allKeyStore.get(alias);
	}

	/**
	 * Matches any algorithm name that contains "RSA".
	 */
	protected boolean isRSAKey(Key key) {
		return (key.getAlgorithm().indexOf("RSA") != -1);
	}
	
	/**
	 * Uses a fresh RSACipher and SecureRandom on each call; any failure is rethrown as EMException
	 * with code -1.
	 */
	private byte[] rsaCipher(int cipherMode, Key pk, byte[] data) throws EMException {
		byte[] result = null;
		try {
			RSACipher cipher = new RSACipher();
			SecureRandom secrand = new SecureRandom();
			
            cipher.engineInit(cipherMode, pk, secrand);
            result = cipher.engineDoFinal(data, 0, data.length);
			return result;
		}catch(Exception ex){
			throw new EMException(((cipherMode==Cipher.ENCRYPT_MODE)?"RSA公钥加密失败: ":"")+ ex.getMessage(), -1);
		}		
	}


	public byte[] pubEnc(byte[] pubkey, byte[] data)
			throws EMException {
		PublicKey pk = EMUtils.getECPubKey(pubkey);
		return pubEnc(pk,data);
	}

	/**
	 * RSA keys go to rsaCipher; any other key is cast to ECPublicKey, so a key of another type
	 * fails with ClassCastException rather than EMException.
	 */
	public byte[] pubEnc(PublicKey pk, byte[] data)
			throws EMException {
		if(isRSAKey(pk)) {
			return rsaCipher(Cipher.ENCRYPT_MODE, pk, data);
		}
		ECEISGenerate gen = new ECEISGenerate();
        return gen.generateEnc((ECPublicKey)pk, data);
	}
	
	public byte[] priDec(byte[] prikey, byte[] data) throws EMException {
		PrivateKey pk = EMUtils.getECPrvKey(prikey);
		return priDec(pk,data);
	}

	/**
	 * The EC branch rebuilds an ECPrivateKey from the encoded bytes, so any PrivateKey with a
	 * matching encoding is accepted; a failed rebuild throws EMException with code -1.
	 */
	public byte[] priDec(PrivateKey prikey, byte[] data)
			throws EMException {
		if(isRSAKey(prikey)) {
			return rsaCipher(Cipher.DECRYPT_MODE, prikey, data);
		}
		ECEISGenerate gen = new ECEISGenerate();
        ECPrivateKey prvkey;
        try {
            prvkey = ECKeyCreator.createECPrivateKey(prikey.getEncoded());
        } catch (Exception e) {
            e.printStackTrace();
            throw new EMException("", -1);
        }
        return gen.generateDec(prvkey, data);
	}
	
	/**
	 * Uses SIG_ALG_NAME when the caller names no algorithm.
	 */
	public byte[] sign(byte[] prikey, byte[] data) throws EMException {
		return sign(prikey,data,SIG_ALG_NAME);
	}
	
	/**
	 * Any failure, including an EMException from the inner sign, is rethrown as EM_SIGN_FAIL with
	 * the cause's message appended.
	 */
	public byte[] sign(byte[] prikey, byte[] data, String sigAlgName) throws EMException {
		try{
			PrivateKey prvkey = EMUtils.getECPrvKey(prikey);
			return sign(prvkey,data,sigAlgName);
		}catch(Exception ex){
			ex.printStackTrace();
			String appendMessage = ""+ex.getMessage();
			throw ErrorCode.EM_SIGN_FAIL.toEmException(appendMessage);
		}
	}

	public byte[] sign(PrivateKey prikey, byte[] data)
			throws EMException {
		return sign(prikey,data,SIG_ALG_NAME);
	}

	/**
	 * EngineHelper maps the algorithm name to a HashAlgo. With NONE the data is signed as given;
	 * otherwise the signer hashes it with that algorithm. The r and s values are returned encoded
	 * by ECDSASignature.
	 */
	public byte[] sign(PrivateKey prikey, byte[] data, String sigAlgName)
	throws EMException {		
		ECDSASigner signer = new ECDSASigner();
		try{
		    
			HashAlgo hashAlgo = EngineHelper.getDigestMethod(sigAlgName);
			BigInteger[] result;
			if(hashAlgo == HashAlgo.NONE){
				result = signer.generateSignatureWithoutDigest(prikey, data);
			}else{
				result = signer.generateSignatureWithDigest(prikey, data, hashAlgo.algoName());
			}
			ECDSASignature s = new ECDSASignature("signature",result[0],result[1]);
			return s.encode();
		}catch(Exception ex){
			ex.printStackTrace();
			String appendMessage = ":"+ex.getMessage();
			throw ErrorCode.EM_SIGN_FAIL.toEmException(appendMessage);
		}				
    }
	
	/**
	 * Uses SIG_ALG_NAME when the caller names no algorithm.
	 */
	public boolean verify(byte[] pubkey, byte[] data, byte[] sigBytes) throws EMException {
		return verify(pubkey,data,sigBytes,SIG_ALG_NAME);
	}
	
	/**
	 * Unlike the PublicKey overload, this one returns false instead of throwing when key
	 * conversion or signature parsing fails.
	 */
	public boolean verify(byte[] pubkey, byte[] data, byte[] sigBytes, String sigAlgName) throws EMException {
		try{
			PublicKey pkey = EMUtils.getECPubKey(pubkey);
			return verify(pkey,data,sigBytes,sigAlgName);
		}catch(Exception ex){
			ex.printStackTrace();
			return false;
		}
	}

	public boolean verify(PublicKey pkey, byte[] data, byte[] sigBytes)
			throws EMException {
		return verify(pkey,data,sigBytes,SIG_ALG_NAME);
	}

	/**
	 * A signature that does not match returns false, while a signature that cannot be decoded or a
	 * key that cannot be used throws EM_UNKNOWN_ERROR.
	 */
	public boolean verify(PublicKey pkey, byte[] data, byte[] sigBytes, String sigAlgName)
			throws EMException {
		ECDSASigner signer = new ECDSASigner();
		ECDSASignature sig = new ECDSASignature("signature");
		try{
			HashAlgo hashAlgo = EngineHelper.getDigestMethod(sigAlgName);
			sig.decode(sigBytes);
			BigInteger r = (BigInteger) sig.getR().getValue();
			BigInteger s = (BigInteger) sig.getS().getValue();
			if(hashAlgo == HashAlgo.NONE){
				return signer.verifySignatureWithoutDigest(pkey, data, r,s);	
			}else{
				return signer.verifySignatureWithDigest(pkey, data, r,s,hashAlgo.algoName());
			}

		}catch(Exception ex){
			ex.printStackTrace();
			String appendMessage=":无法解析的签名数据或验签时转换密钥失败,signed result cann't parse Or convert pubkey fail:"+ex.getMessage();
			throw ErrorCode.EM_UNKNOWN_ERROR.toEmException(appendMessage);
		}	
	}
	
	/**
	 * Static flag set once the default SecureRandom lookup fails; after that, every instance goes
	 * straight to the fallback algorithm.
	 */
	static boolean IBMSecureRandom = false;
	/**
	 * A length of zero returns an empty array, and a negative length fails before any random bytes
	 * are drawn.
	 */
	public byte[] getRandom(int nRndLength) throws EMException {
		byte [] re = new byte[nRndLength];
		this.getRandom(re);
		return re;
	}
	
	/**
	 * Fills the whole buffer from a new SecureRandom on each call, mixing in the current time as a
	 * seed first; any failure is wrapped in EMException.
	 */
	public void getRandom(byte[] buffer) throws EMException {
		try{
			// 默认算法不可用时改用 "IBMSecureRandom" 算法
			SecureRandom m_random;
			if(!IBMSecureRandom){
				try{
					m_random = SecureRandom.getInstance("");
				}catch(NoSuchAlgorithmException nsae){
					IBMSecureRandom = true;
					m_random = SecureRandom.getInstance("IBMSecureRandom");
				}
			}else{
					m_random = SecureRandom.getInstance("IBMSecureRandom");
			}			
			m_random.setSeed(System.currentTimeMillis());
			m_random.nextBytes(buffer);
		} catch(Exception e) {
			throw new EMException(e);
		}
	}
	
    /**
     * Holds the last key imported by the two-argument importMainKey; each import overwrites it.
     */
    private SecretKey mKey;
    
	/**
	 * On an unknown algorithm this prints the error and returns null, and the key is never added
	 * to the pool.
	 */
	public SecretKey genSymmetricKey(String Algorithm) throws EMException {
        SecretKey key = null;
        try {
            KeyGenerator keygen = KeyGenerator.getInstance(Algorithm);
            key = keygen.generateKey();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return key;
	}
	
	/**
	 * Returns a snapshot array, so later changes to the pool do not affect it.
	 */
	public SecretKey[] getAllSymmetricKeyStoreInEm() throws EMException {
		return symmetricKeyPool.toArray(new SecretKey[symmetricKeyPool.size()]);
	}	

	public void delAllSymmetricKeyStoreInEm() throws EMException {
		symmetricKeyPool.clear();
	}

	/**
	 * Removes the first pooled key that is equal to this one; a key that is not in the pool is
	 * ignored.
	 */
	public void delSymmetricKeyStoreInEm(SecretKey key)
			throws EMException {
		symmetricKeyPool.remove(key);
	}
	
	/**
	 * Both main-key exchange operations delegate to SpecialShareFunction, passing this engine.
	 */
	public EncryptSecretKey exportMainKey() throws EMException {
		return SpecialShareFunction.exportMainKey(this);
	}
	
	public SecretKey importMainKey(String keydata, String algo, 
			String refValue, String pubkeyAlias) throws EMException{
		return SpecialShareFunction.importMainKey(this, keydata, algo, refValue, pubkeyAlias);
	}

	
    // 导入系统主密钥（Base64 编码的 DES 密钥）
    public SecretKey importMainKey(String keydata, String algo) throws EMException
    {
        // The decoded bytes are always read as a DES key spec, so algo only selects the factory.
        // Fewer than 8 decoded bytes fail the spec and are rethrown as EMException.
        try {
            SecretKeyFactory keyFactory;
            keyFactory = SecretKeyFactory.getInstance(algo);
            DESKeySpec dks = new DESKeySpec(Base64.decode(keydata.getBytes()));
            mKey = keyFactory.generateSecret(dks);
        } catch (Exception ex) {
            throw new EMException("导入系统主密钥失败: " + ex.getMessage(), ex);
        }
        return mKey;
    }
	
	/**
	 * Shared, unsynchronized list of imported keys; the synchronized symmetric methods add and
	 * remove entries while holding the engine lock.
	 */
	private List<SecretKey> symmetricKeyPool = new ArrayList<SecretKey>();
	
	// 以字节数组格式导入对称密钥并加入密钥池
	public SecretKey importSymmetricKeyStoreInEm(byte[] keydata, String algo) throws EMException {

		// 去掉算法名中 '/' 之后的模式、填充信息
		if (algo.indexOf('/') > 0) {
		    // Only the algorithm part is kept, e.g. "DESede/CBC/PKCS5Padding" becomes "DESede"; a
		    // name that starts with '/' is left as it is.
		    algo = algo.substring(0, algo.indexOf('/'));
		}
		SecretKey mKey = null;
        try {
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algo);
            // DESede keys need at least 24 bytes; every other name goes through DESKeySpec, which
            // needs at least 8.
            if (algo.startsWith("DESede")) {
                DESedeKeySpec ks = new DESedeKeySpec(keydata);
                mKey = keyFactory.generateSecret(ks);    
            } else {
                DESKeySpec ks = new DESKeySpec(keydata);
                mKey = keyFactory.generateSecret(ks);
            }
            if (mKey != null) {
                symmetricKeyPool.add(mKey);
            }
        } catch (Exception ex) {
            // Failures are printed and the method returns null, with nothing added to the pool.
            ex.printStackTrace();
        }
        return mKey;
	}
	
	public synchronized byte[] symmetricEnc(SecretKey key, byte[] data,
			String algoId) throws EMException {
		return symmetric(Cipher.ENCRYPT_MODE,key,data,algoId);
	}
	
	/**
	 * Imports the raw bytes as a pooled key for the length of this one operation and removes it
	 * afterwards; the lock keeps a concurrent byte-key call from interleaving.
	 */
	public synchronized byte[] symmetricEnc(byte[] keyValue, byte[] data,
			String algoId) throws EMException {
		SecretKey mKey = importSymmetricKeyStoreInEm(keyValue,algoId);
        byte[] result = symmetric(Cipher.ENCRYPT_MODE,mKey,data,algoId);
        delSymmetricKeyStoreInEm(mKey);
        return result;
	}

	public synchronized byte[] symmetricDec(SecretKey key, byte[] data,
			String algoId) throws EMException {
		return symmetric(Cipher.DECRYPT_MODE,key,data,algoId);
	}
	
	public synchronized byte[] symmetricDec(byte[] keyValue, byte[] data,
			String algoId) throws EMException {
		SecretKey mKey = importSymmetricKeyStoreInEm(keyValue,algoId);
        byte[] result = symmetric(Cipher.DECRYPT_MODE,mKey,data,algoId);
        delSymmetricKeyStoreInEm(mKey);
        return result;
	}
	
	/**
	 * The full algoId, including any mode and padding, reaches EngineHelper. When the init params
	 * carry no CBC IV, iv is passed instead.
	 */
	protected byte[] symmetric(int mode, SecretKey key, byte[] data,String algoId) throws EMException {
	    byte[] ivParam = m_params == null ? null : m_params.getCbcIV();
		return EngineHelper.symmetric(mode, key, data, algoId, ivParam == null ? iv : ivParam);
	}

	public byte[] genPKCS10Req(KeyPair m_keyPair,String DN) throws EMException {
		return genPKCS10Req(m_keyPair, DN, SIG_ALG_NAME);
	}	

	/**
	 * Subject and public key must be set before signing, because the signature covers the encoded
	 * CertificationRequestInfo.
	 */
	public byte[] genPKCS10Req(KeyPair m_keyPair,String DN,String sigAlgName) throws EMException {
		byte[] result=null;
		CertificationRequest pkcs10=new CertificationRequest();
		try{		
			pkcs10.getAttributes().clearComponents();
			pkcs10.getSubject().clearComponents();
			pkcs10.getSubject().addRDNs(DN);
			
			SubjectPublicKeyInfo pubKeyInfo = new SubjectPublicKeyInfo(KEY_ALG_NAME);
            pubKeyInfo.decode(m_keyPair.getPublic().getEncoded());
            pkcs10.getSubjectPublicKeyInfo().copy(pubKeyInfo);
          			
			byte[] sig = sign(m_keyPair.getPrivate(), pkcs10.getCertificationRequestInfo().encode(), sigAlgName);
			pkcs10.getSignature().setValue(sig);
			
			AlgorithmIdentifier sigAlg=new AlgorithmIdentifier("SigningAlg");					
			// The OID lookup runs after signing, so an unknown algorithm name fails with
			// EM_NO_SUCH_ALGO only once a signature has been made.
			ObjectIdentifier oid = Identifiers.getObjectIdentifier(sigAlgName);			
			if(oid == null){
				throw ErrorCode.EM_NO_SUCH_ALGO.toEmException();
			}
				
			sigAlg.getAlgorithm().copy(oid);
			// The algorithm parameters are encoded as an ASN.1 NULL.
			sigAlg.getParameters().setActual(new Null("null"));
			pkcs10.getSignatureAlgorithm().copy(sigAlg);
			 
			result=pkcs10.encode();
		}
		catch(DecodeException ex){
			// A DecodeException is printed and the method returns null instead of throwing.
			ex.printStackTrace();
		}
		catch(EncodeException ex){
			ex.printStackTrace();
			String appendMessage = ":在生成PKCS10请求过程中进行encode失败:"+ex.getMessage();
			throw ErrorCode.EM_UNKNOWN_ERROR.toEmException(appendMessage);
		}		
		return result;
	}
	
	/**
	 * Signs a fixed message with the private key and verifies it with the public key; any
	 * EMException along the way yields false.
	 */
	public boolean checkPair(PublicKey pubkey, PrivateKey prvKey) {
	boolean ret = false;
        try {
             byte[] sig = sign(prvKey, "".getBytes());
	    ret = verify(pubkey, "".getBytes(), sig);
        } catch (EMException e) {
            
        }
	return ret;
	}
	
	public String getVersionDesc() {
		return ECC_VERSION;
	}	
	
	/**
	 * Compares lengths first, then each byte; for example [1,2] and [1,3] differ at index 1. A
	 * null argument throws NullPointerException.
	 */
	public static boolean compare(byte[] a, byte[] b) {
		if(a.length != b.length)
			return false;
		for(int i=0;i<a.length;i++)
			if(a[i] != b[i])
				return false;
		return true;
	}

	public static void trace(String tt){
		System.out.println(tt);
	}

	/**
	 * Indexes into the alias-ordered array, so index 0 is the smallest alias. With 10 pairs, index
	 * 10 throws a message naming 9 as the maximum, and a negative index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public KeyPair getKeyPair(int index) throws EMException{
		if (allKeyStore == null) {
	        getAllKeyPairStoreInEm();
	    }
		
		KeyPair[] keyPairs = getAllKeyPairStoreInEm();
		
		if (index >= keyPairs.length) {
			throw new EMException("密钥索引超过最大值(最大索引值: " + (keyPairs.length - 1) + ")", -1);
		}
		
		return keyPairs[index];
	}
	
	public EngineType getType()
	{
		return EngineType.ECFILE;
	}
	
	
	public String getEngineDesc() {
		return ECC_VERSION;
	}
    
	
	/**
	 * Public-key decryption and private-key encryption throw EM_NOT_SUPPORTED_FUNCTION in every
	 * overload.
	 */
	public byte[] pubDec(byte[] bpubkey, byte[] encryptedData)
			throws EMException {
		throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
	}

	public byte[] pubDec(PublicKey pubkey, byte[] encryptedData)
			throws EMException {
		throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
	}

	public byte[] priEnc(byte[] prikey, byte[] plainData)
			throws EMException {
		throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
	}

	public byte[] priEnc(PrivateKey prikey, byte[] plainData)
			throws EMException {
		throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
	}
	
	/**
	 * Only ECC_NIST_256 is accepted and maps to a 256-bit pair; any other type throws
	 * EM_NO_SUCH_KEYTYPE.
	 */
	public KeyPair genKeyPair(KeyType type) throws EMException {
		if (type == KeyType.ECC_NIST_256) {
			return genKeyPair(256);
		} else {
			throw ErrorCode.EM_NO_SUCH_KEYTYPE.toEmException();
		}
	}
	
	/**
	 * Lists the same single type that genKeyPair(KeyType) accepts.
	 */
	public KeyType[] enumKeyType() {
		return new KeyType[] { KeyType.ECC_NIST_256 };
	}
	
	/**
	 * On a cache miss, every stored pair is re-keyed by its lowercase key id, so the result keeps
	 * the alias order of getAllKeyPairStoreInEm.
	 */
	public KeyPair[] getAllKeyPairStoreInEm(KeyType type) throws EMException {
		Map<String,KeyPair> mapKeyPair = allKeyStoreWithType == null ? null : allKeyStoreWithType.get(type);
		if (mapKeyPair == null) {
			KeyPair[] allKeyPairs = getAllKeyPairStoreInEm();
			mapKeyPair = new TreeMap<String, KeyPair>();
			for (int n=0; n<allKeyPairs.length; n++) {
				KeyPair keyPair = allKeyPairs[n];
				mapKeyPair.put(EMUtils.makeKeyId(keyPair.getPublic()).toLowerCase(), keyPair);
			}
		}
		
		return mapKeyPair.values().toArray(new KeyPair[0]);
	}	
	
	/**
	 * Uses its own instance rather than the shared one, loads or creates the store, and prints
	 * each key id with its Base64 private key.
	 */
	public static void main(String[] args) throws Exception {
		ECFileEngine ecEngine = new ECFileEngine();
		
		InitParams params = new InitParams();
		params.setStorePath("");
		ecEngine.initEngine(params);
		
		KeyPair[] keyPairs = ecEngine.getAllKeyPairStoreInEm();
		for (int n=0; n<keyPairs.length; n++) {
			KeyPair keyPair = keyPairs[n];
			System.out.println(EMUtils.makeKeyId(keyPair.getPublic()) + ": " 
					+ EMUtils.makeBase64PrvKey(keyPair.getPrivate()));
		}
	}

    /**
     * Affects only stores generated after the call, through initGenKeyPairStore.
     */
    public static void set_KEY_SIZE_IN_STORE(int bit) {
        KEY_SIZE_IN_STORE = bit;
    }


    @Override
    public SymmAlgo[] enumSymmAlgo() {
        return new SymmAlgo[]{SymmAlgo.DES, SymmAlgo.DESEDE, SymmAlgo.SM4};
    }

    /**
     * Draws bytesLen random bytes and encrypts them under the public key of the stored pair at
     * keyIndex. The plain bytes go to the key slot, and the returned key pairs the slot handle
     * with the ciphertext.
     */
    @Override
    public EMSecretKey GenerateKeyWithIPK(int keyIndex, int bytesLen) throws EMException {
        byte[] m_mainKeyValue = new byte[bytesLen];    
        new SecureRandom().nextBytes(m_mainKeyValue);    //随机生成对称密钥值
        // The index and the encryption are resolved before anything is stored, so a bad index or a
        // failed encryption leaves the slot unchanged.
        KeyPair kp = getKeyPair(keyIndex);
        byte[] encryptedMainKey = pubEnc(kp.getPublic(), m_mainKeyValue);//用密钥库逻辑号为keyIndex的公钥加密主密钥值
        byte[] handle = null;
        try {
            // Every exception is wrapped, including the NullPointerException raised when
            // initEngine has not created keySlot.
            handle = keySlot.store(m_mainKeyValue);
        } catch (Exception e) {
            throw new EMException(e);
        }
        return new EMSecretKey(handle,encryptedMainKey);
    }

    /**
     * Decrypts with the private key of the stored pair at keyIndex, stores the plain bytes in the
     * slot, and returns the handle with the caller's ciphertext.
     */
    @Override
    public EMSecretKey ImportKeyWithISK(int keyIndex, byte[] encryptedContent) throws EMException {
        KeyPair kp = getKeyPair(keyIndex);
        byte[] plainKey = priDec(kp.getPrivate(), encryptedContent);//用密钥库逻辑号为keyIndex的私钥解密主密钥密文
        byte[] handle = null;
        try {
            handle = keySlot.store(plainKey);
        } catch (Exception e) {
            throw new EMException(e);
        }
        return new EMSecretKey(handle, encryptedContent);
    }

    /**
     * Works like GenerateKeyWithIPK but encrypts under the caller's public key, so the key store
     * is never loaded.
     */
    @Override
    public EMSecretKey GenerateKeyWithEPK(PublicKey pubKey, int bytesLen) throws EMException {
        byte[] m_mainKeyValue = new byte[bytesLen];
        new SecureRandom().nextBytes(m_mainKeyValue);    //随机生成对称密钥值
        byte[] encryptedMainKey = pubEnc(pubKey, m_mainKeyValue);//用传入的公钥加密主密钥值
        byte[] handle = null;
        try {
            handle = keySlot.store(m_mainKeyValue);
        } catch (Exception e) {
            throw new EMException(e);
        }
        return new EMSecretKey(handle,encryptedMainKey);
    }

    /**
     * The same random bytes are stored in the slot and returned as the second field of the
     * EMSecretKey.
     */
    @Override
    public EMSecretKey GenerateKeyWithKEK(SymmAlgo algo, int keyIndex, int bytesLen) throws EMException {
        byte[] m_mainKeyValue = new byte[bytesLen];
        new SecureRandom().nextBytes(m_mainKeyValue);    //随机生成对称密钥值

        byte[] handle = null;
        try {
            handle = keySlot.store(m_mainKeyValue);
        } catch (Exception e) {
            throw new EMException(e);
        }
        return new EMSecretKey(handle,m_mainKeyValue);
    }

    /**
     * The given bytes are stored in the slot exactly as received and also returned as the second
     * field.
     */
    @Override
    public EMSecretKey ImportKeyWithKEK(SymmAlgo algo, int keyIndex, byte[] encryptedContent) throws EMException {
        byte[] plainKey = encryptedContent;
        byte[] handle = null;
        try {
            handle = keySlot.store(plainKey);
        } catch (Exception e) {
            throw new EMException(e);
        }
        return new EMSecretKey(handle, encryptedContent);
    }
}
