/*
 * Holds shared CMS object identifier constants: each is created by name, and the static block then
 * gives it its dotted value, so the values exist once the class is initialized.
 */
package kl.security.pki.cms;

import kl.security.asn1.ObjectIdentifier;

/**
 * CMS object identifiers (RFC 3370, RFC 3565, RFC 5652) for the content encryption algorithms
 * and the enveloped-data content type.
 */
public class Identifiers {
	public static final ObjectIdentifier rc2_cbc = new ObjectIdentifier("rc2-cbc");
	public static final ObjectIdentifier des_cbc = new ObjectIdentifier("des-cbc");
	public static final ObjectIdentifier des_ede3_cbc = new ObjectIdentifier("des-ede3-cbc");
	public static final ObjectIdentifier aes = new ObjectIdentifier("aes");
	public static final ObjectIdentifier id_aes_128_cbc = new ObjectIdentifier("id-aes128-CBC");
	public static final ObjectIdentifier id_aes_256_cbc = new ObjectIdentifier("id-aes256-CBC");
	public static final ObjectIdentifier id_envelopedData = new ObjectIdentifier("id-envelopedData");

	static {
		rc2_cbc.setValue("1.2.840.113549.3.2");
		des_cbc.setValue("1.3.14.3.2.7");
		des_ede3_cbc.setValue("1.2.840.113549.3.7");
		aes.setValue("2.16.840.1.101.3.4.1");
		// The two AES values are built from aes plus one arc, so aes must be set first.
		id_aes_128_cbc.setValue(aes, "2");
		id_aes_256_cbc.setValue(aes, "42");
		id_envelopedData.setValue("1.2.840.113549.1.7.3");
	}

	/**
	 * The body is empty; calling it loads and initializes the class, which runs the static block.
	 */
	public static void touch() {
	}
}
