/*
 * Decodes an X.501 attribute: an object identifier type followed by a set of at least one value.
 * Values default to AttributeValue. A decode listener on the type asks the optional TypeMapper for
 * a concrete class once the type has been read, so the values that follow decode as that class. If
 * the mapper returns null, the default stays.
 */
package kl.security.pki.x501;

import kl.security.asn1.AsnObject;
import kl.security.asn1.DecodeException;
import kl.security.asn1.DecodeListener;
import kl.security.asn1.Sequence;
import kl.security.asn1.SetOf;
import kl.security.asn1.TypeMapper;

public class Attribute extends Sequence
{
	private AttributeType mType 
		= new AttributeType( "type" );
	
	private SetOf mValues;
	
	/**
	 * Null by default, in which case values stay AttributeValue; it must be set before the type is
	 * decoded to have any effect.
	 */
	private TypeMapper mTypeMapper;

	public Attribute()
	{
		this.addComponent( mType );
		
		mValues
			= new SetOf( "values" );
		mValues.setComponentClass( AttributeValue.class );
		mValues.setMinimumSize( 1 );
		this.addComponent( mValues );
		
		// once the type is known, let the mapper pick the value class
		mType.addDecodeListener
			( new DecodeListener()
			  {
				@Override
				public void objectDecoded( AsnObject object )
					throws DecodeException
				{
					if( mTypeMapper != null )
					{
						Class valueClass
							= mTypeMapper.getActualClass( mType );
						
						if( valueClass != null )
							mValues.setComponentClass( valueClass );
					}
				}
			  });
	}

	public Attribute( String id )
	{
		this();
		
		this.setIdentifier( id );
	}
	
	public void setTypeMapper( TypeMapper t )
	{
		mTypeMapper = t;
	}
	
	public AttributeType getType()
	{
		return mType;
	}
	
	public SetOf getValues()
	{
		return mValues;
	}
	
	public int getAttributeValueCount()
	{
		return mValues.getComponentCount();
	}
	
	public AsnObject getAttributeValue( int i )
	{
		return mValues.getComponent( i );
	}
}
