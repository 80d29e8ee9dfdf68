/*
 * Models a sequence that identifies an attribute certificate by its issuer name followed by its
 * serial number; callers fill both parts through the component objects the getters return.
 */
package kl.security.pki.acrmf;

import kl.security.asn1.AsnInteger;
import kl.security.asn1.Sequence;
import kl.security.pki.x509.GeneralName;

public class AttrCertId extends Sequence {
    private GeneralName m_issuer = new GeneralName("m_issuer");
    private AsnInteger m_SerialNumber;


    public AttrCertId() {
        super();
        
        addComponent(m_issuer);

        // The serial number is added after the issuer, so it is the second field of the sequence.
        m_SerialNumber = new AsnInteger("m_SerialNumber");
        addComponent(m_SerialNumber);
    }

    public AttrCertId(String identifier) {
        this();
        
        setIdentifier(identifier);
    }

    public GeneralName getIssuer() {
        return m_issuer;
    }
    
    public AsnInteger getSerialNumber() {
        return m_SerialNumber;
    }

}
