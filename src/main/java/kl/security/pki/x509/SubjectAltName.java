/*
 * A GeneralNames subtype that adds only a constructor setting the identifier.
 */
package kl.security.pki.x509;

public class SubjectAltName
	extends GeneralNames {
	public SubjectAltName() {}

	public SubjectAltName(String identifier) {
		setIdentifier(identifier);
	}
}
