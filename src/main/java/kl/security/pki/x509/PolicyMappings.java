/*
 * Builds a policy mapping as a sequence of two untagged CertPolicyId values, with the issuer
 * domain policy first and the subject domain policy second.
 */
package kl.security.pki.x509;

import kl.security.asn1.Sequence;

/**
 * This class represents the PolicyMappings sequence.
 */
public class PolicyMappings extends Sequence
{
  private CertPolicyId mIssuerDomainPolicy = new CertPolicyId();

  private CertPolicyId mSubjectDomainPolicy;

  public PolicyMappings()
  {
    // Neither value is tagged, so position alone tells the two same-typed values apart, and this
    // order must not change.
    addComponent(mIssuerDomainPolicy);
    mSubjectDomainPolicy = new CertPolicyId();
    addComponent(mSubjectDomainPolicy);
  }

  public PolicyMappings(final String identifier)
  {
    this();
    setIdentifier(identifier);
  }

  public CertPolicyId getIssuerDomainPolicy()
  {
    return mIssuerDomainPolicy;
  }

  public CertPolicyId getSubjectDomainPolicy()
  {
    return mSubjectDomainPolicy;
  }
}
