/*
 * A KeyIdentifier subtype that adds only a constructor setting the identifier.
 */
package kl.security.pki.x509;

public class SubjectKeyIdentifier
	extends KeyIdentifier {
	public SubjectKeyIdentifier() {}

	public SubjectKeyIdentifier(String identifier) {
		this();
		setIdentifier(identifier);
	}
}
