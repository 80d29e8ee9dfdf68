package com.dalverio.jce.provider.ecc;

import java.math.BigInteger;
import java.security.spec.ECField;

/**
 * Prime field of a device curve, with the device's curve number (5: 192-bit, 7: 256-bit).
 */
public final class Field implements ECField {
	private final BigInteger p;
	private final int curveNum;

	public Field(BigInteger p, int curveNum) {
		this.p = p;
		this.curveNum = curveNum;
	}

	public int getFieldSize() {
		return p.bitLength();
	}

	public BigInteger getP() {
		return p;
	}

	public int getCurveNum() {
		return curveNum;
	}

	/** The curve number as written into the key structures. */
	public BigInteger getCurveType() {
		return BigInteger.valueOf(curveNum);
	}
}
