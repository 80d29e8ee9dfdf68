package kl.pki.platform.tsa.asn;

import java.math.BigInteger;

import kl.security.asn1.AsnInteger;

/**
 * Version of a time-stamp request and of TSTInfo (RFC 3161).
 *
 * <pre>
 *     version INTEGER { v1(1) }
 * </pre>
 */
public class Version extends AsnInteger
{
	public static final BigInteger v1 = BigInteger.ONE;

	public Version()
	{
	}

	public Version(String identifier)
	{
		this();
		setIdentifier(identifier);
	}
}
