package kl.crypto.gb.math2;

import java.math.BigInteger;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;

import kl.security.KoalSecurityException;
import kl.security.ec.CurvesUsed;
import kl.security.gb.Identifiers;

/**
 * Table of the multiples 2^i·G (i = 0..256) of the SM2 base point G, looked up by
 * SPoint.multiply instead of doubling G again at each bit.
 */
public class Constant {

	public static final ECPoint[] GPoint = new ECPoint[257];

	static {
		try {
			ECParameterSpec params = CurvesUsed.getCurveParamSpecByOid(Identifiers.id_cn_gmj_algo_sm2);
			BigInteger p = ((ECFieldFp) params.getCurve().getField()).getP();
			SPoint point = new SPoint(params.getGenerator());
			for (int i = 0; i < GPoint.length; i++) {
				GPoint[i] = point.toECPoint(p);
				point = point.twice(params);
			}
		} catch (KoalSecurityException e) {
			throw new ExceptionInInitializerError(e);
		}
	}
}
