/*
 * Builds the NoticeReference sequence from an organization display text followed by a list of
 * notice numbers; the getters hand back those same component objects to fill or read.
 */
package kl.security.pki.x509;

import kl.security.asn1.Sequence;

/**
 * This class represents the NoticeReference sequence in UserNotice.
 */
public class NoticeReference extends Sequence
{
  private DisplayText organization = new DisplayText("organization");

  private NoticeNumbers noticeNumbers;

  public NoticeReference()
  {
    addComponent(organization);
    noticeNumbers = new NoticeNumbers("noticeNumbers");
    addComponent(noticeNumbers);
  }

  public NoticeReference(final String identifier)
  {
    this();
    setIdentifier(identifier);
  }

  public DisplayText getOrganization()
  {
    return organization;
  }

  public NoticeNumbers getNoticeNumbers()
  {
    return noticeNumbers;
  }
}
