/*
 * Combines a value to be signed, a signature algorithm identifier and a signature bit string into
 * a three-component SEQUENCE. The first slot starts empty and is filled by setToBeSigned, which
 * replaces component 0.
 */
package kl.security.pki.x509;

import kl.security.asn1.AsnObject;
import kl.security.asn1.BitString;
import kl.security.asn1.ObjectIdentifier;
import kl.security.asn1.Sequence;

public class SIGNED
	extends Sequence {
	private AsnObject mToBeSigned = null;
	private SignatureAlgorithmIdentifier mAlgorithmIdentifier;
	private BitString mSignature;

	/**
	 * Construct a X.509 SIGNED object.
	 */
	public SIGNED() {
		// Adding the null field first reserves index 0. Without it, the algorithm identifier would
		// sit at index 0 and setToBeSigned would overwrite it.
		addComponent(mToBeSigned);
		mAlgorithmIdentifier = new SignatureAlgorithmIdentifier("algorithmIdentifier");
		addComponent(mAlgorithmIdentifier);
		mSignature = new BitString("signature");
		addComponent(mSignature);
	}

	/**
	 * Construct a X.509 SIGNED object.
	 * @param identifier the identifier (tag) for the object.
	 */
	public SIGNED(String identifier) {
		this();
		setIdentifier(identifier);
	}

	public SIGNED(AsnObject toBeSigned) {
		this();
		setToBeSigned(toBeSigned);
	}

	public SIGNED(AsnObject toBeSigned, String identifier) {
		this(toBeSigned);
		setIdentifier(identifier);
	}

	public AsnObject getToBeSigned() { return mToBeSigned; }

	protected void setToBeSigned(AsnObject toBeSigned) {
		mToBeSigned = toBeSigned;
		setComponent(toBeSigned, 0);
	}

	public AlgorithmIdentifier getAlgorithmIdentifier() { return mAlgorithmIdentifier; }

	/**
	 * Copies the OID into the existing algorithm object and sets the actual parameters value, so
	 * the component objects already in the sequence stay in place.
	 */
	public void setAlgorithmIdentifierValues(
		ObjectIdentifier algid, AsnObject params) {
		mAlgorithmIdentifier.getAlgorithm().copy(algid);
		mAlgorithmIdentifier.getParameters().setActual(params);
	}

	public BitString getSignature() { return mSignature; }
}
