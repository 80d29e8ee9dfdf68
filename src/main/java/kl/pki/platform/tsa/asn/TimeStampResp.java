package kl.pki.platform.tsa.asn;

import kl.security.asn1.Sequence;
import kl.security.pki.cmp.PKIStatusInfo;

/**
 * Time-stamp response (RFC 3161); the token is present only when the status is granted or
 * grantedWithMods.
 *
 * <pre>
 *     TimeStampResp ::= SEQUENCE  {
 *         status                  PKIStatusInfo,
 *         timeStampToken          TimeStampToken     OPTIONAL  }
 * </pre>
 */
public class TimeStampResp extends Sequence
{
	private PKIStatusInfo mStatus;
	private TimeStampToken mTimeStampToken;

	public TimeStampResp()
	{
		mStatus = new PKIStatusInfo("status");
		addComponent(mStatus);
		mTimeStampToken = new TimeStampToken("timeStampToken");
		mTimeStampToken.setOptional(true);
		addComponent(mTimeStampToken);
	}

	public TimeStampResp(String identifier)
	{
		this();
		setIdentifier(identifier);
	}

	public PKIStatusInfo getStatus()
	{
		return mStatus;
	}

	public TimeStampToken getTimeStampToken()
	{
		return mTimeStampToken;
	}
}
