/*
 * An OCTET STRING subtype for key identifiers. The second constructor also sets an identifier
 * name.
 */
package kl.security.pki.x509;

import kl.security.asn1.OctetString;

public class KeyIdentifier extends OctetString {

	public KeyIdentifier() {
	}
	
	public KeyIdentifier(String identifier) {
		this();
		setIdentifier(identifier);
	}
	
}
