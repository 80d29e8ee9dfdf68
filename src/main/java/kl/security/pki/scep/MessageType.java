package kl.security.pki.scep;

import kl.security.asn1.PrintableString;

/**
 * SCEP messageType value held as a PrintableString. The codes are decimal digit strings, so
 * compare them as strings, not numbers.
 */
public class MessageType extends PrintableString
{
	// values
	public static final String PKCSReq
		= "19"; // PKCS #10
	public static final String CertRep
		= "3"; // Response to certificate or CRL request
	public static final String GetCertInitial
		= "20"; // Certificate polling in manual enrollment
	public static final String GetCert
		= "21"; // Retrieve a certificate
	public static final String GetCRL
		= "22"; // Retrieve a CRL
	
	public MessageType()
	{
		// do nothing special
	}

	public MessageType( String id )
	{
		this();
		
		this.setIdentifier( id );
	}
}
