/*
 * Models a CRMF certificate request as a sequence of a request id, a template of the wanted
 * certificate fields, and optional controls, added in the order the schema lists them.
 */
package kl.security.pki.crmf;

import kl.security.asn1.AsnInteger;
import kl.security.asn1.Sequence;

/**
 * CRMF certificate request (RFC 4211).
 *
 * <pre>
 *	CertRequest ::= SEQUENCE {
 *		certReqId     INTEGER,
 *		certTemplate  CertTemplate,
 *		controls      Controls OPTIONAL }
 * </pre>
 */
public class CertRequest extends Sequence
{
	private AsnInteger m_certReqId;
	private CertTemplate m_certTemplate;
	private Controls m_controls;

	public CertRequest()
	{
		m_certReqId = new AsnInteger("certReqId");
		addComponent(m_certReqId);

		m_certTemplate = new CertTemplate("certTemplate");
		addComponent(m_certTemplate);

		// Marked optional, so a request with no registration controls can leave this component
		// out.
		m_controls = new Controls("controls");
		m_controls.setOptional(true);
		addComponent(m_controls);
	}

	public CertRequest(String p_identifier)
	{
		this();
		setIdentifier(p_identifier);
	}

	public AsnInteger getCertReqId()
	{
		return m_certReqId;
	}

	public CertTemplate getCertTemplate()
	{
		return m_certTemplate;
	}

	public Controls getControls()
	{
		return m_controls;
	}
}
