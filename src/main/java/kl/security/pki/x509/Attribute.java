/*
 * X.509 attribute: an object identifier type followed by a set of at least one AttributeValue,
 * with a toString that renders it as an abbreviation and its values.
 */
package kl.security.pki.x509;

import kl.security.asn1.Sequence;
import kl.security.asn1.SetOf;

public class Attribute extends Sequence
{
	private AttributeType mType 
		= new AttributeType( "type" );
	
	private SetOf mValues;

	public Attribute()
	{
		this.addComponent( mType );
		
		mValues
			= new SetOf( "values" );
		mValues.setComponentClass( AttributeValue.class );
		mValues.setMinimumSize( 1 );
		this.addComponent( mValues );
	}

	public Attribute( String id )
	{
		this();
		
		this.setIdentifier( id );
	}
	
	public AttributeType getType()
	{
		return mType;
	}
	
	public SetOf getValues()
	{
		return mValues;
	}
	
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();

		// The type prints through the X.520 abbreviation lookup, then the values follow,
		// comma-separated; a type whose abbreviation is X with values a and b gives X=a,b.
		sb.append( kl.security.pki.x520.Identifiers.getAbbreviation( mType ));
		sb.append( "=" );
		
		for( int i = 0; i < mValues.getComponentCount(); i++ )
		{
			if( i > 0 )
				sb.append( "," );
			
			AttributeValue av
				= (AttributeValue) mValues.getComponent( i );
			sb.append( av.toString() );
		}
		
		return sb.toString();
	}
}
