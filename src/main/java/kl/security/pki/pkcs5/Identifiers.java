/*
 * Defines shared object-identifier constants for password-based encryption and HMAC algorithms.
 * The static block gives each constant its value, and most are built from an earlier constant plus
 * one arc, so each parent must be set before any constant derived from it.
 */
package kl.security.pki.pkcs5;

import kl.security.asn1.ObjectIdentifier;

public class Identifiers {
	public static final ObjectIdentifier rsadsi=new ObjectIdentifier("rsadsi");
	public static final ObjectIdentifier digestAlgorithm=new ObjectIdentifier("digestAlgorithm");
	public static final ObjectIdentifier hmacWithSHA1=new ObjectIdentifier("hmacWithSHA1");
	public static final ObjectIdentifier hmacWithSHA256=new ObjectIdentifier("hmacWithSHA256");
	public static final ObjectIdentifier pkcs=new ObjectIdentifier("pkcs");
	public static final ObjectIdentifier pkcs_5=new ObjectIdentifier("pkcs-5");
	public static final ObjectIdentifier pbeWithMD5AndDES=new ObjectIdentifier("pbeWithMD5AndDES");
	public static final ObjectIdentifier pbkdf2=new ObjectIdentifier("PBKDF2");
	public static final ObjectIdentifier pbes2=new ObjectIdentifier("PBES2");
	static {
		// Only this value is given in full; every other constant below descends from it through
		// its chain of parents.
		rsadsi.setValue("1.2.840.113549");
		digestAlgorithm.setValue(rsadsi,"2");
		hmacWithSHA1.setValue(digestAlgorithm,"7");
		hmacWithSHA256.setValue(digestAlgorithm,"9");
		pkcs.setValue(rsadsi,"1");
		pkcs_5.setValue(pkcs,"5");
		pbeWithMD5AndDES.setValue(pkcs_5,"3");
		pbkdf2.setValue(pkcs_5,"12");
		pbes2.setValue(pkcs_5,"13");
	};
}
