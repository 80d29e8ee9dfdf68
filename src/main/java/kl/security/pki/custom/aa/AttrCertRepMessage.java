/*
 * ASN.1 SEQUENCE answering attribute-certificate requests. It holds a list of attribute
 * certificates under context tag [1], then an untagged list of AttrCertResponse entries. Both
 * lists are SEQUENCE OF objects whose element class is fixed at construction.
 */
package kl.security.pki.custom.aa;

import kl.security.asn1.Sequence;
import kl.security.asn1.SequenceOf;
import kl.security.pki.x509.AttributeCertificate;

public class AttrCertRepMessage extends Sequence{
	
	private SequenceOf m_caPubs;
	private SequenceOf	m_response; 
	
	public AttrCertRepMessage(){
		m_caPubs = new SequenceOf("caPubs");
		m_caPubs.setComponentClass(AttributeCertificate.class);
		// Both lists would otherwise share the SEQUENCE OF tag, so the explicit [1] is what tells
		// caPubs apart from response.
		m_caPubs.setTag(CONTEXT, 0x01, EXPLICIT, true);
		addComponent(m_caPubs);
		m_response = new SequenceOf("response");
		m_response.setComponentClass(AttrCertResponse.class);
		addComponent(m_response);
		
	}
	
	public AttrCertRepMessage(String identifier){
		this();
		setIdentifier(identifier);
	}
	
	public SequenceOf getCaPubs(){
		return m_caPubs;
	}
	
	public SequenceOf getResponse(){
		return m_response;
	}
}
