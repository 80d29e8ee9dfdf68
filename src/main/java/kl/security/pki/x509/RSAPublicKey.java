package kl.security.pki.x509;

import kl.security.asn1.AsnInteger;
import kl.security.asn1.Sequence;

/**
 * PKCS#1 RSAPublicKey SEQUENCE: modulus followed by publicExponent. The getters return the live
 * components.
 */
public class RSAPublicKey
	extends Sequence {
	private AsnInteger mModulus;
	private AsnInteger mPublicExponent;

	/**
	 * Construct a PKCS#1 RSAPublicKey object.
	 */
	public RSAPublicKey() {
		mModulus = new AsnInteger("modulus");
		addComponent(mModulus);
		mPublicExponent = new AsnInteger("publicExponent");
		addComponent(mPublicExponent);
	}

	/**
	 * Construct a PKCS#1 RSAPublicKey object.
	 * @param identifier the identifier (tag) for the object.
	 */
	public RSAPublicKey(String identifier) {
		this();
		setIdentifier(identifier);
	}

	/**
	 * Get the value of the modulus.
	 */
	public AsnInteger getModulus() { return mModulus; }

	/**
	 * Get the value of the publicExponent.
	 */
	public AsnInteger getPublicExponent() { return mPublicExponent; }
}
