package kl.security.pki.x509;

// Name ::= CHOICE { RDNSequence }  // only one possibility for the time being
public class Name extends RDNSequence {
	
	public Name() {
	}

	/**
	 * Builds an empty RDN sequence, then gives it the identifier name.
	 */
	public Name(String identifier) {
		this();
		setIdentifier(identifier);
	}

}
