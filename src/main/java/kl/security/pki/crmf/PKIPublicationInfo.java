/*
 * SEQUENCE of an action integer followed by an optional pubInfos list whose elements are
 * SinglePubInfo objects.
 */
package kl.security.pki.crmf;

import kl.security.asn1.AsnInteger;
import kl.security.asn1.Sequence;
import kl.security.asn1.SequenceOf;

public class PKIPublicationInfo extends Sequence
{
	private AsnInteger m_action;
	private SequenceOf m_pubInfos;

	public PKIPublicationInfo()
	{
		m_action = new AsnInteger("action");
		addComponent(m_action);
		m_pubInfos = new SequenceOf("pubInfos");
		// Tells the list which class each element of pubInfos belongs to.
		m_pubInfos.setComponentClass(SinglePubInfo.class);
		m_pubInfos.setOptional(true);
		addComponent(m_pubInfos);
	}

	public PKIPublicationInfo(String p_identifier)
	{
		this();
		setIdentifier(p_identifier);
	}

}
