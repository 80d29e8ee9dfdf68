/*
 * Each identifier is built from its parent in the static block, so order matters: a parent's value
 * must be set before a child arc is derived from it.
 */
package kl.security.pki.x952;

import kl.security.asn1.ObjectIdentifier;

public class Identifiers {

	public static final ObjectIdentifier rsadsi = new ObjectIdentifier("rsadsi");	
		// RSA Data Security Inc.
	public static final ObjectIdentifier encryptionalgorithm = new ObjectIdentifier("encryptionalgorithm");	
		// children of rsadsi
	public static final ObjectIdentifier desEde3Cbc = new ObjectIdentifier("desEde3Cbc");	
		// children of encryptionalgorithm (1.2.840.113549.3.7)

	static
	{
		rsadsi.setValue("1.2.840.113549");
		encryptionalgorithm.setValue(rsadsi, "3");
		desEde3Cbc.setValue(encryptionalgorithm, "7");
	}

}
