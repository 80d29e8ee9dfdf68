/*
 * Holds a SET OF AttributeTypeAndValue entries and turns them into text. getAttributeValue looks
 * up a single attribute by its type. toString and toJavaRDNString join every entry as
 * abbreviation=value pairs, each with its own separator.
 */
package kl.security.pki.x509;

import kl.security.asn1.ObjectIdentifier;
import kl.security.asn1.SetOf;

public class RelativeDistinguishedName
	extends SetOf {
	
	public RelativeDistinguishedName() {
		setComponentClass(AttributeTypeAndValue.class);
	}

	public RelativeDistinguishedName(String identifier) {
		this();
		setIdentifier(identifier);
	}

	public AttributeTypeAndValue getAttributeTypeAndValue(int index) {
		return (AttributeTypeAndValue) getComponent(index);
	}

	/**
	 * Scans every entry rather than stopping at the first match, so if the same type appears more
	 * than once the last entry wins. Returns null when no entry has the type.
	 */
	public String getAttributeValue(ObjectIdentifier attributeType) {
		String result = null;
		for (int i=0; i<getComponentCount(); ++i) {
			AttributeTypeAndValue attrib = getAttributeTypeAndValue(i);
			if (attributeType.equals(attrib.getAttributeType())) {
				result =
					attrib.getAttributeValue().
					getActualValue();
			}
		}
		return result;
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		
		for(int i = 0 ; i < getComponentCount() ; i++)
		{
			// The separator goes before every entry but the first, so two entries come out as
			// "a=x+b=y" with no trailing "+".
			if(i > 0)
				sb.append("+");
			AttributeTypeAndValue tav = getAttributeTypeAndValue(i);
			sb.append(
				kl.security.pki.x520.Identifiers.getAbbreviation(tav.getAttributeType()));
			sb.append("=");
			
			sb.append(tav.getAttributeValue().getValue());
		}
		return sb.toString();
	}
	/**
	 * Works like toString but joins entries with " , " and writes EMAIL for the rsaEmailAddr type
	 * instead of its looked-up abbreviation.
	 */
	public String toJavaRDNString()
	{
		StringBuffer sb = new StringBuffer();
		
		for(int i = 0 ; i < getComponentCount() ; i++)
		{
			if(i > 0)
				sb.append(" , ");
			AttributeTypeAndValue tav = getAttributeTypeAndValue(i);
			
			// workaround for emailAddress
			if(kl.security.pki.x520.Identifiers.rsaEmailAddr.equals(tav.getAttributeType()))
				sb.append("EMAIL");
			else
				sb.append(
					kl.security.pki.x520.Identifiers.getAbbreviation(tav.getAttributeType()));
			sb.append("=");
			
			sb.append(tav.getAttributeValue().getValue());
		}
		return sb.toString();
	}
}
