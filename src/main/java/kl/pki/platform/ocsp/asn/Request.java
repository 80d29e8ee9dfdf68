package kl.pki.platform.ocsp.asn;

import kl.security.asn1.Sequence;
import kl.security.pki.x509.Extensions;

/**
 * One entry of an OCSP request list.
 *
 * <pre>
 *     Request ::= SEQUENCE {
 *         reqCert                     CertID,
 *         singleRequestExtensions [0] EXPLICIT Extensions OPTIONAL }
 * </pre>
 */
public class Request extends Sequence
{
	private CertID mReqCert;
	private Extensions mSingleRequestExtensions;

	/**
	 * Public, because the request list creates its elements with newInstance when it decodes.
	 */
	public Request()
	{
		mReqCert = new CertID("reqCert");
		addComponent(mReqCert);
		mSingleRequestExtensions = new Extensions("singleRequestExtensions");
		mSingleRequestExtensions.setTag(CONTEXT, 0, EXPLICIT, true);
		addComponent(mSingleRequestExtensions);
	}

	public Request(String identifier)
	{
		this();
		setIdentifier(identifier);
	}

	public CertID getReqCert()
	{
		return mReqCert;
	}

	public Extensions getSingleRequestExtensions()
	{
		return mSingleRequestExtensions;
	}
}
