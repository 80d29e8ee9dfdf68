/*
 * Integer version field of an extended-certificate body.
 */
package kl.security.pki.pkcs6;

import kl.security.asn1.AsnInteger;

public class Version extends AsnInteger
{
	public Version()
	{
		super();
	}

	public Version(String identifier)
	{
		this();
		setIdentifier(identifier);
	}
}
