/*
 * A SET OF ExtendedCertificateOrCertificate elements, used for the certificate fields of
 * SignedData and SignedAndEnvelopedData.
 */
package kl.security.pki.pkcs7;

import kl.security.asn1.SetOf;

/** ExtendedCertificatesAndCertificates (PKCS#7) */
public class ExtendedCertificatesAndCertificates extends SetOf {
	public ExtendedCertificatesAndCertificates() {
		setComponentClass(ExtendedCertificateOrCertificate.class);
	}

	public ExtendedCertificatesAndCertificates(String identifier) {
		this();
		setIdentifier(identifier);
	}

	/**
	 * The cast expects the element to be an ExtendedCertificateOrCertificate, as declared by
	 * setComponentClass; any other element type throws ClassCastException.
	 */
	public ExtendedCertificateOrCertificate getExtendedCertificateOrCertificate(int index) {
		return (ExtendedCertificateOrCertificate) getComponent(index);
	}
}
