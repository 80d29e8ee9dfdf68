/*
 * Sequence pairing a digest algorithm identifier with the digest octet string, added in that
 * order. Both components exist from construction and are filled by decoding or through the
 * getters.
 */
package kl.security.pki.pkcs7;

import kl.security.asn1.Sequence;

public class DigestInfo extends Sequence
{
	private DigestAlgorithmIdentifier mDigestAlgorithm;
	private Digest mDigest;

	public DigestInfo()
	{
		mDigestAlgorithm = new DigestAlgorithmIdentifier("digestAlgorithm");
		addComponent(mDigestAlgorithm);
		mDigest = new Digest("digest");
		addComponent(mDigest);
	}

	public DigestInfo(String name)
	{
		this();
		setIdentifier(name);
	}

	public DigestAlgorithmIdentifier getDigestAlgorithm()
	{
		return mDigestAlgorithm;
	}

	public Digest getDigest()
	{
		return mDigest;
	}
}
