/*
 * Sequence of an access method object identifier followed by a GeneralName access location, added
 * in that order so they encode and decode in that order. The getters return the component objects
 * themselves for reading or filling in.
 */
package kl.security.pki.x509;

import kl.security.asn1.ObjectIdentifier;
import kl.security.asn1.Sequence;

public class AccessDescription extends Sequence
{
	private ObjectIdentifier m_accessMethod
		= new ObjectIdentifier( "accessMethod" );
	
	private GeneralName m_accessLocation;
	
	public AccessDescription()
	{
		this.addComponent( m_accessMethod );
		
		m_accessLocation = new GeneralName( "accessLocation" );
		this.addComponent( m_accessLocation );
	}

	public AccessDescription( String id )
	{
		this();
		
		this.setIdentifier( id );
	}
	
	public GeneralName getAccessLocation()
	{
		return m_accessLocation;
	}
	
	public ObjectIdentifier getAccessMethod()
	{
		return m_accessMethod;
	}
}
