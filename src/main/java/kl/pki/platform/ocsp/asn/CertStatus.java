package kl.pki.platform.ocsp.asn;

import java.math.BigInteger;
import java.util.Date;

import kl.security.asn1.Choice;
import kl.security.asn1.Null;

/**
 * The status of a certificate in a SingleResponse.
 *
 * <pre>
 *     CertStatus ::= CHOICE {
 *         good        [0]     IMPLICIT NULL,
 *         revoked     [1]     IMPLICIT RevokedInfo,
 *         unknown     [2]     IMPLICIT UnknownInfo }
 *
 *     UnknownInfo ::= NULL
 * </pre>
 *
 * After a decode, getActual() is the very component of the alternative found, so callers may
 * compare it with getGood(), getRevoked() or getUnknown() by identity.
 */
public class CertStatus extends Choice
{
	/**
	 * The three alternatives (UNKOWN is spelt as its callers use it).
	 */
	public enum Status
	{
		GOOD, REVOKED, UNKOWN
	}

	private Null mGood;
	private RevokedInfo mRevoked;
	private Null mUnknown;

	public CertStatus()
	{
		mGood = new Null("good");
		mGood.setTag(CONTEXT, 0, IMPLICIT, false);
		addComponent(mGood);
		mRevoked = new RevokedInfo("revoked");
		mRevoked.setTag(CONTEXT, 1, IMPLICIT, false);
		addComponent(mRevoked);
		mUnknown = new Null("unknown");
		mUnknown.setTag(CONTEXT, 2, IMPLICIT, false);
		addComponent(mUnknown);
	}

	public CertStatus(String identifier)
	{
		this();
		setIdentifier(identifier);
	}

	public Null getGood()
	{
		return mGood;
	}

	public RevokedInfo getRevoked()
	{
		return mRevoked;
	}

	public Null getUnknown()
	{
		return mUnknown;
	}

	/**
	 * Chooses the alternative. For REVOKED the revocation time is set, and the reason when
	 * reasonCode is not null (a null reason leaves revocationReason out); both are ignored for the
	 * other alternatives.
	 */
	public void setCertStatus(Status status, Date revocationTime, Integer reasonCode)
	{
		switch (status)
		{
		case GOOD:
			setActual(mGood);
			break;
		case REVOKED:
			mRevoked.getRevocationTime().setValue(revocationTime);
			mRevoked.getRevocationReason().setValue(
					reasonCode == null ? null : BigInteger.valueOf(reasonCode.intValue()));
			setActual(mRevoked);
			break;
		default:
			setActual(mUnknown);
			break;
		}
	}
}
