/*
 * Builds the private key usage period as a sequence of two GeneralizedTime bounds, notBefore then
 * notAfter.
 */
package kl.security.pki.x509;

import kl.security.asn1.GeneralizedTime;
import kl.security.asn1.Sequence;

/**
 * This class represents the private key usage period sequence.
 */
public class PrivateKeyUsagePeriod extends Sequence
{
  private GeneralizedTime notBefore = new GeneralizedTime("notBefore");

  private GeneralizedTime notAfter;

  public PrivateKeyUsagePeriod()
  {
    // Implicit context tags 0 and 1 replace the GeneralizedTime tag on each bound, so the tag, not
    // the type, tells which bound an encoded time is.
    notBefore.setTag(CONTEXT, 0, IMPLICIT, true);
    addComponent(notBefore);
    notAfter = new GeneralizedTime("notAfter");
    notAfter.setTag(CONTEXT, 1, IMPLICIT, true);
    addComponent(notAfter);
  }

  public PrivateKeyUsagePeriod(final String identifier)
  {
    this();
    setIdentifier(identifier);
  }

  public GeneralizedTime getNotBefore()
  {
    return notBefore;
  }

  public GeneralizedTime getNotAfter()
  {
    return notAfter;
  }
}
