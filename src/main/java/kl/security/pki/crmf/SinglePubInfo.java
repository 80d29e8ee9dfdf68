/*
 * SEQUENCE of a pubMethod integer and an optional GeneralName pubLocation. Each entry in the
 * pubInfos list of PKIPublicationInfo takes this shape.
 */
package kl.security.pki.crmf;

import kl.security.asn1.AsnInteger;
import kl.security.asn1.Sequence;
import kl.security.pki.x509.GeneralName;

public class SinglePubInfo extends Sequence
{
	private AsnInteger m_pubMethod;
	private GeneralName m_pubLocation;

	public SinglePubInfo()
	{
		m_pubMethod = new AsnInteger("pubMethod");
		addComponent(m_pubMethod);
		m_pubLocation = new GeneralName("pubLocation");
		m_pubLocation.setOptional(true);
		addComponent(m_pubLocation);
	}

	public SinglePubInfo(String p_identifier)
	{
		this();
		setIdentifier(p_identifier);
	}

}
