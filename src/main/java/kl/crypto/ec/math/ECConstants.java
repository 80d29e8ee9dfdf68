package kl.crypto.ec.math;

import java.math.BigInteger;

/**
 * Small BigInteger constants shared by the elliptic-curve code.
 */
public interface ECConstants {
	public static final BigInteger ZERO = BigInteger.valueOf(0);
	public static final BigInteger ONE = BigInteger.valueOf(1);
	public static final BigInteger TWO = BigInteger.valueOf(2);
	public static final BigInteger THREE = BigInteger.valueOf(3);
}
