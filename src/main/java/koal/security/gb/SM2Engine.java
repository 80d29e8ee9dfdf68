/*
 * Implements IEngine for SM2 on the curve named by id_cn_gmj_algo_sm2. Key generation draws a
 * private scalar and multiplies the generator by it. Signing and verification go through
 * Sm2DSASigner with one fixed user ID. Encryption and decryption go through Sm2Cipher, with
 * Sm2CipherResult encoding and decoding the bytes, so priDec expects exactly the encoding that
 * pubEnc returns.
 */
package koal.security.gb;

import com.zentafen.security.KoalSecurityException;
import com.zentafen.security.asn1.ObjectIdentifier;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;

import koal.security.ec.CurvesUsed;
import koal.security.ec.IEngine;
import koal.security.ec.KoalEcPrivateKey;
import koal.security.ec.KoalEcPublicKey;
import koal.security.ec.math.ECConstants;
import koal.security.gb.math.Sm2FpMultiplier;

/** 
 * SM2 key generation, signing, verification, encryption and decryption.
 */
public class SM2Engine implements IEngine,ECConstants {
	
	/**
	 * This user ID is passed to both signing and verification, and a signature verifies only under
	 * the same ID.
	 */
	public final static byte [] SM3_DEF_UID = "1234567812345678".getBytes();
	@Override
	public KeyPair genKeyPair() throws Exception {
		//for SM2
		return genKeyPair(256);
	}

	@Override
	public KeyPair genKeyPair(int length) throws Exception {
		KeyPair kp = null;
		// Only 256 bits is supported; any other length throws KoalSecurityException with code
		// -30001.
		if(256 == length) {
	        /* 1.1 指定SM2 的算法标识 */
	        ObjectIdentifier oid = Identifiers.id_cn_gmj_algo_sm2;

	        /* 1.2 按算法标识获取椭圆曲线参数 */
	        ECParameterSpec params = CurvesUsed.getCurveParamSpecByOid(oid);
	        
	        /* 1.3 生成 SM2 密钥对 （d, Q） */
	        BigInteger n = params.getOrder();
	        int nBitLength = n.bitLength();

	        BigInteger d;
	        SecureRandom random = new SecureRandom();

	        // Rejection sampling: nBitLength random bits give a value in [0, 2^nBitLength). Values
	        // of 0 or at least n are redrawn, so d ends up in [1, n-1].
	        do {
	            d = new BigInteger(nBitLength, random);
	        } while (d.equals(ZERO) || (d.compareTo(n) >= 0));

	        Sm2FpMultiplier fm = new Sm2FpMultiplier();
	        ECPoint Q = fm.multiply(params.getGenerator(), d, params);

	        ECPrivateKeySpec prvKeySpec = new ECPrivateKeySpec(d, params);
	        ECPublicKeySpec pubKeySpec = new ECPublicKeySpec(Q, params);
	        KoalEcPrivateKey prvKey = new KoalEcPrivateKey(prvKeySpec, oid);
	        KoalEcPublicKey pubKey = new KoalEcPublicKey(pubKeySpec, oid);
	        kp = new KeyPair(pubKey, prvKey);
		}else {
			throw new KoalSecurityException("not support size"+length,-30001);
		}
		
		

		return kp;
	}

	@Override
	public byte[] sign(PrivateKey prikey, byte[] data) throws Exception {
		KoalEcPrivateKey koalPrvKey = null;
		KoalEcPublicKey pubKey = null;
		if(prikey instanceof KoalEcPrivateKey) {
			koalPrvKey = (KoalEcPrivateKey)prikey;
		}else {
			// A private key of another class is re-parsed from its encoded form; if parsing fails,
			// the error is rethrown with the cause attached.
			try {
				koalPrvKey = KoalEcPrivateKey.createInstance(prikey.getEncoded());
			} catch (Exception e) {
				e.printStackTrace();
				throw new Exception("传入的不是SM2私钥，无法进行SM2的签名运算",e);
			}
		}
		
		ECParameterSpec params = koalPrvKey.getParams();
		BigInteger d = koalPrvKey.getS();

		// 由私钥推导公钥 Q = [d]G
		Sm2FpMultiplier fm = new Sm2FpMultiplier();
        // The signer needs the public key as well as the private one, so Q = [d]G is recomputed
        // from d on every call instead of being stored.
        ECPoint  Q = fm.multiply(params.getGenerator(), d, params);

        ECPublicKeySpec pubKeySpec = new ECPublicKeySpec(Q, params);
        pubKey = new KoalEcPublicKey(pubKeySpec, Identifiers.id_cn_gmj_algo_sm2);
        Sm2DSASigner signer = new Sm2DSASigner();
       
        return signer.sm2SignWithSm3(koalPrvKey, pubKey, data,SM3_DEF_UID);
	}
	
	@Override
	public boolean verify(PublicKey pubKey, byte[] data, byte[] sigBytes) throws Exception {
		Sm2DSASigner signer = new Sm2DSASigner();
		return signer.sm2VerifyWithSm3(pubKey, data, SM3_DEF_UID, sigBytes);
	}

	@Override
	public byte[] pubEnc(PublicKey pubKey, byte[] data) throws Exception {
		Sm2Cipher cipher = new Sm2Cipher();
		Sm2CipherResult sr = cipher.encrypt(pubKey, data);
		return sr.encode();
	}

	@Override
	public byte[] priDec(PrivateKey prvKey, byte[] data) throws Exception {
		// The decoding curve always comes from the SM2 identifier, not from prvKey.
		ECParameterSpec spec = CurvesUsed.getCurveParamSpecByOid(Identifiers.id_cn_gmj_algo_sm2);
		Sm2CipherResult sr = Sm2CipherResult.decode(spec.getCurve(), data);
		Sm2Cipher cipher = new Sm2Cipher();
		return cipher.decrypt(prvKey, sr);
	}

}
