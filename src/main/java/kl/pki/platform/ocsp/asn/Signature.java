/*
 * Builds the request-signature SEQUENCE from three components registered in wire order: the
 * algorithm, the signature bits, then an optional list of certificates. OCSPRequest holds one as
 * its optionalSignature under its own [0] EXPLICIT tag.
 */
package kl.pki.platform.ocsp.asn;

import kl.security.asn1.BitString;
import kl.security.asn1.Sequence;
import kl.security.asn1.SequenceOf;
import kl.security.pki.x509.AlgorithmIdentifier;
import kl.security.pki.x509.Certificate;

/**
 * The optional signature of an OCSP request.
 *
 * <pre>
 *     Signature ::= SEQUENCE {
 *         signatureAlgorithm      AlgorithmIdentifier,
 *         signature               BIT STRING,
 *         certs               [0] EXPLICIT SEQUENCE OF Certificate OPTIONAL }
 * </pre>
 */
public class Signature extends Sequence
{
	private AlgorithmIdentifier mSignatureAlgorithm;
	private BitString mSignature;
	private SequenceOf mCerts;

	public Signature()
	{
		mSignatureAlgorithm = new AlgorithmIdentifier("signatureAlgorithm");
		addComponent(mSignatureAlgorithm);
		mSignature = new BitString("signature");
		addComponent(mSignature);
		mCerts = new SequenceOf("certs");
		// Each element is decoded as a Certificate, and the true flag marks the list optional, so
		// a signature that carries no certificates is still valid.
		mCerts.setComponentClass(Certificate.class);
		mCerts.setTag(CONTEXT, 0, EXPLICIT, true);
		addComponent(mCerts);
	}

	public Signature(String identifier)
	{
		this();
		setIdentifier(identifier);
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
