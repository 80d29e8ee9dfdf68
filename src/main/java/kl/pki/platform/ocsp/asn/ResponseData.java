package kl.pki.platform.ocsp.asn;

import kl.security.asn1.GeneralizedTime;
import kl.security.asn1.Sequence;
import kl.security.asn1.SequenceOf;
import kl.security.pki.x509.Extensions;

/**
 * The signed part of a basic OCSP response.
 *
 * <pre>
 *     ResponseData ::= SEQUENCE {
 *         version              [0] EXPLICIT Version DEFAULT v1,
 *         responderID              ResponderID,
 *         producedAt               GeneralizedTime,
 *         responses                SEQUENCE OF SingleResponse,
 *         responseExtensions   [1] EXPLICIT Extensions OPTIONAL }
 * </pre>
 */
public class ResponseData extends Sequence
{
	private Version mVersion;
	private ResponderID mResponderID;
	private GeneralizedTime mProducedAt;
	private SequenceOf mResponses;
	private Extensions mResponseExtensions;

	public ResponseData()
	{
		mVersion = new Version("version");
		mVersion.setTag(CONTEXT, 0, EXPLICIT, false);
		// v1 is the DEFAULT, so a version set to v1 is left out of the encoding.
		mVersion.setDefaultValue(Version.v1);
		addComponent(mVersion);
		mResponderID = new ResponderID("responderID");
		addComponent(mResponderID);
		mProducedAt = new GeneralizedTime("producedAt");
		addComponent(mProducedAt);
		mResponses = new SequenceOf("responses");
		mResponses.setComponentClass(SingleResponse.class);
		addComponent(mResponses);
		mResponseExtensions = new Extensions("responseExtensions");
		mResponseExtensions.setTag(CONTEXT, 1, EXPLICIT, true);
		addComponent(mResponseExtensions);
	}

	public ResponseData(String identifier)
	{
		this();
		setIdentifier(identifier);
	}

	public Version getVersion()
	{
		return mVersion;
	}

	public ResponderID getResponderID()
	{
		return mResponderID;
	}

	public GeneralizedTime getProducedAt()
	{
		return mProducedAt;
	}

	public SequenceOf getResponses()
	{
		return mResponses;
	}

	public Extensions getResponseExtensions()
	{
		return mResponseExtensions;
	}
}
