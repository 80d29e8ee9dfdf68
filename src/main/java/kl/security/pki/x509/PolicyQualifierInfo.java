/*
 * Builds the PolicyQualifierInfo sequence from a qualifier identifier OID followed by a Qualifier
 * choice, and exposes both components through getters.
 */
package kl.security.pki.x509;

import kl.security.asn1.Sequence;

/**
 * This class represents the PolicyQualifierInfo sequence.
 */
public class PolicyQualifierInfo extends Sequence
{
  private PolicyQualifierId policyQualifierId = new PolicyQualifierId(
      "policyQualifierId");

  private Qualifier qualifier;

  public PolicyQualifierInfo()
  {
    addComponent(policyQualifierId);
    // Qualifier is a choice between a CPS URI and a user notice, so the value held here can take
    // either form.
    qualifier = new Qualifier("qualifier");
    addComponent(qualifier);
  }

  public PolicyQualifierInfo(final String identifier)
  {
    this();
    setIdentifier(identifier);
  }

  public PolicyQualifierId getPolicyQualifierId()
  {
    return policyQualifierId;
  }

  public Qualifier getQualifier()
  {
    return qualifier;
  }
}
