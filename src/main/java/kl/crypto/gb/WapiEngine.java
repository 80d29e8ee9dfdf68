/*
 * Provides the IEngine operations for the WAPI curve selected by a fixed object identifier. Key
 * generation is done here, while encryption and decryption go to one shared WAPIECES instance.
 * Signing and verification use a new WAPISigner per call with SHA-256. Signatures are exchanged as
 * an encoded ECDSASignature holding r and s, so sign and verify share that format.
 */
package kl.crypto.gb;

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

import kl.crypto.ec.IEngine;
import kl.crypto.ec.WAPIECES;
import kl.crypto.ec.WAPISigner;
import kl.crypto.ec.math.ECConstants;
import kl.crypto.ec.math.FpNafMultiplier;
import kl.security.KoalSecurityException;
import kl.security.asn1.ObjectIdentifier;
import kl.security.ec.CurvesUsed;
import kl.security.ec.KoalEcPrivateKey;
import kl.security.ec.KoalEcPublicKey;
import kl.security.ec.asn1.ECDSASignature;
import kl.security.gb.Identifiers;

public class WapiEngine implements IEngine, ECConstants {

	WAPIECES cipher = new WAPIECES();

	@Override
	public KeyPair genKeyPair(int length) throws Exception {
		// The requested length is ignored because the fixed curve determines the key size.
		return genKeyPair();
	}

	@Override
	public KeyPair genKeyPair() throws KoalSecurityException {
		ObjectIdentifier oid = Identifiers.id_bwips_crypto_ecc_curve_curve;
		ECParameterSpec params = CurvesUsed.getCurveParamSpecByOid(oid);

		BigInteger n = params.getOrder();

		// 生成[1, n-1]间的随机数
		int nBitLength = n.bitLength();
		BigInteger d = null;
		SecureRandom random = new SecureRandom();
		// d gets as many random bits as n and is redrawn while it is 0 or at least n, so the
		// private scalar lies in [1, n-1].
		do {
			d = new BigInteger(nBitLength, random);
		} while (d.equals(ZERO) || (d.compareTo(n) >= 0));

		FpNafMultiplier fm = new FpNafMultiplier();
		// 计算 d * G
		ECPoint Q = fm.multiply(params.getGenerator(), d, params);
		// d and the public point Q = dG are wrapped with the same params and the same OID, so both
		// keys identify the curve they belong to.
		ECPrivateKeySpec prvKeySpec = new ECPrivateKeySpec(d, params);
		ECPublicKeySpec pubKeySpec = new ECPublicKeySpec(Q, params);

		// 生成公私钥
		KoalEcPrivateKey prvKey = new KoalEcPrivateKey(prvKeySpec, oid);
		KoalEcPublicKey pubKey = new KoalEcPublicKey(pubKeySpec, oid);

		// 生成密钥对象
		return new KeyPair(pubKey, prvKey);
	}

	@Override
	public byte[] priDec(PrivateKey prvkey, byte[] data) throws Exception {
		return cipher.priDec(prvkey, data);
	}

	@Override
	public byte[] pubEnc(PublicKey pubkey, byte[] data) throws Exception {
		return cipher.pubEnc(pubkey, data);
	}

	@Override
	public byte[] sign(PrivateKey prikey, byte[] data) throws Exception {
		WAPISigner signer = new WAPISigner();
		// The cast accepts only ECPrivateKey implementations; other key types raise
		// ClassCastException.
		BigInteger[] result = signer.generateSignatureWithDigest((ECPrivateKey) prikey, data, "SHA-256");
		ECDSASignature s = new ECDSASignature("signature", result[0], result[1]);
		return s.encode();
	}

	@Override
	public boolean verify(PublicKey pubKey, byte[] data, byte[] sigBytes) throws Exception {
		WAPISigner signer = new WAPISigner();
		ECDSASignature sig = new ECDSASignature("signature");
		sig.decode(sigBytes);
		BigInteger r = (BigInteger) sig.getR().getValue();
		BigInteger s = (BigInteger) sig.getS().getValue();
		// r and s are read back from the decoded structure in the same order that sign wrote them.
		return signer.verifySignatureWithDigest((ECPublicKey) pubKey, data, r, s, "SHA-256");
	}
}
