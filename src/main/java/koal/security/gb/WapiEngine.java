/*
 * Implements IEngine for the WAPI curve named by id_bwips_crypto_ecc_curve_curve. Keys are
 * generated locally with a NAF multiplier. Encryption and decryption are handed to one WAPIECES
 * instance held by the engine. WAPISigner signs a SHA-256 digest, and the signature travels as an
 * encoded ECDSASignature holding r and s.
 */
package koal.security.gb;

import com.zentafen.security.KoalSecurityException;
import com.zentafen.security.asn1.ObjectIdentifier;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;

import koal.security.ec.CurvesUsed;
import koal.security.ec.IEngine;
import koal.security.ec.KoalEcPrivateKey;
import koal.security.ec.KoalEcPublicKey;
import koal.security.ec.WAPIECES;
import koal.security.ec.WAPISigner;
import koal.security.ec.asn1.ECDSASignature;
import koal.security.ec.math.ECConstants;
import koal.security.ec.math.FpNafMultiplier;

public class WapiEngine implements IEngine, ECConstants {
	/**
	 * One WAPIECES per engine, reused by every pubEnc and priDec call on that engine.
	 */
	WAPIECES cipher = new WAPIECES();
	@Override
	public KeyPair genKeyPair(int length) throws Exception {
		// The length argument is ignored; the WAPI curve fixes the key size.
		return genKeyPair();
	}

	/**
	 * Description: 生成 WAPI 曲线上的密钥对：
	 * 	(1) 生成私钥d
	 *  (2) 用私钥d去以基点G乘，获取公钥x,y
	 * @return
	 * @throws KoalSecurityException 
	 */
	@Override
	public KeyPair genKeyPair() throws KoalSecurityException { 
		/* 1.1 指定 WAPI 曲线的算法标识 */
		ObjectIdentifier oid = Identifiers.id_bwips_crypto_ecc_curve_curve;

		/* 1.2 按算法标识获取椭圆曲线参数 */
		ECParameterSpec params = CurvesUsed.getCurveParamSpecByOid(oid);

		/* 1.3 生成密钥对 （d, Q） */
		BigInteger n = params.getOrder();
		int nBitLength = n.bitLength();

		BigInteger d;
		SecureRandom random = new SecureRandom();

		/* repeat while d is 0 or not below n */
		do {
			// Each draw is uniform over [0, 2^nBitLength), so the accepted d is uniform over [1,
			// n-1].
			d = new BigInteger(nBitLength, random);
		} while (d.equals(ZERO) || (d.compareTo(n) >= 0));

		//求通过基点G的D次乘法，就是Q的公钥
		FpNafMultiplier fm = new FpNafMultiplier();
		// Q = [d]G
		ECPoint Q = fm.multiply(params.getGenerator(), d, params); 

		ECPrivateKeySpec prvKeySpec = new ECPrivateKeySpec(d, params);
		ECPublicKeySpec pubKeySpec = new ECPublicKeySpec(Q, params);
		KoalEcPrivateKey prvKey = new KoalEcPrivateKey(prvKeySpec, oid);
		KoalEcPublicKey pubKey = new KoalEcPublicKey(pubKeySpec, oid);
		return new KeyPair(pubKey, prvKey);
	}

	/**
	 * Description: WAPI 的加密规则
	 * 	 用私钥对数据解密
	 * 	
	 * @param prvkey
	 * @param data
	 * @return
	 * @throws Exception 
	 */
	@Override
	public byte[] priDec(PrivateKey prvkey, byte[] data) throws Exception {
		return this.cipher.priDec(prvkey,data);
	}

	/**
	 * Description: WAPI 的加密规则
	 * 	 用公钥对数据加密
	 * 	
	 * @param pubkey
	 * @param data
	 * @return
	 * @throws Exception
	 */
	@Override
	public byte[] pubEnc(PublicKey pubkey, byte[] data) throws Exception {
		return this.cipher.pubEnc(pubkey, data);
	}

	@Override
	public byte[] sign(PrivateKey prikey, byte[] data) throws Exception {
		WAPISigner signer = new WAPISigner();
		// The key is cast to ECPrivateKey, so any other key type throws ClassCastException.
		// result[0] is r and result[1] is s.
		BigInteger[] result = signer.generateSignatureWithDigest((ECPrivateKey)prikey, data,"SHA-256");
		ECDSASignature s = new ECDSASignature("signature", result[0], result[1]);

		return s.encode();
	}

	@Override
	public boolean verify(PublicKey pubKey, byte[] data, byte[] sigBytes) throws Exception {
		WAPISigner signer = new WAPISigner();
		ECDSASignature sig = new ECDSASignature("signature");
		// sigBytes must be in the encoding that sign produces; decode fills the r and s components
		// read below.
		sig.decode(sigBytes);
		BigInteger r = (BigInteger) sig.getR().getValue();
		BigInteger s = (BigInteger) sig.getS().getValue();
		// The digest name must match the "SHA-256" used in sign, or signatures made by sign will
		// not verify.
		return signer.verifySignatureWithDigest((ECPublicKey)pubKey, data, r, s,"SHA-256");
	}

}
