/*
 * Wraps one attribute certificate request together with a list of registration attributes. The
 * request is the first field and the attribute list the second, which may be absent.
 */
package kl.security.pki.acrmf;

import kl.security.asn1.Sequence;

public class AttrCertReqMsg extends Sequence {
    private AttrCertRequest m_certReq = new AttrCertRequest("certReq");
    private Attributes m_regInfo;


    public AttrCertReqMsg() {
        super();
        
        addComponent(m_certReq);

        m_regInfo = new Attributes("regInfo");
        // Marked optional, so a message may carry only the request.
        m_regInfo.setOptional(true);
        addComponent(m_regInfo);
    }

    public AttrCertReqMsg(String identifier) {
        this();
        
        setIdentifier(identifier);
    }

    public AttrCertRequest getCertReq() {
        return m_certReq;
    }
    
    public Attributes getRegInfo() {
        return m_regInfo;
    }
    
}
