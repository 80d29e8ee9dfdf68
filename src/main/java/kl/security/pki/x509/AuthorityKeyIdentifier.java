package kl.security.pki.x509;

import kl.security.asn1.Sequence;

/**
 * Key identifier, issuer names and serial number, in this order. They are tagged 0, 1 and 2 in the
 * context-specific class (128).
 */
public class AuthorityKeyIdentifier extends Sequence {

	private KeyIdentifier keyIdentifier;

	private GeneralNames authorityCertIssuer;

	private CertificateSerialNumber authorityCertSerialNumber;

	public AuthorityKeyIdentifier() {

		keyIdentifier = new KeyIdentifier("keyIdentifier");
		// context-specific tag class
		keyIdentifier.setTag(128, 0, 1, true);
		addComponent(keyIdentifier);

		authorityCertIssuer = new GeneralNames("authorityCertIssuer");
		// Tag number 1. Each field keeps a distinct number so the three can be told apart in the
		// encoding.
		authorityCertIssuer.setTag(128, 1, 1, true);
		addComponent(authorityCertIssuer);

		authorityCertSerialNumber = new CertificateSerialNumber(
				"authorityCertSerialNumber");
		// Tag number 2, the last of the three context-specific tags.
		authorityCertSerialNumber.setTag(128, 2, 1,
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
