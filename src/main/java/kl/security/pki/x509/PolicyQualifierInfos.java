package kl.security.pki.x509;

import kl.security.asn1.SequenceOf;

/**
 * This class represents the Sequence of PolicyQualifierInfo in CertificatePolicies.
 */
public class PolicyQualifierInfos extends SequenceOf
{
  public PolicyQualifierInfos()
  {
    setComponentClass(PolicyQualifierInfo.class);
    // At least one PolicyQualifierInfo element is required.
    setMinimumSize(1);
  }

  public PolicyQualifierInfos(final String identifier)
  {
    this();
    setIdentifier(identifier);
  }
}
