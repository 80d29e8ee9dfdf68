/*
 * OctetString for the SCEP senderNonce attribute, optionally named by identifier.
 */
package kl.security.pki.scep;

import kl.security.asn1.OctetString;

public class SenderNonce extends OctetString
{
	public SenderNonce()
	{
		// do nothing special.
	}

	public SenderNonce( String id )
	{
		this();
		
		this.setIdentifier( id );
	}
}
