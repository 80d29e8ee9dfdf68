/*
 * OctetString for the SCEP recipientNonce attribute, optionally named by identifier.
 */
package kl.security.pki.scep;

import kl.security.asn1.OctetString;

public class RecipientNonce extends OctetString
{
	public RecipientNonce()
	{
		// do nothing special.
	}

	public RecipientNonce( String id )
	{
		this();
		
		this.setIdentifier( id );
	}
}
