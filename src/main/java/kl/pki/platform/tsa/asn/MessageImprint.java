package kl.pki.platform.tsa.asn;

import kl.security.asn1.OctetString;
import kl.security.asn1.Sequence;
import kl.security.pki.x509.AlgorithmIdentifier;

/**
 * The hash of the data to be time-stamped, with its algorithm.
 *
 * <pre>
 *     MessageImprint ::= SEQUENCE {
 *         hashAlgorithm                AlgorithmIdentifier,
 *         hashedMessage                OCTET STRING }
 * </pre>
 */
public class MessageImprint extends Sequence
{
	private AlgorithmIdentifier mHashAlgorithm;
	private OctetString mHashedMessage;

	public MessageImprint()
	{
		mHashAlgorithm = new AlgorithmIdentifier("hashAlgorithm");
		addComponent(mHashAlgorithm);
		mHashedMessage = new OctetString("hashedMessage");
		addComponent(mHashedMessage);
	}

	public MessageImprint(String identifier)
	{
		this();
		setIdentifier(identifier);
	}

	public AlgorithmIdentifier getHashAlgorithm()
	{
		return mHashAlgorithm;
	}

	public OctetString getHashedMessage()
	{
		return mHashedMessage;
	}
}
