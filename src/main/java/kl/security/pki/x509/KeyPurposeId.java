package kl.security.pki.x509;

import kl.security.asn1.ObjectIdentifier;

public class KeyPurposeId extends ObjectIdentifier {
	/**
	 * <pre>
	 * ExtKeyUsageSyntax ::= SEQUENCE SIZE (1..MAX) OF KeyPurposeId
	 * KeyPurposeId ::= OBJECT IDENTIFIER
	 * </pre>
	 */
	
	public KeyPurposeId() {
	}
	
	/**
	 * Builds an empty purpose OID, then gives it the identifier name.
	 */
	public KeyPurposeId(String identifier) {
		this();
		setIdentifier(identifier);
	}
}
