/*
 * ASN.1 SEQUENCE of two Time values, notBefore and notAfter, wrapped in explicit context tags [0]
 * and [1]. The getters return the same component objects the sequence holds, so values set through
 * them end up in the encoding.
 */
package kl.security.pki.crmf;

import kl.security.asn1.Sequence;

public class OptionalValidity extends Sequence
{
	private Time m_notBefore;
	private Time m_notAfter;

	public OptionalValidity()
	{
		m_notBefore = new Time("notBefore");
		m_notBefore.setTag(CONTEXT, 0, EXPLICIT, true);
		addComponent(m_notBefore);
		m_notAfter = new Time("notAfter");
		m_notAfter.setTag(CONTEXT, 1, EXPLICIT, true);
		addComponent(m_notAfter);
	}

	public OptionalValidity(String p_identifier)
	{
		this();
		setIdentifier(p_identifier);
	}

	/**
	 * @return Returns the notAfter.
	 */
	public Time getNotAfter()
	{
		return m_notAfter;
	}

	/**
	 * @return Returns the notBefore.
	 */
	public Time getNotBefore()
	{
		return m_notBefore;
	}

}
