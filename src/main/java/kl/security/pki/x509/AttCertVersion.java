/*
 * Integer holding an attribute certificate version, with constants for the encoded values 0, 1 and
 * 2.
 */
package kl.security.pki.x509;

import java.math.BigInteger;

import kl.security.asn1.AsnInteger;

public class AttCertVersion extends AsnInteger
{
	public static final BigInteger v1 = new BigInteger( "0" );
	public static final BigInteger v2 = new BigInteger( "1" );
	public static final BigInteger v3 = new BigInteger( "2" );
	
	public AttCertVersion() 
	{
		// do nothing special
	}
	
	public AttCertVersion( String id )
	{
		this();
		
		this.setIdentifier( id );
	}
	
	@Override
	public String toString()
	{
		// Maps encoded 0, 1 and 2 to v1, v2 and v3, so a stored 1 prints v2; any other value falls
		// back to the integer's own text.
		if( v1.equals( this.getValue() ) )
		{
			return "v1";
		}
		else if( v2.equals( this.getValue() ) )
		{
			return "v2";
		}
		else if( v3.equals( this.getValue() ) )
		{
			return "v3";
		}
		else
			return super.toString();
	}
}
