/*
 * ASN.1 SEQUENCE describing a user in a fixed order: an integer ID, printable-string subject and
 * issuer DNs, a PIN octet string and an optional extension octet string. The getters return the
 * component objects themselves, so callers read and fill values through them.
 */
package kl.security.pki.custom;

import kl.security.asn1.AsnInteger;
import kl.security.asn1.OctetString;
import kl.security.asn1.PrintableString;
import kl.security.asn1.Sequence;

public class UserInfo extends Sequence
{
	private AsnInteger m_userID;
	private PrintableString m_userDN;
	private PrintableString m_issuerDN;
	private OctetString m_pin;
	private OctetString m_extInfo;

	public UserInfo()
	{
		m_userID = new AsnInteger("userID");
		addComponent(m_userID);

		m_userDN = new PrintableString("userDN");
		addComponent(m_userDN);

		m_issuerDN = new PrintableString("issuerDN");
		addComponent(m_issuerDN);

		m_pin = new OctetString("pin");
		addComponent(m_pin);

		m_extInfo = new OctetString("extInfo");
		// Only this last component is optional, so an encoding may end right after pin.
		m_extInfo.setOptional(true);
		addComponent(m_extInfo);
	}

	public UserInfo(String identifier)
	{
		this();
		setIdentifier(identifier);
	}
	
	public AsnInteger getUserID(){
		return m_userID;
	}
	public PrintableString getUserDN(){
		return m_userDN;
	}
	public PrintableString getIssuerDN(){
		return m_issuerDN;
	}
	public OctetString getPin(){
		return m_pin;
	}
	public OctetString getExtInfo(){
		return m_extInfo;
	}	
	
}
