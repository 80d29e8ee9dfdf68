/*
 * ASN.1 integer under its own class name, with an added identifier constructor.
 */
package kl.security.pki.crmf;

import kl.security.asn1.AsnInteger;

public class SubsequentMessage extends AsnInteger
{

	public SubsequentMessage()
	{
		super();
	}

	public SubsequentMessage(String p_identifier)
	{
		this();
		setIdentifier(p_identifier);
	}

}
