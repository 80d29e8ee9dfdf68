package kl.security.pki.cmp;

import kl.security.asn1.Sequence;
import kl.security.pki.crmf.EncryptedValue;
import kl.security.pki.crmf.PKIPublicationInfo;
import kl.security.pki.pkcs7.RecipientInfo;
import kl.security.pki.pkcs7.RecipientInfos;
import kl.security.pki.pkcs7.SignedAndEnvelopedData;

/**
 * CertOrEncCert with an optional encrypted private key and publication info.
 * <p/>
 * <pre>
 *      CertifiedKeyPair   ::= SEQUENCE {
 *	        certOrEncCert      CertOrEncCert,
 *          privateKey     [0] SignedAndEnvelopedData,
 *          publicationInfo [1] PKIPublicationInfo }
 * </pre>
 */
public class CertifiedKeyPair extends Sequence {

    /**
     *
     * CertOrEncCert      ::= CHOICE {
                              certificate     [0] Certificate,
                              encryptedCert   [1] EncryptedValue
                              }
     *
     */
    private CertOrEncCert m_certOrEncCert;

    /**
     * privateKey          [0] SignedAndEnvelopedData
     */
    private SignedAndEnvelopedData m_envelopedData;

    /**
     * publicationInfo [1] PKIPublicationInfo
     */
    private PKIPublicationInfo m_publicationInfo;

    /**
     * Standard Constructor
     */
    public CertifiedKeyPair() {
        super();

        m_certOrEncCert = new CertOrEncCert("certOrEncCert");
        addComponent(m_certOrEncCert);

        // No identifier is passed here, unlike the other components. privateKey is [0] and
        // publicationInfo is [1]. Callers test privateKey with isDefaultValue() to see whether a
        // key was delivered.
        m_envelopedData = new SignedAndEnvelopedData();
        m_envelopedData.setTag(CONTEXT, 0, EXPLICIT, true);
        addComponent(m_envelopedData);

        m_publicationInfo = new PKIPublicationInfo("publicationInfo");
        m_publicationInfo.setTag(CONTEXT, 1, EXPLICIT, true);
        addComponent(m_publicationInfo);  
    }

    /**
     * Standard Constructor
     *
     * @param s_ Identifier
     */
    public CertifiedKeyPair(String s_) {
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
     * Get envelopedData Component
     *
     * @return m_envelopedData
     */
    public SignedAndEnvelopedData getPrivateKey() {
        return m_envelopedData;
    }
    


    /**
     * Get PublicationInfo Component
     *
     * @return PKIPublicationInfo
     */
    public PKIPublicationInfo getPublicationInfo() {
        return m_publicationInfo;
    }

    /**
     * Converts this structure into the old structure with an EncryptedValue private key
     *
     * @return CertifiedKeyPairOld structure
     */
    public CertifiedKeyPairOld toOldCertifiedKeyPair() {
        // Only certOrEncCert, publicationInfo and the private key are moved over.
        CertifiedKeyPairOld cpko = new CertifiedKeyPairOld("CertifiedKeyPairOld");
        cpko.getCertOrEncCert().copy(m_certOrEncCert);
        cpko.getPublicationInfo().copy(m_publicationInfo);

        //Here we actually have to move the SignedAndEnvelopedData to the encryptedValue
        if (!m_envelopedData.isDefaultValue()) {
            //Parse input
            RecipientInfos  recips = m_envelopedData.getRecipientInfos();
            // Only the first entry of the SET OF recipients is read. CertResponse also accepts the
            // SEQUENCE OF form; this method does not.
            RecipientInfo reciInfo = (RecipientInfo) recips.getSetofRecipientInfos().getComponent(0);

            //Set output
            EncryptedValue prvKey = cpko.getPrivateKey();
            // This uses the same mapping as CertResponse: key-encryption algorithm to keyAlg,
            // encrypted key to encSymmKey, content algorithm to symmAlg, encrypted content to
            // encValue. A default envelope leaves the old private key at its default.
            prvKey.getKeyAlg().copy(reciInfo.getKeyEncryptionAlgorithmIdentifier());
            prvKey.getEncSymmKey().setValue(reciInfo.getEncryptedKey().getValue());
            prvKey.getSymmAlg().copy(m_envelopedData.getEncryptedContentInfo().getContentEncryptionAlgorithm());
            prvKey.getEncValue().setValue(m_envelopedData.getEncryptedContentInfo().getEncryptedContent().getValue());
        }
        return cpko;
    }
}
