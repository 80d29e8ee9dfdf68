package kl.security.pki.cms;

import kl.security.asn1.OctetString;

/**
 * Initialization vector of a CBC content encryption algorithm (RFC 3370: CBCParameter ::= IV,
 * IV ::= OCTET STRING).
 */
public class IV extends OctetString {

	public IV() {
	}

	public IV(String identifier) {
		this();
		setIdentifier(identifier);
	}
}
