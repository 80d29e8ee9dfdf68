package com.dalverio.jce.provider.ecc;

import com.dalverio.jce.provider.util.Util;

import java.math.BigInteger;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;

/**
 * EC keys to the device key structures. Public key (260 bytes): the curve p, a, b, Gx, Gy, n
 * (32 bytes each), the cofactor and the curve number (2 bytes each), then Qx, Qy (32 bytes each).
 * Private key (292 bytes): the same followed by d (32 bytes).
 */
public class EcKeyToByte {
	static final int PUBLIC_LEN = 260;
	static final int PRIVATE_LEN = 292;

	public static byte[] getBytePublicKey(ECPublicKey key) {
		byte[] out = new byte[PUBLIC_LEN];
		writeCurve(out, key.getParams());
		put(out, 196, key.getW().getAffineX(), 32);
		put(out, 228, key.getW().getAffineY(), 32);
		return out;
	}

	/**
	 * The public point is known only for an EcPrivateKey; for other keys Qx, Qy stay zero.
	 */
	public static byte[] getBytePrivateKey(ECPrivateKey key) {
		byte[] out = new byte[PRIVATE_LEN];
		writeCurve(out, key.getParams());
		if (key instanceof EcPrivateKey) {
			put(out, 196, ((EcPrivateKey) key).getQx(), 32);
			put(out, 228, ((EcPrivateKey) key).getQy(), 32);
		}
		put(out, 260, key.getS(), 32);
		return out;
	}

	private static void writeCurve(byte[] out, ECParameterSpec params) {
		Field field = (Field) params.getCurve().getField();
		put(out, 0, field.getP(), 32);
		put(out, 32, params.getCurve().getA(), 32);
		put(out, 64, params.getCurve().getB(), 32);
		put(out, 96, params.getGenerator().getAffineX(), 32);
		put(out, 128, params.getGenerator().getAffineY(), 32);
		put(out, 160, params.getOrder(), 32);
		put(out, 192, BigInteger.valueOf(params.getCofactor()), 2);
		put(out, 194, field.getCurveType(), 2);
	}

	private static void put(byte[] out, int offset, BigInteger value, int len) {
		System.arraycopy(Util.toFixedLenByteArrayEcc(value, len), 0, out, offset, len);
	}
}
