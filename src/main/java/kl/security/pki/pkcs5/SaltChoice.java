/*
 * Salt CHOICE for PBKDF2 parameters: either an explicit octet string or an algorithm identifier
 * naming another salt source. PBKDF2Params.derive reads only the explicit octet-string form.
 */
package kl.security.pki.pkcs5;

import kl.security.asn1.Choice;
import kl.security.asn1.OctetString;
import kl.security.pki.pkcs7.DigestAlgorithmIdentifier;
import kl.security.pki.x509.AlgorithmIdentifier;

public class SaltChoice extends Choice {
	private OctetString specified;
	private DigestAlgorithmIdentifier otherSource;
	public SaltChoice() {
		specified=new OctetString();
		addComponent(specified);
		otherSource=new DigestAlgorithmIdentifier();
		addComponent(otherSource);
	}
	public SaltChoice(String identifier) {
		this();
		setIdentifier(identifier);
	}
	public OctetString getSpecified() {
		return specified;
	}
	public AlgorithmIdentifier getOtherSource() {
		return otherSource;
	}
}
