/*
 * Builds the ASN.1 shape of a CRMF certificate request message as a sequence of three components,
 * added in the order the schema lists them: the request itself, an optional proof of possession,
 * and optional registration info whose elements decode as AttributeTypeAndValue.
 */
package kl.security.pki.crmf;

import kl.security.asn1.Sequence;
import kl.security.asn1.SequenceOf;
import kl.security.pki.custom.AttributeTypeAndValue;

/**
 * CRMF certificate request message (RFC 4211).
 *
 * <pre>
 *	CertReqMsg ::= SEQUENCE {
 *		certReq   CertRequest,
 *		popo      ProofOfPossession  OPTIONAL,
 *		regInfo   SEQUENCE SIZE(1..MAX) OF AttributeTypeAndValue OPTIONAL }
 * </pre>
 */
public class CertReqMsg extends Sequence
{
	private CertRequest m_certReq;
	private ProofOfPossession m_popo;
	private SequenceOf m_regInfo;

	public CertReqMsg()
	{
		m_certReq = new CertRequest("certReq");
		addComponent(m_certReq);

		m_popo = new ProofOfPossession("popo");
		m_popo.setOptional(true);
		addComponent(m_popo);

		m_regInfo = new SequenceOf("regInfo");
		// Every regInfo element is created as an AttributeTypeAndValue, the same element class
		// that Controls uses.
		m_regInfo.setComponentClass(AttributeTypeAndValue.class);
		m_regInfo.setOptional(true);
		addComponent(m_regInfo);
	}

	public CertReqMsg(String p_identifier)
	{
		this();
		setIdentifier(p_identifier);
	}

	public CertRequest getCertReq()
	{
		return m_certReq;
	}

	public ProofOfPossession getPopo()
	{
		return m_popo;
	}

	public SequenceOf getRegInfo()
	{
		return m_regInfo;
	}
}
