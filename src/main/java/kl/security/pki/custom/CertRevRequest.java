/*
 * ASN.1 SEQUENCE wrapping a single X.509 certificate named certificate; RecoverRequest embeds it
 * as its first component.
 */
package kl.security.pki.custom;

import kl.security.asn1.Sequence;
import kl.security.pki.x509.Certificate;

public class CertRevRequest extends Sequence
{
	private Certificate m_certificate;

	public CertRevRequest()
	{
		m_certificate = new Certificate("certificate");
		addComponent(m_certificate);
	}

	public CertRevRequest(String identifier)
	{
		this();
		setIdentifier(identifier);
	}

	public Certificate getCertificate()
	{
		return m_certificate; 
	}
}
