/*
 * Represents a complete signed revocation list: the to-be-signed body, the algorithm that signed
 * it and the signature bits, added as a sequence in that order. The body is this package's
 * TBSCertList, whose revoked entries are RevokedCertificate sequences. Getters return the live
 * components, so callers fill or read them in place; getSignatureAlgorithm exposes its
 * SignatureAlgorithmIdentifier through the broader AlgorithmIdentifier type.
 */
package kl.security.pki.x509.crl;

import kl.security.asn1.BitString;
import kl.security.asn1.Sequence;
import kl.security.pki.x509.AlgorithmIdentifier;
import kl.security.pki.x509.SignatureAlgorithmIdentifier;

public class CertificateList extends Sequence {

    private TBSCertList m_tbsCertList = new TBSCertList("tbsCertList");
    private SignatureAlgorithmIdentifier m_signatureAlgorithm;
    private BitString   m_signatureValue;

    public CertificateList() {
        addComponent(m_tbsCertList);
        
        m_signatureAlgorithm = new SignatureAlgorithmIdentifier("signatureAlgorithm");        
        addComponent(m_signatureAlgorithm);
        
        m_signatureValue = new BitString("signatureValue");
        addComponent(m_signatureValue);
    }

    public CertificateList(String identifier) {
        this();
        setIdentifier(identifier);
    }

    /**
     * @return Returns the m_signatureAlgorithm.
     */
    public AlgorithmIdentifier getSignatureAlgorithm() {
        return m_signatureAlgorithm;
    }

    /**
     * @return Returns the m_signatureValue.
     */
    public BitString getSignatureValue() {
        return m_signatureValue;
    }

    /**
     * @return Returns the m_tbsCertList.
     */
    public TBSCertList getTbsCertList() {
        return m_tbsCertList;
    }
}
