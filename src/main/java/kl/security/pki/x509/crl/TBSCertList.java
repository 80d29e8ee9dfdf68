/*
 * Models the to-be-signed body of a revocation list as a sequence of version, signature algorithm,
 * issuer, this and next update times, revoked entries and list extensions. The constructor creates
 * every component, marks version, nextUpdate and the revoked list as optional, and adds all seven
 * in that order. Revoked entries are kept in a generic SequenceOf whose element class is
 * RevokedCertificate, and CertificateList in this package embeds this class as its body.
 */
package kl.security.pki.x509.crl;

import kl.security.asn1.Sequence;
import kl.security.asn1.SequenceOf;
import kl.security.pki.x509.AlgorithmIdentifier;
import kl.security.pki.x509.Extensions;
import kl.security.pki.x509.Name;
import kl.security.pki.x509.SignatureAlgorithmIdentifier;
import kl.security.pki.x509.Time;
import kl.security.pki.x509.Version;

public class TBSCertList extends Sequence {
    
    /**
     * Initialised at declaration so the constructor can mark it optional before it becomes the
     * first component.
     */
    private Version    m_version = new Version("version");
    private SignatureAlgorithmIdentifier m_signature;
    private Name    m_issuer;
    private Time     m_thisUpdate;
    private Time     m_nextUpdate;
    private SequenceOf m_revokedCertificates;
    private Extensions m_crlExtensions;

    public TBSCertList() {
        m_version.setOptional(true);
        
        addComponent(m_version);
        
        m_signature = new SignatureAlgorithmIdentifier("signature");        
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
        // Sets RevokedCertificate as the element class for the entries held in this list.
        m_revokedCertificates.setComponentClass(RevokedCertificate.class);
        addComponent(m_revokedCertificates);
        
        m_crlExtensions = new Extensions("crlExtensions");
        // Wrapped in an explicit context-specific [0] tag.
        m_crlExtensions.setTag(CONTEXT, 0, EXPLICIT, true);
        addComponent(m_crlExtensions);
    }

    public TBSCertList(String identifier) {
        this();
        setIdentifier(identifier);
    }
    
    /**
     * @return Returns the m_nextUpdate.
     */
    public Time getNextUpdate() {
        return m_nextUpdate;
    }

    /**
     * @return Returns the m_signature.
     */
    public AlgorithmIdentifier getSignature() {
        return m_signature;
    }

    /**
     * @return Returns the m_thisUpdate.
     */
    public Time getThisUpdate() {
        return m_thisUpdate;
    }

    /**
     * @return Returns the m_version.
     */
    public Version getVersion() {
        return m_version;
    }

    /**
     * @return Returns the m_issuer.
     */
    public Name getIssuer() {
        return m_issuer;
    }

    /**
     * @return Returns the m_revokedCertificates.
     */
    public SequenceOf getRevokedCertificates() {
        return m_revokedCertificates;
    }
    
    public Extensions getCrlExtensions() {
        return m_crlExtensions;
    }
}
