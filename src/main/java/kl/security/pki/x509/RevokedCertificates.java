/*
 * A SEQUENCE OF RevokedCertificate entries that must hold at least one entry.
 */
package kl.security.pki.x509;

import kl.security.asn1.SequenceOf;

public class RevokedCertificates
	extends SequenceOf {
	public RevokedCertificates() {
		setComponentClass(RevokedCertificate.class);
		setMinimumSize(1);
	}

	public RevokedCertificates(String identifier) {
		this();
		setIdentifier(identifier);
	}
}
