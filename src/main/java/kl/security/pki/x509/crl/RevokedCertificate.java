/*
 * Describes one revoked entry of a revocation list as a sequence of the certificate's serial
 * number, the date it was revoked, and optional per-entry extensions. All three components are
 * built and added in the constructor, and the getters return those live objects for reading after
 * decoding or filling before encoding.
 */
package kl.security.pki.x509.crl;

import kl.security.asn1.Sequence;
import kl.security.pki.x509.CertificateSerialNumber;
import kl.security.pki.x509.Extensions;
import kl.security.pki.x509.Time;

public class RevokedCertificate extends Sequence {
    
    private CertificateSerialNumber m_userCertificate = new CertificateSerialNumber("userCertificate");
    private Time        m_revocationDate;
    private Extensions  m_crlEntryExtensions;

    public RevokedCertificate() {
        addComponent(m_userCertificate);
        
        m_revocationDate = new Time("revocationDate");
        addComponent(m_revocationDate);
        
        // Left untagged and only marked optional, unlike the list-level extensions, which carry an
        // explicit [0] tag.
        m_crlEntryExtensions = new Extensions("crlEntryExtensions");
        m_crlEntryExtensions.setOptional(true);
        addComponent(m_crlEntryExtensions);
    }

    public RevokedCertificate(String identifier) {
        this();
        setIdentifier(identifier);
    }
    
    /**
     * @return Returns the m_revocationDate.
     */
    public Time getRevocationDate() {
        return m_revocationDate;
    }

    /**
     * @return Returns the m_userCertificate.
     */
    public CertificateSerialNumber getUserCertificate() {
        return m_userCertificate;
    }

    /**
     * @return Returns the m_crlEntryExtensions.
     */
    public Extensions getCrlEntryExtensions() {
        return m_crlEntryExtensions;
    }

}
