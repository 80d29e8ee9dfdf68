package kl.pki.platform.tsa.asn;

import kl.security.asn1.AsnInteger;
import kl.security.asn1.Sequence;

/**
 * How far the time in a TSTInfo may be off; fields left unset are absent.
 *
 * <pre>
 *     Accuracy ::= SEQUENCE {
 *         seconds        INTEGER              OPTIONAL,
 *         millis     [0] INTEGER  (1..999)    OPTIONAL,
 *         micros     [1] INTEGER  (1..999)    OPTIONAL  }
 * </pre>
 */
public class Accuracy extends Sequence
{
	private AsnInteger mSeconds;
	private AsnInteger mMillis;
	private AsnInteger mMicros;

	public Accuracy()
	{
		mSeconds = new AsnInteger("seconds");
		mSeconds.setOptional(true);
		addComponent(mSeconds);
		mMillis = new AsnInteger("millis");
		mMillis.setTag(CONTEXT, 0, IMPLICIT, true);
		addComponent(mMillis);
		mMicros = new AsnInteger("micros");
		mMicros.setTag(CONTEXT, 1, IMPLICIT, true);
		addComponent(mMicros);
	}

	public Accuracy(String identifier)
	{
		this();
		setIdentifier(identifier);
	}

	public AsnInteger getSeconds()
	{
		return mSeconds;
	}

	public AsnInteger getMillis()
	{
		return mMillis;
	}

	public AsnInteger getMicros()
	{
		return mMicros;
	}
}
