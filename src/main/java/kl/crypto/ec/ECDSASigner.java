package kl.crypto.ec;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;

import kl.crypto.ec.math.FpNafMultiplier;
import kl.security.ec.KoalEcPrivateKey;
import kl.security.ec.KoalEcPublicKey;

/**
 * ECDSA标准签名算法的实现
 */
public class ECDSASigner {

	/**
	 * 常量：0
	 */
	public final static BigInteger ZERO = BigInteger.valueOf(0);
	/**
	 * 常量：1
	 */
	public final static BigInteger ONE = BigInteger.valueOf(1);
	/**
	 * 常量：2
	 */
	public final static BigInteger TWO = BigInteger.valueOf(2);
	/**
	 * 常量：3
	 */
	public final static BigInteger THREE = BigInteger.valueOf(3);
	/**
	 * 常量：4
	 */
	public final static BigInteger FOUR = BigInteger.valueOf(4);

	SecureRandom random = new SecureRandom();

	/**
	 * 以指定的摘要算法生产数字信息的签名值
	 */
	public BigInteger[] generateSignatureWithDigest(PrivateKey prvKey,
			byte[] message, String digestMethod) throws Exception {
		//先摘要后签名
		byte[] hash = digest(message, digestMethod);
		return generateSignatureWithoutDigest(prvKey, hash);
	}

	/**
	 * 对已摘要的数据生成签名值
	 * 
	 * @param prvKey
	 * @param hash
	 *            the Hash Result of the source information
	 * @return the signature values r and s
	 */
	public BigInteger[] generateSignatureWithoutDigest(PrivateKey prvKey,
			byte[] hash) throws Exception {
		KoalEcPrivateKey koalPrvKey = null;
		if (prvKey instanceof KoalEcPrivateKey) {
			koalPrvKey = (KoalEcPrivateKey) prvKey;
		} else {
			koalPrvKey = KoalEcPrivateKey.createInstance(prvKey.getEncoded());
		}

		BigInteger n = koalPrvKey.getParams().getOrder();
		BigInteger e = calculateE(n, hash);

		BigInteger r = null;
		BigInteger s = null;
		do {
			BigInteger k = null;
			do {
				int nBitLength = n.bitLength();
				do {
					k = new BigInteger(nBitLength, random);
				} while (k.equals(ZERO));
				FpNafMultiplier fm = new FpNafMultiplier();
				ECPoint p = fm.multiply(koalPrvKey.getParams().getGenerator(),
						k, koalPrvKey.getParams());
				BigInteger x = p.getAffineX();
				r = x.mod(n);
			} while (r.equals(ZERO));

			// get Prv key S,
			BigInteger d = koalPrvKey.getS();
			s = k.modInverse(n).multiply(e.add(d.multiply(r))).mod(n);
		} while (s.equals(ZERO));
		BigInteger[] res = new BigInteger[2];
		res[0] = r;
		res[1] = s;
		return res;
	}

	/**
	 * Digest the message with the given algorithm and verify the signature
	 * 
	 * @param key
	 *            the public key to verify the info
	 * @param message
	 *            the information to be verified
	 * @param r
	 *            the signature value r
	 * @param s
	 *            the signature value s
	 * @param digestMethod
	 *            the digest algorithm name
	 * @return true if the public key can verify this information. Otherwise
	 *         false.
	 */
	public boolean verifySignatureWithDigest(PublicKey key, byte[] message,
			BigInteger r, BigInteger s, String digestMethod) throws Exception {
		//先摘要后验证
		byte[] hash = digest(message, digestMethod);
		return verifySignatureWithoutDigest(key, hash, r, s);
	}

	/**
	 * Verify if the public key can verify the digested information
	 * 
	 * @param key
	 *            the public key to verify the info
	 * @param hash
	 *            the digested information to be verified
	 * @param r
	 *            the signature value r
	 * @param s
	 *            the signature value s
	 * @return true if the public key can verify this information. Otherwise
	 *         false.
	 */
	public boolean verifySignatureWithoutDigest(PublicKey key, byte[] hash,
			BigInteger r, BigInteger s) throws Exception {
		KoalEcPublicKey koalPubKey = null;
		if (key instanceof KoalEcPublicKey) {
			koalPubKey = (KoalEcPublicKey) key;
		} else {
			koalPubKey = KoalEcPublicKey.createInstance(key.getEncoded());
		}

		BigInteger n = koalPubKey.getParams().getOrder();
		BigInteger e = calculateE(n, hash);

		if (r.compareTo(ONE) < 0 || r.compareTo(n) >= 0) {
			return false;
		}
		if (s.compareTo(ONE) < 0 || s.compareTo(n) >= 0) {
			return false;
		}

		// c = s^-1 mod n
		BigInteger c = s.modInverse(n);

		// u1 = e*c mod n
		BigInteger u1 = e.multiply(c).mod(n);

		// u2 = r*c mod n
		BigInteger u2 = r.multiply(c).mod(n);

		ECPoint G = koalPubKey.getParams().getGenerator();
		ECPoint Q = koalPubKey.getW();
		ECPoint point = implShamirsTrick(G, u1, Q, u2, koalPubKey.getParams());
		BigInteger v = point.getAffineX().mod(n);
		return v.equals(r);
	}

	/**
	 * 求摘要值
	 */
	protected BigInteger calculateE(BigInteger n, byte[] message) {
		//当消息的位长小于n的位长时直接返回
		if (n.bitLength() > message.length * 8) {
			return new BigInteger(1, message);
		} else {
			byte[] trunc = new byte[n.bitLength() / 8];//消息摘要的位长
			System.arraycopy(message, 0, trunc, 0, trunc.length);
			return new BigInteger(1, trunc);
		}
	}

	/**
	 * Shamir's Trick, for computing simultaneous scalar multiplication
	 * k*P + l*Q.
	 */
	protected static ECPoint implShamirsTrick(ECPoint P, BigInteger k,
			ECPoint Q, BigInteger l, ECParameterSpec params) {
		int m = Math.max(k.bitLength(), l.bitLength());
		FpNafMultiplier fm = new FpNafMultiplier();
		ECPoint Z = fm.add(P, Q, params);
		ECPoint R = ECPoint.POINT_INFINITY;
		for (int i = m - 1; i >= 0; --i) {
			R = fm.twice(R, params);
			if (k.testBit(i)) {
				if (l.testBit(i))
					R = fm.add(R, Z, params);
				else
					R = fm.add(R, P, params);
			} else {
				if (l.testBit(i))
					R = fm.add(R, Q, params);
			}
		}
		return R;
	}

	protected byte[] digest(byte[] source, String digestMethod)
			throws NoSuchAlgorithmException {
		MessageDigest m = null;
		// 根据算法名称,获得摘要算法实例
		m = MessageDigest.getInstance(digestMethod);
		m.update(source);
		return m.digest();
	}
}
