package kl.security.pki.x509;

import java.io.Serializable;

import kl.security.asn1.ObjectIdentifier;
import kl.security.asn1.SequenceOf;

/**
 * This class represents the sequence of the relative distinguished names.
 */
public class RDNSequence_1 extends SequenceOf implements Serializable
{
  public RDNSequence_1()
  {
    setComponentClass(RelativeDistinguishedName.class);
  }

  public RDNSequence_1(final String identifier)
  {
    this();
    setIdentifier(identifier);
  }

  /**
   * Gets the relative distinguished name.
   * 
   * @param index
   *          the index
   * @return the relative distinguished name
   */
  public RelativeDistinguishedName getRelativeDistinguishedName(
      final int index)
  {
    return (RelativeDistinguishedName)getComponent(index);
  }

  /**
   * Get the value of the ObjectIdentifier that is an attribute of the name, or null if there isn't one. For example, attributeType CommonName = "2.5.4.3"
   * 
   * @see kl.security.pki.x509.RelativeDistinguishedName#getAttributeValue(kl.security.asn1.ObjectIdentifier)
   * @param attributeType
   * @return String - refer to the holder of the attribute Value
   **/
  public String getAttributeValue(final ObjectIdentifier attributeType)
  {
    // Returns the first non-null match in component order and ignores later ones. Returns null
    // when no RDN holds the type.
    for (int i = 0; i < getComponentCount(); i++)
    {
      final String attributeValue = getRelativeDistinguishedName(i)
          .getAttributeValue(attributeType);
      if (attributeValue != null)
      {
        return attributeValue;
      }
    }
    return null;
  }

  /**
   * Get the String representation of the Distinguished Name. Components are printed from the last to the first.
   * 
   * @see kl.security.pki.x509.RelativeDistinguishedName#toString()
   * @see kl.security.pki.x509.AttributeTypeAndValue#toString()
   */
  @Override
  public String toString()
  {
    final StringBuffer sb = new StringBuffer();
    // Prints the last component first, joined by ", ". An empty sequence gives an empty string.
    for (int i = getComponentCount() - 1; i >= 0; i--)
    {
      if (i < getComponentCount() - 1)
      {
        sb.append(", ");
      }
      sb.append(getComponent(i).toString());
    }
    return sb.toString();
  }

  /**
   * Gets the rDN value.
   * 
   * @param name
   *          the name
   * @return the rDN value
   */
  public String getRDNValue(final String name)
  {
    // Only the first AttributeTypeAndValue of each RDN is compared. The first match wins, and its
    // value is cast to String.
    for (int i = 0; i < getComponentCount(); i++)
    {
      final RelativeDistinguishedName rdn = (RelativeDistinguishedName)getComponent(i);
      final AttributeTypeAndValue typeAndValue = (AttributeTypeAndValue)rdn.getComponent(0);
      final ObjectIdentifier oid = kl.security.pki.x520.Identifiers.getIdentifier(name);
      if (typeAndValue.getAttributeType().equals(oid))
      {
        return (String)typeAndValue.getAttributeValue().getActual().getValue();
      }
    }
    return null;
  }

  /**
   * Adds the rdn.
   * 
   * @param name
   *          the name
   * @param value
   *          the value
   */
  public void addRDN(final String name, final String value)
  {
    final RelativeDistinguishedName rdn = new RelativeDistinguishedName(name + "RDN");
    final AttributeTypeAndValue typeAndValue = new AttributeTypeAndValue(name + "TypeAndValue");
    typeAndValue.getAttributeType().copy(kl.security.pki.x520.Identifiers.getIdentifier(name));

    // The value is always stored as PrintableString, whatever characters it contains.
    typeAndValue.getAttributeValue().setActual(
          typeAndValue.getAttributeValue().getPrintableString());
    typeAndValue.getAttributeValue().getPrintableString().setValue(value);

    rdn.addComponent(typeAndValue, AttributeTypeAndValue.class);
    addComponent(rdn, RelativeDistinguishedName.class);
  }
}
