package koal.security.scemock;

import kl.security.asn1.Sequence;
import kl.security.pki.cmp.PKIStatusInfo;

/**
 * Error reply of the SCE service, in place of the expected response.
 * <p/>
 * <pre>
 *      SCEErrorMsgContent ::= SEQUENCE {
 *          pKIStatusInfo    PKIStatusInfo }
 * </pre>
 */
public class SCEErrorMsgContent extends Sequence {

    /**
     * pKIStatusInfo    PKIStatusInfo
     */
    private PKIStatusInfo m_pKIStatusInfo;

    /**
     * Standard Constructor
     */
    public SCEErrorMsgContent() {
        super();

        m_pKIStatusInfo = new PKIStatusInfo("pKIStatusInfo");
        addComponent(m_pKIStatusInfo);
    }

    /**
     * Alternative constructor, also setIdentifier
     *
     * @param s_ Identifier
     */
    public SCEErrorMsgContent(String s_) {
        this();
        setIdentifier(s_);
    }

    /**
     * Get the PKIStatusInfo component
     *
     * @return PKIStatusInfo
     */
    public PKIStatusInfo getPKIStatusInfo() {
        return m_pKIStatusInfo;
    }
}
