package kl.security.pki.crmf;

import kl.security.asn1.AsnInteger;
import kl.security.asn1.Sequence;
import kl.security.pki.x509.Extensions;
import kl.security.pki.x509.Name;
import kl.security.pki.x509.SignatureAlgorithmIdentifier;
import kl.security.pki.x509.SubjectPublicKeyInfo;
import kl.security.pki.x509.UniqueIdentifier;
import kl.security.pki.x509.Version;

/**
 * CRMF certificate template (RFC 4211): the certificate fields a requester asks for. Every field
 * is optional. The tags are implicit, except for the two Names, which are a CHOICE and so are
 * tagged explicitly.
 *
 * <pre>
 *	CertTemplate ::= SEQUENCE {
 *		version      [0] Version               OPTIONAL,
 *		serialNumber [1] INTEGER               OPTIONAL,
 *		signingAlg   [2] AlgorithmIdentifier   OPTIONAL,
 *		issuer       [3] Name                  OPTIONAL,
 *		validity     [4] OptionalValidity      OPTIONAL,
 *		subject      [5] Name                  OPTIONAL,
 *		publicKey    [6] SubjectPublicKeyInfo  OPTIONAL,
 *		issuerUID    [7] UniqueIdentifier      OPTIONAL,
 *		subjectUID   [8] UniqueIdentifier      OPTIONAL,
 *		extensions   [9] Extensions            OPTIONAL }
 * </pre>
 */
public class CertTemplate extends Sequence
{
	private Version m_version;
	private AsnInteger m_serialNumber;
	private SignatureAlgorithmIdentifier m_signingAlg;
	private Name m_issuer;
	private OptionalValidity m_validity;
	private Name m_subject;
	private SubjectPublicKeyInfo m_publicKey;
	private UniqueIdentifier m_issuerUID;
	private UniqueIdentifier m_subjectUID;
	private Extensions m_extensions;

	public CertTemplate()
	{
		m_version = new Version("version");
		m_version.setTag(CONTEXT, 0, IMPLICIT, true);
		addComponent(m_version);

		m_serialNumber = new AsnInteger("serialNumber");
		m_serialNumber.setTag(CONTEXT, 1, IMPLICIT, true);
		addComponent(m_serialNumber);

		m_signingAlg = new SignatureAlgorithmIdentifier("signingAlg");
		m_signingAlg.setTag(CONTEXT, 2, IMPLICIT, true);
		addComponent(m_signingAlg);

		m_issuer = new Name("issuer");
		m_issuer.setTag(CONTEXT, 3, EXPLICIT, true);
		addComponent(m_issuer);

		m_validity = new OptionalValidity("validity");
		m_validity.setTag(CONTEXT, 4, IMPLICIT, true);
		addComponent(m_validity);

		m_subject = new Name("subject");
		m_subject.setTag(CONTEXT, 5, EXPLICIT, true);
		addComponent(m_subject);

		m_publicKey = new SubjectPublicKeyInfo("publicKey");
		m_publicKey.setTag(CONTEXT, 6, IMPLICIT, true);
		addComponent(m_publicKey);

		m_issuerUID = new UniqueIdentifier("issuerUID");
		m_issuerUID.setTag(CONTEXT, 7, IMPLICIT, true);
		addComponent(m_issuerUID);

		m_subjectUID = new UniqueIdentifier("subjectUID");
		m_subjectUID.setTag(CONTEXT, 8, IMPLICIT, true);
		addComponent(m_subjectUID);

		m_extensions = new Extensions("extensions");
		m_extensions.setTag(CONTEXT, 9, IMPLICIT, true);
		addComponent(m_extensions);
	}

	public CertTemplate(String p_identifier)
	{
		this();
		setIdentifier(p_identifier);
	}

	public Version getVersion()
	{
		return m_version;
	}

	public AsnInteger getSerialNumber()
	{
		return m_serialNumber;
	}

	public SignatureAlgorithmIdentifier getSigningAlg()
	{
		return m_signingAlg;
	}

	public Name getIssuer()
	{
		return m_issuer;
	}

	public OptionalValidity getValidity()
	{
		return m_validity;
	}

	public Name getSubject()
	{
		return m_subject;
	}

	public SubjectPublicKeyInfo getPublicKey()
	{
		return m_publicKey;
	}

	public UniqueIdentifier getIssuerUID()
	{
		return m_issuerUID;
	}

	public UniqueIdentifier getSubjectUID()
	{
		return m_subjectUID;
	}

	public Extensions getExtensions()
	{
		return m_extensions;
	}
}
