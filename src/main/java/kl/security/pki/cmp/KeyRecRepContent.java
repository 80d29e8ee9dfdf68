package kl.security.pki.cmp;

import kl.security.AsnVersion;
import kl.security.asn1.Sequence;
import kl.security.asn1.SequenceOf;
import kl.security.pki.x509.Certificate;

/**
 * Key recovery response (RFC 4210).
 * <p/>
 * <pre>
 *      KeyRecRepContent ::= SEQUENCE {
 *          status                  PKIStatusInfo,
 *          newSigCert          [0] CMPCertificate OPTIONAL,
 *          caCerts             [1] SEQUENCE SIZE (1..MAX) OF CMPCertificate OPTIONAL,
 *          keyPairHist         [2] SEQUENCE SIZE (1..MAX) OF CertifiedKeyPair OPTIONAL }
 * </pre>
 * With AsnVersion V1_0_X the key pairs in keyPairHist have the old layout, CertifiedKeyPairOld,
 * as CertResponse does.
 */
public class KeyRecRepContent extends Sequence {

    /**
     * Static and shared by every instance; the layout is chosen when an instance is built.
     */
    private static AsnVersion m_asnVersion = AsnVersion.V1_5_X;

    /**
     * status                  PKIStatusInfo
     */
    private PKIStatusInfo m_status;

    /**
     * newSigCert          [0] CMPCertificate OPTIONAL
     */
    private Certificate m_newSigCert;

    /**
     * caCerts             [1] SEQUENCE SIZE (1..MAX) OF CMPCertificate OPTIONAL
     */
    private SequenceOf m_caCerts;

    /**
     * keyPairHist         [2] SEQUENCE SIZE (1..MAX) OF CertifiedKeyPair OPTIONAL
     */
    private SequenceOf m_keyPairHist;

    /**
     * Standard Constructor
     */
    public KeyRecRepContent() {
        super();

        m_status = new PKIStatusInfo("status");
        addComponent(m_status);

        m_newSigCert = new Certificate("newSigCert");
        m_newSigCert.setTag(CONTEXT, 0, EXPLICIT, true);
        addComponent(m_newSigCert);

        m_caCerts = new SequenceOf("caCerts");
        m_caCerts.setComponentClass(Certificate.class);
        m_caCerts.setTag(CONTEXT, 1, EXPLICIT, true);
        addComponent(m_caCerts);

        m_keyPairHist = new SequenceOf("keyPairHist");
        if (m_asnVersion == AsnVersion.V1_0_X) {
            m_keyPairHist.setComponentClass(CertifiedKeyPairOld.class);
        } else {
            m_keyPairHist.setComponentClass(CertifiedKeyPair.class);
        }
        m_keyPairHist.setTag(CONTEXT, 2, EXPLICIT, true);
        addComponent(m_keyPairHist);
    }

    /**
     * Alternative constructor, also setIdentifier
     *
     * @param s_ Identifier
     */
    public KeyRecRepContent(String s_) {
        this();
        setIdentifier(s_);
    }

    /**
     * Set this before any KeyRecRepContent is built.
     */
    public static void setKoalAsnVersion(AsnVersion asnVersion) {
        m_asnVersion = asnVersion;
    }

    /**
     * Get the Status (PKIStatusInfo) component
     *
     * @return PKIStatusInfo
     */
    public PKIStatusInfo getStatus() {
        return m_status;
    }

    /**
     * Get the NewSigCert component
     *
     * @return Certificate
     */
    public Certificate getNewSigCert() {
        return m_newSigCert;
    }

    /**
     * Get the CaCerts component
     *
     * @return SEQUENCE OF Certificate
     */
    public SequenceOf getCaCerts() {
        return m_caCerts;
    }

    /**
     * Get the KeyPairHist component
     *
     * @return SEQUENCE OF CertifiedKeyPair, or of CertifiedKeyPairOld with V1_0_X
     */
    public SequenceOf getKeyPairHist() {
        return m_keyPairHist;
    }
}
