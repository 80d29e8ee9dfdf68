/*
 * Generates EC key pairs on prime curves chosen by bit size, and sends encryption, decryption,
 * signing and verification to the ECIES and ECDSA helpers. Key generation maps the size to a curve
 * OID, draws a private scalar d in [1, n-1], computes Q = d·G with the NAF multiplier, and wraps
 * both keys with that OID. sign computes an (r, s) pair over a SHA-1 digest and encodes it as an
 * ASN.1 ECDSASignature. verify decodes that structure back to r and s before checking them.
 */
package kl.crypto.ec;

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

import kl.crypto.ec.math.ECConstants;
import kl.crypto.ec.math.FpNafMultiplier;
import kl.security.ErrorCode;
import kl.security.KoalSecurityException;
import kl.security.asn1.ObjectIdentifier;
import kl.security.ec.CurvesUsed;
import kl.security.ec.KoalEcPrivateKey;
import kl.security.ec.KoalEcPublicKey;
import kl.security.ec.asn1.ECDSASignature;
import kl.security.ec.asn1.x962.X9ObjectIdentifier;

public class ECEngine implements IEngine, ECConstants {

	/**
	 * 产生符合ECC算法的密钥对，默认256
	 * 
	 * @return 密钥对对象
	 * @throws Exception
	 */
	@Override
	public KeyPair genKeyPair() throws Exception {
		// The no-argument form uses the 256-bit curve.
		return genKeyPair(256);
	}

	@Override
	public KeyPair genKeyPair(int length) throws KoalSecurityException {
		ObjectIdentifier oid;
		// Only 192, 256, 384 and 521 are accepted, and each selects its own curve OID. Any other
		// value, such as 224, throws with UNSUPPORTED_KEY_TYPE.
		if (length == 192) {
			oid = X9ObjectIdentifier.id_secp192r1;
		} else if (length == 256) {
			oid = X9ObjectIdentifier.id_secp256r1;
		} else if (length == 384) {
			oid = X9ObjectIdentifier.id_secp384r1;
		} else if (length == 521) {
			oid = X9ObjectIdentifier.id_secp521r1;
		} else {
			throw new KoalSecurityException("not support size" + length,
					ErrorCode.UNSUPPORTED_KEY_TYPE);
		}

		ECParameterSpec params = CurvesUsed
				.getCurveParamSpecByOid(oid);

		BigInteger n = params.getOrder();
		int nBitLength = n.bitLength();

		SecureRandom random = new SecureRandom();

		BigInteger d;
		// Drawing nBitLength random bits gives a value in [0, 2^nBitLength - 1]. Zero and any
		// value at or above n are drawn again, so d ends in [1, n-1] with each value equally
		// likely.
		do {
			d = new BigInteger(nBitLength, random);
		} while (d.equals(ZERO) || (d.compareTo(n) >= 0));

		FpNafMultiplier fm = new FpNafMultiplier();
		ECPoint Q = fm.multiply(params.getGenerator(), d,
				params);
		ECPrivateKeySpec prvKeySpec = new ECPrivateKeySpec(
				d, params);
		ECPublicKeySpec pubKeySpec = new ECPublicKeySpec(
				Q, params);

		KoalEcPrivateKey prvKey = new KoalEcPrivateKey(prvKeySpec, oid);
		KoalEcPublicKey pubKey = new KoalEcPublicKey(pubKeySpec, oid);
		return new KeyPair(pubKey, prvKey);
	}

	/**
	 * 根据ECC算法的私钥对对加密数据解密
	 * 
	 * @param prikey
	 * @param data
	 * @return 解密后的数据
	 * @throws Exception
	 */
	@Override
	public byte[] priDec(PrivateKey prikey, byte[] data) throws Exception {
		ECEISGenerate gen = new ECEISGenerate();
		// The key must implement ECPrivateKey, or the cast throws ClassCastException.
		return gen.generateDec((ECPrivateKey) prikey, data);
	}

	/**
	 * 根据ECC算法的公钥对对数据加密
	 * 
	 * @param pkey
	 * @param data
	 * @return 加密后的数据
	 * @throws Exception
	 */
	@Override
	public byte[] pubEnc(PublicKey pkey, byte[] data) throws Exception {
		ECEISGenerate gen = new ECEISGenerate();
		return gen.generateEnc((ECPublicKey) pkey, data);
	}

	/**
	 * 根据ECC算法的私钥对消息签名(实际计算时以sha-1的摘要值计算)
	 * 
	 * @param prikey
	 * @param data
	 * @return 签名后数据
	 * @throws Exception
	 */
	@Override
	public byte[] sign(PrivateKey prikey, byte[] data) throws Exception {
		ECDSASigner signer = new ECDSASigner();
		// sign and verify both name SHA-1, and the names must match for a signature to verify.
		BigInteger[] result = signer.generateSignatureWithDigest(
				(ECPrivateKey) prikey, data, "SHA-1");

		// result[0] is r and result[1] is s, the order that verify reads back with getR and getS.
		ECDSASignature s = new ECDSASignature("signature", result[0], result[1]);
		return s.encode();
	}

	/**
	 * 根据ECC算法的公钥验证签名的正确性
	 * 
	 * @param pubKey
	 * @param data
	 * @param sigBytes
	 * @return 是否通过验证
	 * @throws Exception
	 */
	@Override
	public boolean verify(PublicKey pubKey, byte[] data, byte[] sigBytes)
			throws Exception {
		ECDSASigner signer = new ECDSASigner();

		ECDSASignature sig = new ECDSASignature("signature");
		sig.decode(sigBytes);
		BigInteger r = (BigInteger) sig.getR().getValue();
		BigInteger s = (BigInteger) sig.getS().getValue();

		// The public key must implement ECPublicKey, or the cast throws before any check is made.
		return signer.verifySignatureWithDigest((ECPublicKey) pubKey, data, r, s, "SHA-1");
	}
}
