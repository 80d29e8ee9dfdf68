/*
 * CHOICE between an untagged UTCTime and an untagged GeneralizedTime, so an encoded value holds
 * just one of the two. OptionalValidity uses it for notBefore and notAfter, and the getters return
 * the component objects themselves.
 */
package kl.security.pki.crmf;

import kl.security.asn1.Choice;
import kl.security.asn1.GeneralizedTime;
import kl.security.asn1.UTCTime;

public class Time extends Choice
{

	private UTCTime m_utcTime;
	private GeneralizedTime m_generalTime;

	public Time()
	{
		m_utcTime = new UTCTime("utcTime");
		addComponent(m_utcTime);
		m_generalTime = new GeneralizedTime("generalTime");
		addComponent(m_generalTime);
	}

	public Time(String p_identifier)
	{
		this();
		setIdentifier(p_identifier);
	}
	/**
	 * @return Returns the generalTime.
	 */
	public GeneralizedTime getGeneralTime()
	{
		return m_generalTime;
	}
	/**
	 * @return Returns the utcTime.
	 */
	public UTCTime getUtcTime()
	{
		return m_utcTime;
	}
}
