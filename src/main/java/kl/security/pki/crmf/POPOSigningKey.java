package kl.security.pki.crmf;

import kl.security.asn1.BitString;
import kl.security.asn1.Sequence;
import kl.security.pki.x509.AlgorithmIdentifier;
import kl.security.pki.x509.SignatureAlgorithmIdentifier;

/**
 * Components follow the SEQUENCE order given below. The signature is checked against the DER
 * encoding of poposkInput when present, or of certReq otherwise.
 */
public class POPOSigningKey extends Sequence
{

	private POPOSigningKeyInput m_poposkInput; //[0]   MUST be present if the public key in the cert request is not
												//      capable of directly verifying the signature (e.g., a DH key);
												//      MUST be present if "sender" does not match subject in certReq;
												//      MUST be present in the RA does not know if these fields match
	private SignatureAlgorithmIdentifier m_algorithmIdentifier; //  AlgorithmIdentifier (MUST contain same OID as
													//  specified in publicKey field of certReq -- may  contain NULL
													//  params -- but see below)
	private BitString m_signature; //BIT STRING (the result of signing the DER encoded value of poposkInput parameter,
										//or the DER encoded value of certReq parameter in CertReqMsg if poposkInput
										//is absent [in any case, the DER-encoded value of poposkInput MUST contain
										//the same public key as in publicKey field of certReq])
	
	
	
	/**
	 *    SEQUENCE {
	 *   	poposkInput           [0] IMPLICIT POPOSigningKeyInput OPTIONAL,
	 *   	algorithmIdentifier   AlgorithmIdentifier,
	 *   	signature             BIT STRING 
	 *   }
	 *	
	 */
	public POPOSigningKey()
	{
		// Tagged [0], matching the IMPLICIT OPTIONAL field above. algorithmIdentifier and
		// signature stay untagged and must keep their positions after it.
		m_poposkInput = new POPOSigningKeyInput("poposkInput");
		m_poposkInput.setTag(CONTEXT, 0, IMPLICIT, true);
		addComponent(m_poposkInput);
		
		m_algorithmIdentifier = new SignatureAlgorithmIdentifier("algorithmIdentifier");
		addComponent(m_algorithmIdentifier);
		
		m_signature = new BitString("signature");
		addComponent(m_signature);
	}
	
	public POPOSigningKey(String p_identifier)
	{
		this();
		setIdentifier(p_identifier);
	}

	

	public POPOSigningKeyInput getPoposkInput()
	{
		return m_poposkInput;
	}
	
	/**
	 * Declared as the base AlgorithmIdentifier while the field holds a
	 * SignatureAlgorithmIdentifier.
	 */
	public AlgorithmIdentifier getAlgorithmIdentifier()
	{
		return m_algorithmIdentifier;
	}
	
	public BitString getSignature()
	{
		return m_signature;
	}
}
