package kl.security.asn1;

/**
 * ASN.1 International Alphabet 5 STRING. No validation of the input
 * string is performed.
 */
public class IA5String
  extends AbstractCharacterString
{
  /**
   * Create a new un-named IA5String instance.
   */
  public IA5String()
  {
    setType(AsnObject.IA5String);
  }

  /**
   * Constructor that sets the identifier for the class.
   * @param identifier Identifier
   */
  public IA5String(String identifier)
  {
    this();
    setIdentifier(identifier);
  }

  /**
   * Get the character encoding, "UTF8".
   */
  protected String getCharacterEncoding()
  {
    return "UTF8";
  }
	
  /**
   * Validate the string. No check is performed.
   * @param value string value of the IA5STRING
   * @return always true
   */
  protected boolean validateString(String value)
  {
    return true;
  }
}
