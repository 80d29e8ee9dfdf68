/*
 * PrintableString holding a SCEP pkiStatus value, with constants for the success, failure and
 * pending codes.
 */
package kl.security.pki.scep;

import kl.security.asn1.PrintableString;

public class PKIStatus extends PrintableString
{
	public static final String SUCCESS 
		= "0";
	public static final String FAILURE
		= "2";
	public static final String PENDING
		= "3";
	
	public PKIStatus()
	{
		// do nothing special
	}

	public PKIStatus( String id )
	{
		this();
		
		this.setIdentifier( id );
	}
}
