/*
 * Models an ASN.1 SEQUENCE of the issuer's GeneralNames, a certificate serial number and an
 * optional issuer unique identifier, which the constructor adds as components in that order. The
 * getters return those same component objects, so callers read or fill them in place.
 */
package kl.security.pki.x509;

import kl.security.asn1.Sequence;

public class IssuerSerial extends Sequence {
	
	private GeneralNames				m_issuer;
	private CertificateSerialNumber		m_serial;
	private UniqueIdentifier			m_issuerUID;
	
	public IssuerSerial() {
		m_issuer = new GeneralNames("GeneralNames");
		addComponent(m_issuer);
		
		m_serial = new CertificateSerialNumber("CertificateSerialNumber");
		addComponent(m_serial);
		
		m_issuerUID	= new UniqueIdentifier("UniqueIdentifier");
		m_issuerUID.setOptional(true);
		addComponent(m_issuerUID);
	}
	
	public IssuerSerial(String identifier) {
		this();
		setIdentifier(identifier);
	}
	
	public GeneralNames getIssuer() {
		return m_issuer;
	}
	
	public UniqueIdentifier getIssuerUID() {
		return m_issuerUID;
	}
	
	public CertificateSerialNumber getSerial() {
		return m_serial;
	}
}
