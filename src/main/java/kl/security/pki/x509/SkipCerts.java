/*
 * An AsnInteger subtype that adds only a constructor setting the identifier.
 */
package kl.security.pki.x509;

import kl.security.asn1.AsnInteger;

public class SkipCerts
	extends AsnInteger {
	public SkipCerts() {}

	public SkipCerts(String identifier) {
		setIdentifier(identifier);
	}
}
