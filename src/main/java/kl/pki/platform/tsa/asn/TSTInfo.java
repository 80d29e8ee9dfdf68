package kl.pki.platform.tsa.asn;

import kl.security.asn1.AsnBoolean;
import kl.security.asn1.AsnInteger;
import kl.security.asn1.DecodeTag;
import kl.security.asn1.GeneralizedTime;
import kl.security.asn1.ObjectIdentifier;
import kl.security.asn1.Sequence;
import kl.security.pki.x509.Extensions;
import kl.security.pki.x509.GeneralName;

/**
 * The time-stamp token info, carried as eContent of type id-ct-TSTInfo in the token's SignedData.
 *
 * <pre>
 *     TSTInfo ::= SEQUENCE  {
 *         version                      INTEGER  { v1(1) },
 *         policy                       TSAPolicyId,
 *         messageImprint               MessageImprint,
 *         serialNumber                 INTEGER,
 *         genTime                      GeneralizedTime,
 *         accuracy                     Accuracy                 OPTIONAL,
 *         ordering                     BOOLEAN             DEFAULT FALSE,
 *         nonce                        INTEGER                  OPTIONAL,
 *         tsa                          [0] GeneralName          OPTIONAL,
 *         extensions                   [1] IMPLICIT Extensions   OPTIONAL  }
 * </pre>
 *
 * A tag on a CHOICE is always explicit, so tsa is [0] EXPLICIT.
 */
public class TSTInfo extends Sequence
{
	private Version mVersion;
	private ObjectIdentifier mPolicy;
	private MessageImprint mMessageImprint;
	private AsnInteger mSerialNumber;
	private GeneralizedTime mGenTime;
	private Accuracy mAccuracy;
	private AsnBoolean mOrdering;
	private AsnInteger mNonce;
	private GeneralName mTsa;
	private Extensions mExtensions;

	public TSTInfo()
	{
		mVersion = new Version("version");
		addComponent(mVersion);
		mPolicy = new ObjectIdentifier("policy");
		addComponent(mPolicy);
		mMessageImprint = new MessageImprint("messageImprint");
		addComponent(mMessageImprint);
		mSerialNumber = new AsnInteger("serialNumber");
		addComponent(mSerialNumber);
		mGenTime = new GeneralizedTime("genTime");
		addComponent(mGenTime);
		mAccuracy = new Accuracy("accuracy");
		mAccuracy.setOptional(true);
		addComponent(mAccuracy);
		// Tag matching compares numbers only, so [1] extensions would be taken for an absent
		// ordering (UNIVERSAL 1); this ordering also checks the class.
		mOrdering = new AsnBoolean("ordering") {
			public boolean matchTag(DecodeTag tag)
			{
				return tag.getTagClass() == getTagClass() && super.matchTag(tag);
			}
		};
		mOrdering.setOptional(true);
		// FALSE is the DEFAULT, so ordering FALSE is left out of the encoding.
		mOrdering.setDefaultValue(Boolean.FALSE);
		addComponent(mOrdering);
		mNonce = new AsnInteger("nonce");
		mNonce.setOptional(true);
		addComponent(mNonce);
		mTsa = new GeneralName("tsa");
		mTsa.setTag(CONTEXT, 0, EXPLICIT, true);
		addComponent(mTsa);
		mExtensions = new Extensions("extensions");
		mExtensions.setTag(CONTEXT, 1, IMPLICIT, true);
		addComponent(mExtensions);
	}

	public TSTInfo(String identifier)
	{
		this();
		setIdentifier(identifier);
	}

	public Version getVersion()
	{
		return mVersion;
	}

	/**
	 * The policy field.
	 */
	public ObjectIdentifier getTSAPolicyId()
	{
		return mPolicy;
	}

	public MessageImprint getMessageImprint()
	{
		return mMessageImprint;
	}

	public AsnInteger getSerialNumber()
	{
		return mSerialNumber;
	}

	public GeneralizedTime getGenTime()
	{
		return mGenTime;
	}

	public Accuracy getAccuracy()
	{
		return mAccuracy;
	}

	public AsnBoolean getOrdering()
	{
		return mOrdering;
	}

	public AsnInteger getNonce()
	{
		return mNonce;
	}

	public GeneralName getTsa()
	{
		return mTsa;
	}

	public Extensions getExtensions()
	{
		return mExtensions;
	}
}
