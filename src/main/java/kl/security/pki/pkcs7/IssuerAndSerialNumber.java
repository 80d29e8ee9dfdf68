/*
 * Identifies a certificate by issuer Name and serial number as a two-element SEQUENCE.
 * RecipientInfo and SignerInfo both embed it, and setEncPrvKeyValue fills both parts by copying
 * from the caller's values.
 */
package kl.security.pki.pkcs7;

import kl.security.asn1.Sequence;
import kl.security.pki.x509.CertificateSerialNumber;
import kl.security.pki.x509.Name;

/** IssuerAndSerialNumber (PKCS#7) */
public class IssuerAndSerialNumber extends Sequence {
	/**
	 * Package-private, so other pkcs7 classes can reach it without the getter.
	 */
	Name mIssuer = new Name("issuer");

	CertificateSerialNumber mSerialNumber;

	public IssuerAndSerialNumber() {
		addComponent(mIssuer);
		mSerialNumber = new CertificateSerialNumber("serialNumber");
		addComponent(mSerialNumber);
	}

	public IssuerAndSerialNumber(String identifier) {
		this();
		setIdentifier(identifier);
	}

	public Name getIssuer() {
		return mIssuer;
	}

	public CertificateSerialNumber getSerialNumber() {
		return mSerialNumber;
	}

}
