/*
 * Models a PKCS #10 certification request: a SEQUENCE of the request info, a signature algorithm
 * and a signature bit string. The info is itself a nested SEQUENCE of version, subject name,
 * subject public key info and attributes. The constructors add the components in schema order,
 * which fixes the order in which they are encoded and decoded. The outer getters reach straight
 * into the inner object's private fields, so they return the same objects that decoding fills.
 */
package com.zentafen.security.pki.pkcs10;

import com.zentafen.security.asn1.BitString;
import com.zentafen.security.asn1.Sequence;
import com.zentafen.security.pki.pkcs6.Attributes;
import com.zentafen.security.pki.x509.AlgorithmIdentifier;
import com.zentafen.security.pki.x509.Name;
import com.zentafen.security.pki.x509.SubjectPublicKeyInfo;
import com.zentafen.security.pki.x509.Version;
import com.zentafen.security.pki.x520.Identifiers;

import java.math.BigInteger;

public class CertificationRequest extends Sequence {
	
	/** <pre>CertificationRequestInfo
	  CertificationRequestInfo ::= SEQUENCE {
	    version Version,
	    subject Name -- I18N,
	    subjectPKInfo SubjectPublicKeyInfo,
	    attributes [0] IMPLICIT Attributes }
	
	    Version ::= Version {v1(0)}</pre>  
	*/

	private CertificationRequestInfo m_certificationRequestInfo = 
      new CertificationRequestInfo("certificationRequestInfo");
	private AlgorithmIdentifier m_signatureAlgorithm;
	private BitString m_signature;

	/**
	 * A non-static inner class, so each instance is bound to an enclosing CertificationRequest;
	 * the outer field creates the one in use.
	 */
	public class CertificationRequestInfo extends Sequence {

		private Version m_version = new Version("version");
		private Name m_subject;
		private SubjectPublicKeyInfo m_subjectPKInfo;
		private Attributes m_attributes;

		public CertificationRequestInfo() {

			//version
			m_version.setValue(BigInteger.valueOf(0L));
			// The version is preset to 0, the v1 value in the schema above, so a new request
			// encodes it without a caller setting it.
			addComponent(m_version);

			//subject Name
			m_subject = new Name("subject");
			addComponent(m_subject);

			//subjectPKInfo
			m_subjectPKInfo = new SubjectPublicKeyInfo("subjectPKInfo");
			addComponent(m_subjectPKInfo);

			//attributes [0] IMPLICIT
			m_attributes = new Attributes("attributes");
			// Gives the attributes the [0] IMPLICIT tagging named in the schema comment.
			m_attributes.setTag(128, 0, 1, false); 
			addComponent(m_attributes);
		}

		public CertificationRequestInfo(String identifier) {
			this();
			setIdentifier(identifier);
		}

	}

	public CertificationRequest() {
		addComponent(m_certificationRequestInfo);

		m_signatureAlgorithm = new AlgorithmIdentifier("signatureAlgorithm");
		addComponent(m_signatureAlgorithm);

		m_signature = new BitString("signature");
		addComponent(m_signature);
	}

	public CertificationRequest(String identifier) {
		this();
		setIdentifier(identifier);
	}

	public Version getVersion() {
		return m_certificationRequestInfo.m_version;
	}


	public Name getSubject() {
		return m_certificationRequestInfo.m_subject;
	}
	
	public SubjectPublicKeyInfo getSubjectPublicKeyInfo() {
		return m_certificationRequestInfo.m_subjectPKInfo;
	}


	public java.lang.String getSubjectCommonName() {
		// Forces the x520 Identifiers class to initialize, so commonName holds its value before it
		// is looked up in the subject name.
		Identifiers.touch();

		return getSubject().getAttributeValue(Identifiers.commonName);
	}

	public CertificationRequestInfo getCertificationRequestInfo() {
		return m_certificationRequestInfo;
	}


	public BitString getSignature() {
		return m_signature;
	}


	public AlgorithmIdentifier getSignatureAlgorithm() {
		return m_signatureAlgorithm;
	}


	public Attributes getAttributes() {
		return m_certificationRequestInfo.m_attributes;
	}
}
