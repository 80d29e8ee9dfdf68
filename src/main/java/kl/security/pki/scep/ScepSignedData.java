/*
 * Models a PKCS #7 SignedData sequence as used by SCEP, with components in a fixed order: version,
 * digest algorithms, optional content info, [0] certificates, [1] CRLs and signer infos. The
 * constructor adds them with addComponent, and that order is the encoding and decoding order.
 * Getters return the component objects themselves, so callers read or fill them in place. The CRL
 * and signer helpers hand counts and indexed access to the underlying lists.
 */
package kl.security.pki.scep;

import java.util.Vector;

import kl.security.asn1.EncodeException;
import kl.security.asn1.Sequence;
import kl.security.asn1.TypeMapper;
import kl.security.pki.pem2.CertificateRevocationList;
import kl.security.pki.pkcs7.CertificateRevocationLists;
import kl.security.pki.pkcs7.ContentInfo;
import kl.security.pki.pkcs7.DigestAlgorithmIdentifiers;
import kl.security.pki.pkcs7.ExtendedCertificatesAndCertificates;
import kl.security.pki.pkcs7.SignerInfo;
import kl.security.pki.pkcs7.SignerInfos;
import kl.security.pki.pkcs7.Version;

public class ScepSignedData extends Sequence
{
	private Version mVersion
    	= new Version( "version" );

	private DigestAlgorithmIdentifiers mDigestAlgorithms;
	
	private ContentInfo mContentInfo;
	
	private ExtendedCertificatesAndCertificates mCertificates;
	
	private CertificateRevocationLists mCrls;
	
	private SignerInfos mSignerInfos;

	public ScepSignedData()
	{
		this.addComponent( mVersion );

		mDigestAlgorithms
			= new DigestAlgorithmIdentifiers( "DigestAlgorithmIdentifiers" );
		this.addComponent( mDigestAlgorithms );
		
		mContentInfo
			= new ContentInfo( "contentInfo" );
		// Optional, so a SignedData without a content info field still decodes.
		mContentInfo.setOptional( true );
		this.addComponent( mContentInfo );
		
		// Anonymous subclass that replaces only the contents octets step and leaves tagging and
		// decoding to ExtendedCertificatesAndCertificates.
		mCertificates
			= new ExtendedCertificatesAndCertificates( "certificates" )
		{
			// encode the certificates in their given order
			@Override
			protected byte[] makeContentsOctets()
				throws EncodeException
			{
				Vector encodings = encodeComponents();
				return catentateComponentEncodings( encodings );
			}
		
		};
		
		// Context-specific class with tag number 0, so certificates read as [0]. The crls
		// field below uses [1] the same way.
		mCertificates.setTag( CONTEXT, 0, IMPLICIT, true );
		this.addComponent( mCertificates );
		
		mCrls
			= new CertificateRevocationLists( "crls" );
		mCrls.setTag( CONTEXT, 1, IMPLICIT, true );
		this.addComponent( mCrls );
		
		mSignerInfos = new SignerInfos( "signerInfos" );
		this.addComponent( mSignerInfos );
	}

	public ScepSignedData( String id )
	{
		this();
		
		this.setIdentifier( id );
	}
	
	/**
	 * Passes the mapper through to the signer infos; no other component in this sequence receives
	 * it.
	 */
	public void setAuthenticatedTypeMapper( TypeMapper t )
	{
		this.mSignerInfos.setAuthenticatedTypeMapper( t );
	}
	
	public Version getVersion()
	{
		return mVersion;
	}
	
	public DigestAlgorithmIdentifiers getDigestAlgorithms()
	{
		return mDigestAlgorithms;
	}
	
	public ContentInfo getContentInfo()
	{
		return mContentInfo;
	}
	
	public ExtendedCertificatesAndCertificates getCertificates()
	{
		return mCertificates;
	}
	
	public CertificateRevocationLists getCrls()
	{
		return mCrls;
	}
	
	public int getCrlCount()
	{
		// Count of CRLs held by the [1] list, zero when none were added or decoded.
		return mCrls.getComponentCount();
	}
	
	public CertificateRevocationList getCrl( int i )
	{
		return mCrls.getCrl( i );
	}
	
	public void addCrl( CertificateRevocationList list )
	{
		mCrls.addComponent( list );
	}
	
	public SignerInfos getSignerInfos()
	{
		return mSignerInfos;
	}
	
	public int getSignerCount()
	{
		// Number of signers, which bounds the valid indices for getSignerInfo.
		return mSignerInfos.getComponentCount();
	}
	
	public SignerInfo getSignerInfo( int i )
	{
		return mSignerInfos.getSignerInfo( i );
	}
}
