package kl.security.pki.crmf;

import kl.security.asn1.BitString;
import kl.security.asn1.Choice;

/**
 * CHOICE. Only the tag of the encoded alternative selects which field is filled.
 */
public class POPOPrivKey extends Choice
{
	private BitString m_thisMessage; //BIT STRING,
	private SubsequentMessage m_subsequentMessage; //SubsequentMessage,
	/**
	 * Only for key agreement. The MAC covers the DER encoding of certReq.
	 */
	private BitString m_dhMAC; //-- for keyAgreement (only), possession is proven in this message
										//-- (which contains a MAC (over the DER-encoded value of certReq
										//-- parameter in CertReqMsg, which MUST include both subject and
										//-- publicKey) based on a key derived from the end entity's private
										//-- DH key and the CA's public DH key);
										//BIT STRING -- MUST be DER-encoded Request

	public POPOPrivKey()
	{
		m_thisMessage = new BitString("thisMessage");
		m_thisMessage.setTag(CONTEXT, 0, EXPLICIT, false);
		addComponent(m_thisMessage);
		// SubsequentMessage is an INTEGER subtype. Its tag separates it from the bit-string
		// alternatives.
		m_subsequentMessage = new SubsequentMessage("subsequentMessage");
		m_subsequentMessage.setTag(CONTEXT, 1, EXPLICIT, false);
		addComponent(m_subsequentMessage);
		
		m_dhMAC = new BitString("dhMAC");
		m_dhMAC.setTag(CONTEXT, 2, EXPLICIT, false);
		addComponent(m_dhMAC);
	}

	public POPOPrivKey(String p_identifier)
	{
		this();
		setIdentifier(p_identifier);
	}
}
