/*
 * Octet string that holds a digest value, such as the one inside DigestInfo.
 */
package kl.security.pki.pkcs7;

import kl.security.asn1.OctetString;

public class Digest extends OctetString
{
	public Digest()
	{
		super();
	}

	public Digest(String name)
	{
		this();
		setIdentifier(name);
	}	
}
