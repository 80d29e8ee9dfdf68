/*
 * Adds, doubles and scalar-multiplies elliptic-curve points over a prime field, stored in
 * homogeneous projective coordinates (X:Y:Z). These stand for the affine point (X/Z, Y/Z), and Z =
 * 0 marks the point at infinity. twice and add read the prime p and coefficient a from the
 * ECParameterSpec and return new points without modifying their inputs. multiply chains add with
 * twice, or with a precomputed Constant.GPoint table, and toECPoint converts a result back to
 * affine form.
 */
package kl.crypto.gb.math2;

import java.math.BigInteger;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;

public class SPoint  {
	
	public BigInteger x = null;
	public BigInteger y = null;
	public BigInteger z = null;
	
	/**
	 * (0:1:0) is the point at infinity, the identity for add.
	 */
	public SPoint(){
		x = BigInteger.ZERO;
		y = BigInteger.ONE;
		z = BigInteger.ZERO;
	}
	
	public SPoint(BigInteger x, BigInteger y, BigInteger z){
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	/**
	 * Z = 1 makes the projective X and Y equal the affine coordinates.
	 */
	public SPoint(ECPoint P){
		this.x = P.getAffineX();
		this.y = P.getAffineY();
		this.z = BigInteger.ONE;
	}
	
	public SPoint twice(ECParameterSpec params) {
        SPoint P = this;
        BigInteger x1 = P.x;
        BigInteger y1 = P.y;
        BigInteger z1 = P.z;
        // Doubling the point at infinity yields itself.
        if(z1.equals(BigInteger.ZERO)) return P;

        BigInteger p = ((ECFieldFp) params.getCurve().getField()).getP();
        BigInteger a = params.getCurve().getA();
        BigInteger lamda1;
        BigInteger lamda2;
        BigInteger lamda3;
        BigInteger lamda4;
        BigInteger lamda5;
        BigInteger lamda6;
        BigInteger tmp1;
        BigInteger tmp2;
        BigInteger x3;
        BigInteger y3;
        BigInteger z3;

        // lamda1 is the tangent slope numerator 3X² + aZ², and lamda2 is 2YZ, its projective
        // denominator.
        tmp1 = BigInteger.valueOf(3).multiply(x1).multiply(x1).mod(p);
        tmp2 = a.multiply(z1).mod(p).multiply(z1).mod(p);
        lamda1 = tmp1.add(tmp2);

        lamda2 = BigInteger.valueOf(2).multiply(y1).multiply(z1).mod(p);

        lamda3 = y1.multiply(y1).mod(p);

        // lamda4 is XY²Z, and lamda6 = lamda1² − 8·lamda4 forms the new X before scaling by
        // lamda2.
        lamda4 = lamda3.multiply(x1).mod(p).multiply(z1).mod(p);

        lamda5 = lamda2.multiply(lamda2).mod(p);

        lamda6 = lamda1.multiply(lamda1).mod(p).subtract(BigInteger.valueOf(8).multiply(lamda4));

        x3 = lamda2.multiply(lamda6).mod(p);

        tmp1 = lamda1.multiply(BigInteger.valueOf(4).multiply(lamda4).subtract(lamda6)).mod(p);

        tmp2 = BigInteger.valueOf(2).multiply(lamda5).multiply(lamda3).mod(p);

        y3 = tmp1.subtract(tmp2).mod(p);

        // Z3 = (2YZ)³, so the cube of the denominator is absorbed into Z and no modular inverse is
        // needed here.
        z3 = lamda2.multiply(lamda5).mod(p);
        return new SPoint(x3, y3, z3);
    }

    //add
    public SPoint add(SPoint Q, ECParameterSpec params) {
        SPoint P = this;
        java.math.BigInteger p = ((java.security.spec.ECFieldFp) params.getCurve().getField()).getP();
        java.math.BigInteger a = params.getCurve().getA();
        java.math.BigInteger x1 = P.x;
        java.math.BigInteger y1 = P.y;
        java.math.BigInteger z1 = P.z;
        java.math.BigInteger x2 = Q.x;
        java.math.BigInteger y2 = Q.y;
        java.math.BigInteger z2 = Q.z;
        java.math.BigInteger lamda1;
        java.math.BigInteger lamda2;
        java.math.BigInteger lamda3;
        java.math.BigInteger lamda4;
        java.math.BigInteger lamda5;
        java.math.BigInteger lamda6;
        java.math.BigInteger lamda7;
        java.math.BigInteger lamda8;
        java.math.BigInteger lamda9;
        java.math.BigInteger lamda10;
        java.math.BigInteger lamda11;
        java.math.BigInteger tmp1;
        java.math.BigInteger tmp2;
        java.math.BigInteger x3;
        java.math.BigInteger y3;
        java.math.BigInteger z3;

        // The point at infinity is the identity, so the other operand is returned unchanged.
        if (z1.equals(java.math.BigInteger.ZERO))
            return Q;
        if (z2.equals(java.math.BigInteger.ZERO))
            return P;

        java.math.BigInteger temp1 = x1.multiply(z2).mod(p);
        java.math.BigInteger temp2 = x2.multiply(z1).mod(p);
        // Equal cross products mean both points share an affine x, so lamda3 below would be zero.
        // The next comparison then picks doubling or the point at infinity, and any other outcome
        // falls through to the general formula.
        if (temp1.equals(temp2)) {
            temp1 = x1.multiply(y2).mod(p);
            temp2 = x2.multiply(y1);
            if (temp1.equals(temp2.mod(p)))
                return twice(params);
            else if (temp1.equals(temp2.negate().mod(p)))
                return new SPoint();
        }

        // lamda3 and lamda6 are the projective differences of x and y. lamda8 = Z1Z2 is the common
        // denominator.
        lamda1 = x1.multiply(z2).mod(p);
        lamda2 = x2.multiply(z1).mod(p);
        lamda3 = lamda1.subtract(lamda2);
        lamda4 = y1.multiply(z2).mod(p);
        lamda5 = y2.multiply(z1).mod(p);
        lamda6 = lamda4.subtract(lamda5);
        lamda7 = lamda1.add(lamda2);
        lamda8 = z1.multiply(z2).mod(p);

        lamda9 = lamda3.multiply(lamda3).mod(p);

        lamda10 = lamda3.multiply(lamda9).mod(p);

        tmp1 = lamda8.multiply(lamda6).mod(p).multiply(lamda6).mod(p);
        tmp2 = lamda7.multiply(lamda9).mod(p);
        lamda11 = tmp1.subtract(tmp2);

        x3 = lamda3.multiply(lamda11).mod(p);

        tmp1 = lamda9.multiply(lamda1).mod(p).subtract(lamda11).multiply(lamda6).mod(p);
        tmp2 = lamda4.multiply(lamda10).mod(p);
        y3 = tmp1.subtract(tmp2).mod(p);

        // Z3 = lamda3³·Z1Z2 carries every division, keeping the whole addition inverse-free.
        z3 = lamda10.multiply(lamda8).mod(p);

        return new SPoint(x3, y3, z3);
    }

    public ECPoint toECPoint(BigInteger p){
        java.math.BigInteger x1 = this.x;
        java.math.BigInteger y1 = this.y;
        java.math.BigInteger z1 = this.z;
        if(z1.equals(java.math.BigInteger.ZERO)) return java.security.spec.ECPoint.POINT_INFINITY;
        // One modular inverse recovers affine coordinates. For example, with p = 7, (6:4:2) gives
        // Z⁻¹ = 4, x = 24 mod 7 = 3 and y = 16 mod 7 = 2.
        java.math.BigInteger z2 = z1.modInverse(p);
        java.math.BigInteger x2 = x1.multiply(z2).mod(p);
        java.math.BigInteger y2 = y1.multiply(z2).mod(p);
        return new java.security.spec.ECPoint(x2, y2);
    }

    /**
     * Scans k from its least significant bit, adding C whenever a bit is set, with C holding 2^i
     * times the point. For k = 5 (binary 101), R becomes P, then P + 4P = 5P. k = 0 returns the
     * point at infinity.
     */
    public SPoint multiply(BigInteger k, java.security.spec.ECParameterSpec params) {
        SPoint R = new SPoint();
        SPoint C = this;
        BigInteger p = ((ECFieldFp) params.getCurve().getField()).getP();
        // For the base point, the doubling step reads the table at index i + 1 instead, so
        // Constant.GPoint needs at least k.bitLength() + 1 entries.
        boolean isG = C.toECPoint(p).equals(Constant.GPoint[0]);
        for (int i = 0; i < k.bitLength(); i++) {
            boolean kBit = k.testBit(i);
            if (kBit == true) {
                R = R.add(C, params);
            }
            if (isG) {
                //查表得到对应的C值
                C = new SPoint(Constant.GPoint[i + 1]);
            } else {
                C = C.twice(params);
            }
        }
        return R;
    }


}
