/*
 * Models one entry of a revocation list as an ASN.1 sequence: a certificate serial number followed
 * by a revocation time. The getters return the live component objects, so callers read or fill
 * them in place.
 */
package kl.security.pki.pem2;

import kl.security.asn1.Sequence;
import kl.security.asn1.UTCTime;
import kl.security.pki.x509.CertificateSerialNumber;

public class CRLEntry extends Sequence {

	
	private CertificateSerialNumber mUserCertificate;
	private UTCTime mRevocationDate;
	
	public CRLEntry(){
		
		mUserCertificate = new CertificateSerialNumber("userCertificate");
		addComponent(mUserCertificate);
		
		mRevocationDate = new UTCTime("revocationDate");
		addComponent(mRevocationDate);
		
	}
	
	/**
	 * Runs the default constructor first, so both components exist before the identifier is set.
	 */
	public CRLEntry(String ident){
		this();
		setIdentifier(ident);
	}
	
	public CertificateSerialNumber getUserCertificate(){
		return mUserCertificate;
	}
	
	public UTCTime getRevocationDate(){
		return mRevocationDate;
	}
	
}
