package kl.security.asn1;

/**
 * ASN.1 NULL.
 * The object has no value and empty contents.
 */
public class Null
  extends AbstractPrimitiveObject
{
  /**
   * Create a new un-named Null instance.
   */
  public Null()
  {
    setType(NULL);
  }

  /**
   * Constructor that sets the identifier for the class.
   */
  public Null(String identifier)
  {
    this();
    setIdentifier(identifier);
  }

  /**
   * Return this object's class for copying. There are no attributes to copy.
   */
  protected Class getCopyableClass()
  {
    return Null.class;
  }

  /**
   * Get the value of the object.
   * @return null (meaning "no value")
   */
  public Object getValue()
  {
    return null;
  }

  /**
   * Set the value of this object.
   * @param value for compatibility with other PrimitiveObjects,
   * must be null.
   */
  public void setValue(Object value)
  {
    if (value != null) {
      throw new UnsupportedOperationException("cannot set non-null value on NULL.");
    }
  }

  /**
   * Get the default value (which always throws an UnsupportedOperationException).
   */
  public Object getDefaultValue()
  {
    throw new UnsupportedOperationException("cannot getDefaultValue() on NULL.");
  }

  /**
   * Set the default value.
   * There is no such thing as a default value for a Null object,
   * so always throws an UnsupportedOperationException.
   * @param value ignored
   */
  public void setDefaultValue(Object value)
  {
    throw new UnsupportedOperationException("cannot setDefaultValue() on NULL.");
  }

  /**
   * Determine if the default value is set.
   * There is no such thing as a default value for a Null object,
   * so always returns false.
   * @return false
   */
  public boolean isDefaultValue()
  {
    return false;
  }

  /**
   * Return the string form of this object.
   * @return null
   */
  public String toString()
  {
    return null;
  }

  /**
   * Nothing to evaluate.
   */
  protected void evaluate()
  {
  }

  /**
   * The contents of a NULL are empty.
   * @return empty array
   */
  protected byte[] makeContentsOctets()
  {
    return new byte[0];
  }
}
