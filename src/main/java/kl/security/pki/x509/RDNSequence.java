package kl.security.pki.x509;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import kl.security.asn1.ObjectIdentifier;
import kl.security.asn1.SequenceOf;

/**
 * This class represents the sequence of the relative distinguished names.
 */
public class RDNSequence extends SequenceOf implements Serializable
{
  private static final long serialVersionUID = 1L;

  /**
   * When true, addRDN encodes a "C" name as PrintableString whatever string type the caller
   * passes.
   */
  private boolean enableC2PrintableString = true;

  public void setEnableC2PrintableString(boolean enableC2PrintableString)
  {
    this.enableC2PrintableString = enableC2PrintableString;
  }

  /**
   * When true, addRDN encodes an "E" name as IA5String whatever string type the caller passes.
   */
  private boolean enableE2IA5String = true;

  // string type identifiers returned by getStringType
  private static final int ID_PRINTABLESTRING = 0;
  private static final int ID_IA5STRING = 1;
  private static final int ID_BMPSTRING = 2;

  public void setEnableE2IA5String(final boolean enableE2IA5String)
  {
    this.enableE2IA5String = enableE2IA5String;
  }

  public RDNSequence()
  {
    setComponentClass(RelativeDistinguishedName.class);
  }

  public RDNSequence(final String identifier)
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
   * <p>
   * Gets the value of attribute with given object identifier, if more of the attributes within the sequence match the identifier, all are concatenated.
   * </p>
   * 
   * @param attributeType
   *          the attribute type
   * @return the attribute value
   */
  public String getAttributeValue(final ObjectIdentifier attributeType)
  {
    // Values from all matching RDNs are joined with a comma in component order. For example, OU
    // values "a" then "b" give "a,b". The result is null when nothing matches.
    String result = null;
    for (int i = 0; i < getComponentCount(); i++)
    {
      final String attributeValue = getRelativeDistinguishedName(i)
          .getAttributeValue(attributeType);
      if (attributeValue != null)
      {
        if (result != null)
        {
          result += ",";
          result += attributeValue;
        }
        else
        {
          result = attributeValue;
        }
      }
    }
    return result;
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
   * Prints out Java RDN.
   * 
   * @return the string
   */
  public String toJavaRDNString()
  {
    final StringBuffer sb = new StringBuffer();
    // Same ordering and separator as toString, using each RDN's Java form.
    for (int i = getComponentCount() - 1; i >= 0; i--)
    {
      if (i < getComponentCount() - 1)
      {
        sb.append(", ");
      }
      final RelativeDistinguishedName rdn = (RelativeDistinguishedName)getComponent(i);
      sb.append(rdn.toJavaRDNString());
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
    String result = null;
    // The name is resolved once to an OID. Only the first AttributeTypeAndValue of each RDN is
    // compared, and matching values are joined with commas.
    final ObjectIdentifier oid = kl.security.pki.x520.Identifiers.getIdentifier(name);
    for (int i = 0; i < getComponentCount(); i++)
    {
      final RelativeDistinguishedName rdn = (RelativeDistinguishedName)getComponent(i);
      final AttributeTypeAndValue typeAndValue = (AttributeTypeAndValue)rdn.getComponent(0);
      if (typeAndValue.getAttributeType().equals(oid))
      {
        if (result != null)
        {
          result += ",";
          // The chosen value is cast to String. A non-String value throws ClassCastException.
          result += (String)typeAndValue.getAttributeValue().getActual().getValue();
        }
        else
        {
          result = (String)typeAndValue.getAttributeValue().getActual().getValue();
        }
      }
    }
    return result;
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
    // A null string type leaves the choice to the E/C rules or to detection from the value.
    addRDN(name, value, null);
  }

  // Detects the needed string type.
  private static int getStringType(final String s)
  {
    // A null value is treated as PrintableString.
    if (s == null)
    {
      return ID_PRINTABLESTRING;
    }
    int ret = ID_PRINTABLESTRING;
    for (int i = 0; i < s.length(); i++)
    {
      final char ch = s.charAt(i);
      // Any character outside Basic Latin (U+0000 to U+007F) returns BMPString at once. An '@'
      // only raises the result to IA5String. For example, "a@b" gives IA5String and "é@x" gives
      // BMPString.
      if (!Character.UnicodeBlock.BASIC_LATIN.equals(Character.UnicodeBlock.of(ch)))
      {
        return ID_BMPSTRING;
      }
      if (ch == '@')
      {
        ret = ID_IA5STRING;
      }
    }
    return ret;
  }

  /**
   * Adds the rdn.
   * 
   * @param name
   *          the name
   * @param value
   *          the value
   * @param strType
   *          the string type
   */
  public void addRDN(final String name, final String value, final String strType)
  {
    String uniformedStrType = strType;
    if (this.enableE2IA5String && name.equalsIgnoreCase("E"))
    {
      uniformedStrType = "IA5String";
    }

    // This check runs after the E check, so when both rules match, the C rule decides the type.
    // Names compare case-insensitively.
    if (this.enableC2PrintableString && name.equalsIgnoreCase("C"))
    {
      uniformedStrType = "PrintableString";
    }

    final RelativeDistinguishedName rdn = new RelativeDistinguishedName(name + "RDN");
    final AttributeTypeAndValue typeAndValue = new AttributeTypeAndValue(name
        + "TypeAndValue");
    typeAndValue.getAttributeType().copy(
        kl.security.pki.x520.Identifiers.getIdentifier(name));
    if ("UTF8String".equals(uniformedStrType))
    {
      typeAndValue.getAttributeValue().setActual(
          typeAndValue.getAttributeValue().getUTF8String());
      typeAndValue.getAttributeValue().getUTF8String().setValue(value);
    }
    else if ("IA5String".equals(uniformedStrType))
    {
      typeAndValue.getAttributeValue().setActual(
          typeAndValue.getAttributeValue().getIA5String());
      typeAndValue.getAttributeValue().getIA5String().setValue(value);
    }
    else if ("T61String".equals(uniformedStrType))
    {
      typeAndValue.getAttributeValue().setActual(
          typeAndValue.getAttributeValue().getT61String());
      typeAndValue.getAttributeValue().getT61String().setValue(value);
    }
    else if ("BMPString".equals(uniformedStrType))
    {
      typeAndValue.getAttributeValue().setActual(
          typeAndValue.getAttributeValue().getBMPString());
      typeAndValue.getAttributeValue().getBMPString().setValue(value);
    }
    else if ("PrintableString".equals(uniformedStrType))
    {
      typeAndValue.getAttributeValue().setActual(
          typeAndValue.getAttributeValue().getPrintableString());
      typeAndValue.getAttributeValue().getPrintableString().setValue(value);
    }
    else
    {
      // A strType that is none of the five names above, including null, falls back to detection
      // from the value.
      switch (getStringType(value))
      {
        case ID_IA5STRING:
          typeAndValue.getAttributeValue().setActual(
              typeAndValue.getAttributeValue().getIA5String());
          typeAndValue.getAttributeValue().getIA5String().setValue(value);
          break;
        case ID_BMPSTRING:
          typeAndValue.getAttributeValue().setActual(
              typeAndValue.getAttributeValue().getBMPString());
          typeAndValue.getAttributeValue().getBMPString().setValue(value);
          break;
        case ID_PRINTABLESTRING:
        default:
          typeAndValue.getAttributeValue().setActual(
              typeAndValue.getAttributeValue().getPrintableString());
          typeAndValue.getAttributeValue().getPrintableString().setValue(value);
      }
    }
    // Each call adds a new single-valued RDN at the end of the sequence.
    rdn.addComponent(typeAndValue, AttributeTypeAndValue.class);
    addComponent(rdn, RelativeDistinguishedName.class);
  }

  /**
   * Adds a set of RDNs.
   * 
   * @param values
   *          the values
   */
  public void addRDNs(final String values)
  {
    addRDNs(values, null);
  }

  /**
   * <p>
   * Adds a set of RDNs, parse RDNs from a string.
   * </p>
   * <p>
   * Uses the ',' as a separator for RDN elements. A token without '=' is appended to the value of the preceding element, so values may contain<br>
   * commas. If the first name is cn, uid or userid, the RDNs are added in reverse order.
   * </p>
   * 
   * @param values
   *          the values
   * @param strType
   *          the string type
   */
  public void addRDNs(final String values, final String strType)
  {
    // StringTokenizer skips empty tokens, so ",," adds nothing. A token without '=' is joined back
    // to the previous entry. For example, "O=A,B,C=DE" yields "O=A,B" and "C=DE".
    final StringTokenizer tokenizer = new StringTokenizer(values, ",", false);
    final List<String> vl = new ArrayList<String>();
    String tmp1 = null;
    int m = -1;
    int n = -1;
    while (tokenizer.hasMoreTokens())
    {
      final String rdn = tokenizer.nextToken();
      if (rdn.indexOf('=') > -1)
      {
        vl.add(rdn);
      }
      else
      {
        // A first token without '=' finds the list empty and throws IndexOutOfBoundsException.
        vl.set(vl.size() - 1, vl.get(vl.size() - 1) + "," + rdn);
      }
    }

    if (vl.size() > 0)
    {
      tmp1 = vl.get(0);
      // The name is the text before the first '=', and the value is everything after it. Both are
      // trimmed, so a value may itself contain '='.
      m = tmp1.indexOf('=');
      final String firstRDNname = tmp1.substring(0, m).trim();

      // A leading cn/uid/userid means the names are given in reverse order,
      // so they are added from the last one to the first one.
      if ("cn".equalsIgnoreCase(firstRDNname) || "uid".equalsIgnoreCase(firstRDNname)
          || "userid".equalsIgnoreCase(firstRDNname)
          || "0.9.2342.19200300.100.1.1".equalsIgnoreCase(firstRDNname))
      {
        // For example, "CN=x,O=y,C=z" adds C, then O, then CN. toString then prints it back as
        // "CN=..., O=..., C=...".
        for (int i = vl.size() - 1; i >= 0; i--)
        {
          final String tmp = vl.get(i);
          n = tmp.indexOf('=');
          addRDN(tmp.substring(0, n).trim(), tmp.substring(n + 1).trim(), strType);
        }
      }
      else
      {
        for (int i = 0; i < vl.size(); i++)
        {
          final String tmp = vl.get(i);
          n = tmp.indexOf('=');
          addRDN(tmp.substring(0, n).trim(), tmp.substring(n + 1).trim(), strType);
        }
      }
    }
  }
}
