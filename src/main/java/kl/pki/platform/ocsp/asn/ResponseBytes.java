package kl.pki.platform.ocsp.asn;

import kl.security.asn1.ObjectIdentifier;
import kl.security.asn1.OctetString;
import kl.security.asn1.Sequence;

/**
 * The typed body of a successful OCSP response; for id-pkix-ocsp-basic the octets are the DER of
 * a BasicOCSPResponse.
 *
 * <pre>
 *     ResponseBytes ::= SEQUENCE {
 *         responseType   OBJECT IDENTIFIER,
 *         response       OCTET STRING }
 * </pre>
 */
public class ResponseBytes extends Sequence
{
	private ObjectIdentifier mResponseType;
	private OctetString mResponse;

	public ResponseBytes()
	{
		mResponseType = new ObjectIdentifier("responseType");
		addComponent(mResponseType);
		mResponse = new OctetString("response");
		addComponent(mResponse);
	}

	public ResponseBytes(String identifier)
	{
		this();
		setIdentifier(identifier);
	}

	public ObjectIdentifier getResponseType()
	{
		return mResponseType;
	}

	public OctetString getResponse()
	{
		return mResponse;
	}
}
