/*
 * Builds the ASN.1 SEQUENCE for a key application request: an asymmetric algorithm and an INTEGER
 * length, then three more algorithm identifiers (asymmetric, symmetric, digest) and a nested
 * AppUserInfo. Each getter returns the component object added in the constructor. While decoding,
 * Request tells this structure from RestoreKeyReq by checking for an INTEGER tag on the second
 * field.
 */
package kl.security.pki.gb.km.request;

import kl.security.asn1.Sequence;
import kl.security.pki.pkcs7.DigestAlgorithmIdentifier;
import kl.security.pki.x509.AsymmetricKeyAlgorithmIdentifier;
import kl.security.pki.x509.SymmetricKeyAlgorithmIdentifier;

public class ApplyKeyReq extends Sequence{
	private AsymmetricKeyAlgorithmIdentifier appKeyType;
	private AppKeyLen appKeyLen ;
	private AsymmetricKeyAlgorithmIdentifier retAsymAlg; 
	private SymmetricKeyAlgorithmIdentifier retSymAlg ;
	private DigestAlgorithmIdentifier retHashAlg ;
	private AppUserInfo appUserInfo;

	public ApplyKeyReq() {
		appKeyType=new AsymmetricKeyAlgorithmIdentifier("appKeyType");
		addComponent(appKeyType);
		// This INTEGER must stay directly after appKeyType, because Request's fallback decoder
		// relies on it; moving it changes which structure is picked.
		appKeyLen=new AppKeyLen("appKeyLen");
		addComponent(appKeyLen);
		retAsymAlg=new AsymmetricKeyAlgorithmIdentifier("retAsymAlg");
		addComponent(retAsymAlg);
		retSymAlg = new SymmetricKeyAlgorithmIdentifier("retSymAlg");
		addComponent(retSymAlg);
		retHashAlg = new DigestAlgorithmIdentifier("retHashAlg");
		addComponent(retHashAlg);
		appUserInfo=new AppUserInfo("appUserInfo");
		addComponent(appUserInfo);
	}
	
	public ApplyKeyReq(String identifier) {
		this();
	    setIdentifier(identifier);
	}


	public AsymmetricKeyAlgorithmIdentifier getAppKeyType() {
		return appKeyType;
	}
	public AppKeyLen getAppKeyLen() {
		return appKeyLen;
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

	public AppUserInfo getAppUserInfo() {
		return appUserInfo;
	}

}
