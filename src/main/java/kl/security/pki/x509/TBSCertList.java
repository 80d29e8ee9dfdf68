/*
 * Models the to-be-signed body of a certificate revocation list as an ASN.1 sequence of seven
 * components: version, signature algorithm, issuer name, this and next update times, revoked
 * certificates and CRL extensions. The constructor builds every component, marks the ones that may
 * be absent, and adds them in that order. The getters return those same live component objects, so
 * reading or filling a getter's result works directly on this list's own state.
 */
package kl.security.pki.x509;

import kl.security.asn1.Sequence;

public class TBSCertList extends Sequence {
    
    /**
     * Built at field initialisation, before the constructor body runs, so the constructor can mark
     * it optional before adding it as the first component.
     */
    private Version    m_version = new Version("version");
    private SignatureAlgorithmIdentifier m_signature;
    private Name    m_issuer;
    private Time     m_thisUpdate;
    private Time     m_nextUpdate;
    private RevokedCertificates m_revokedCertificates;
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
        
        m_revokedCertificates = new RevokedCertificatesEx("revokedCertificates");
        m_revokedCertificates.setOptional(true);
        addComponent(m_revokedCertificates);
        
        m_crlExtensions = new Extensions("crlExtensions");
        // Wrapped in an explicit context-specific [0] tag; it is the only component in this
        // sequence that is given a tag.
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
    public RevokedCertificates getRevokedCertificates() {
        return m_revokedCertificates;
    }
    
    public Extensions getCrlExtensions() {
        return m_crlExtensions;
    }
}
