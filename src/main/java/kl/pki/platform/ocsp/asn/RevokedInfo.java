/*
 * Models RevokedInfo as two components registered in wire order: a mandatory revocation time, then
 * an optional reason under an explicit [0] tag. CertStatus.setCertStatus fills both through the
 * getters before it picks this alternative.
 */
package kl.pki.platform.ocsp.asn;

import kl.security.asn1.GeneralizedTime;
import kl.security.asn1.Sequence;
import kl.security.pki.x509.CRLReason;

/**
 * When and why a certificate was revoked.
 *
 * <pre>
 *     RevokedInfo ::= SEQUENCE {
 *         revocationTime              GeneralizedTime,
 *         revocationReason    [0]     EXPLICIT CRLReason OPTIONAL }
 * </pre>
 */
public class RevokedInfo extends Sequence
{
	private GeneralizedTime mRevocationTime;
	private CRLReason mRevocationReason;

	public RevokedInfo()
	{
		mRevocationTime = new GeneralizedTime("revocationTime");
		addComponent(mRevocationTime);
		mRevocationReason = new CRLReason("revocationReason");
		// The true flag marks the reason optional, so a null value, which setCertStatus writes
		// when no reason code is given, is left out of the encoding.
		mRevocationReason.setTag(CONTEXT, 0, EXPLICIT, true);
		addComponent(mRevocationReason);
	}

	public RevokedInfo(String identifier)
	{
		this();
		setIdentifier(identifier);
	}

	public GeneralizedTime getRevocationTime()
	{
		return mRevocationTime;
	}

	public CRLReason getRevocationReason()
	{
		return mRevocationReason;
	}
}
