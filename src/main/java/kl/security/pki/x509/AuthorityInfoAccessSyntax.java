/*
 * Sequence of AccessDescription elements that must hold at least one entry; the string constructor
 * also sets the identifier.
 */
package kl.security.pki.x509;

import kl.security.asn1.SequenceOf;

public class AuthorityInfoAccessSyntax extends SequenceOf {

	public AuthorityInfoAccessSyntax() {
		setComponentClass(AccessDescription.class);
		setMinimumSize(1);
	}

	public AuthorityInfoAccessSyntax(String identifier) {
		this();
		setIdentifier(identifier);
	}

}
