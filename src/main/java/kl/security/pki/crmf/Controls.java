package kl.security.pki.crmf;

import kl.security.asn1.SequenceOf;
import kl.security.pki.custom.AttributeTypeAndValue;

/**
 * CRMF registration controls (RFC 4211). Each control value is typed from its OID by the
 * AttributeTypeAndValue of the custom package.
 *
 * <pre>
 *	Controls ::= SEQUENCE SIZE(1..MAX) OF AttributeTypeAndValue
 * </pre>
 */
public class Controls extends SequenceOf
{
	public Controls()
	{
		setComponentClass(AttributeTypeAndValue.class);
	}

	public Controls(String p_identifier)
	{
		this();
		setIdentifier(p_identifier);
	}
}
