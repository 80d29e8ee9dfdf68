/*
 * Object identifier for a certificate policy; the string constructor sets its identifier.
 */
package kl.security.pki.x509;

import kl.security.asn1.ObjectIdentifier;

public class CertPolicyId extends ObjectIdentifier {

	public CertPolicyId() {

	}

	public CertPolicyId(String identifier) {
		this();
		setIdentifier(identifier);
	}

}
