/*
 * One revoked-certificate entry: a SEQUENCE of serial number, revocation time and optional entry
 * extensions. The order in which the components are added fixes the order in which they are
 * encoded and decoded.
 */
package kl.security.pki.x509;

import kl.security.asn1.Sequence;

public class RevokedCertificate
	extends Sequence {
	private CertificateSerialNumber m_userCertificate ;
	private Time m_revocationDate ;
	private Extensions m_crlEntryExtensions;

	public RevokedCertificate() {
		m_userCertificate = new CertificateSerialNumber("certificateSerialNumber");
		addComponent(m_userCertificate);
		
		m_revocationDate = new Time("revocationDate");
		addComponent(m_revocationDate);
		
		m_crlEntryExtensions=new Extensions("crlEntryExtensions");
		// Marked optional so an entry without extensions still encodes and decodes.
		m_crlEntryExtensions.setOptional(true);
		addComponent(m_crlEntryExtensions);
	}

	public RevokedCertificate(String identifier) {
		this();
		setIdentifier(identifier);
	}

	public Time getRevocationDate() { return m_revocationDate; }
	
	public CertificateSerialNumber getUserCertificate() {return m_userCertificate;}
	
	public Extensions getCrlEntryExtensions() {
		return m_crlEntryExtensions;
	}
}
