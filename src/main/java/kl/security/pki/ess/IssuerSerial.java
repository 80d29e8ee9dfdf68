/*
 * ASN.1 SEQUENCE of an issuer GeneralNames and a serialNumber, added in that order and neither
 * marked optional; the getters return these same component objects, so setting values through them
 * fills the sequence.
 */
package kl.security.pki.ess;

import kl.security.asn1.Sequence;
import kl.security.pki.x509.CertificateSerialNumber;
import kl.security.pki.x509.GeneralNames;

public class IssuerSerial extends Sequence {

    private GeneralNames m_issuer = new GeneralNames("issuer");
    private CertificateSerialNumber m_serialNumber;

    public IssuerSerial(){
        m_issuer.setMinimumSize(0); // issuer may be an empty list
        addComponent(m_issuer);
        m_serialNumber = new CertificateSerialNumber("serialNumber");
        addComponent(m_serialNumber);
	}	

    public IssuerSerial(String identifier)
	{
		this();
		setIdentifier(identifier);
	}	

    public GeneralNames getM_issuer() {
        return m_issuer;
    }

    public CertificateSerialNumber getM_serialNumber() {
        return m_serialNumber;
    }    
}
