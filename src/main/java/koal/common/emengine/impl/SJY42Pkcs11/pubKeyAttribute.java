/*
 * Mutable holder for a public key's two byte-array components, used as GenerateKeyPair's public
 * template.
 */
package koal.common.emengine.impl.SJY42Pkcs11;

public class pubKeyAttribute {

	private byte[] mod;
	private byte[] exp;
	
	public byte[] getMod() {
		return mod;
	}

	public byte[] getExp() {
		return exp;
	}

	public void setMod(byte[] modulus) {
		this.mod = modulus;
	}

	public void setExp(byte[] exponent) {
		this.exp = exponent;
	}
}
