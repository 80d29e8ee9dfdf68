package kl.security.pki.x509;

import kl.security.asn1.AsnInteger;
import kl.security.asn1.Sequence;

/**
 * PKCS#1 RSAPrivateKey SEQUENCE. The getters return the same component objects that were added, so
 * values decoded into this sequence are read through them.
 */
public class RSAPrivateKey
	extends Sequence {
	
	private Version mVersion;
	private AsnInteger mModulus;
	private AsnInteger mPublicExponent;
	private AsnInteger mPrivateExponent;
	private AsnInteger mPrime1;
	private AsnInteger mPrime2;
	private AsnInteger mExponent1;
	private AsnInteger mExponent2;
	private AsnInteger mCoefficient;

	/**
	 * Construct a PKCS#1 RSAPrivateKey object.
	 */
	public RSAPrivateKey() {
		// PKCS#1 fixes this field order for the SEQUENCE. Reordering the addComponent calls
		// changes the encoding and how existing keys decode.
		mVersion = new Version("version");
		addComponent(mVersion);
		mModulus = new AsnInteger("modulus");
		addComponent(mModulus);
		mPublicExponent = new AsnInteger("publicExponent");
		addComponent(mPublicExponent);
		mPrivateExponent = new AsnInteger("privateExponent");
		addComponent(mPrivateExponent);
		mPrime1 = new AsnInteger("prime1");
		addComponent(mPrime1);
		mPrime2 = new AsnInteger("prime2");
		addComponent(mPrime2);
		mExponent1 = new AsnInteger("exponent1");
		addComponent(mExponent1);
		mExponent2 = new AsnInteger("exponent2");
		addComponent(mExponent2);
		mCoefficient = new AsnInteger("coefficient");
		addComponent(mCoefficient);
	}

	/**
	 * Construct a PKCS#1 RSAPrivateKey object.
	 * @param identifier the identifier (tag) for the object.
	 */
	public RSAPrivateKey(String identifier) {
		// this() builds every component first, so the identifier is set on a complete sequence.
		this();
		setIdentifier(identifier);
	}

	/**
	 * Get the value of the version.
	 */
	public Version getVersion() { return mVersion; }

	/**
	 * Get the value of the modulus.
	 */
	public AsnInteger getModulus() { return mModulus; }

	/**
	 * Get the value of the publicExponent.
	 */
	public AsnInteger getPublicExponent() { return mPublicExponent; }

	/**
	 * Get the value of the privateExponent.
	 */
	public AsnInteger getPrivateExponent() { return mPrivateExponent; }

	/**
	 * Get the value of prime1.
	 */
	public AsnInteger getPrime1() { return mPrime1; }

	/**
	 * Get the value of prime2.
	 */
	public AsnInteger getPrime2() { return mPrime2; }

	/**
	 * Get the value of exponent1.
	 */
	public AsnInteger getExponent1() { return mExponent1; }

	/**
	 * Get the value of exponent2.
	 */
	public AsnInteger getExponent2() { return mExponent2; }

	/**
	 * Get the value of coefficient.
	 */
	public AsnInteger getCoefficient() { return mCoefficient; }
}
