package kl.security.pki.x509;

import kl.security.asn1.ObjectIdentifier;

/**
 * This class represents the PolicyQualifierId object. Its id is ObjectIdentifier
 */
public class PolicyQualifierId extends ObjectIdentifier
{
  /**
   * Adds nothing to ObjectIdentifier beyond giving the qualifier id its own type.
   */
  public PolicyQualifierId()
  {}

  public PolicyQualifierId(final String identifier)
  {
    this();
    setIdentifier(identifier);
  }
}
