/*
 * SET OF X.501 attributes that hands a type mapper to each attribute as it is added and can look
 * attributes up by type OID.
 */
package kl.security.pki.pkcs7;

import kl.security.asn1.AsnObject;
import kl.security.asn1.ObjectIdentifier;
import kl.security.asn1.SetOf;
import kl.security.asn1.TypeMapper;
import kl.security.pki.x501.Attribute;

public class Attributes extends SetOf
{
	private TypeMapper mTypeMapper;

	public Attributes()
	{
		setComponentClass(Attribute.class);
	}

	public Attributes(String identifier)
	{
		this();
		setIdentifier(identifier);
	}

	public Attribute getAttribute(int index)
	{
		return (Attribute)getComponent(index);
	}

	public void setTypeMapper(TypeMapper typeMapper)
	{
		mTypeMapper = typeMapper;
	}

	/**
	 * The mapper is given to each attribute when it is added, so setTypeMapper affects only
	 * attributes added afterwards; earlier ones keep the mapper current at that time.
	 */
	@Override
	public void addComponent(AsnObject component)
	{
		super.addComponent(component);
		Attribute attribute = (Attribute)component;
		attribute.setTypeMapper(mTypeMapper);
	}

	/**
	 * Returns the first attribute whose type equals oid, or null when none matches or the set is
	 * empty.
	 */
	public Attribute findAttribute(ObjectIdentifier oid)
	{
		for (int i = 0; i < getComponentCount(); i++) {
			Attribute attribute = getAttribute(i);
			if (oid.equals(attribute.getType())) return attribute;
		}
		return null;
	}
}
