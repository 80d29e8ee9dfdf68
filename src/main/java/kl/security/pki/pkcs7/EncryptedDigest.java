/*
 * An OCTET STRING that carries a signer's encrypted digest inside SignerInfo; the second
 * constructor names it.
 */
package kl.security.pki.pkcs7;

import kl.security.asn1.OctetString;

/** EncryptedDigest (PKCS#7) */
public class EncryptedDigest extends OctetString {

	public EncryptedDigest() {
	}

	public EncryptedDigest(String identifier) {
		this();
		setIdentifier(identifier);
	}

}
