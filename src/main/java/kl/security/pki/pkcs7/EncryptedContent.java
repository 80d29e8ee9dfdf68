/*
 * An OCTET STRING that holds the encrypted content bytes; the second constructor sets its ASN.1
 * identifier.
 */
package kl.security.pki.pkcs7;

import kl.security.asn1.OctetString;

/** EncryptedContent (PKCS#7) */
public class EncryptedContent extends OctetString {

	public EncryptedContent() {
	}

	public EncryptedContent(String name) {
		this();
		setIdentifier(name);
	}

}
