/*
 * Provides SM2 key pairs, SM3-with-SM2 signing and verification, and SM2 encryption and decryption
 * by calling a hardware crypto device through jniImpl. It is a lazily created singleton.
 * getKeyPair fetches a device key's public part by index and caches the pair in kpsInEmByIndex and
 * kpsInEm, which are shared with the parent class. sign and verify hash the message together with
 * the public key through digestHash, then pass that digest to the device. Device-held keys are
 * signed by index, while software keys are sent in with the call.
 */
package koal.common.emengine.impl.shjecc;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.LinkedHashMap;

import koal.common.emengine.EMECPrivateKey;
import koal.common.emengine.EMException;
import koal.common.emengine.EMUtils;
import koal.common.emengine.EngineType;
import koal.common.emengine.ErrorCode;
import koal.common.emengine.HashAlgo;
import koal.common.emengine.KeyType;
import koal.common.emengine.SymmAlgo;
import koal.common.emengine.util.EngineHelper;
import koal.common.emengine.util.IntByteArrayTrans;
import kl.security.ec.KoalEcPrivateKey;
import kl.security.ec.KoalEcPublicKey;
import kl.security.gb.Identifiers;
import kl.crypto.gb.math.Sm2FpMultiplier;

public class SHJ0901BECCEngine extends SHJ0901BEngine {

	private static final long serialVersionUID = 1L;

	/**
	 * Holds the single instance made by getInstance; the private constructor stops any other
	 * instance from being created.
	 */
	private static SHJ0901BECCEngine engineImpl;

	private static final String DEFAULT_SINATURE_ALGO = "SM3WITHSM2";
	
	/**
	 * Synchronized so that two threads calling at once cannot each create an instance.
	 */
	public static synchronized SHJ0901BECCEngine getInstance() {
		if( engineImpl==null ){
			engineImpl = new SHJ0901BECCEngine();
		}
		return engineImpl;
	}
	
	private SHJ0901BECCEngine() {
	}
	
	
	@Override
	public String getVersionDesc() {
		return "SHJ0901B ECC Engine v1.0";
	}
	
	@Override
	public EngineType getType() {
		return EngineType.SHJ0901BECC;
	}

	@Override
	public String getEngineDesc() {
		return "卫士通SHJ0901B加密机(SM2)";
	}
	
	@Override
	public KeyType[] enumKeyType() {
		return new KeyType[]{KeyType.ECC_GB256};
	}
	
	@Override
	public KeyPair getKeyPair(int index) throws EMException {
		// Only device indices 0 through 10 inclusive are accepted; for example, -1 or 11 throws an
		// argument error.
		if( index<0 || index>10 ) {
			throw ErrorCode.KM_EM_ARGUES_ILLEGAL.toEmException();
		}
		// A pair already fetched comes back from the cache with no device call; the map itself is
		// created on the first miss.
		if(  kpsInEmByIndex!=null && kpsInEmByIndex.get(index)!=null) {
			return kpsInEmByIndex.get(index);
		} else {
			if(  kpsInEmByIndex==null ) {
				kpsInEmByIndex = new LinkedHashMap<Integer, KeyPair>();
			}
		}
		ECPublicKey pubKey = jniImpl.exportSigPubKey(index);
		// This private key holds no key material, only the index encoded as bytes, so sign can
		// later recover the index and sign inside the device.
		EMECPrivateKey emPriKey = new EMECPrivateKey( 256, IntByteArrayTrans.intToByteArray(index));
		KeyPair kp = new KeyPair( pubKey, emPriKey);
		kpsInEmByIndex.put( index, kp );
		if(  kpsInEm==null ) {
			kpsInEm = new LinkedHashMap<String, KeyPair>();
		}
		// The same pair is also stored under an id derived from its public key and lowercased, so
		// lookups by key id also find device keys.
		String alias = EMUtils.makeKeyId(kp.getPublic()).toLowerCase();
		kpsInEm.put(alias, kp);
		return kp;
	}

	@Override
	public KeyPair genKeyPair(int length) throws EMException {
		// Only the bit length of ECC_GB256 is accepted; any other length throws
		// EM_NO_SUCH_KEYSIZE.
		if( length==KeyType.ECC_GB256.bitLength() ) {
			return genKeyPair(KeyType.ECC_GB256);
		}
		throw ErrorCode.EM_NO_SUCH_KEYSIZE.toEmException();
	}

	/**
	 * The type argument is ignored, so every stored pair is returned whatever type is asked for.
	 */
	@Override
	public KeyPair[] getAllKeyPairStoreInEm(KeyType type) throws EMException {
		return getAllKeyPairStoreInEm();
	}


	
	@Override
	public byte[] priDec(byte[] bytesPrvKey, byte[] data) throws EMException {
		PrivateKey prvKey = EMUtils.getECPrvKey(bytesPrvKey);
		return priDec(prvKey, data);
	}
	
	
	@Override
	public byte[] priDec(PrivateKey prvKey, byte[] data) throws EMException {
		ShjAlgoId symmAlgo = ShjAlgoId.ASYMM_SGD_SM2_ENC;
		// For a key that only names a device index, null is returned instead of an exception, so
		// callers must check for null.
		if( prvKey instanceof EMECPrivateKey ) {
			// decryption with a key held inside the device is not supported
			return null;
		}
		return jniImpl.externalPrvDecrypt(symmAlgo, (KoalEcPrivateKey) prvKey, data);
	}

	@Override
	public byte[] pubEnc(byte[] bytesPubKey, byte[] data) throws EMException {
		PublicKey pubKey = EMUtils.getECPubKey(bytesPubKey);
		return pubEnc(pubKey, data);
	}

	@Override
	public byte[] pubEnc(PublicKey pubKey, byte[] data) throws EMException {
		ShjAlgoId symmAlgo = ShjAlgoId.ASYMM_SGD_SM2_ENC;
		// The cast accepts only KoalEcPublicKey; any other PublicKey type throws
		// ClassCastException.
		return jniImpl.externalPubEncrypt(symmAlgo, (KoalEcPublicKey) pubKey, data);
	}
	
	
	
	
	
	@Override
	public byte[] sign(byte[] prvKey, byte[] data) throws EMException {
		return sign(prvKey, data, SHJ0901BECCEngine.DEFAULT_SINATURE_ALGO);
		
	}

	@Override
	public byte[] sign(byte[] bytesPrvKey, byte[] data, String sigAlgName) throws EMException {
		PrivateKey prvKey = EMUtils.getECPrvKey(bytesPrvKey);
		return sign(prvKey, data, sigAlgName);
	}

	@Override
	public byte[] sign(PrivateKey prvKey, byte[] data) throws EMException {
		return sign(prvKey, data, SHJ0901BECCEngine.DEFAULT_SINATURE_ALGO);
	}

	@Override
	public byte[] sign(PrivateKey prvKey, byte[] toBeSigned, String sigAlgName) throws EMException {
		// The signature name picks the digest; only SM3 is handled, and any other digest falls to
		// the default branch and throws.
		HashAlgo hashAlgo = EngineHelper.getDigestMethod( sigAlgName);
		switch( hashAlgo ) {
		case SM3:
			KoalEcPublicKey pubKey = null;
			if( prvKey instanceof EMECPrivateKey ) {
				EMECPrivateKey eprvKey = (EMECPrivateKey)prvKey;
				// The index is read back from the key id and used to look up the cached pair, so
				// getKeyPair must already have run for this index.
				int i = IntByteArrayTrans.byteArrayToInt(eprvKey.getKeyId());
				KeyPair kp = kpsInEmByIndex.get(i);
				pubKey = (KoalEcPublicKey)kp.getPublic();
			} else {
				// derive the public key Q = d*G from the private key
				KoalEcPrivateKey koalPrvKey = (KoalEcPrivateKey)prvKey;
				ECParameterSpec params = koalPrvKey.getParams();
				BigInteger d= koalPrvKey.getS();
				Sm2FpMultiplier fm = new Sm2FpMultiplier();
				ECPoint Q = fm.multiply( params.getGenerator(), d, params);
				ECPublicKeySpec pubKeySpec = new ECPublicKeySpec(Q,params);
				pubKey = new KoalEcPublicKey(pubKeySpec, Identifiers.id_cn_gmj_algo_sm2);
			}
			ECCrefPublicKey refPubKey = null;
			// A conversion failure becomes an illegal-argument error, and the original exception
			// is not kept.
			try {
				refPubKey = ECCrefPublicKey.koal2native(pubKey);
			} catch ( Exception e) {
				throw ErrorCode.KM_EM_ARGUES_ILLEGAL.toEmException();

			}
			// Because the public key is an input to the digest, the same message under two keys
			// gives two different digests, so the verifier must use the matching public key.
			byte[] bytesHashWithId = digestHash(hashAlgo, refPubKey, toBeSigned);
			byte[] sr = null;
			// The key kind is tested again here to choose between signing by index inside the
			// device and sending the software key with the digest.
			if( prvKey instanceof EMECPrivateKey ) {
				EMECPrivateKey eprvKey = (EMECPrivateKey)prvKey;
				int keyIndex = IntByteArrayTrans.byteArrayToInt(eprvKey.getKeyId()); 
				sr = jniImpl.internalSign(keyIndex, bytesHashWithId);
			} else {
				sr = jniImpl.externalSign((KoalEcPrivateKey)prvKey, bytesHashWithId);
			}
			return sr;
		default: 
			throw ErrorCode.EM_NO_SUCH_ALGO.toEmException(" SHJ0901BECC only support SM3WithSM2");
		}
	}

	@Override
	public boolean verify(byte[] bytesPubKey, byte[] data, byte[] sigBytes) throws EMException {
		return verify(bytesPubKey, data, sigBytes, SHJ0901BECCEngine.DEFAULT_SINATURE_ALGO );
	}

	@Override
	public boolean verify(byte[] bytesPubKey, byte[] data, byte[] sigBytes, String sigAlgName) throws EMException {
		PublicKey pubKey = EMUtils.getECPubKey(bytesPubKey);
		return verify(pubKey, data, sigBytes, sigAlgName );
	}

	@Override
	public boolean verify(PublicKey pubKey, byte[] toBeSigned, byte[] sigBytes) throws EMException {
		return verify(pubKey, toBeSigned, sigBytes, SHJ0901BECCEngine.DEFAULT_SINATURE_ALGO );
	}

	@Override
	public boolean verify(PublicKey pubKey, byte[] toBeSigned, byte[] sigBytes, String sigAlgName) throws EMException {
		HashAlgo hashAlgo = EngineHelper.getDigestMethod( sigAlgName);
		switch( hashAlgo ) {
		case SM3:
			ECCrefPublicKey refPubKey = null;
			try {
				refPubKey = ECCrefPublicKey.koal2native( (KoalEcPublicKey)pubKey);
			} catch ( Exception e) {
				throw ErrorCode.KM_EM_ARGUES_ILLEGAL.toEmException();

			}
			byte[] bytesHashWithId = digestHash(hashAlgo, refPubKey, toBeSigned);
			// The digest is built exactly as in sign, so a signature from sign with the matching
			// key checks out here.
			return jniImpl.externalVerify((KoalEcPublicKey)pubKey, bytesHashWithId, sigBytes);
		default: 
			throw ErrorCode.EM_NO_SUCH_ALGO.toEmException(" SHJ0901BECC only support SM3WithSM2");
		}
	}
	
	@Override
	public byte[] genPKCS10Req(KeyPair kp, String DN, String sigAlgName) throws EMException {
		// The name is compared ignoring case, so "sm3withsm2" also passes; the helper builds the
		// request and signs it through this engine.
		if( SHJ0901BECCEngine.DEFAULT_SINATURE_ALGO.equalsIgnoreCase(sigAlgName) ) {
			return EngineHelper.genPKCS10Req(this, kp, DN, sigAlgName);
		}
		throw ErrorCode.EM_NO_SUCH_ALGO.toEmException(" SHJ0901BECC only support SM3WithSM2");
	}
	
	@Override
	public SymmAlgo[] enumSymmAlgo() {
		// A new fixed array of three algorithms is returned on each call, so callers may change it
		// freely.
		return new SymmAlgo[]{SymmAlgo.DES,SymmAlgo.DESEDE,SymmAlgo.SM1};
	}

}
