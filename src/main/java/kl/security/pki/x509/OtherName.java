/*
 * Models an OtherName as a sequence of a type OID and an explicitly tagged value whose concrete
 * ASN.1 class is chosen during decoding. A listener on the type OID fires once that OID is
 * decoded, so the value's class is set from the OID that precedes it in the sequence.
 */
package kl.security.pki.x509;

import kl.security.asn1.Any;
import kl.security.asn1.AsnObject;
import kl.security.asn1.DecodeException;
import kl.security.asn1.DecodeListener;
import kl.security.asn1.ObjectIdentifier;
import kl.security.asn1.OctetString;
import kl.security.asn1.Sequence;
import kl.security.asn1.UTF8String;

public class OtherName extends Sequence
{
  private ObjectIdentifier m_type = new ObjectIdentifier("type");

  private Any m_value;

  public OtherName()
  {
    addComponent(m_type);
    m_value = new Any("value");
    // The context-specific class and tag number 0 put the value under [0].
    m_value.setTag(CONTEXT, 0, EXPLICIT, false);
    addComponent(m_value);
    // Registered in the constructor so that every instance, decoded or not, picks its value class
    // from the type OID.
    m_type.addDecodeListener(new DecodeListener()
    {
      @Override
      public void objectDecoded(final AsnObject object) throws DecodeException
      {
        determineContentType(object);
      }
    });
  }

  public ObjectIdentifier getNameType()
  {
    return m_type;
  }

  public Any getNameValue()
  {
    return m_value;
  }

  public OtherName(final String identifier)
  {
    this();
    setIdentifier(identifier);
  }

  /**
   * Compares the decoded OID with two fixed OIDs: the first makes the value a UTF8String, the
   * second an OctetString. Any other OID aborts decoding with a DecodeException, so an OtherName
   * of any other type cannot be decoded.
   */
  private void determineContentType(final AsnObject object) throws DecodeException
  {
    Identifiers.touch();
    ObjectIdentifier oid1 = new ObjectIdentifier("1.3.6.1.4.1.311.20.2.3");
    oid1.setValue("1.3.6.1.4.1.311.20.2.3");
    ObjectIdentifier oid2 = new ObjectIdentifier("1.3.6.1.4.1.311.25.1");
    oid2.setValue("1.3.6.1.4.1.311.25.1");

    if (object.equals(oid1))
    {
      m_value.setActual(new UTF8String("is"));
    }
    else if (object.equals(oid2))
    {
      m_value.setActual(new OctetString("os"));
    }
    else
    {
      throw new DecodeException("unimplemented ContentType " + object.toString());
    }
  }
}
