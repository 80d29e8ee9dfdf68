/*
 * Does the same affine add, double and negate on ECPoint values as the math package multiplier.
 * multiply here wraps P in an SPoint, lets SPoint.multiply compute k·P, and converts the result
 * back with the field prime p. Fewer intermediate values are reduced than in the math version. The
 * final mod p of each coordinate still gives the residue in [0, p-1], because BigInteger.mod and
 * modInverse accept negative input.
 */
package kl.crypto.gb.math2;

import java.math.BigInteger;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;

import kl.crypto.ec.math.ECConstants;

public class Sm2FpMultiplier implements ECConstants{

	public ECPoint negate(ECPoint p){
		return new ECPoint(p.getAffineX(), p.getAffineY().negate());
	}
	
	private BigInteger FpDiv(BigInteger y, BigInteger x, BigInteger p){
		//y/x mod p = y*x^-1 mod p
		BigInteger xtmp = x.modInverse(p);
		return xtmp.multiply(y).mod(p);
	}
	
	public ECPoint standAdd(ECPoint P, ECPoint Q, BigInteger p){
		ECPoint neg = this.negate(Q);
		// standAdd accepts only P ≠ ±Q. add sends doubling and opposite points elsewhere before it
		// calls this method.
		if(P.equals(Q) || P.equals(neg)){
			throw new RuntimeException ("ECPoint realAdd only support P≠±Q, now P = ±Q");
		}else{
			BigInteger x1 = P.getAffineX();
			BigInteger y1 = P.getAffineY();
			BigInteger x2 = Q.getAffineX();
			BigInteger y2 = Q.getAffineY();
			//lamda = (y2 - y1)/(x2 - x1);
			BigInteger ytmp = y2.subtract(y1);
			BigInteger xtmp = x2.subtract(x1);
			BigInteger tmp = FpDiv(ytmp, xtmp, p);
			//x3 = lamda^2 - x1 - x2;
			BigInteger tmp1 = tmp.multiply(tmp).mod(p);
			tmp1 = tmp1.subtract(x1);
			BigInteger x3 = tmp1.subtract(x2).mod(p);
			//y3 = lamda*(x1 - x3) - y1
			tmp1 = x1.subtract(x3).mod(p);
			tmp1 = tmp1.multiply(tmp).mod(p);
			BigInteger y3 = tmp1.subtract(y1).mod(p);
			return new ECPoint(x3, y3);
		}
		
	}
	
	public ECPoint twice(ECPoint P, ECParameterSpec params){
		if(P.equals(ECPoint.POINT_INFINITY)){
			return P;
		}else if(P.getAffineY().signum() == 0){
			return ECPoint.POINT_INFINITY;
		}else{
			BigInteger p = ((java.security.spec.ECFieldFp) params.getCurve().getField()).getP();;
			BigInteger x1 = P.getAffineX();
			BigInteger y1 = P.getAffineY();;
			//lamda = (3*x1^2+a)/(2*y1)
			BigInteger tmp1 = x1.multiply(x1).mod(p);
			// 3·x1² + a and 2·y1 are left unreduced, and FpDiv reduces the quotient mod p.
			tmp1 = ECConstants.THREE.multiply(tmp1);
			tmp1 = tmp1.add(params.getCurve().getA());
			BigInteger tmp2 = ECConstants.TWO.multiply(y1);
			BigInteger tmp = FpDiv(tmp1, tmp2, p);
			//x3 = lamda^2 - 2*x1;
			tmp1 = tmp.multiply(tmp).mod(p);
			tmp2 = ECConstants.TWO.multiply(x1);
			BigInteger x3 = tmp1.subtract(tmp2).mod(p);
			//y3 = lamda*(x1 - x3) - y1;
			tmp1 = x1.subtract(x3);
			tmp1 = tmp1.multiply(tmp).mod(p);
			BigInteger y3 = tmp1.subtract(y1).mod(p);
			return new ECPoint(x3, y3);
		}
	}
	
	public ECPoint add(ECPoint P, ECPoint Q, ECParameterSpec params){
		if(P.equals(ECPoint.POINT_INFINITY)){
			return Q;
		}else if(Q.equals(ECPoint.POINT_INFINITY)){
			return P;
		}else{
			BigInteger x1 = P.getAffineX();
			BigInteger y1 = P.getAffineY();
			BigInteger x2 = Q.getAffineX();
			BigInteger y2 = Q.getAffineY();
			// Equal x with equal y means doubling. Equal x with unequal y means Q = -P, which sums
			// to infinity.
			if(x1.equals(x2)){
				if(y1.equals(y2)){
					return this.twice(P, params);
				}else{
					return ECPoint.POINT_INFINITY;
				}
			}else{
				BigInteger p = ((java.security.spec.ECFieldFp) params.getCurve().getField()).getP();;
				return standAdd(P, Q, p);
			}
		}
	}
	
	public ECPoint multiply(ECPoint P, BigInteger k, ECParameterSpec params){
		// k must lie in [1, n-1]. Both k = 0 and k ≥ n throw before any point work.
		if(k.compareTo(ECConstants.ONE) == -1 || k.compareTo(params.getOrder()) > -1)
			throw new RuntimeException ("k must 1 ≤ k < N");
		else{
			BigInteger p = ((java.security.spec.ECFieldFp) params.getCurve().getField()).getP();
			SPoint T = new SPoint(P);
            SPoint R = T.multiply(k, params);
            // The SPoint result is converted back to an affine ECPoint using the field prime p.
            return  R.toECPoint(p);
		}
	}
}
