package kl.pki.platform.ocsp.asn;

import kl.security.asn1.ObjectIdentifier;

/**
 * Object identifiers of OCSP (RFC 6960).
 *
 * <pre>
 *     id-pkix-ocsp       OBJECT IDENTIFIER ::= { id-ad-ocsp }
 *     id-pkix-ocsp-basic OBJECT IDENTIFIER ::= { id-pkix-ocsp 1 }
 * </pre>
 */
public class Identifiers
{
	public static final ObjectIdentifier id_pkix_ocsp = new ObjectIdentifier("id-pkix-ocsp");
	public static final ObjectIdentifier id_pkix_ocsp_basic = new ObjectIdentifier("id-pkix-ocsp-basic");

	static
	{
		// id-pkix-ocsp is the access method id-ad-ocsp, 1.3.6.1.5.5.7.48.1.
		id_pkix_ocsp.setValue(kl.security.pki.x509.Identifiers.id_ad_ocsp);
		id_pkix_ocsp_basic.setValue(id_pkix_ocsp, "1");
	}

	/**
	 * Empty on purpose: a call runs the static block above.
	 */
	public static void touch() {}
}
