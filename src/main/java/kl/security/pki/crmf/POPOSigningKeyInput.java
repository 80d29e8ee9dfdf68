package kl.security.pki.crmf;

import kl.security.asn1.Choice;
import kl.security.asn1.Sequence;
import kl.security.pki.x509.GeneralName;
import kl.security.pki.x509.SubjectPublicKeyInfo;

/**
 * authInfo comes before publicKey, as in the SEQUENCE. The public key here must be the same one as
 * in certReq.
 */
public class POPOSigningKeyInput extends Sequence
{

	private AuthInfo m_authInfo; //CHOICE {
																 //	 sender              [0] GeneralName,
															 //	  -- used only if an authenticated identity has been
															 //	  -- established for the sender (e.g., a DN from a
															 //	  -- previously-issued and currently-valid certificate
														 //	  publicKeyMAC        PKMACValue },
														     //	  -- used if no authenticated GeneralName currently exists for
														     //	  -- the sender; publicKeyMAC contains a password-based MAC
														     //	  -- on the DER-encoded value of publicKey
	private SubjectPublicKeyInfo m_publicKey; //SubjectPublicKeyInfo  -- from CertTemplate

	/**
	 * 对应CRMF字段：POPOSigningKeyInput :: = SEQUENCE { authInfoCHOICE {
	 * sender              [0] GeneralName,
	 *  -- used only if an authenticated identity has been
	 *  -- established for the sender (e.g., a DN from a
	 *  -- previously-issued and currently-valid certificate
	 * publicKeyMAC        PKMACValue },
	 *  -- used if no authenticated GeneralName currently exists for
	 *  -- the sender; publicKeyMAC contains a password-based MAC
	 *  -- on the DER-encoded value of publicKey
	 * publicKey           SubjectPublicKeyInfo  -- from CertTemplate }
	 *
	 */
	public POPOSigningKeyInput()
	{
		// AuthInfo is a non-static inner class, so it can only be created through an enclosing
		// POPOSigningKeyInput instance, as here.
		m_authInfo = new AuthInfo("authInfo");
		addComponent(m_authInfo);

		m_publicKey = new SubjectPublicKeyInfo("publicKey");
		addComponent(m_publicKey);
	}

	public POPOSigningKeyInput(String p_identifier)
	{
		this();
		setIdentifier(p_identifier);
	}

	/**
	 * CHOICE between an authenticated sender name and a password-based MAC over the DER-encoded
	 * publicKey.
	 */
	public class AuthInfo extends Choice
	{
		private GeneralName m_sender;
		private PKMACValue m_publicKeyMAC;

		public AuthInfo()
		{
			m_sender = new GeneralName("sender");
			// Tag [0] separates sender from the untagged publicKeyMAC SEQUENCE when decoding.
			m_sender.setTag(CONTEXT, 0x00, EXPLICIT, false);
			addComponent(m_sender);

			m_publicKeyMAC = new PKMACValue("publicKeyMAC");
			addComponent(m_publicKeyMAC);
		}

		public AuthInfo(String p_identifier)
		{
			this();
			setIdentifier(p_identifier);
		}
		/**
		 * @return Returns the publicKeyMAC.
		 */
		public PKMACValue getPublicKeyMAC()
		{
			return m_publicKeyMAC;
		}
		/**
		 * @return Returns the sender.
		 */
		public GeneralName getSender()
		{
			return m_sender;
		}
	}
	/**
	 * @return Returns the authInfo.
	 */
	public AuthInfo getAuthInfo()
	{
		return m_authInfo;
	}
	
	/**
	 * @return Returns the publicKey.
	 */
	public SubjectPublicKeyInfo getPublicKey()
	{
		return m_publicKey;
	}
}
