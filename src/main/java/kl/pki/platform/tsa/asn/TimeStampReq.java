package kl.pki.platform.tsa.asn;

import kl.security.asn1.AsnBoolean;
import kl.security.asn1.AsnInteger;
import kl.security.asn1.ObjectIdentifier;
import kl.security.asn1.Sequence;
import kl.security.pki.x509.Extensions;

/**
 * Time-stamp request (RFC 3161, module with IMPLICIT TAGS).
 *
 * <pre>
 *     TimeStampReq ::= SEQUENCE {
 *         version                  INTEGER  { v1(1) },
 *         messageImprint           MessageImprint,
 *         reqPolicy                TSAPolicyId              OPTIONAL,
 *         nonce                    INTEGER                  OPTIONAL,
 *         certReq                  BOOLEAN                  DEFAULT FALSE,
 *         extensions           [0] IMPLICIT Extensions      OPTIONAL }
 *
 *     TSAPolicyId ::= OBJECT IDENTIFIER
 * </pre>
 */
public class TimeStampReq extends Sequence
{
	private Version mVersion;
	private MessageImprint mMessageImprint;
	private ObjectIdentifier mReqPolicy;
	private AsnInteger mNonce;
	private AsnBoolean mCertReq;
	private Extensions mExtensions;

	public TimeStampReq()
	{
		mVersion = new Version("version");
		addComponent(mVersion);
		mMessageImprint = new MessageImprint("messageImprint");
		addComponent(mMessageImprint);
		mReqPolicy = new ObjectIdentifier("reqPolicy");
		mReqPolicy.setOptional(true);
		addComponent(mReqPolicy);
		mNonce = new AsnInteger("nonce");
		mNonce.setOptional(true);
		addComponent(mNonce);
		mCertReq = new AsnBoolean("certReq");
		mCertReq.setOptional(true);
		// FALSE is the DEFAULT, so certReq FALSE is left out of the encoding.
		mCertReq.setDefaultValue(Boolean.FALSE);
		addComponent(mCertReq);
		mExtensions = new Extensions("extensions");
		mExtensions.setTag(CONTEXT, 0, IMPLICIT, true);
		addComponent(mExtensions);
	}

	public TimeStampReq(String identifier)
	{
		this();
		setIdentifier(identifier);
	}

	public Version getVersion()
	{
		return mVersion;
	}

	public MessageImprint getMessageImprint()
	{
		return mMessageImprint;
	}

	/**
	 * The reqPolicy field; its value is null when the request names no policy.
	 */
	public ObjectIdentifier getTsaPolicyId()
	{
		return mReqPolicy;
	}

	public AsnInteger getNonce()
	{
		return mNonce;
	}

	public AsnBoolean getCertReq()
	{
		return mCertReq;
	}

	public Extensions getExtensions()
	{
		return mExtensions;
	}
}
