/*
 * Models a CHOICE between a certificate under explicit context tag [0] and an encrypted value
 * under tag [1]. Both alternatives are built in the constructor, and setCertificate selects the
 * certificate alternative and fills it.
 */
package kl.security.pki.cmp;

import kl.security.asn1.Choice;
import kl.security.pki.crmf.EncryptedValue;
import kl.security.pki.x509.Certificate;

/**
 * Choice of a certificate [0] or an encrypted certificate [1]
 */
public class CertOrEncCert extends Choice {
    
    private Certificate m_certificate;
    private EncryptedValue m_encryptedCert;

    public CertOrEncCert(){
	super();
	
	m_certificate = new Certificate("certificate"); 
	m_certificate.setTag(CONTEXT, 0, EXPLICIT, false);
	addComponent(m_certificate);
	
	
	m_encryptedCert = new EncryptedValue("encryptedCert"); 
	m_encryptedCert.setTag(CONTEXT, 1, EXPLICIT, false);	
	addComponent(m_encryptedCert);
    }
    
    public CertOrEncCert(String s_){
	this();
	setIdentifier(s_);
    }

    public void setCertificate(Certificate cert_) {
	setActual(m_certificate);
	
	// copy fills the existing component rather than replacing the field, so the object selected by
	// setActual is the one that holds the data.
	m_certificate.copy(cert_);
    }
    
    public Certificate getCertificate() {
	return m_certificate;
    }
    
    public EncryptedValue getEncryptedCert() {
	return m_encryptedCert;
    }
    
}
