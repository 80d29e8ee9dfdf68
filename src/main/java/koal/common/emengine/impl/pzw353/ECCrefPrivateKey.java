/*
 * Wraps an EC private value d, which createObject builds from bytes and getByteD returns as
 * BigInteger.toByteArray output.
 */
package koal.common.emengine.impl.pzw353;

import java.math.BigInteger;

public class ECCrefPrivateKey {
	private BigInteger d;

	private ECCrefPrivateKey() {
	}

	public byte[] getByteD() {
		return d.toByteArray();
	}

	public static ECCrefPrivateKey createObject(int bitLength, byte[] dBytes) throws Exception {
		ECCrefPrivateKey epk = new ECCrefPrivateKey();
		epk.d = new BigInteger(dBytes);
		return epk;
	}
}
