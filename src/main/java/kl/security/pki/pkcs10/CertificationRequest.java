/*
 * Represents a certificate signing request as an ASN.1 sequence. An inner request-info sequence
 * holds the version, subject name, public key info and attributes, and is followed by the
 * signature algorithm and the signature bits. The outer getters reach directly into the inner
 * object's fields and return the live component objects, so callers fill or read the request part
 * by part.
 */
package kl.security.pki.pkcs10;

import java.math.BigInteger;

import kl.security.asn1.BitString;
import kl.security.asn1.Sequence;
import kl.security.pki.pkcs6.Attributes;
import kl.security.pki.x509.AlgorithmIdentifier;
import kl.security.pki.x509.Name;
import kl.security.pki.x509.SignatureAlgorithmIdentifier;
import kl.security.pki.x509.SubjectPublicKeyInfo;
import kl.security.pki.x509.Version;

public class CertificationRequest extends Sequence {

	
	public class CertificationRequestInfo extends Sequence {
		
		private Version m_version;
		private Name m_subject;
		private SubjectPublicKeyInfo m_subjectPKInfo;
		private Attributes m_attributes;
		
		public CertificationRequestInfo(){
			
			m_version = new Version("version");
			// The version starts at 0, so a newly built request carries that value without any
			// caller setting it.
			m_version.setValue(BigInteger.valueOf(0));
			addComponent(m_version);
			
			m_subject = new Name("subject");
			addComponent(m_subject);
			
			m_subjectPKInfo = new SubjectPublicKeyInfo("subjectPKInfo");
			addComponent(m_subjectPKInfo);
			
			m_attributes = new Attributes("attributes");
			// The attributes get a context-specific tag rather than their
			// universal SET tag.
			m_attributes.setTag(CONTEXT,0,IMPLICIT,false);
			addComponent(m_attributes);
			
		}
		
		public CertificationRequestInfo(String ident){
			this();
			setIdentifier(ident);
		}
		
	}
	
	
	private CertificationRequestInfo m_certificationRequestInfo;
	private SignatureAlgorithmIdentifier m_signatureAlgorithm;
	private BitString m_signature;
	
	public CertificationRequest(){
		
		// The info sequence is added first, then the algorithm, then the signature. This order of
		// addComponent calls matches the field order of the request.
		m_certificationRequestInfo = new CertificationRequestInfo("certificationRequestInfo");
		addComponent(m_certificationRequestInfo);
		
		m_signatureAlgorithm = new SignatureAlgorithmIdentifier("signatureAlgorithm");
		addComponent(m_signatureAlgorithm);
		
		m_signature = new BitString("signature");
		addComponent(m_signature);
		
	}
	
	public CertificationRequest(String ident){
		this();
		setIdentifier(ident);
	}
	
	
	public Version getVersion(){
		// The inner class's private fields are readable here because Java lets an enclosing class
		// access the private members of its inner classes.
		return m_certificationRequestInfo.m_version;
	}
	
	public Name getSubject(){
		return m_certificationRequestInfo.m_subject;
	}
	
	public SubjectPublicKeyInfo getSubjectPublicKeyInfo(){
		return m_certificationRequestInfo.m_subjectPKInfo;
	}
	
	public String getSubjectCommonName(){
		// touch() loads the x520 identifiers class, so commonName has its value before the
		// subject's attributes are searched for it. The result is whatever getAttributeValue
		// returns for that identifier.
		kl.security.pki.x520.Identifiers.touch();
		return getSubject().getAttributeValue(kl.security.pki.x520.Identifiers.commonName);
	}
	
	public CertificationRequestInfo getCertificationRequestInfo(){
		return m_certificationRequestInfo;
	}
	
	public BitString getSignature(){
		return m_signature;
	}
	
	public AlgorithmIdentifier getSignatureAlgorithm(){
		return m_signatureAlgorithm;
	}
	
	/**
	 * Returns the context-tagged attribute set held inside the info part, not a separate copy
	 * built here.
	 */
	public Attributes getAttributes(){
		return m_certificationRequestInfo.m_attributes;
	}
	

}
