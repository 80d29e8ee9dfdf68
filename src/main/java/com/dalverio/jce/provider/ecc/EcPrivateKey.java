/*
 * Holds an EC private key as domain parameters, a public point (qx, qy) and the secret scalar D,
 * which getS returns. getEncoded serialises the key into a fixed 292-byte layout and reads p and
 * the curve type from this package's Field, so the parameters' field must be that type. The
 * constructor keeps the references without checks, so a null ecSpec fails only later, in
 * getEncoded or in callers of getParams.
 */
package com.dalverio.jce.provider.ecc;

import com.dalverio.jce.provider.util.Util;

import java.math.BigInteger;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;

public final class EcPrivateKey implements ECPrivateKey {
	private ECParameterSpec ecSpec;
	private String algorithm = "ECC";
	private EllipticCurve curve;
	private final BigInteger qx;
	private final BigInteger qy;
	private final BigInteger D;

	public EcPrivateKey(ECParameterSpec ecSpec, BigInteger qx, BigInteger qy,
			BigInteger D) {
		this.ecSpec = ecSpec;
		this.qx = qx;
		this.qy = qy;
		this.D = D;
	}

	public BigInteger getS() {
		return this.D;
	}

	public BigInteger getQx() {
		return this.qx;
	}

	public BigInteger getQy() {
		return this.qy;
	}

	public ECParameterSpec getParams() {
		return this.ecSpec;
	}

	public String getAlgorithm() {
		return this.algorithm;
	}

	public String getFormat() {
		return "Raw";
	}

	public byte[] getEncoded() {
		byte[] priKey = null;
		EllipticCurve ecCurve = this.ecSpec.getCurve();

		BigInteger d1 = this.D;
		ECPoint point = this.ecSpec.getGenerator();
		BigInteger x1 = point.getAffineX();
		BigInteger y1 = point.getAffineY();
		BigInteger a1 = ecCurve.getA();
		BigInteger b1 = ecCurve.getB();
		BigInteger p = ((Field) ecCurve.getField()).getP();
		BigInteger curveType = ((Field) ecCurve.getField()).getCurveType();
		// Layout: p at 0, a at 32, b at 64, bytes 96 to 193 left zero, a 2-byte curve type at 194,
		// generator x at 196 and y at 228, and D at 260 to 291. qx and qy are not written.
		priKey = new byte[292];

		byte[] kd = Util.toFixedLenByteArrayEcc(p, 32);

		byte[] ka = Util.toFixedLenByteArrayEcc(a1, 32);
		byte[] kb = Util.toFixedLenByteArrayEcc(b1, 32);

		byte[] kc = Util.toFixedLenByteArrayEcc(curveType, 2);

		byte[] ke = Util.toFixedLenByteArrayEcc(x1, 32);
		byte[] kf = Util.toFixedLenByteArrayEcc(y1, 32);

		byte[] kh = Util.toFixedLenByteArrayEcc(d1, 32);

		System.arraycopy(kd, 0, priKey, 0, 32);
		System.arraycopy(ka, 0, priKey, 32, 32);
		System.arraycopy(kb, 0, priKey, 64, 32);

		System.arraycopy(kc, 0, priKey, 194, 2);

		System.arraycopy(ke, 0, priKey, 196, 32);
		System.arraycopy(kf, 0, priKey, 228, 32);

		System.arraycopy(kh, 0, priKey, 260, 32);

		return priKey;
	}
}
