/*
 * Three-field sequence holding a key identifier, an issuer name list and a serial number, each
 * given a context-specific implicit tag 0, 1 or 2 in that order. The getters return the live
 * components, so callers fill the structure by setting values on them.
 */
package kl.security.pki.x509;

import kl.security.asn1.Sequence;

public class AuthorityKeyIdentifier extends Sequence {

	private KeyIdentifier keyIdentifier;

	private GeneralNames authorityCertIssuer;

	private CertificateSerialNumber authorityCertSerialNumber;

	public AuthorityKeyIdentifier() {

		// All three fields are tagged implicitly and lose their own type tags, so the tag numbers
		// 0, 1 and 2 are what tell them apart on decode.
		keyIdentifier = new KeyIdentifier("keyIdentifier");
		// context-specific tag class
		keyIdentifier.setTag(CONTEXT, 0, IMPLICIT, true);
		addComponent(keyIdentifier);

		authorityCertIssuer = new GeneralNames("authorityCertIssuer");
		authorityCertIssuer.setTag(CONTEXT, 1, IMPLICIT, true);
		addComponent(authorityCertIssuer);

		authorityCertSerialNumber = new CertificateSerialNumber(
				"authorityCertSerialNumber");
		authorityCertSerialNumber.setTag(CONTEXT, 2, IMPLICIT,
				true);
		addComponent(authorityCertSerialNumber);
	}

	public AuthorityKeyIdentifier(String identifier) {
		this();
		setIdentifier(identifier);
	}

	public GeneralNames getAuthorityCertIssuer() {
		return authorityCertIssuer;
	}

	public CertificateSerialNumber getAuthorityCertSerialNumber() {
		return authorityCertSerialNumber;
	}

	public KeyIdentifier getKeyIdentifier() {
		return keyIdentifier;
	}

	public void setAuthorityCertIssuer(GeneralNames names) {
		authorityCertIssuer = names;
	}

	public void setAuthorityCertSerialNumber(CertificateSerialNumber number) {
		authorityCertSerialNumber = number;
	}

	public void setKeyIdentifier(KeyIdentifier identifier) {
		keyIdentifier = identifier;
	}

}
