/*
 * Validity window of an attribute certificate: two required GeneralizedTime values, notBefore then
 * notAfter, added in that encoding order. The getters return the component objects themselves.
 */
package kl.security.pki.x509;

import kl.security.asn1.GeneralizedTime;
import kl.security.asn1.Sequence;

public class AttCertValidityPeriod extends Sequence
{
	private GeneralizedTime mNotBefore
		= new GeneralizedTime( "notBefore" );
	
	private GeneralizedTime mNotAfter;
	
	public AttCertValidityPeriod()
	{
		this.addComponent( mNotBefore );
		
		mNotAfter = new GeneralizedTime( "notAfter" );
		this.addComponent( mNotAfter );
	}

	public AttCertValidityPeriod( String id )
	{
		this();
		
		this.setIdentifier( id );
	}
	
	public GeneralizedTime getNotBefore()
	{
		return mNotBefore;
	}
	
	public GeneralizedTime getNotAfter()
	{
		return mNotAfter;
	}
}
