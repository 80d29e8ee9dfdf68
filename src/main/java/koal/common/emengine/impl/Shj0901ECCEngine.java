/*
 * Provides SM2 key generation, signing and verification through a native helper for a hardware
 * cryptographic device. Software keys are passed to the superclass. initEngine must run first,
 * because it starts the native helper from a configuration file. Device key pairs are found
 * lazily: slots 0 to 19 are probed, each slot's signing public key is exported, and it is paired
 * with an EMECPrivateKey that holds only the slot number. Those pairs are cached in two maps, one
 * keyed by a lowercase key id and one by slot. Signing with a device key hashes the data on the
 * device and then signs by slot. Most symmetric, random and main-key operations are refused.
 */
package koal.common.emengine.impl;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.SecretKey;

import koal.common.emengine.EMECPrivateKey;
import koal.common.emengine.EMException;
import koal.common.emengine.EMSecretKey;
import koal.common.emengine.EMUtils;
import koal.common.emengine.EncryptSecretKey;
import koal.common.emengine.EngineType;
import koal.common.emengine.ErrorCode;
import koal.common.emengine.HashAlgo;
import koal.common.emengine.InitParams;
import koal.common.emengine.KeyType;
import koal.common.emengine.SymmAlgo;
import koal.common.emengine.impl.shjecc.ECCrefPublicKey;
import koal.common.emengine.impl.shjecc.ShjAlgoId;
import koal.common.emengine.impl.shjecc.ShjJniHelper;
import koal.common.emengine.util.EngineHelper;
import koal.common.emengine.util.IntByteArrayTrans;
import kl.security.ec.KoalEcPrivateKey;
import kl.security.ec.KoalEcPublicKey;
import kl.security.ec.util.ECKeyCreator;
import kl.security.gb.Identifiers;
import kl.crypto.gb.math.Sm2FpMultiplier;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 卫士通服务器密码机: 通过 jni C接口实现SM2算法
 */
public class Shj0901ECCEngine extends SM2FileEngine {

	private static final Logger mLog = LoggerFactory.getLogger(Shj0901ECCEngine.class);
	
	private static Shj0901ECCEngine hInst = null;

	/**
	 * Lazily creates one shared instance; the method is synchronized so that two concurrent first
	 * calls cannot each create one.
	 */
	public static synchronized Shj0901ECCEngine getInstance() {
		if ( hInst == null ) {
			hInst = new Shj0901ECCEngine();
		}
		
		return hInst;
	}
	

	/**
	 * Slots probed by loadAllKeyPair: lower bound inclusive, upper bound exclusive, so slots 0
	 * through 19.
	 */
	private final static int MIN_KEY_INDEX = 0;
	private final static int MAX_KEY_INDEX = 20;
	
	/**
	 * Set only after the native helper has initialized; while it is true, initializeSessionFactory
	 * returns at once.
	 */
	protected boolean 							IsInited = false;
	protected ShjJniHelper						jniImpl = ShjJniHelper.getInstance();
	protected InitParams						m_params ;
	/**
	 * Device key pairs keyed by the lowercased key id of the public key; null until the first
	 * load, and a null or empty map triggers a reload.
	 */
	protected Map<String, java.security.KeyPair>	keystore = null ;
	/**
	 * The same pairs keyed by slot number, used to map an EMECPrivateKey back to its public key.
	 */
	protected Map<Integer, java.security.KeyPair>mapKeyStore = new HashMap<Integer, KeyPair>();
	
	@Override
	public void initEngine(InitParams params) throws EMException {
		
		// Only the first call initializes the device; later calls just replace the stored params,
		// which reinitEngine(ip, port) then edits.
		if ( ! IsInited ) {
			initializeSessionFactory(params);
		}
		
		m_params = params;
	}

	@Override
	public synchronized void reinitEngine(InitParams params) throws EMException {

		// The flag is cleared so initializeSessionFactory does not return early; if initialization
		// throws, the flag stays false.
		IsInited = false;
		initializeSessionFactory(params);
		IsInited = true;
	}

	@Override
	public synchronized void reinitEngine(String ip, int port)
			throws EMException {

		// Requires an earlier initEngine call, since it mutates the params stored there.
		m_params.setEMIp(ip);
		m_params.setEMPort(port);
		
		reinitEngine(m_params);
	}
	
	protected synchronized void initializeSessionFactory(
						InitParams params) throws EMException {
		
		if ( IsInited ) {	// 已经初始化, 不允许重复初始化
			return;
		}
		
		// Clearing the cache makes the next key lookup probe the device slots again.
		if ( keystore != null ) {
			keystore.clear();
		}
		
		// A blank config file path is rejected before any native call, leaving the engine
		// uninitialized.
		if ( StringUtils.isBlank( params.getEMConfigFile())) {
			throw new EMException("无法初始化加密机，初始化参数没有设置加密机配置文件。");
		}
		
		jniImpl.initialize( params.getEMConfigFile());
		
		IsInited = true;
	}
	

	@Override
	public boolean checkPair(PublicKey pubKey, PrivateKey prvKey) {
		
		// Device keys are checked against the cached public key; software EC keys are checked by
		// recomputing d·G. Any exception yields false.
		if ( !( pubKey instanceof ECPublicKey ) || prvKey == null ) {
			return false;
		}
		
		try {
			ECPoint expected;
			
			if ( prvKey instanceof EMECPrivateKey ) {
				// Device private keys carry only a slot number, so their public point must come
				// from the loaded cache.
				if ( keystore == null || keystore.size() == 0 ) {
					loadAllKeyPair();
				}
				
				KeyPair keyPair = getKeyPair(prvKey);
				if ( keyPair == null || !( keyPair.getPublic() instanceof ECPublicKey )) {
					return false;
				}
				
				expected = ((ECPublicKey)keyPair.getPublic()).getW();
			} else if ( prvKey instanceof ECPrivateKey ) {
				ECPrivateKey ecPrvKey = (ECPrivateKey)prvKey;
				ECParameterSpec params = ecPrvKey.getParams();
				
				Sm2FpMultiplier fm = new Sm2FpMultiplier();
				// The expected public point is the private scalar times the curve generator, using
				// the key's own curve parameters.
				expected = fm.multiply( params.getGenerator(), ecPrvKey.getS(), params);
			} else {
				return false;
			}
			
			return expected != null && expected.equals(((ECPublicKey)pubKey).getW());
		} catch ( Exception e ) {
			mLog.warn( "校验密钥对失败: " + e.getMessage(), e);
			return false;
		}
	}

	@Override
	public void delAllSymmetricKeyStoreInEm() throws EMException {
		
		throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
	}

	@Override
	public void delSymmetricKeyStoreInEm(SecretKey key) throws EMException {
		
		throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
	}

	@Override
	public KeyType[] enumKeyType() {
		
		return new KeyType[] { KeyType.ECC_GB256 };
	}

	@Override
	public EncryptSecretKey exportMainKey() throws EMException {
		
		throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
	}

	@Override
	public KeyPair genKeyPair() throws EMException {
		
		// Key generation happens in the native helper under the SM2 signing algorithm id.
		return jniImpl.genKeyPair(ShjAlgoId.ASYMM_SGD_SM2_SIG);
	}

	@Override
	public KeyPair genKeyPair(KeyType type) throws EMException {

		if ( type.equals(KeyType.ECC_GB256)) {
			return genKeyPair();
		}
		
		throw ErrorCode.EM_NO_SUCH_KEYTYPE.toEmException(type.getDesc());
	}

	@Override
	public KeyPair genKeyPair(int length) throws EMException {

		// Only the ECC_GB256 bit length is accepted; a request for 1024 fails with
		// EM_NO_SUCH_KEYSIZE and the text ":1024bit".
		if ( length != KeyType.ECC_GB256.bitLength()) {
			throw ErrorCode.EM_NO_SUCH_KEYSIZE.toEmException(":" + length + "bit");
		}
		
		return genKeyPair();
	}

	@Override
	public byte[] genPKCS10Req(KeyPair keyPair, String DN) throws EMException {
		
		return genPKCS10Req( keyPair, DN, "SM3WithSM2");
	}

	@Override
	public byte[] genPKCS10Req(KeyPair keyPair, String DN, String sigAlgName)
			throws EMException {
		try {
			// Builds the request with this engine as the signer, and wraps any failure in an
			// EMException.
			return EngineHelper.genPKCS10Req(this, keyPair, DN, sigAlgName);
		} catch ( Exception e ) {
			throw new EMException("生成PKCS10请求失败: " + e.getMessage(), e);
		}
	}

	@Override
	public SecretKey genSymmetricKey(String algo) throws EMException {
		
		throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
	}

	private synchronized void loadAllKeyPair() throws EMException {
		
		// The check is repeated inside this synchronized method, so callers that tested the cache
		// before locking do not probe the device twice.
		if ( keystore == null || keystore.size() == 0 ) {
			
			if ( keystore == null ) {
				keystore = new HashMap<String, KeyPair>();
			}
			
			mapKeyStore.clear();
			
			// Each slot is tried separately, and a failure is logged and skipped. If only slots 0
			// and 3 export, mapKeyStore holds just keys 0 and 3.
			for ( int nKeyIndex = Shj0901ECCEngine.MIN_KEY_INDEX;
					nKeyIndex < Shj0901ECCEngine.MAX_KEY_INDEX;
					nKeyIndex++ ) {
				
				try {
					ECPublicKey pubKey = jniImpl.exportSigPubKey(nKeyIndex);
					// The private key object holds only the slot number, encoded as bytes, with a
					// bit length of 256; the key itself stays on the device.
					EMECPrivateKey emPriKey = new EMECPrivateKey(256, IntByteArrayTrans.intToByteArray(nKeyIndex));
					KeyPair keyPair = new KeyPair(pubKey, emPriKey);
					
					// Aliases are lowercased so that lookups by key id, which are also lowercased,
					// match regardless of case.
					String alias = EMUtils.makeKeyId(keyPair.getPublic()).toLowerCase();
					
					keystore.put(alias, keyPair);
					mapKeyStore.put(nKeyIndex, keyPair);
				} catch ( Exception e ) {
					mLog.warn( "导出第 '" + nKeyIndex + "' 对密钥对错误: " + e.getMessage(), e);
				}
			}
		}
	}
	@Override
	public synchronized KeyPair[] getAllKeyPairStoreInEm() throws EMException {

		// If every slot fails, the cache stays empty and each call probes all 20 slots again.
		if ( keystore == null || keystore.size() == 0 ) {
			loadAllKeyPair();
		}
		
		return keystore.values().toArray( new KeyPair[0]);
	}

	@Override
	public KeyPair[] getAllKeyPairStoreInEm(KeyType type) throws EMException {
		
		// type 未参与筛选，返回全部密钥对
		return getAllKeyPairStoreInEm();
	}

	@Override
	public SecretKey[] getAllSymmetricKeyStoreInEm() throws EMException {

		throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
	}

	@Override
	public String getEngineDesc() {
		
		return "卫士通SHJ0901服务器密码机(SM2)";
	}

	@Override
	public KeyPair getKeyPair(int index) throws EMException {
		
		// The index is a position in the array built from the cache map's values, not a device
		// slot; an index outside the array throws ArrayIndexOutOfBoundsException.
		KeyPair[] keyPairs = getAllKeyPairStoreInEm();
		
		return keyPairs[index];
	}

	@Override
	public synchronized KeyPair getKeyPair(PublicKey pubKey) throws EMException {

		if ( keystore == null || keystore.size() == 0 ) {
			loadAllKeyPair();
		}
		
		String keyId = EMUtils.makeKeyId(pubKey).toLowerCase();
	
		return keystore.get(keyId);
	}

	@Override
	public synchronized KeyPair getKeyPair(byte[] pubKeyId) throws EMException {
		
		if ( keystore == null || keystore.size() == 0 ) {
			loadAllKeyPair();
		}
		
		// The id bytes are decoded with the platform default charset and lowercased to match the
		// aliases built in loadAllKeyPair.
		String keyId = new String( pubKeyId).toLowerCase();
		
		return keystore.get(keyId);
	}
	protected synchronized KeyPair getKeyPair(PrivateKey prvKey) {
		
	    // Keys that are not device keys give null, so callers such as findPubKey fall back to
	    // computing the public key.
	    if ( !( prvKey instanceof EMECPrivateKey)) {
	        return null;
	    }
	    
        EMECPrivateKey emPrvKey = (EMECPrivateKey)prvKey;
        
        // The slot is recovered from the key id; the result is null if that slot was not loaded,
        // since this method does not load the cache itself.
        int keyIndex = IntByteArrayTrans.byteArrayToInt( emPrvKey.getKeyId());
		
		return mapKeyStore.get( keyIndex);
	}

	@Override
	public byte[] getRandom(int nRndLength) throws EMException {
		throw new UnsupportedOperationException("该函数不支持");
	}

	@Override
	public void getRandom(byte[] buffer) throws EMException {
		throw new UnsupportedOperationException("该函数不支持");
	}

	@Override
	public EngineType getType() {
		return EngineType.SHJ0901BECC;
	}

	@Override
	public String getVersionDesc() {
		
		return jniImpl.getVersion();
	}

	@Override
	public SecretKey importMainKey(String keydata, String algo, String refValue, String pubkeyAlias) throws EMException {
		
		return null;
	}

	/**
	 * Device keys resolve to their cached public key; any other key is cast to KoalEcPrivateKey
	 * and its public point derived as d·G, so other key types throw ClassCastException.
	 */
	protected PublicKey findPubKey(PrivateKey prvKey) {

		KoalEcPublicKey pubKey = null;
		
		KeyPair keyPair = getKeyPair(prvKey);
		if ( keyPair != null ) {
			return keyPair.getPublic();
		}
		
		KoalEcPrivateKey koalPrvKey = (KoalEcPrivateKey) prvKey;
		ECParameterSpec params = koalPrvKey.getParams();
		BigInteger d = koalPrvKey.getS();

		Sm2FpMultiplier fm = new Sm2FpMultiplier();
		ECPoint Q = fm.multiply( params.getGenerator(), d, params);
		
		ECPublicKeySpec pubKeySpec = new ECPublicKeySpec(Q, params);
		// The derived public key is tagged with the SM2 algorithm identifier, so that it can later
		// be converted to the native form.
		pubKey = new KoalEcPublicKey( pubKeySpec, Identifiers.id_cn_gmj_algo_sm2);
		
		return pubKey;
	}
	
	@Override
	public SecretKey importSymmetricKeyStoreInEm(byte[] keydata, String algo) throws EMException {
		
		// Wraps the raw bytes without storing anything on the device.
		return new EMSecretKey(keydata);
	}

	@Override
	public byte[] priDec(byte[] ecPrivateKeyBytes, byte[] data) throws EMException {

		// If the key bytes fail to parse or decryption throws, an EMException is thrown.
		try {
			// An EMException from decryption is rethrown unchanged; a parse or other failure is
			// wrapped with a decryption message.
			ECPrivateKey pk = ECKeyCreator.createECPrivateKey(ecPrivateKeyBytes);
			return priDec( pk, data);
		} catch (EMException e) {
			throw e;
		} catch (Exception e) {
			throw new EMException("私钥解密失败: " + e.getMessage(), e);
		}
	}

	@Override
	public byte[] priDec(PrivateKey prvKey, byte[] data) throws EMException {
		
		// Software keys are decrypted by the superclass; a device-held key is refused.
		if ( ! ( prvKey instanceof EMECPrivateKey )) {
			return super.priDec(prvKey, data);
		}
		
		throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
	}

	@Override
	public byte[] priEnc(byte[] prvKey, byte[] plainData) throws EMException {
		
		throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
	}

	@Override
	public byte[] priEnc(PrivateKey prvKey, byte[] plainData)
			throws EMException {

		throw ErrorCode.EM_NOT_SUPPORTED_FUNCTION.toEmException();
	}

	@Override
	public byte[] pubDec(byte[] pubKey, byte[] encryptedData)
			throws EMException {
		
		return super.pubDec(pubKey, encryptedData);
	}

	@Override
	public byte[] pubDec(PublicKey pubKey, byte[] encryptedData)
			throws EMException {
		
		return super.pubDec(pubKey, encryptedData);
	}

	@Override
	public byte[] pubEnc(byte[] ecPublicKeyBytes, byte[] data)
			throws EMException {

		// If the key bytes fail to parse or encryption throws, an EMException is thrown.
		try {
			// An EMException from encryption passes through as is; a failure to parse the key is
			// wrapped.
			ECPublicKey pub = ECKeyCreator.createECPublicKey(ecPublicKeyBytes);
			return pubEnc( pub, data);
		} catch (EMException e) {
			throw e;
		} catch (Exception e) {
			throw new EMException("公钥加密失败: " + e.getMessage(), e);
		}
	}

	@Override
	public byte[] pubEnc(PublicKey pubKey, byte[] data) throws EMException {

		return super.pubEnc(pubKey, data);
	}

	@Override
	public byte[] sign(byte[] prvKey, byte[] data) throws EMException {

		return sign( prvKey, data, "SM3WithSM2");
	}

	@Override
	public byte[] sign(byte[] ecPrivateKeyBytes, byte[] data, String sigAlgName) throws EMException {

		ECPrivateKey pk = null;
		
		try {
			pk = ECKeyCreator.createECPrivateKey(ecPrivateKeyBytes);
		} catch (Exception e) {
			throw new EMException("私钥编解码失败: " + e.getMessage());
		}
		
		return sign( pk, data, sigAlgName);
	}

	@Override
	public byte[] sign(PrivateKey prvKey, byte[] data) throws EMException {
		
		return sign( prvKey, data, "SM3WithSM2");
	}

	protected byte[] digestHash(HashAlgo hashAlgo, ECCrefPublicKey refPubKey, byte[] dataValue) throws EMException {
		
		// For SM3 the signer's public key is passed in, so the device can fold it into the digest
		// as SM2 signing requires; SHA1 and SHA256 pass no key.
		switch(hashAlgo) {
		
		case SM3:
			return jniImpl.digestHash( ShjAlgoId.HASH_SGD_SM3, refPubKey, dataValue, dataValue.length);
			
		case SHA1:
			return jniImpl.digestHash( ShjAlgoId.HASH_SGD_SHA1, null, dataValue, dataValue.length);
			
		case SHA256:
			return jniImpl.digestHash( ShjAlgoId.HASH_SGD_SHA256, null, dataValue, dataValue.length);
			
		default:
			throw new EMException("不支持的摘要算法: " + hashAlgo.algoName());
		}
	}
	
	@Override
	public byte[] sign(PrivateKey prvKey, byte[] toBeSigned, String sigAlgName) throws EMException {
		
		if ( ! ( prvKey instanceof EMECPrivateKey )) {
			return super.sign(prvKey, toBeSigned, sigAlgName);
		}
		
		// A NONE digest means the input is already a hash and goes straight to the device.
		HashAlgo hashAlgo = EngineHelper.getDigestMethod(sigAlgName);
		if ( hashAlgo != HashAlgo.NONE ) {
			
			// The cache must be loaded so that findPubKey can resolve the device key's public key,
			// which the SM3 digest needs.
			if ( keystore == null || keystore.size() == 0 ) {
				loadAllKeyPair();
			}
			
			PublicKey pubKey = findPubKey(prvKey);
			
			ECCrefPublicKey refPubKey = null;
			
			try {
				// The cast fails for public keys that are not KoalEcPublicKey, and that failure is
				// reported as KM_EM_ARGUES_ILLEGAL.
				refPubKey = ECCrefPublicKey.koal2native((KoalEcPublicKey)pubKey);
			} catch (Exception e) {
				throw ErrorCode.KM_EM_ARGUES_ILLEGAL.toEmException();
			}
			
			toBeSigned = digestHash( hashAlgo, refPubKey, toBeSigned);
		}
		
		EMECPrivateKey emPrvKey = (EMECPrivateKey)prvKey;
		// The device signs with the internal key in the slot recovered from the key id.
		int keyIndex = IntByteArrayTrans.byteArrayToInt( emPrvKey.getKeyId());
		
		return jniImpl.internalSign( keyIndex, toBeSigned);
	}

	@Override
	public byte[] symmetricDec(SecretKey key, byte[] data, String algoId)
			throws EMException {

		// Only EMSecretKey is accepted; its raw bytes are passed to the byte[] overload.
		if ( ! ( key instanceof EMSecretKey)) {
			throw new EMException("对称加密运算失败：密钥错误", 0);
		}
		
		EMSecretKey skey = (EMSecretKey)key;
		byte[] keyValue = skey.getEncoded();
		
		return symmetricDec( keyValue, data, algoId);
	}

	@Override
	public byte[] symmetricDec(byte[] keyValue, byte[] data, String algoId)
			throws EMException {
		
		return null;
	}

	@Override
	public byte[] symmetricEnc(SecretKey key, byte[] data, String algoId)
			throws EMException {

		if ( ! ( key instanceof EMSecretKey)) {
			throw new EMException("对称加密运算失败：密钥错误", 0);
		}
		
		EMSecretKey skey = (EMSecretKey)key;
		byte[] keyValue = skey.getEncoded();
		
		return symmetricEnc( keyValue, data, algoId);
	}

	@Override
	public byte[] symmetricEnc(byte[] keyValue, byte[] data, String algoId)
			throws EMException {
		
		return null;
	}

	@Override
	public boolean verify(byte[] ecPublicKeyBytes, byte[] data,
			byte[] sigBytes) throws EMException {
		
		// Any exception, including an EMException from verification, is printed and turned into a
		// false result.
		try {
			ECPublicKey pk = ECKeyCreator.createECPublicKey(ecPublicKeyBytes);
			return verify( pk, data, sigBytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}

	@Override
	public boolean verify(byte[] ecPublicKeyBytes, byte[] data,
						byte[] sigBytes, String sigAlgName) 
														throws EMException {
		
		try {
			ECPublicKey pk = ECKeyCreator.createECPublicKey(ecPublicKeyBytes);
			return verify( pk, data, sigBytes, sigAlgName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}

	@Override
	public boolean verify(PublicKey pubKey, byte[] data, byte[] sigBytes)
			throws EMException {
		
		return verify( pubKey, data, sigBytes, "SM3WithSM2");
	}

	@Override
	public boolean verify(PublicKey pubKey, byte[] toBeSigned,
						byte[] sigBytes, String sigAlgName) throws EMException {
		
		// Hashing follows the same rules as sign, and pubKey must be a KoalEcPublicKey both for
		// conversion and for the external verify.
		HashAlgo hashAlgo = EngineHelper.getDigestMethod(sigAlgName);
		if ( hashAlgo != HashAlgo.NONE ) {
			
			ECCrefPublicKey refPubKey = null;
			
			try {
				refPubKey = ECCrefPublicKey.koal2native((KoalEcPublicKey)pubKey);
			} catch (Exception e) {
				throw ErrorCode.KM_EM_ARGUES_ILLEGAL.toEmException();
			}
			
			toBeSigned = digestHash( hashAlgo, refPubKey, toBeSigned);
		}
		
		return jniImpl.externalVerify((KoalEcPublicKey)pubKey, toBeSigned, sigBytes);
	}


	@Override
	public SymmAlgo[] enumSymmAlgo() {

		return new SymmAlgo[] { SymmAlgo.DES, SymmAlgo.DESEDE, SymmAlgo.SM1, SymmAlgo.SM4 };
	}
}
