package kl.security.pki.scep;

import kl.security.asn1.PrintableString;

/**
 * SCEP failInfo attribute value held as a PrintableString. The constants below are the digit
 * strings it carries, compared as text.
 */
public class FailInfo extends PrintableString
{
	// values
	public static final String badAlgo 
		= "0"; // Unrecognized or unsupported algorithm identifier
	public static final String badMessageCheck 
		= "1"; // Integrity check (meaning signature verification of the PKCS #7 failed)
	public static final String badRequest 
		= "2"; // Transaction not permitted or supported
	public static final String badTime 
		= "3"; // The signingTime attribute from the PKCS #9 authenticated attributes was not sufficiently close to the system time
	public static final String badCertId 
		= "4"; // No certificate could be identified matching the provided criteria
	
	public FailInfo()
	{
		// do nothing special
	}

	/**
	 * Sets only the identifier. The failInfo digit is assigned separately.
	 */
	public FailInfo( String id )
	{
		this();
		
		this.setIdentifier( id );
	}
}
