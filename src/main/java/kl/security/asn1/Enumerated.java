package kl.security.asn1;

/**
 * ASN.1 ENUMERATED.
 * This is the same as AsnInteger except for the ENUMERATED type.
 * @see AsnInteger
 */
public class Enumerated
  extends AsnInteger
{
  /** Initialize an unnamed Enumerated object. */
  public Enumerated()
  {
    setType(ENUMERATED);
  }

  /**
   * Initialize an Enumerated object with the specified object identifier.
   * @param identifier object identifier
   */
  public Enumerated(String identifier)
  {
    this();
    setIdentifier(identifier);
  }
}
