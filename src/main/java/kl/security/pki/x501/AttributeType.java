/*
 * ObjectIdentifier naming an attribute's type; adds only the identifier constructor.
 */
package kl.security.pki.x501;

import kl.security.asn1.ObjectIdentifier;

public class AttributeType extends ObjectIdentifier
{
	public AttributeType() 
	{
		// do nothing special
	}
	
	public AttributeType( String id )
	{
		this();
		
		this.setIdentifier( id );
	}
}
