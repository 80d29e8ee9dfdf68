/*
 * OCTET STRING holding encrypted bytes, optionally given an identifier name.
 */
package kl.security.pki.pkcs8;

import kl.security.asn1.OctetString;

public class EncryptedData
extends OctetString
{
	public EncryptedData()
	{
	}


	public EncryptedData(String name)
	{
		this();
		setIdentifier(name);
	}
}
