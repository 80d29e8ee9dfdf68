/*
 * ASN.1 SEQUENCE reporting the outcome of one attribute-certificate request. It holds the integer
 * request ID, a PKIStatusInfo status, then an optional attribute certificate and optional
 * octet-string response info. The getters hand back the component objects themselves.
 */
package kl.security.pki.custom.aa;

import kl.security.asn1.AsnInteger;
import kl.security.asn1.OctetString;
import kl.security.asn1.Sequence;
import kl.security.pki.cmp.PKIStatusInfo;
import kl.security.pki.x509.AttributeCertificate;

public class AttrCertResponse extends Sequence{
	
	private AsnInteger m_certReqId;
	private PKIStatusInfo m_status;
	private AttributeCertificate	m_certificate; 
	private OctetString m_rspInfo;
	
	public AttrCertResponse(){
		m_certReqId = new AsnInteger("certReqId");
		addComponent(m_certReqId);
		
		// PKIStatusInfo
		m_status = new PKIStatusInfo("status");
		addComponent(m_status);
		
		m_certificate = new AttributeCertificate("AttributeCertificate");
		// Optional, so a response may carry only the ID and status, for example when no
		// certificate was issued.
		m_certificate.setOptional(true);
		addComponent(m_certificate);
		
		m_rspInfo = new OctetString("rspInfo");
		// Also optional and last, so it may be present with or without the certificate before it.
		m_rspInfo.setOptional(true);
		addComponent(m_rspInfo);
	}
	
	public AttributeCertificate getCertificate(){
		return m_certificate;
	}

	public AttrCertResponse(String identifier){
		this();
		setIdentifier(identifier);
	}
	
	public AsnInteger getCertReqId(){
		return m_certReqId;
	}

	public OctetString getRspInfo(){
		return m_rspInfo;
	}

	public PKIStatusInfo getStatus(){
		return m_status;
	}
	
}
