package kl.pki.platform.ocsp.asn;

import kl.security.asn1.GeneralizedTime;
import kl.security.asn1.Sequence;
import kl.security.pki.x509.Extensions;

/**
 * The status of one certificate in a basic OCSP response.
 *
 * <pre>
 *     SingleResponse ::= SEQUENCE {
 *         certID                       CertID,
 *         certStatus                   CertStatus,
 *         thisUpdate                   GeneralizedTime,
 *         nextUpdate         [0]       EXPLICIT GeneralizedTime OPTIONAL,
 *         singleExtensions   [1]       EXPLICIT Extensions OPTIONAL }
 * </pre>
 */
public class SingleResponse extends Sequence
{
	private CertID mCertID;
	private CertStatus mCertStatus;
	private GeneralizedTime mThisUpdate;
	private GeneralizedTime mNextUpdate;
	private Extensions mSingleExtensions;

	/**
	 * Public, because the responses list creates its elements with newInstance when it decodes.
	 */
	public SingleResponse()
	{
		mCertID = new CertID("certID");
		addComponent(mCertID);
		mCertStatus = new CertStatus("certStatus");
		addComponent(mCertStatus);
		mThisUpdate = new GeneralizedTime("thisUpdate");
		addComponent(mThisUpdate);
		// Left out of the encoding while its value is null.
		mNextUpdate = new GeneralizedTime("nextUpdate");
		mNextUpdate.setTag(CONTEXT, 0, EXPLICIT, true);
		addComponent(mNextUpdate);
		mSingleExtensions = new Extensions("singleExtensions");
		mSingleExtensions.setTag(CONTEXT, 1, EXPLICIT, true);
		addComponent(mSingleExtensions);
	}

	public SingleResponse(String identifier)
	{
		this();
		setIdentifier(identifier);
	}

	public CertID getCertID()
	{
		return mCertID;
	}

	public CertStatus getCertStatus()
	{
		return mCertStatus;
	}

	public GeneralizedTime getThisUpdate()
	{
		return mThisUpdate;
	}

	public GeneralizedTime getNextUpdate()
	{
		return mNextUpdate;
	}

	public Extensions getSingleExtensions()
	{
		return mSingleExtensions;
	}
}
