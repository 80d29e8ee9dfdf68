package com.zentafen.security.pki.x509;

import com.zentafen.security.asn1.Sequence;

/**
 * This class represents a TBSCertList ASN.1 Sequence type, as defined
 * below.
 * <pre>
 * TBSCertList  ::=  SEQUENCE  {
 *        version                 Version OPTIONAL,
 *                                -- if present, shall be v2
 *        signature               AlgorithmIdentifier,
 *        issuer                  Name,
 *        thisUpdate              Time,
 *        nextUpdate              Time OPTIONAL,
 *        revokedCertificates     SEQUENCE OF SEQUENCE  {
 *        		userCertificate         CertificateSerialNumber,
 *        		revocationDate          Time,
 *        		crlEntryExtensions      Extensions OPTIONAL
 *                                      -- if present, shall be v2
 *        			}  OPTIONAL,
 *        crlExtensions           [0]  EXPLICIT Extensions OPTIONAL
 *                                      -- if present, shall be v2
 *        }
 * </pre>
 * <p>
 * Field Names
 * <pre>
 *   version - the X.509 version number.
 *   signature - the AlgorithmIdentifier and parameters used to sign this CRL.
 *   issuer - the Name of the CRL issuer.
 *   thisUpdate - the date this CRL was created.
 *   nextUpdate - the date this CRL is desired to be replaced.
 *   revokedCertificates - a list of the revoked certificates.
 *   crlExtensions - the CRL v2 extensions for this CRL.
 * </pre>
 * 
 * @see CertificateList
 * @see RevokedCertificates
 * @see Extensions
 * @see AlgorithmIdentifier
 * @see Version
 * @see Time
 */
public class TBSCertList extends Sequence
{
	private Version m_version;
	private AlgorithmIdentifier m_signature;
	private Name m_issuer;
	private Time m_thisUpdate;
	private Time m_nextUpdate;
	private RevokedCertificates m_revokedCertificates;
	private Extensions m_crlExtensions;

	public TBSCertList()
	{
		// Components are added in the order of the ASN.1 SEQUENCE above, which fixes that order,
		// so they must not be reordered.
		m_version = new Version("version");
		// version is optional, as in the definition above; when it is present it should mark v2.
		m_version.setOptional(true);
		addComponent(m_version);
		
		m_signature = new AlgorithmIdentifier("signature");
		addComponent(m_signature);
		
		m_issuer = new Name("issuer");
		addComponent(m_issuer);

		m_thisUpdate = new Time("thisUpdate");
		addComponent(m_thisUpdate);
		
		m_nextUpdate = new Time("nextUpdate");
		m_nextUpdate.setOptional(true);
		addComponent(m_nextUpdate);
		
		// The field is typed as RevokedCertificates but holds a RevokedCertificatesEx, and
		// getRevokedCertificates returns that same object.
		m_revokedCertificates = new RevokedCertificatesEx("revokedCertificates");
		m_revokedCertificates.setOptional(true);
		addComponent(m_revokedCertificates);

		m_crlExtensions = new Extensions("crlExtensions");
		m_crlExtensions.setTag(0b10000000, 0, 2, true); // [0] EXPLICIT
		addComponent(m_crlExtensions);
	}

	/**
	 * This builds the same component layout as the no-argument constructor and then gives the
	 * object the supplied identifier.
	 */
	public TBSCertList(String identifier)
	{
		this();
		setIdentifier(identifier);
	}

	/**
	 * Retrieve the value associated with nextUpdate.
	 **/
	public Time getNextUpdate()
	{
		// The getters return the component objects themselves, so changes made through them change
		// this TBSCertList.
		return m_nextUpdate;
	}

	/**
	 * Retrieve the value associated with signature.
	 **/
	public AlgorithmIdentifier getSignature()
	{
		return m_signature;
	}

	/**
	 * Retrieve the value associated with thisUpdate.
	 **/
	public Time getThisUpdate()
	{
		return m_thisUpdate;
	}

	/**
	 * Retrieve the value associated with version.
	 **/
	public Version getVersion()
	{
		return m_version;
	}

	/**
	 * Retrieve the name of the CRL issuer
	 *
	 * @return the issuer Name object.
	 **/
	public Name getIssuer()
	{
		return m_issuer;
	}

	/**
	 * Retrieve the list of revoked certificates.
	 * 
	 * @return the RevokedCertificatesEx object.
	 **/
	public RevokedCertificates getRevokedCertificates()
	{
		return m_revokedCertificates;
	}

	/**
	 * Retrieve the CRL extensions.
	 * 
	 * @return the Extensions object.
	 **/
	public Extensions getCrlExtensions()
	{
		return m_crlExtensions;
	}

}
/* ending: TBSCertList.java */
