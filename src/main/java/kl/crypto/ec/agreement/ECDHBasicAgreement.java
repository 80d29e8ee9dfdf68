/*
 * Computes an ECDH shared secret: init stores the private key, then calculateAgreement multiplies
 * the peer's public point by the private scalar and returns the x-coordinate; init must come
 * first.
 */
package kl.crypto.ec.agreement;

import java.math.BigInteger;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;

import kl.crypto.ec.math.FpNafMultiplier;

public class ECDHBasicAgreement {
	private ECPrivateKeySpec key;

	public void init(ECPrivateKeySpec key) {
		this.key = key;
	}

	public BigInteger calculateAgreement(ECPublicKeySpec pubKey) {
		ECPublicKeySpec pub = pubKey;
		FpNafMultiplier fpm = new FpNafMultiplier();

		ECPoint P = fpm.multiply(pub.getW(), key.getS(), key.getParams());
        return P.getAffineX();
	}
}
