/*
 * ASN.1 SEQUENCE of a required integer entity ID followed by an optional UTF8 description, built
 * when AttributeTypeAndValue decodes the entity-type registration control OID.
 */
package kl.security.pki.custom;

import kl.security.asn1.AsnInteger;
import kl.security.asn1.Sequence;
import kl.security.asn1.UTF8String;

public class EntityType extends Sequence
{
	private AsnInteger m_entityID;
	private UTF8String m_entityDesc;

	public EntityType()
	{
		m_entityID = new AsnInteger("entityID");
		addComponent(m_entityID);	
		
		m_entityDesc = new UTF8String("entityDesc");
		// Marked optional, so an encoding that carries only the ID is accepted.
		m_entityDesc.setOptional(true);
		addComponent(m_entityDesc);	
	}
	
	public EntityType(String identifier)
	{
		this();
		setIdentifier(identifier);
	}

	public UTF8String getEntityDesc()
	{
		return m_entityDesc;
	}

	public AsnInteger getEntityID()
	{
		return m_entityID;
	}
}
