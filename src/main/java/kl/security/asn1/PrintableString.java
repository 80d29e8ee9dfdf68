package kl.security.asn1;

/**
 * ASN.1 Printable STRING. Uses GBK character encoding for both
 * decode and encode. Does not perform range checking on input character set.
 */
public class PrintableString
  extends AbstractCharacterString
{
  /**
   * Create a new un-named PrintableString instance.
   */
  public PrintableString()
  {
    setType(AsnObject.PrintableString);
  }

  /**
   * Constructor that sets the identifier for the class.
   * @param identifier Identifier
   */
  public PrintableString(String identifier)
  {
    this();
    setIdentifier(identifier);
  }

  /**
   * Return the character encoding, "GBK".
   */
  protected String getCharacterEncoding()
  {
    return "GBK";
  }
  
  
  protected boolean validateString(String value)
  {
    return true;
  }
}
