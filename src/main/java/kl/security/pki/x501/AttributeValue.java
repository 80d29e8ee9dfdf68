package kl.security.pki.x501;

import kl.security.asn1.Any;

/**
 * Any subclass, so value sets default to an untyped value.
 */
public class AttributeValue extends Any
{
	/**
	 * Sub class to act as placeholder in attribute values
	 */
	
	public AttributeValue()
	{
		// do nothing special
	}

	public AttributeValue( String id )
	{
		this();
		
		this.setIdentifier( id );
	}
}
