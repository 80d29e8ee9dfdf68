package kl.crypto.ec.math;

import java.math.BigInteger;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;

/**
 * Scalar multiplication over a prime field using affine coordinates and the NAF difference of 3k
 * and k.
 */
public class FpNafMultiplier {
	/**
	 * 计算 k * p，按 3k 与 k 的比特差异进行加减（NAF 方式）
	 */
	public ECPoint multiply(ECPoint p, BigInteger k, ECParameterSpec params) {
		// k must be positive. For k=0, h has bit length 0, the loop never runs and p comes back
		// unchanged.
		BigInteger e = k;
		BigInteger h = e.multiply(BigInteger.valueOf(3));

		ECPoint neg = negate(p);
		ECPoint R = p;

		// R starts at p, which stands for the top bit of h, so the loop skips that bit and bit 0.
		// Example with k=5: h=15 (1111), e=0101. At i=2, R=2p and the bits agree. At i=1, R=4p, h
		// has 1 and e has 0, so p is added and the result is 5p.
		for (int i = h.bitLength() - 2; i > 0; --i) {
			R = twice(R, params);

			boolean hBit = h.testBit(i);
			boolean eBit = e.testBit(i);

			// Where h=1 and e=0 the step adds p; where h=0 and e=1 it adds -p.
			if (hBit != eBit) {
				R = hBit ? add(R, p, params) : add(R, neg, params);
			}
		}

		return R;
	}

	/**
	 * 返回点 p 的负点 (x, -y)
	 */
	public ECPoint negate(ECPoint p) {
		return new ECPoint(p.getAffineX(), p.getAffineY().negate());
	}

	/**
	 * 返回 p + b
	 */
	public ECPoint add(ECPoint p, ECPoint b, ECParameterSpec params) {
		if (p.equals(ECPoint.POINT_INFINITY)) {
			return b;
		}
		if (b.equals(ECPoint.POINT_INFINITY)) {
			return p;
		}

		BigInteger q = ((ECFieldFp) params.getCurve().getField()).getP();
		
//		gamma = (Yb-Ya)/(Xb-Xa)
//	      Xc = gamma^2 - Xa - Xb
//	      Yc = -(Ya + gamma * (Xc - Xa))
		ECFieldElement px = new ECFieldElement.Fp(q, p.getAffineX());
		ECFieldElement py = new ECFieldElement.Fp(q, p.getAffineY());

		ECFieldElement bx = new ECFieldElement.Fp(q, b.getAffineX());
		ECFieldElement by = new ECFieldElement.Fp(q, b.getAffineY());

		// Equal x means b is p or -p. The chord formula would divide by zero there, so those cases
		// return early.
		if (px.equals(bx)) {
			if (py.equals(by)) {
				// this == b, i.e. this must be doubled
				return twice(p, params);
			}

			// this == -b, i.e. the result is the point at infinity
			return ECPoint.POINT_INFINITY;
		}

		ECFieldElement gamma = by.subtract(py).divide(bx.subtract(px));

		ECFieldElement x3 = gamma.square().subtract(px)
				.subtract(bx);
		// This equals -(Ya + gamma*(Xc - Xa)) from the formula above, rewritten as gamma*(Xa - Xc)
		// - Ya.
		ECFieldElement y3 = gamma.multiply(px.subtract(x3))
				.subtract(py);

		return new ECPoint(x3.toBigInteger(), y3.toBigInteger());
	}

	/**
	 * 返回 2 * p
	 */
	public ECPoint twice(ECPoint p, ECParameterSpec params) {
		if (p.equals(ECPoint.POINT_INFINITY)) {
			return p;
		}
		// y=0 gives a vertical tangent, and the doubling formula would divide by 2y=0.
		if (p.getAffineY().signum() == 0) {
			return ECPoint.POINT_INFINITY;
		}
		
		BigInteger q = ((ECFieldFp) params.getCurve().getField()).getP();
		ECFieldElement two = new ECFieldElement.Fp(q, BigInteger.valueOf(2));
		ECFieldElement three = new ECFieldElement.Fp(q, BigInteger.valueOf(3));

//		gamma = (3*Xa^2+A)/(2*Ya)
//		Xb = gamma^2 - 2*Xa
//		Yb = -(Ya + gamma * (Xb - Xa))
		ECFieldElement a = new ECFieldElement.Fp(q, params.getCurve().getA());
		
		ECFieldElement x = new ECFieldElement.Fp(q, p.getAffineX());
		ECFieldElement y = new ECFieldElement.Fp(q, p.getAffineY());
		
		ECFieldElement gamma = x.square().multiply(three).add(a).divide(
                y.multiply(two));
		
		ECFieldElement x3 = gamma.square().subtract(x.multiply(two));
        ECFieldElement y3 = gamma.multiply(x.subtract(x3)).subtract(y);

        return new ECPoint(x3.toBigInteger(), y3.toBigInteger());
	}
}
