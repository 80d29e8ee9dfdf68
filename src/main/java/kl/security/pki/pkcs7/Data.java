/*
 * Octet string that holds raw data content.
 */
package kl.security.pki.pkcs7;

import kl.security.asn1.OctetString;

public class Data extends OctetString
{
	public Data()
	{
	}

	public Data(String identifier)
	{
		this();
		setIdentifier(identifier);
	}
}
