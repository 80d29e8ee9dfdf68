/*
 * A SEQUENCE OF Attribute entries that must contain at least one entry.
 */
package kl.security.pki.x509;

import kl.security.asn1.SequenceOf;

public class SubjectDirectoryAttributes
	extends SequenceOf {
	public SubjectDirectoryAttributes() {
		setComponentClass(Attribute.class);
		setMinimumSize(1);
	}

	public SubjectDirectoryAttributes(String identifier) {
		this();
		setIdentifier(identifier);
	}
}
