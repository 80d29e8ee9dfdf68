/*
 * Runs the SM2 engine operations. Key generation works only on the 256-bit SM2 curve, draws d in
 * [1, n-1] and computes Q = d·G with Sm2FpMultiplier. sign and verify use SM3 with the fixed user
 * ID SM3_DEF_UID, and since both pass that same array, a signature made here verifies only under
 * that ID. pubEnc encodes the Sm2Cipher result to bytes, and priDec decodes that same form back
 * before decrypting.
 */
package kl.crypto.gb;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;

import kl.crypto.ec.IEngine;
import kl.crypto.ec.math.ECConstants;
import kl.crypto.gb.math.Sm2FpMultiplier;
import kl.security.ErrorCode;
import kl.security.KoalSecurityException;
import kl.security.asn1.ObjectIdentifier;
import kl.security.ec.CurvesUsed;
import kl.security.ec.KoalEcPrivateKey;
import kl.security.ec.KoalEcPublicKey;
import kl.security.gb.Identifiers;

public class SM2Engine implements IEngine, ECConstants {
	//SM2签名验签用到的默认用户ID
	public static final byte[] SM3_DEF_UID = "1234567812345678".getBytes(); 
	@Override
	public KeyPair genKeyPair() throws Exception {
		// The no-argument form asks for 256, the size the overloaded method accepts.
		return genKeyPair(256);
	}

	@Override
	public KeyPair genKeyPair(int size) throws Exception {
        // Only the 256-bit SM2 curve is supported. Any other size throws with code -30001.
        if(256==size)
        {
			ObjectIdentifier oid = Identifiers.id_cn_gmj_algo_sm2;
			ECParameterSpec params = CurvesUsed.getCurveParamSpecByOid(oid);
			BigInteger n = params.getOrder();
			int nBitLength = n.bitLength();
			BigInteger d;
			SecureRandom random = new SecureRandom();
			// Rejection sampling keeps d in [1, n-1]. Zero, and values at or above n, are drawn
			// again.
			do {
				d = new BigInteger(nBitLength, random);
			} while (d.equals(ZERO) || (d.compareTo(n) >= 0));

			Sm2FpMultiplier fm = new Sm2FpMultiplier();
			ECPoint Q = fm.multiply(params.getGenerator(), d, params);
			ECPrivateKeySpec prvKeySpec = new ECPrivateKeySpec(d, params);
			ECPublicKeySpec pubKeySpec = new ECPublicKeySpec(Q, params);
			KoalEcPrivateKey prvKey = new KoalEcPrivateKey(prvKeySpec, oid);
			KoalEcPublicKey pubKey = new KoalEcPublicKey(pubKeySpec, oid);
			return new KeyPair(pubKey, prvKey);
		}
		else {
			throw new KoalSecurityException("not support size"+size, ErrorCode.UNSUPPORTED_KEY_TYPE);
		}
	}

	@Override
	public byte[] sign(PrivateKey prikey, byte[] data) throws Exception {
		KoalEcPrivateKey koalPrvKey=null;
		// A private key of another class is parsed again from its encoding. If that fails, the
		// stack trace is printed and a new exception carrying the cause is thrown.
		if(prikey instanceof KoalEcPrivateKey)
		{
			koalPrvKey=(KoalEcPrivateKey)prikey;
		}
		else {
			try {
				koalPrvKey=KoalEcPrivateKey.createInstance(prikey.getEncoded());
			}
			catch (Exception e1) {
				e1.printStackTrace();
				throw new Exception("传入的不是SM2私钥，无法进行SM2的签名运算",e1);
			}
		}
		ECParameterSpec params = koalPrvKey.getParams();
		// getS() returns the private scalar d, which feeds the multiplication below.
		BigInteger d=koalPrvKey.getS();
	
		// The public key is recomputed as d*G because the signer takes both halves of the key
		// pair.
		Sm2FpMultiplier fm = new Sm2FpMultiplier();
		ECPoint Q = fm.multiply(params.getGenerator(), d, params);
		ECPublicKeySpec pubKeySpec = new ECPublicKeySpec(Q, params);
		KoalEcPublicKey pubKey = new KoalEcPublicKey(pubKeySpec, Identifiers.id_cn_gmj_algo_sm2);
		Sm2DSASigner signer = new Sm2DSASigner();
		// The signer returns the signature already encoded as bytes, so no ASN.1 wrapping is done
		// here.
		return signer.sm2SignWithSm3(koalPrvKey, pubKey, data, SM3_DEF_UID);
	}

	@Override
	public boolean verify(PublicKey pubKey, byte[] data, byte[] sigBytes) throws Exception {
		Sm2DSASigner signer = new Sm2DSASigner();
		// Unlike sign, verify passes the caller's key through with no conversion to
		// KoalEcPublicKey.
		return signer.sm2VerifyWithSm3(pubKey, data, SM3_DEF_UID, sigBytes);
	}

	@Override
	public byte[] pubEnc(PublicKey pubKey, byte[] data) throws Exception {
		Sm2Cipher cipher = new Sm2Cipher();
		Sm2CipherResult sr = cipher.encrypt(pubKey, data);
		// The Sm2CipherResult is encoded to bytes so that priDec can read it back with
		// Sm2CipherResult.decode.
		return sr.encode();
	}

	@Override
	public byte[] priDec(PrivateKey prvKey, byte[] data) throws Exception {
		// The ciphertext is always decoded against the SM2 curve, whatever curve the private key
		// carries.
		ECParameterSpec spec = CurvesUsed.getCurveParamSpecByOid(Identifiers.id_cn_gmj_algo_sm2);
		Sm2CipherResult sr = Sm2CipherResult.decode(spec.getCurve(), data);
		Sm2Cipher cipher = new Sm2Cipher();
		return cipher.decrypt(prvKey, sr);
	}
}
