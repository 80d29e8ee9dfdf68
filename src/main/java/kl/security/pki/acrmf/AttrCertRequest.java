/*
 * Models one attribute certificate request: a request number, the template describing the wanted
 * certificate, and a list of controls, added in that order. The getters return the same objects
 * that were added as components, so callers set values by changing those objects.
 */
package kl.security.pki.acrmf;

import kl.security.asn1.AsnInteger;
import kl.security.asn1.Sequence;

public class AttrCertRequest extends Sequence {
    private AsnInteger m_certReqId = new AsnInteger("certReqId");
    private AttrCertTemplate m_certTemplate;
    private Controls m_controls;

     
    public AttrCertRequest() {
        super();
        
        addComponent(m_certReqId);

        m_certTemplate = new AttrCertTemplate("certTemplate");
        addComponent(m_certTemplate);

        m_controls = new Controls("controls");
        // Only the controls may be left out; the number and template are required.
        m_controls.setOptional(true);
        addComponent(m_controls);
    }

    public AttrCertRequest(String identifier) {
        this();
        
        setIdentifier(identifier);
    }

    public AsnInteger getCertReqId() {
        return m_certReqId;
    }
    
    public AttrCertTemplate getCertTemplate() {
        return m_certTemplate;
    }
    
    public Controls getControls() {
        return m_controls;
    }
}
