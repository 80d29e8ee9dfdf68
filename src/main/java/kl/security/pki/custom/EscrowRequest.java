/*
 * ASN.1 SEQUENCE holding one PKCS#10 certification request as its only component.
 */
package kl.security.pki.custom;

import kl.security.asn1.Sequence;
import kl.security.pki.pkcs10.CertificationRequest;

public class EscrowRequest extends Sequence
{
	private CertificationRequest m_signCertReq;

	public EscrowRequest()
	{
		m_signCertReq = new CertificationRequest("certSignReq");
		// Encodes the request inside an explicit context-specific tag [0] rather than under its
		// own universal SEQUENCE tag alone.
		m_signCertReq.setTag(CONTEXT, 0x00, EXPLICIT, true);
		addComponent(m_signCertReq);
	}

	public EscrowRequest(String identifier)
	{
		this();
		setIdentifier(identifier);
	}

	public CertificationRequest getCertSignReq()
	{
		return m_signCertReq;
	}

}
