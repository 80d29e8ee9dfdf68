package kl.security.pki.crmf;

import kl.security.asn1.AsnInteger;
import kl.security.asn1.Sequence;
import kl.security.pki.x509.GeneralName;

/**
 * CRMF CertId (RFC 4211): names a certificate by its issuer and serial number, as the value of
 * the oldCertID control.
 *
 * <pre>
 *	CertId ::= SEQUENCE {
 *		issuer           GeneralName,
 *		serialNumber     INTEGER }
 * </pre>
 */
public class CertId extends Sequence
{
	private GeneralName m_issuer;
	private AsnInteger m_serialNumber;

	public CertId()
	{
		m_issuer = new GeneralName("issuer");
		addComponent(m_issuer);
		m_serialNumber = new AsnInteger("serialNumber");
		addComponent(m_serialNumber);
	}

	public CertId(String p_identifier)
	{
		this();
		setIdentifier(p_identifier);
	}
}
