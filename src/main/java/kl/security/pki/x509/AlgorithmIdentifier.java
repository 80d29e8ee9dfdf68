/*
 * Sequence of an algorithm object identifier and optional parameters; the getters return the
 * component objects, with the parameters typed as Any.
 */
package kl.security.pki.x509;

import kl.security.asn1.Any;
import kl.security.asn1.ObjectIdentifier;
import kl.security.asn1.Sequence;

public class AlgorithmIdentifier extends Sequence
{
	private ObjectIdentifier mAlgorithm
		= new ObjectIdentifier( "algorithm" );
	
	private OptionalNullAny mParameters;

	public AlgorithmIdentifier()
	{
		this.addComponent( mAlgorithm );
		
		mParameters
			= new OptionalNullAny( "parameters" );
		// Optional, so an identifier with no parameters field still decodes.
		mParameters.setOptional( true );
		
		this.addComponent( mParameters );
	}

	public AlgorithmIdentifier( String id )
	{
		this();
		
		this.setIdentifier( id );
	}
	
	public ObjectIdentifier getAlgorithm()
	{
		return mAlgorithm;
	}
	
	public Any getParameters()
	{
		return mParameters;
	}
}
