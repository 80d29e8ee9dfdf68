/*
 * Plain INTEGER whose only named value, v1, is zero; TBSRequest and ResponseData use v1 as the
 * default of their version fields.
 */
package kl.pki.platform.ocsp.asn;

import java.math.BigInteger;

import kl.security.asn1.AsnInteger;

/**
 * OCSP version.
 *
 * <pre>
 *     Version ::= INTEGER { v1(0) }
 * </pre>
 */
public class Version extends AsnInteger
{
	public static final BigInteger v1 = BigInteger.ZERO;

	public Version()
	{
	}

	public Version(String identifier)
	{
		this();
		setIdentifier(identifier);
	}
}
