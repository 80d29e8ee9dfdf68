/*
 * Holds the PKCS #12 object identifiers as shared constants whose numbers the static block fills
 * in when the class initializes. Most are built as a parent plus a relative arc, so the parent
 * must already have its value. A caller can use touch() to force that initialization before
 * comparing against these constants, as SafeBag does.
 */
package kl.security.pki.pkcs12;

import kl.security.asn1.ObjectIdentifier;

/**
 * PKCS #12 (RFC 7292) object identifiers: the PBE algorithms, the bag types and the certificate
 * and CRL types held in CertBag and CRLBag.
 */
public class Identifiers {
	public static final ObjectIdentifier pkcs_12 = new ObjectIdentifier("pkcs-12");
	public static final ObjectIdentifier pkcs_12PbeIds = new ObjectIdentifier("pkcs-12PbeIds");
	public static final ObjectIdentifier pbeWithSHAAnd128BitRC4 = new ObjectIdentifier("pbeWithSHAAnd128BitRC4");
	public static final ObjectIdentifier pbeWithSHAAnd40BitRC4 = new ObjectIdentifier("pbeWithSHAAnd40BitRC4");
	public static final ObjectIdentifier pbeWithSHAAnd3_KeyTripleDES_CBC = new ObjectIdentifier("pbeWithSHAAnd3-KeyTripleDES-CBC");
	public static final ObjectIdentifier pbeWithSHAAnd2_KeyTripleDES_CBC = new ObjectIdentifier("pbeWithSHAAnd2-KeyTripleDES-CBC");
	public static final ObjectIdentifier pbeWithSHAAnd128BitRC2_CBC = new ObjectIdentifier("pbeWithSHAAnd128BitRC2-CBC");
	public static final ObjectIdentifier pbewithSHAAnd40BitRC2_CBC = new ObjectIdentifier("pbewithSHAAnd40BitRC2-CBC");
	public static final ObjectIdentifier bagtypes = new ObjectIdentifier("bagtypes");
	public static final ObjectIdentifier keyBag = new ObjectIdentifier("keyBag");
	public static final ObjectIdentifier pkcs8ShroudedKeyBag = new ObjectIdentifier("pkcs8ShroudedKeyBag");
	public static final ObjectIdentifier certBag = new ObjectIdentifier("certBag");
	public static final ObjectIdentifier crlBag = new ObjectIdentifier("crlBag");
	public static final ObjectIdentifier safeContentsBag = new ObjectIdentifier("safeContentsBag");
	public static final ObjectIdentifier certTypes = new ObjectIdentifier("certTypes");
	public static final ObjectIdentifier x509Certificate = new ObjectIdentifier("x509Certificate");
	public static final ObjectIdentifier sdsiCertificate = new ObjectIdentifier("sdsiCertificate");
	public static final ObjectIdentifier crlTypes = new ObjectIdentifier("crlTypes");
	public static final ObjectIdentifier x509CRL = new ObjectIdentifier("x509CRL");

	/**
	 * A parent is set before the identifiers built on it.
	 */
	static {
		// Root arc: every identifier here except certTypes, crlTypes and their children hangs
		// below it.
		pkcs_12.setValue("1.2.840.113549.1.12");
		pkcs_12PbeIds.setValue(pkcs_12, "1");
		// Each PBE algorithm appends one arc to pkcs-12PbeIds, so pbeWithSHAAnd3-KeyTripleDES-CBC
		// becomes 1.2.840.113549.1.12.1.3.
		pbeWithSHAAnd128BitRC4.setValue(pkcs_12PbeIds, "1");
		pbeWithSHAAnd40BitRC4.setValue(pkcs_12PbeIds, "2");
		pbeWithSHAAnd3_KeyTripleDES_CBC.setValue(pkcs_12PbeIds, "3");
		pbeWithSHAAnd2_KeyTripleDES_CBC.setValue(pkcs_12PbeIds, "4");
		pbeWithSHAAnd128BitRC2_CBC.setValue(pkcs_12PbeIds, "5");
		pbewithSHAAnd40BitRC2_CBC.setValue(pkcs_12PbeIds, "6");
		// The relative part can hold more than one arc: 10.1 gives bagtypes the value
		// 1.2.840.113549.1.12.10.1.
		bagtypes.setValue(pkcs_12, "10.1");
		keyBag.setValue(bagtypes, "1");
		pkcs8ShroudedKeyBag.setValue(bagtypes, "2");
		certBag.setValue(bagtypes, "3");
		crlBag.setValue(bagtypes, "4");
		// No bag is given arc 5 here, and safeContentsBag becomes 1.2.840.113549.1.12.10.1.6.
		safeContentsBag.setValue(bagtypes, "6");
		// The certificate and CRL type arcs sit under PKCS #9, not pkcs-12. They are set from full
		// dotted strings and then used as parents, so each must come before its children.
		certTypes.setValue("1.2.840.113549.1.9.22");
		x509Certificate.setValue(certTypes, "1");
		sdsiCertificate.setValue(certTypes, "2");
		crlTypes.setValue("1.2.840.113549.1.9.23");
		x509CRL.setValue(crlTypes, "1");
	}

	/**
	 * Calling this static method forces class initialization, so the static block has run before
	 * any identifier is used.
	 */
	public static void touch() {
	}
}
