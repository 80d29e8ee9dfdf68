package kl.pki.platform.ocsp.asn;

import kl.security.asn1.OctetString;
import kl.security.asn1.Sequence;
import kl.security.pki.x509.AlgorithmIdentifier;
import kl.security.pki.x509.CertificateSerialNumber;

/**
 * Identifies the certificate whose status is asked or answered.
 *
 * <pre>
 *     CertID ::= SEQUENCE {
 *         hashAlgorithm       AlgorithmIdentifier,
 *         issuerNameHash      OCTET STRING, -- Hash of issuer's DN
 *         issuerKeyHash       OCTET STRING, -- Hash of issuer's public key
 *         serialNumber        CertificateSerialNumber }
 * </pre>
 */
public class CertID extends Sequence
{
	private AlgorithmIdentifier mHashAlgorithm;
	private OctetString mIssuerNameHash;
	private OctetString mIssuerKeyHash;
	private CertificateSerialNumber mSerialNumber;

	public CertID()
	{
		mHashAlgorithm = new AlgorithmIdentifier("hashAlgorithm");
		addComponent(mHashAlgorithm);
		mIssuerNameHash = new OctetString("issuerNameHash");
		addComponent(mIssuerNameHash);
		mIssuerKeyHash = new OctetString("issuerKeyHash");
		addComponent(mIssuerKeyHash);
		mSerialNumber = new CertificateSerialNumber("serialNumber");
		addComponent(mSerialNumber);
	}

	public CertID(String identifier)
	{
		this();
		setIdentifier(identifier);
	}

	public AlgorithmIdentifier getHashAlgorithm()
	{
		return mHashAlgorithm;
	}

	public OctetString getIssuerNameHash()
	{
		return mIssuerNameHash;
	}

	public OctetString getIssuerKeyHash()
	{
		return mIssuerKeyHash;
	}

	public CertificateSerialNumber getSerialNumber()
	{
		return mSerialNumber;
	}
}
