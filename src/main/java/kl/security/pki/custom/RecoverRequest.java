/*
 * ASN.1 SEQUENCE of a CertRevRequest followed by a PKCS#10 certification request, encoded and
 * decoded in that order.
 */
package kl.security.pki.custom;

import kl.security.asn1.Sequence;
import kl.security.pki.pkcs10.CertificationRequest;

public class RecoverRequest extends Sequence
{
	private CertRevRequest m_certRevReq;
	private CertificationRequest m_signCertReq;

	public RecoverRequest()
	{
		m_certRevReq = new CertRevRequest("certRevReq");
		addComponent(m_certRevReq);

		m_signCertReq = new CertificationRequest("signCertReq");
		// As in EscrowRequest, the request sits under an explicit context tag [0], which separates
		// it from the untagged first component.
		m_signCertReq.setTag(CONTEXT, 0x00, EXPLICIT, true);
		addComponent(m_signCertReq);
	}

	public RecoverRequest(String identifier)
	{
		this();
		setIdentifier(identifier);
	}

	public CertRevRequest getCertRevReq()
	{
		return m_certRevReq;
	}

	public CertificationRequest getSignCertReq()
	{
		return m_signCertReq;
	}
}
