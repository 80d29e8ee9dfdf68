/*
 * IA5String subtype for a CPS URI; the string constructor sets its identifier.
 */
package kl.security.pki.x509;

import kl.security.asn1.IA5String;

public class CPSuri extends IA5String {

	public CPSuri() {

	}

	public CPSuri(String identifier) {
		this();
		setIdentifier(identifier);
	}

}
