/*
 * Copies an EC key's domain parameters and public point into package-visible BigInteger fields.
 * Both SM3Init overloads fill the same fields: p and the curve type from this package's Field, a
 * and b from the curve, the generator coordinates, the order, the cofactor (into paraLenI) and the
 * point. A private key supplies the point through getQx and getQy, and a public key through getW.
 */
package com.dalverio.jce.provider.ecc;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;

public final class SM3Digest {
	BigInteger PI;
	BigInteger aI;
	BigInteger bI;
	BigInteger GxI;
	BigInteger GyI;
	BigInteger NI;
	BigInteger curveTypeI;
	BigInteger qxI;
	BigInteger qyI;
	BigInteger dI;
	int paraLenI;

	private ECPoint point;
	private EllipticCurve ecCurve;

	public void update(byte[] inputData) {
	}

	public byte[] finalData() {
		return null;
	}

	public void SM3Init(PrivateKey key) throws InvalidKeyException {
		if (!(key instanceof ECPrivateKey)) {
			throw new InvalidKeyException("Not an RSA Crt private key");
		}
		// The key must be an EcPrivateKey and its curve field must be this package's Field;
		// otherwise a cast throws ClassCastException, not InvalidKeyException.
		ECPrivateKey crt = (ECPrivateKey) key;
		this.ecCurve = crt.getParams().getCurve();
		this.PI = ((Field)this.ecCurve.getField()).getP();
		this.aI = this.ecCurve.getA();
		this.bI = this.ecCurve.getB();
		this.GxI = crt.getParams().getGenerator().getAffineX();
		this.GyI = crt.getParams().getGenerator().getAffineY();

		this.NI = crt.getParams().getOrder();
		this.paraLenI = crt.getParams().getCofactor();

		this.qxI = ((EcPrivateKey)crt).getQx();
		this.qyI = ((EcPrivateKey)crt).getQy();

		this.curveTypeI = ((Field)this.ecCurve.getField()).getCurveType();
	}

	public void SM3Init(PublicKey key) throws InvalidKeyException {
		if (!(key instanceof ECPublicKey))
			throw new InvalidKeyException("Not an RSA public key");
		ECPublicKey ecPub = (ECPublicKey) key;
		// An EcPublicKey built from a curve alone has null parameters, so this line throws
		// NullPointerException for it.
		this.ecCurve = ecPub.getParams().getCurve();
		this.PI = ((Field)this.ecCurve.getField()).getP();
		this.aI = this.ecCurve.getA();
		this.bI = this.ecCurve.getB();
		this.GxI = ecPub.getParams().getGenerator().getAffineX();
		this.GyI = ecPub.getParams().getGenerator().getAffineY();

		this.NI = ecPub.getParams().getOrder();
		this.paraLenI = ecPub.getParams().getCofactor();

		this.qxI = ecPub.getW().getAffineX();
		this.qyI = ecPub.getW().getAffineY();

		this.curveTypeI = ((Field)this.ecCurve.getField()).getCurveType();
	}
}
