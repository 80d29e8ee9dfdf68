package kl.security.asn1;

/**
 * ASN.1 SEQUENCE.
 * The components are encoded in the order they were added.
 */
public class Sequence
  extends AbstractStructuredObject
{
  /** Create a new un-named Sequence instance. */
  public Sequence()
  {
    setType(SEQUENCE);
  }

  /**
   * Constructor that sets the identifier for the class.
   * @param identifier Identifier
   */
  public Sequence(String identifier)
  {
    this();
    setIdentifier(identifier);
  }

  /** Return this object's class for copying. */
  protected Class getCopyableClass()
  {
    return Sequence.class;
  }

  /**
   * Determine if there are components and all of them have the default
   * value.
   */
  public boolean isDefaultValue()
  {
    if (hasComponents()) {
      for (int i = 0; i < getComponentCount(); i++) {
        AsnObject component = getComponent(i);
        if (!component.isDefaultValue()) {
          return false;
        }
      }

      return true;
    } else {
      return false;
    }
  }

  /**
   * Make the contents octets by concatenating the component encodings.
   * @return array of octets containing the encoded contents.
   */
  protected byte[] makeContentsOctets()
    throws EncodeException
  {
    return catentateComponentEncodings(encodeComponents());
  }

  /**
   * Components having the default value are not included.
   * @return false
   */
  protected boolean bIncludeDefaultValueComponent()
  {
    return false;
  }
}
