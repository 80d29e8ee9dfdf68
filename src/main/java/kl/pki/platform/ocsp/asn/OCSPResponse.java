package kl.pki.platform.ocsp.asn;

import kl.security.asn1.Sequence;

/**
 * OCSP response (RFC 6960). Only a successful response carries responseBytes.
 *
 * <pre>
 *     OCSPResponse ::= SEQUENCE {
 *         responseStatus         OCSPResponseStatus,
 *         responseBytes          [0] EXPLICIT ResponseBytes OPTIONAL }
 * </pre>
 */
public class OCSPResponse extends Sequence
{
	private OCSPResponseStatus mResponseStatus;
	private ResponseBytes mResponseBytes;

	public OCSPResponse()
	{
		mResponseStatus = new OCSPResponseStatus("responseStatus");
		addComponent(mResponseStatus);
		mResponseBytes = new ResponseBytes("responseBytes");
		mResponseBytes.setTag(CONTEXT, 0, EXPLICIT, true);
		addComponent(mResponseBytes);
	}

	public OCSPResponse(String identifier)
	{
		this();
		setIdentifier(identifier);
	}

	public OCSPResponseStatus getResponseStatus()
	{
		return mResponseStatus;
	}

	public ResponseBytes getResponseBytes()
	{
		return mResponseBytes;
	}
}
