/*
 * Directory string holding an attribute's value; the string constructor sets its identifier.
 */
package kl.security.pki.x509;

public class AttributeValue extends DirectoryString {

	public AttributeValue() {

	}

	public AttributeValue(String identifier) {
		this();
		setIdentifier(identifier);
	}

}
