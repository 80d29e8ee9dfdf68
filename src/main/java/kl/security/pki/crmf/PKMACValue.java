/*
 * SEQUENCE of a PBMAlgorithmIdentifier, whose parameters are a PBMParameter, followed by the value
 * as a bit string, in the order the components are added.
 */
package kl.security.pki.crmf;

import kl.security.asn1.BitString;
import kl.security.asn1.Sequence;

public class PKMACValue extends Sequence
{

	private PBMAlgorithmIdentifier m_algId;
	private BitString m_value;

	public PKMACValue()
	{
		m_algId = new PBMAlgorithmIdentifier("algId");
		addComponent(m_algId);

		m_value = new BitString("value");
		addComponent(m_value);
	}

	public PKMACValue(String p_identifier)
	{
		this();
		setIdentifier(p_identifier);
	}
}
