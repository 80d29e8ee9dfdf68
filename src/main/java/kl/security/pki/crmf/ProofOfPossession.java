package kl.security.pki.crmf;

import kl.security.asn1.Choice;
import kl.security.asn1.Null;

/**
 * keyEncipherment and keyAgreement are both POPOPrivKey. Only their context tags [2] and [3] tell
 * them apart in an encoding.
 */
public class ProofOfPossession extends Choice
{

	private Null m_raVerified;
	private POPOSigningKey m_signature;
	private POPOPrivKey m_keyEncipherment; // [2]  POPOPrivKey,
	private POPOPrivKey m_keyAgreement; //[3]  POPOPrivKey

	/**
	 * 根据CRMF制定的数据结构：
	 * 
	 * 	ProofOfPossession 数据类型 的解析。
	 * 	ProofOfPossession::= CHOICE {
	 *		raVerified        [0] Null,
	 *		-- used if the RA has already verified that the requester is in
	 *		-- possession of the private key
	 *		signature         [1] POPOSigningKey, 
	 *		keyEncipherment   [2] POPOPrivKey,
	 *  	keyAgreement      [3] POPOPrivKey
	 * 	}
	 */
	public ProofOfPossession()
	{
		// Tags [0] to [3] follow the CHOICE definition above. Each alternative must keep a
		// distinct tag.
		m_raVerified = new Null("raVerified");
		m_raVerified.setTag(CONTEXT, 0x00, EXPLICIT, false);
		addComponent(m_raVerified);

		m_signature = new POPOSigningKey("signature");
		m_signature.setTag(CONTEXT, 0x01, EXPLICIT, false);
		addComponent(m_signature);

		m_keyEncipherment = new POPOPrivKey("keyEncipherment");
		m_keyEncipherment.setTag(CONTEXT, 0x02, EXPLICIT, false);
		addComponent(m_keyEncipherment);

		m_keyAgreement = new POPOPrivKey("keyAgreement");
		m_keyAgreement.setTag(CONTEXT, 0x03, EXPLICIT, false);
		addComponent(m_keyAgreement);
	}

	public ProofOfPossession(String p_identifier)
	{
		this();
		setIdentifier(p_identifier);
	}

	/**
	 * @return Returns the keyAgreement.
	 */
	public POPOPrivKey getKeyAgreement()
	{
		return m_keyAgreement;
	}
	/**
	 * @return Returns the keyEncipherment.
	 */
	public POPOPrivKey getKeyEncipherment()
	{
		return m_keyEncipherment;
	}
	/**
	 * @return Returns the raVerified.
	 */
	public Null getRaVerified()
	{
		return m_raVerified;
	}
	/**
	 * @return Returns the signature.
	 */
	public POPOSigningKey getSignature()
	{
		return m_signature;
	}
}
