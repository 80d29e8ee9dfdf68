package kl.security.pki.cmp;

import kl.security.asn1.Sequence;
import kl.security.pki.crmf.EncryptedValue;
import kl.security.pki.crmf.PKIPublicationInfo;

/**
 * CertifiedKeyPair of the older CMP layout, whose private key is a CRMF EncryptedValue.
 * <p/>
 * <pre>
 *      CertifiedKeyPair ::= SEQUENCE {
 *          certOrEncCert       CertOrEncCert,
 *          privateKey      [0] EncryptedValue      OPTIONAL,
 *          publicationInfo [1] PKIPublicationInfo  OPTIONAL }
 * </pre>
 */
public class CertifiedKeyPairOld extends Sequence {

    /**
     * certOrEncCert       CertOrEncCert
     */
    private CertOrEncCert m_certOrEncCert;

    /**
     * privateKey      [0] EncryptedValue      OPTIONAL
     */
    private EncryptedValue m_privateKey;

    /**
     * publicationInfo [1] PKIPublicationInfo  OPTIONAL
     */
    private PKIPublicationInfo m_publicationInfo;

    /**
     * Standard Constructor
     */
    public CertifiedKeyPairOld() {
        super();

        m_certOrEncCert = new CertOrEncCert("certOrEncCert");
        addComponent(m_certOrEncCert);

        m_privateKey = new EncryptedValue("privateKey");
        m_privateKey.setTag(CONTEXT, 0, EXPLICIT, true);
        addComponent(m_privateKey);

        m_publicationInfo = new PKIPublicationInfo("publicationInfo");
        m_publicationInfo.setTag(CONTEXT, 1, EXPLICIT, true);
        addComponent(m_publicationInfo);
    }

    /**
     * Alternative constructor, also setIdentifier
     *
     * @param s_ Identifier
     */
    public CertifiedKeyPairOld(String s_) {
        this();
        setIdentifier(s_);
    }

    /**
     * Get CertOrEncCert Component
     *
     * @return CertOrEncCert
     */
    public CertOrEncCert getCertOrEncCert() {
        return m_certOrEncCert;
    }

    /**
     * Get PrivateKey Component
     *
     * @return EncryptedValue
     */
    public EncryptedValue getPrivateKey() {
        return m_privateKey;
    }

    /**
     * Get PublicationInfo Component
     *
     * @return PKIPublicationInfo
     */
    public PKIPublicationInfo getPublicationInfo() {
        return m_publicationInfo;
    }
}
