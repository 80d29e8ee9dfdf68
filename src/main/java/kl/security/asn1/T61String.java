package kl.security.asn1;

public class T61String
  extends AbstractCharacterString
{
  /**
   * Create a new un-named T61String instance.
   */
  public T61String()
  {
    setType(AsnObject.T61String);
  }

  /**
   * Constructor that sets the identifier for the class.
   * 
   * @param identifier Identifier
   */
  public T61String(String identifier)
  {
    this();
    setIdentifier(identifier);
  }

  protected String getCharacterEncoding()
  {
    return "GBK";
  }

  protected boolean validateString(String value)
  {
    return true;
  }
}
