/*
 * ASN.1 SEQUENCE OF AttributeTypeAndValue entries with a minimum size of one element.
 */
package kl.security.pki.custom;

import kl.security.asn1.SequenceOf;

public class UserInfoEx extends SequenceOf
{
	public UserInfoEx()
	{
		super();
		setComponentClass(AttributeTypeAndValue.class);
        setMinimumSize(1);
	}

	public UserInfoEx(String identifier)
	{
		this();
		setIdentifier(identifier);
	}
}
