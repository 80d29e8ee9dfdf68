package kl.security.pki.cmp;

import kl.pki.platform.tsa.asn.PKIFailureInfo;
import kl.pki.platform.tsa.asn.PKIStatus;
import kl.security.asn1.Sequence;

/**
 * Status of a CMP response (RFC 4210).
 * <p/>
 * <pre>
 *      PKIStatusInfo ::= SEQUENCE {
 *          status        PKIStatus,
 *          statusString  PKIFreeText     OPTIONAL,
 *          failInfo      PKIFailureInfo  OPTIONAL }
 * </pre>
 */
public class PKIStatusInfo extends Sequence {

    /**
     * status        PKIStatus
     */
    private PKIStatus m_status;

    /**
     * statusString  PKIFreeText     OPTIONAL
     */
    private PKIFreeText m_statusString;

    /**
     * failInfo      PKIFailureInfo  OPTIONAL
     */
    private PKIFailureInfo m_failInfo;

    /**
     * Standard Constructor
     */
    public PKIStatusInfo() {
        super();

        m_status = new PKIStatus("status");
        addComponent(m_status);

        m_statusString = new PKIFreeText("statusString");
        m_statusString.setOptional(true);
        addComponent(m_statusString);

        m_failInfo = new PKIFailureInfo("failInfo");
        m_failInfo.setOptional(true);
        addComponent(m_failInfo);
    }

    /**
     * Alternative constructor, also setIdentifier
     *
     * @param s_ Identifier
     */
    public PKIStatusInfo(String s_) {
        this();
        setIdentifier(s_);
    }

    /**
     * Get the Status component
     *
     * @return PKIStatus
     */
    public PKIStatus getStatus() {
        return m_status;
    }

    /**
     * Get the StatusString component
     *
     * @return PKIFreeText
     */
    public PKIFreeText getStatusString() {
        return m_statusString;
    }

    /**
     * Get the FailInfo component
     *
     * @return PKIFailureInfo
     */
    public PKIFailureInfo getFailInfo() {
        return m_failInfo;
    }
}
