package kl.security.pki.cmp;

import kl.security.AsnVersion;
import kl.security.asn1.GeneralizedTime;
import kl.security.asn1.Sequence;
import kl.security.pki.crmf.CertTemplate;
import kl.security.pki.x509.Extensions;
import kl.security.pki.x509.ReasonFlags;

/**
 * Details of one certificate to be revoked (RFC 4210).
 * <p/>
 * <pre>
 *      RevDetails ::= SEQUENCE {
 *          certDetails         CertTemplate,
 *          crlEntryDetails     Extensions       OPTIONAL }
 * </pre>
 * With AsnVersion V1_0_X the older layout of RFC 2510 is used, which has two more fields:
 * <pre>
 *      RevDetails ::= SEQUENCE {
 *          certDetails         CertTemplate,
 *          revocationReason    ReasonFlags      OPTIONAL,
 *          badSinceDate        GeneralizedTime  OPTIONAL,
 *          crlEntryDetails     Extensions       OPTIONAL }
 * </pre>
 */
public class RevDetails extends Sequence {

    /**
     * Static and shared by every instance; the layout is chosen when an instance is built.
     */
    private static AsnVersion m_asnVersion = AsnVersion.V1_5_X;

    /**
     * certDetails         CertTemplate
     */
    private CertTemplate m_certDetails;

    /**
     * revocationReason    ReasonFlags      OPTIONAL (V1_0_X only)
     */
    private ReasonFlags m_revocationReason;

    /**
     * badSinceDate        GeneralizedTime  OPTIONAL (V1_0_X only)
     */
    private GeneralizedTime m_badSinceDate;

    /**
     * crlEntryDetails     Extensions       OPTIONAL
     */
    private Extensions m_crlEntryDetails;

    /**
     * Standard Constructor
     */
    public RevDetails() {
        super();

        m_certDetails = new CertTemplate("certDetails");
        addComponent(m_certDetails);

        m_revocationReason = new ReasonFlags("revocationReason");
        m_revocationReason.setOptional(true);
        m_badSinceDate = new GeneralizedTime("badSinceDate");
        m_badSinceDate.setOptional(true);
        if (m_asnVersion == AsnVersion.V1_0_X) {
            addComponent(m_revocationReason);
            addComponent(m_badSinceDate);
        }

        m_crlEntryDetails = new Extensions("crlEntryDetails");
        m_crlEntryDetails.setOptional(true);
        addComponent(m_crlEntryDetails);
    }

    /**
     * Alternative constructor, also setIdentifier
     *
     * @param s_ Identifier
     */
    public RevDetails(String s_) {
        this();
        setIdentifier(s_);
    }

    /**
     * Set this before any RevDetails is built.
     */
    public static void setKoalAsnVersion(AsnVersion asnVersion) {
        m_asnVersion = asnVersion;
    }

    /**
     * Get the CertDetails component
     *
     * @return CertTemplate
     */
    public CertTemplate getCertDetails() {
        return m_certDetails;
    }

    /**
     * Get the RevocationReason component; it is encoded only with V1_0_X.
     *
     * @return ReasonFlags
     */
    public ReasonFlags getRevocationReason() {
        return m_revocationReason;
    }

    /**
     * Get the BadSinceDate component; it is encoded only with V1_0_X.
     *
     * @return GeneralizedTime
     */
    public GeneralizedTime getBadSinceDate() {
        return m_badSinceDate;
    }

    /**
     * Get the CrlEntryDetails component
     *
     * @return Extensions
     */
    public Extensions getCrlEntryDetails() {
        return m_crlEntryDetails;
    }
}
