package kl.security.pki.x509;

import kl.security.asn1.AsnInteger;
import kl.security.asn1.SequenceOf;

/**
 * This class represents the Sequence of noticeNumbers in NoticeReference.
 */
public class NoticeNumbers extends SequenceOf
{
  public NoticeNumbers()
  {
    setComponentClass(AsnInteger.class);
    // At least one integer element is required.
    setMinimumSize(1);
  }

  public NoticeNumbers(final String identifier)
  {
    this();
    setIdentifier(identifier);
  }
}
