/*
 * Builds an ASN.1 SEQUENCE describing a user's certificate and key: serial number, public key
 * info, two validity times, then three context-tagged fields. The constructor adds each component
 * in encoding order. Each getter hands back the very object that was added, so values set on it
 * become part of this sequence.
 */
package kl.security.pki.gb.km.request;

import kl.security.asn1.GeneralizedTime;
import kl.security.asn1.OctetString;
import kl.security.asn1.Sequence;
import kl.security.pki.cmp.PKIFreeText;
import kl.security.pki.x509.CertificateSerialNumber;
import kl.security.pki.x509.SubjectPublicKeyInfo;

public class AppUserInfo extends Sequence{
	private CertificateSerialNumber userCertNo ;
	private SubjectPublicKeyInfo userPubKey ;
	private GeneralizedTime notBefore;
	private GeneralizedTime notAfter;
	private OctetString userName ;
	private PKIFreeText dsCode ;
	private PKIFreeText extendInfo;
	
	public AppUserInfo() {
		this.userCertNo=new CertificateSerialNumber("userCertNo");
		addComponent(userCertNo);
		userPubKey = new SubjectPublicKeyInfo("userPubKey");
		addComponent(userPubKey);
		notBefore=new GeneralizedTime("notBefore");
		addComponent(notBefore);
		
		notAfter=new GeneralizedTime("notAfter");
		addComponent(notAfter);

		userName = new OctetString("userName") ;
		// Explicit context tags 0, 1 and 2 on the last three fields let a decoder tell them apart,
		// since dsCode and extendInfo share the PKIFreeText type.
		userName.setTag(CONTEXT, 0, EXPLICIT, true) ;
		addComponent(userName);
		
		dsCode = new PKIFreeText("dsCode") ;
		dsCode.setTag(CONTEXT, 1, EXPLICIT, true) ;
		addComponent(dsCode);


		extendInfo = new PKIFreeText("extendInfo") ;
		extendInfo.setTag(CONTEXT, 2, EXPLICIT, true) ;
		addComponent(extendInfo);
		
	}
	
	/**
	 * Builds the same layout as the no-argument form; the identifier only names this sequence.
	 */
	public AppUserInfo(String identifier) {
		this();
	    setIdentifier(identifier);
	}

	public CertificateSerialNumber getUserCertNo() {
		return userCertNo;
	}
	public SubjectPublicKeyInfo getUserPubKey() {
		return userPubKey;
	}

	public GeneralizedTime getNotBefore() {
		return notBefore;
	}

	public GeneralizedTime getNotAfter() {
		return notAfter;
	}

	/**
	 * @return the userName
	 */
	public OctetString getUserName() {
		return userName;
	}
	
	/**
	 * @return the dsCode
	 */
	public PKIFreeText getDsCode() {
		return dsCode;
	}
	
	/**
	 * @return the extendInfo
	 */
	public PKIFreeText getExtendInfo() {
		return extendInfo;
	}

}
