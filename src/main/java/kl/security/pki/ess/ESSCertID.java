/*
 * ASN.1 SEQUENCE holding a required certHash octet string followed by an optional issuerSerial;
 * the no-argument constructor adds both components in that order, and the named constructor calls
 * it before setting the identifier.
 */
package kl.security.pki.ess;

import kl.security.asn1.Sequence;

public class ESSCertID extends Sequence {
    private Hash m_certHash = new Hash("certHash");
    private IssuerSerial m_issuerSerial;

    public ESSCertID(){
        addComponent(m_certHash);
        m_issuerSerial = new IssuerSerial("issuerSerial");
        m_issuerSerial.setOptional(true);
        addComponent(m_issuerSerial);
	}	

    public ESSCertID(String identifier)
	{
		this();
		setIdentifier(identifier);
	}	

    public Hash getM_certHash() {
        return m_certHash;
    }

    public IssuerSerial getM_issuerSerial() {
        return m_issuerSerial;
    }
}
