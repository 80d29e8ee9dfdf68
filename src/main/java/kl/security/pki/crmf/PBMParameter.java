/*
 * SEQUENCE of four components in this fixed order: a salt octet string, the mOwf digest algorithm
 * identifier, an iteration count integer and the mMac digest algorithm identifier. The order of
 * the addComponent calls sets the order of the fields in the encoding.
 */
package kl.security.pki.crmf;

import kl.security.asn1.AsnInteger;
import kl.security.asn1.OctetString;
import kl.security.asn1.Sequence;
import kl.security.pki.pkcs7.DigestAlgorithmIdentifier;

public class PBMParameter extends Sequence
{
	private OctetString	mSalt;
	private DigestAlgorithmIdentifier	mOwf;
	private AsnInteger mIterationCount;
	private DigestAlgorithmIdentifier mMac;

	public PBMParameter()
	{
		mSalt = new OctetString("algId");
		addComponent(mSalt);
		mOwf = new DigestAlgorithmIdentifier("mOwf");
		addComponent(mOwf);
		mIterationCount = new AsnInteger("mIterationCount");
		addComponent(mIterationCount);
		mMac = new DigestAlgorithmIdentifier("mMac");
		addComponent(mMac);
	}

	public PBMParameter(String p_identifier)
	{
		this();
		setIdentifier(p_identifier);
	}
}
