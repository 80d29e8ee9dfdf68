/*
 * ASN.1 SEQUENCE holding one CRMF certificate request message named caReq; AttributeTypeAndValue
 * creates it when the type is the CA certificate request OID.
 */
package kl.security.pki.custom;

import kl.security.asn1.Sequence;
import kl.security.pki.crmf.CertReqMsg;

public class CACertReq extends Sequence
{
	private CertReqMsg m_caReq;

	public CACertReq()
	{
		m_caReq = new CertReqMsg("caReq");
		addComponent(m_caReq);
	}

	public CACertReq(String identifier)
	{
		this();
		setIdentifier(identifier);
	}

	public CertReqMsg getCaReq()
	{
		return m_caReq;
	}
}
