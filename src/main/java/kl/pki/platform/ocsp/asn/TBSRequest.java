package kl.pki.platform.ocsp.asn;

import kl.security.asn1.Sequence;
import kl.security.asn1.SequenceOf;
import kl.security.pki.x509.Extensions;
import kl.security.pki.x509.GeneralName;

/**
 * The part of an OCSP request that a requestor signs.
 *
 * <pre>
 *     TBSRequest ::= SEQUENCE {
 *         version             [0] EXPLICIT Version DEFAULT v1,
 *         requestorName       [1] EXPLICIT GeneralName OPTIONAL,
 *         requestList             SEQUENCE OF Request,
 *         requestExtensions   [2] EXPLICIT Extensions OPTIONAL }
 * </pre>
 */
public class TBSRequest extends Sequence
{
	private Version mVersion;
	private GeneralName mRequestorName;
	private SequenceOf mRequestList;
	private Extensions mRequestExtensions;

	public TBSRequest()
	{
		mVersion = new Version("version");
		mVersion.setTag(CONTEXT, 0, EXPLICIT, false);
		// v1 is the DEFAULT, so a version set to v1 is left out of the encoding.
		mVersion.setDefaultValue(Version.v1);
		addComponent(mVersion);
		mRequestorName = new GeneralName("requestorName");
		mRequestorName.setTag(CONTEXT, 1, EXPLICIT, true);
		addComponent(mRequestorName);
		mRequestList = new SequenceOf("requestList");
		mRequestList.setComponentClass(Request.class);
		addComponent(mRequestList);
		mRequestExtensions = new Extensions("requestExtensions");
		mRequestExtensions.setTag(CONTEXT, 2, EXPLICIT, true);
		addComponent(mRequestExtensions);
	}

	public TBSRequest(String identifier)
	{
		this();
		setIdentifier(identifier);
	}

	public Version getVersion()
	{
		return mVersion;
	}

	public GeneralName getRequestorName()
	{
		return mRequestorName;
	}

	public SequenceOf getRequestList()
	{
		return mRequestList;
	}

	public Extensions getRequestExtensions()
	{
		return mRequestExtensions;
	}
}
