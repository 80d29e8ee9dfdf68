/*
 * An AlgorithmIdentifier subtype that adds only a constructor setting the identifier.
 */
package kl.security.pki.x509;

public class SignatureAlgorithmIdentifier
	extends AlgorithmIdentifier {
	
	public SignatureAlgorithmIdentifier() {}

	public SignatureAlgorithmIdentifier(String identifier) {
		this();
		setIdentifier(identifier);
	}
}
