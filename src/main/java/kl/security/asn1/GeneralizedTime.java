package kl.security.asn1;

import java.text.SimpleDateFormat;

/**
 * ASN.1 GeneralizedTime object, using four-digit years.
 */
public class GeneralizedTime
  extends AbstractTimeObject
{
  /**
   * Create a new un-named GeneralizedTime instance.
   */
  public GeneralizedTime()
  {
    setType(AsnObject.GeneralizedTime);
    mDateFormatMinutes = new SimpleDateFormat("yyyyMMddHHmm");
    mDateFormatSeconds = new SimpleDateFormat("yyyyMMddHHmmss");
  }

  /**
   * Constructor that sets the identifier for the class.
   * 
   * @param identifier Identifier
   */
  public GeneralizedTime(String identifier)
  {
    this();
    setIdentifier(identifier);
  }
}
