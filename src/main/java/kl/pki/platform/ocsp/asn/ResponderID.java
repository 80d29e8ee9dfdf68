package kl.pki.platform.ocsp.asn;

import kl.security.asn1.Choice;
import kl.security.asn1.OctetString;
import kl.security.pki.x509.Name;

/**
 * Names the responder, by its name or by the SHA-1 hash of its public key.
 *
 * <pre>
 *     ResponderID ::= CHOICE {
 *         byName   [1] Name,
 *         byKey    [2] KeyHash }
 *
 *     KeyHash ::= OCTET STRING -- SHA-1 hash of responder's public key
 *                              -- (excluding the tag and length fields)
 * </pre>
 *
 * The module uses EXPLICIT TAGS, so both alternatives are explicitly tagged.
 */
public class ResponderID extends Choice
{
	private Name mByName;
	private OctetString mByKey;

	public ResponderID()
	{
		mByName = new Name("byName");
		mByName.setTag(CONTEXT, 1, EXPLICIT, false);
		addComponent(mByName);
		mByKey = new OctetString("byKey");
		mByKey.setTag(CONTEXT, 2, EXPLICIT, false);
		addComponent(mByKey);
	}

	public ResponderID(String identifier)
	{
		this();
		setIdentifier(identifier);
	}

	public Name getByName()
	{
		return mByName;
	}

	public OctetString getByKey()
	{
		return mByKey;
	}
}
