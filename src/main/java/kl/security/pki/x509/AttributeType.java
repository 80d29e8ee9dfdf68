/*
 * Object identifier naming an attribute's type; the string constructor sets its identifier.
 */
package kl.security.pki.x509;

import kl.security.asn1.ObjectIdentifier;

public class AttributeType extends ObjectIdentifier {

	public AttributeType() {

	}

	public AttributeType(String identifier) {
		this();
		setIdentifier(identifier);
	}

}
