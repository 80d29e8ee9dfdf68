/*
 * Builds the PolicyConstraints sequence from two SkipCerts fields, requireExplicitPolicy and
 * inhibitPolicyMapping, in that order.
 */
package kl.security.pki.x509;

import kl.security.asn1.Sequence;

/**
 * This class represents the PolicyConstraints sequence.
 */
public class PolicyConstraints extends Sequence
{
  private SkipCerts mRequireExplicitPolicy = new SkipCerts();

  private SkipCerts mInhibitPolicyMapping;

  public PolicyConstraints()
  {
    // Both fields share the SkipCerts type, so their distinct explicit context tags, 0 and 1, are
    // what tell them apart in the encoding.
    mRequireExplicitPolicy.setTag(CONTEXT, 0, EXPLICIT, true);
    addComponent(mRequireExplicitPolicy);
    mInhibitPolicyMapping = new SkipCerts();
    mInhibitPolicyMapping.setTag(CONTEXT, 1, EXPLICIT, true);
    addComponent(mInhibitPolicyMapping);
  }

  public PolicyConstraints(final String identifier)
  {
    this();
    setIdentifier(identifier);
  }

  public SkipCerts getRequireExplicitPolicy()
  {
    return mRequireExplicitPolicy;
  }

  public SkipCerts getInhibitPolicyMapping()
  {
    return mInhibitPolicyMapping;
  }
}
