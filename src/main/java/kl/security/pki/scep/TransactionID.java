/*
 * PrintableString for the SCEP transId attribute; the string constructor only sets the identifier.
 */
package kl.security.pki.scep;

import kl.security.asn1.PrintableString;

public class TransactionID extends PrintableString
{
	public TransactionID()
	{
		// do nothing special
	}

	public TransactionID( String id )
	{
		this();
		
		this.setIdentifier( id );
	}
}
