package kl.pki.platform.ocsp.asn;

import kl.security.asn1.Sequence;

/**
 * OCSP request (RFC 6960, module with EXPLICIT TAGS).
 *
 * <pre>
 *     OCSPRequest ::= SEQUENCE {
 *         tbsRequest                  TBSRequest,
 *         optionalSignature   [0]     EXPLICIT Signature OPTIONAL }
 * </pre>
 */
public class OCSPRequest extends Sequence
{
	private TBSRequest mTbsRequest;
	private Signature mOptionalSignature;

	public OCSPRequest()
	{
		mTbsRequest = new TBSRequest("tbsRequest");
		addComponent(mTbsRequest);
		mOptionalSignature = new Signature("optionalSignature");
		mOptionalSignature.setTag(CONTEXT, 0, EXPLICIT, true);
		addComponent(mOptionalSignature);
	}

	public OCSPRequest(String identifier)
	{
		this();
		setIdentifier(identifier);
	}

	public TBSRequest getTbsRequest()
	{
		return mTbsRequest;
	}

	public Signature getOptionalSignature()
	{
		return mOptionalSignature;
	}
}
