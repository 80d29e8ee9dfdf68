package kl.pki.platform.ocsp.asn;

import kl.security.asn1.BitString;
import kl.security.asn1.Sequence;
import kl.security.asn1.SequenceOf;
import kl.security.pki.x509.AlgorithmIdentifier;
import kl.security.pki.x509.Certificate;

/**
 * The basic response type (id-pkix-ocsp-basic); the signature is made over the DER of
 * tbsResponseData.
 *
 * <pre>
 *     BasicOCSPResponse ::= SEQUENCE {
 *         tbsResponseData      ResponseData,
 *         signatureAlgorithm   AlgorithmIdentifier,
 *         signature            BIT STRING,
 *         certs            [0] EXPLICIT SEQUENCE OF Certificate OPTIONAL }
 * </pre>
 */
public class BasicOCSPResponse extends Sequence
{
	private ResponseData mTbsResponseData;
	private AlgorithmIdentifier mSignatureAlgorithm;
	private BitString mSignature;
	private SequenceOf mCerts;

	public BasicOCSPResponse()
	{
		mTbsResponseData = new ResponseData("tbsResponseData");
		addComponent(mTbsResponseData);
		mSignatureAlgorithm = new AlgorithmIdentifier("signatureAlgorithm");
		addComponent(mSignatureAlgorithm);
		mSignature = new BitString("signature");
		addComponent(mSignature);
		mCerts = new SequenceOf("certs");
		mCerts.setComponentClass(Certificate.class);
		mCerts.setTag(CONTEXT, 0, EXPLICIT, true);
		addComponent(mCerts);
	}

	public BasicOCSPResponse(String identifier)
	{
		this();
		setIdentifier(identifier);
	}

	public ResponseData getTbsResponseData()
	{
		return mTbsResponseData;
	}

	public AlgorithmIdentifier getSignatureAlgorithm()
	{
		return mSignatureAlgorithm;
	}

	public BitString getSignature()
	{
		return mSignature;
	}

	public SequenceOf getCerts()
	{
		return mCerts;
	}
}
