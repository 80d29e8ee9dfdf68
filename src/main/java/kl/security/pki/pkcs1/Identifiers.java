/*
 * Holds shared object identifiers for RSA signing and hashing as static constants. Each is created
 * by name and then given its dotted value in the static block. Several values are built relative
 * to pkcs_1, so pkcs_1 must be assigned before the others.
 */
package kl.security.pki.pkcs1;

import kl.security.asn1.ObjectIdentifier;

public class Identifiers {

	public final static ObjectIdentifier pkcs_1 = new ObjectIdentifier("pkcs-1");
	public final static ObjectIdentifier md2WithRSAEncryption = new ObjectIdentifier("md2WithRSAEncryption");
	public final static ObjectIdentifier md5WithRSAEncryption = new ObjectIdentifier("md5WithRSAEncryption");
	public final static ObjectIdentifier sha1WithRSAEncryption = new ObjectIdentifier("sha1WithRSAEncryption");
	public final static ObjectIdentifier sha256WithRSAEncryption = new ObjectIdentifier("sha256WithRSAEncryption");	
	public final static ObjectIdentifier md2 = new ObjectIdentifier("md2");
	public final static ObjectIdentifier md5 = new ObjectIdentifier("md5");
	/**
	 * An alias for the same object as md5, so it always has md5's value.
	 */
	public final static ObjectIdentifier id_MD5 = md5;
	public final static ObjectIdentifier id_SHA1 = new ObjectIdentifier("id-SHA1");
	public final static ObjectIdentifier rsaEncryption = new ObjectIdentifier("rsaEncryption");

	/**
	 * Has no body; calling it loads the class and runs the static block, so the constants have
	 * values before they are used elsewhere.
	 */
	public static void touch(){}

	// Assign the OID values once the identifiers exist
	static {
		pkcs_1.setValue("1.2.840.113549.1.1");
		// These take pkcs_1 as a base plus a final arc, so they depend on pkcs_1 being set on the
		// line above.
		md2WithRSAEncryption.setValue(pkcs_1,"2");
		md5WithRSAEncryption.setValue(pkcs_1,"4");
		sha1WithRSAEncryption.setValue(pkcs_1,"5");
		sha256WithRSAEncryption.setValue(pkcs_1,"11");
		md2.setValue("1.2.840.113549.2.2");
		md5.setValue("1.2.840.113549.2.5");
		id_SHA1.setValue("1.3.14.3.2.26");
		rsaEncryption.setValue(pkcs_1,"1");
	}

}
