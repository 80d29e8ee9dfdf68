// Part of the stand-in devices in stubs/device (hardware security modules), used by the tests; not part of the product.
package stubs.device;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;

import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.math.ec.ECAlgorithms;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;

/**
 * SM2 signing and verification (GB/T 32918.2) of a digest e the client has already made (SM3 over Z
 * and the message, or any other hash), on any prime curve, with BouncyCastle's curve arithmetic. A
 * device answers its sign command this way when the client sends the digest, not the data. The
 * signature is r || s, each as long as the curve order.
 */
public class Sm2DigestSigner {

	private static final SecureRandom RANDOM = new SecureRandom();

	public static byte[] sign(ECDomainParameters domain, BigInteger d, byte[] digest) {
		BigInteger n = domain.getN();
		BigInteger e = new BigInteger(1, digest);
		BigInteger dInv = d.add(BigInteger.ONE).modInverse(n);
		while (true) {
			BigInteger k = BigIntegers.createRandomInRange(BigInteger.ONE, n.subtract(BigInteger.ONE), RANDOM);
			BigInteger x1 = domain.getG().multiply(k).normalize().getAffineXCoord().toBigInteger();
			BigInteger r = e.add(x1).mod(n);
			if (r.signum() == 0 || r.add(k).equals(n)) {
				continue;
			}
			BigInteger s = dInv.multiply(k.subtract(r.multiply(d))).mod(n);
			if (s.signum() != 0) {
				int len = BigIntegers.getUnsignedByteLength(n);
				byte[] sig = new byte[2 * len];
				BigIntegers.asUnsignedByteArray(r, sig, 0, len);
				BigIntegers.asUnsignedByteArray(s, sig, len, len);
				return sig;
			}
		}
	}

	/**
	 * False for a signature that does not hold, or is not r || s of the curve order's length.
	 */
	public static boolean verify(ECDomainParameters domain, ECPoint q, byte[] digest, byte[] sig) {
		BigInteger n = domain.getN();
		int len = BigIntegers.getUnsignedByteLength(n);
		if (sig.length != 2 * len) {
			return false;
		}
		BigInteger r = new BigInteger(1, Arrays.copyOfRange(sig, 0, len));
		BigInteger s = new BigInteger(1, Arrays.copyOfRange(sig, len, 2 * len));
		if (r.signum() == 0 || r.compareTo(n) >= 0 || s.signum() == 0 || s.compareTo(n) >= 0) {
			return false;
		}
		BigInteger t = r.add(s).mod(n);
		if (t.signum() == 0) {
			return false;
		}
		ECPoint p = ECAlgorithms.sumOfTwoMultiplies(domain.getG(), s, q, t).normalize();
		if (p.isInfinity()) {
			return false;
		}
		return new BigInteger(1, digest).add(p.getAffineXCoord().toBigInteger()).mod(n).equals(r);
	}
}
