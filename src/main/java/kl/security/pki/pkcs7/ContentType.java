/*
 * Object identifier that names the type of a ContentInfo's content.
 */
package kl.security.pki.pkcs7;

import kl.security.asn1.ObjectIdentifier;

public class ContentType extends ObjectIdentifier
{
	public ContentType()
	{
		super();
	}

	public ContentType(String identifier)
	{
		this();
		setIdentifier(identifier);
	}
}
