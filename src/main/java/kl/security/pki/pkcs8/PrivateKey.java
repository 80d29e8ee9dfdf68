package kl.security.pki.pkcs8;

import kl.security.asn1.OctetString;

/**
 * The "privateKey" field of PrivateKeyInfo is an OCTET STRING.
 */
public class PrivateKey
extends OctetString
{
    // Constructors
	public PrivateKey()
	{
	}


	/**
	 * Holds the algorithm-specific private key encoding as raw octets.
	 */
	public PrivateKey(String name)
	{
		this();
		setIdentifier(name);
	}
}
