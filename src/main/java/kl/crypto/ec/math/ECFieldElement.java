package kl.crypto.ec.math;

import java.math.BigInteger;

/**
 * An element of the field an elliptic curve is defined over. Fp is the prime-field case.
 */
public abstract class ECFieldElement {

	public abstract BigInteger toBigInteger();

	public abstract ECFieldElement add(ECFieldElement b);

	public abstract ECFieldElement subtract(ECFieldElement b);

	public abstract ECFieldElement multiply(ECFieldElement b);

	public abstract ECFieldElement divide(ECFieldElement b);

	public abstract ECFieldElement square();

	/**
	 * Element of GF(q), q prime. The value is kept reduced into 0..q-1, so a negative value such as
	 * the -y of a negated point equals its residue q-y.
	 */
	public static class Fp extends ECFieldElement {
		private final BigInteger q;
		private final BigInteger x;

		public Fp(BigInteger q, BigInteger x) {
			this.q = q;
			this.x = x.mod(q);
		}

		public BigInteger toBigInteger() {
			return x;
		}

		public ECFieldElement add(ECFieldElement b) {
			return new Fp(q, x.add(b.toBigInteger()));
		}

		public ECFieldElement subtract(ECFieldElement b) {
			return new Fp(q, x.subtract(b.toBigInteger()));
		}

		public ECFieldElement multiply(ECFieldElement b) {
			return new Fp(q, x.multiply(b.toBigInteger()));
		}

		/**
		 * Multiplies by the inverse of b; b must not be zero.
		 */
		public ECFieldElement divide(ECFieldElement b) {
			return new Fp(q, x.multiply(b.toBigInteger().modInverse(q)));
		}

		public ECFieldElement square() {
			return new Fp(q, x.multiply(x));
		}

		public boolean equals(Object other) {
			if (other == this) {
				return true;
			}
			if (!(other instanceof Fp)) {
				return false;
			}
			Fp o = (Fp) other;
			return q.equals(o.q) && x.equals(o.x);
		}

		public int hashCode() {
			return q.hashCode() ^ x.hashCode();
		}
	}
}
