/*
 * Builds the ASN.1 SEQUENCE for a key restore request: asymmetric, symmetric and digest algorithm
 * identifiers, then the user's certificate serial number and public key info. Each getter returns
 * the component object added in the constructor, so values set on it become part of this sequence.
 */
package kl.security.pki.gb.km.request;

import kl.security.asn1.Sequence;
import kl.security.pki.pkcs7.DigestAlgorithmIdentifier;
import kl.security.pki.x509.AsymmetricKeyAlgorithmIdentifier;
import kl.security.pki.x509.CertificateSerialNumber;
import kl.security.pki.x509.SubjectPublicKeyInfo;
import kl.security.pki.x509.SymmetricKeyAlgorithmIdentifier;

public class RestoreKeyReq extends Sequence {
	private AsymmetricKeyAlgorithmIdentifier retAsymAlg; 
	private SymmetricKeyAlgorithmIdentifier retSymAlg ;
	private DigestAlgorithmIdentifier retHashAlg ;
	private CertificateSerialNumber userCertNo;
	private SubjectPublicKeyInfo userPubKey;
	public RestoreKeyReq() {
		retAsymAlg=new AsymmetricKeyAlgorithmIdentifier("retAsymAlg");
		addComponent(retAsymAlg);
		// Request's fallback decoder picks this structure when the second field has no INTEGER
		// tag, so retSymAlg must stay second to keep it apart from ApplyKeyReq.
		retSymAlg=new SymmetricKeyAlgorithmIdentifier("retSymAlg");
		addComponent(retSymAlg);
		retHashAlg=new DigestAlgorithmIdentifier("retHashAlg");
		addComponent(retHashAlg);
		userCertNo=new CertificateSerialNumber("userCertNo");
		addComponent(userCertNo);

		userPubKey = new SubjectPublicKeyInfo("userPubKey");
		addComponent(userPubKey);
	}
	
	public RestoreKeyReq(String identifier) {
		this();
	    setIdentifier(identifier);
	}
	public AsymmetricKeyAlgorithmIdentifier getRetAsymAlg() {
		return retAsymAlg;
	}

	public SymmetricKeyAlgorithmIdentifier getRetSymAlg() {
		return retSymAlg;
	}

	public DigestAlgorithmIdentifier getRetHashAlg() {
		return retHashAlg;
	}

	public CertificateSerialNumber getUserCertNo() {
		return userCertNo;
	}

	public SubjectPublicKeyInfo getUserPubKey() {
		return userPubKey;
	}
	
}
