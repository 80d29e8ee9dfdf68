package com.zentafen.security.pki.x509.crl;

import com.zentafen.security.asn1.Sequence;
import com.zentafen.security.asn1.SequenceOf;
import com.zentafen.security.pki.x509.AlgorithmIdentifier;
import com.zentafen.security.pki.x509.Extensions;
import com.zentafen.security.pki.x509.Name;
import com.zentafen.security.pki.x509.Time;
import com.zentafen.security.pki.x509.Version;

/**
 * To Be Signed Certificate List Object.
 * Corresponds to:<pre>
 * TBSCertList  ::=  SEQUENCE  {
 * version                 Version OPTIONAL, -- if present, must be v2
 * signature               AlgorithmIdentifier,
 * issuer                  Name,
 * thisUpdate              Time,
 * nextUpdate              Time OPTIONAL,
 * revokedCertificates     SEQUENCE OF SEQUENCE  {
 *       userCertificate         CertificateSerialNumber,
 *       revocationDate          Time,
 *       crlEntryExtensions      Extensions OPTIONAL
 *                               -- if present, must be v2
 *             }  OPTIONAL,
 * crlExtensions           [0]  EXPLICIT Extensions OPTIONAL
 *                               -- if present, must be v2 }
 */
public class TBSCertList extends Sequence {
  private Version m_version = new Version("version");
  private AlgorithmIdentifier m_signature;
  private Name m_issuer;
  private Time m_thisUpdate;
  private Time m_nextUpdate;
  private SequenceOf m_revokedCertificates;
  private Extensions m_crlExtensions;

  public TBSCertList() {
    m_version.setOptional(true);
    addComponent(m_version);
    m_signature = new AlgorithmIdentifier("signature");
    addComponent(m_signature);
    m_issuer = new Name("issuer");
    addComponent(m_issuer);
    m_thisUpdate = new Time("thisUpdate");
    addComponent(m_thisUpdate);
    m_nextUpdate = new Time("nextUpdate");
    m_nextUpdate.setOptional(true);
    addComponent(m_nextUpdate);
    m_revokedCertificates = new SequenceOf("revokedCertificates");
    m_revokedCertificates.setOptional(true);
    m_revokedCertificates.setComponentClass(RevokedCertificate.class);
    addComponent(m_revokedCertificates);
    m_crlExtensions = new Extensions("crlExtensions");
    m_crlExtensions.setTag(128, 0, 2, true);
    addComponent(m_crlExtensions);
  }

  public TBSCertList(String identifier) {
    this();
    setIdentifier(identifier);
  }

  public Time getNextUpdate() {
    return m_nextUpdate;
  }

  public AlgorithmIdentifier getSignature() {
    return m_signature;
  }

  public Time getThisUpdate() {
    return m_thisUpdate;
  }

  public Version getVersion() {
    return m_version;
  }

  public Name getIssuer() {
    return m_issuer;
  }

  public SequenceOf getRevokedCertificates() {
    return m_revokedCertificates;
  }

  public Extensions getCrlExtensions() {
    return m_crlExtensions;
  }
}
