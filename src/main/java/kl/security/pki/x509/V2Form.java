/*
 * Builds an ASN.1 sequence of issuer names, an issuer serial and an object digest info, added in
 * that order in the constructor. The getters return those same component objects, so callers fill
 * or read the encoded fields through them.
 */
package kl.security.pki.x509;

import kl.security.asn1.Sequence;

/**
 * Issuer form of an attribute certificate. Only issuerName is marked optional here; the other two
 * components carry the tags set below.
 */
public class V2Form extends Sequence {

    private GeneralNames m_issuerName = new GeneralNames("GeneralNames");
    private IssuerSerial m_baseCertificateID;
    private ObjectDigestInfo m_objectDigestInfo;

    public V2Form() {
        m_issuerName.setOptional(true);
        addComponent(m_issuerName);
        m_baseCertificateID = new IssuerSerial("IssuerSerial");
        // IMPLICIT context tag 0 replaces the issuer serial's own sequence tag in the encoding.
        m_baseCertificateID.setTag(CONTEXT, 0, IMPLICIT, true);
        addComponent(m_baseCertificateID);
        m_objectDigestInfo = new ObjectDigestInfo("ObjectDigestInfo");
        // Tag 1 keeps this component distinct from the tag 0 one above.
        m_objectDigestInfo.setTag(CONTEXT, 1, IMPLICIT, true);
        addComponent(m_objectDigestInfo);
    }
    
    public V2Form(String identifier) {
        this();
        setIdentifier(identifier);
    }
    
    public IssuerSerial getBaseCertificateID() {
        return m_baseCertificateID;
    }
    
    public GeneralNames getIssuerName() {
        return m_issuerName;
    }
    
    public ObjectDigestInfo getObjectDigestInfo() {
        return m_objectDigestInfo;
    }
}
