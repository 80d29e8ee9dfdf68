package kl.security.pki.x509;

import kl.security.asn1.Sequence;

/**
 * This class represents the PolicyInformation sequence.
 */
public class PolicyInformation extends Sequence
{
  private CertPolicyId policyIdentifier = new CertPolicyId("policyIdentifier");

  private PolicyQualifierInfos policyQualifiers;

  public PolicyInformation()
  {
    // policyIdentifier comes first, then policyQualifiers. The qualifier list is optional; per
    // PolicyQualifierInfos, when present it needs at least one entry.
    addComponent(policyIdentifier);
    policyQualifiers = new PolicyQualifierInfos("policyQualifiers");
    policyQualifiers.setOptional(true);
    addComponent(policyQualifiers);
  }

  public PolicyInformation(final String identifier)
  {
    this();
    setIdentifier(identifier);
  }

  public CertPolicyId getPolicyIdentifier()
  {
    return policyIdentifier;
  }

  public PolicyQualifierInfos getPolicyQualifiers()
  {
    return policyQualifiers;
  }
}
