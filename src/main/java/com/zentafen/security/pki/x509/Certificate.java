/*
 * Models an X.509 public-key certificate as an ASN.1 structure: an inner ToBeSigned sequence holds
 * the signed fields, and SIGNED supplies the outer algorithm and signature. The constructor
 * installs a ToBeSigned instance, and every field getter casts it back to hand out the live
 * component, so reads and edits go straight into the encoded structure. Convenience methods pull
 * names, validity dates, a chosen extension and the public key from those components.
 * certKoal2Java re-encodes the whole certificate and parses it with the JCA CertificateFactory.
 * The test program decodes a Base64 certificate and extracts its key.
 */
package com.zentafen.security.pki.x509;

import com.zentafen.security.asn1.AsnObject;
import com.zentafen.security.asn1.Null;
import com.zentafen.security.asn1.ObjectIdentifier;
import com.zentafen.security.asn1.OctetString;
import com.zentafen.security.asn1.Sequence;
import com.zentafen.security.pki.x520.Identifiers;
import com.zentafen.security.util.Base64;

import java.io.ByteArrayInputStream;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

public class Certificate extends SIGNED
{
	public class ToBeSigned extends Sequence
	{
		private Version                 mVersion = null;
		private CertificateSerialNumber mSerialNumber = null;
		private AlgorithmIdentifier     mSignature = null;
		private Name                    mIssuer = null;
		private Validity                mValidity = null;
		private Name                    mSubject = null;
		private SubjectPublicKeyInfo    mSubjectPublicKeyInfo = null;
		private UniqueIdentifier        mIssuerUniqueID = null;
		private UniqueIdentifier        mSubjectUniqueID = null;
		private Extensions              mExtensions = null;
		/**
		* Constructs a ToBeSigned object.
		*/
		public ToBeSigned()
		{
			mVersion = new Version("version");
			// Components are added in their encoded order. The version, both unique identifiers
			// and the extensions each get an explicit setTag call, and the version falls back to
			// Version.v1 as its default value.
			mVersion.setTag(128,0,2,false);
			mVersion.setDefaultValue(Version.v1);
			addComponent(mVersion);
			mSerialNumber =
				new CertificateSerialNumber("serialNumber");
			addComponent(mSerialNumber);
			mSignature = new AlgorithmIdentifier("signature");
			addComponent(mSignature);
			mIssuer = new Name("issuer");
			addComponent(mIssuer);
			mValidity = new Validity("validity");
			addComponent(mValidity);
			mSubject = new Name ("subject");
			addComponent(mSubject);
			mSubjectPublicKeyInfo =
				new SubjectPublicKeyInfo("subjectPublicKeyInfo");
			addComponent(mSubjectPublicKeyInfo);
			mIssuerUniqueID = new UniqueIdentifier("issuerUniqueID");
			mIssuerUniqueID.setTag(128,1,1,true);
			addComponent(mIssuerUniqueID);
			mSubjectUniqueID = new UniqueIdentifier("subjectUniqueID");
			mSubjectUniqueID.setTag(128,2,1,true);
			addComponent(mSubjectUniqueID);
			mExtensions = new Extensions("extensions");
			mExtensions.setTag(128,3,2,true);
			addComponent(mExtensions);
		}

		/**
		* Constructs a ToBeSigned object with the specified identifier.
		* @param identifier Identifier
		*/
		public ToBeSigned(String identifier)
		{
			this();
			setIdentifier(identifier);
		}
	}

	public Certificate()
	{
		// Every getter below casts getToBeSigned() to ToBeSigned, so the to-be-signed part must
		// stay of this type.
		setToBeSigned(new ToBeSigned("tbs"));
	}

	public Certificate(String identifier)
	{
		this();
		setIdentifier(identifier);
	}

    /**
	* Sets the algorithm identifier to be used to sign this SIGNED object.
	* @param algid Algoritm identifier
	* @param params Algorithm parameters
	*/
	public void setAlgorithmIdentifierValues (
			ObjectIdentifier algid, AsnObject params)
	{
		// After the superclass sets the outer algorithm, the same OID is copied into the tbs
		// signature field so both agree; a null params is stored as an explicit NULL.
		super.setAlgorithmIdentifierValues(algid,params);
		getToBeSignedSignature().getAlgorithm().copy(algid);
		if (params == null)
			getToBeSignedSignature().getParameters().
								setActual(new Null("null"));
		else
			getToBeSignedSignature().getParameters().setActual(params);
	}
	

	public Version getVersion()
	{
		return ((ToBeSigned)getToBeSigned()).mVersion;
	}

	public CertificateSerialNumber getSerialNumber()
	{
		return ((ToBeSigned)getToBeSigned()).mSerialNumber;
	}

	public AlgorithmIdentifier getToBeSignedSignature()
	{
		return ((ToBeSigned)getToBeSigned()).mSignature ;
	}

	public Name getIssuer()
	{
		return ((ToBeSigned)getToBeSigned()).mIssuer;
	}

	public Validity getValidity()
	{
		return ((ToBeSigned)getToBeSigned()).mValidity;
	}

	public Name getSubject()
	{
		return ((ToBeSigned)getToBeSigned()).mSubject;
	}

	public SubjectPublicKeyInfo getSubjectPublicKeyInfo()
	{
		return ((ToBeSigned)getToBeSigned()).mSubjectPublicKeyInfo;
	}

	public UniqueIdentifier getIssuerUniqueID()
	{
		return ((ToBeSigned)getToBeSigned()).mIssuerUniqueID;
	}

	public UniqueIdentifier getSubjectUniqueID()
	{
		return ((ToBeSigned)getToBeSigned()).mSubjectUniqueID;
	}

	public Extensions getExtensions()
	{
		return ((ToBeSigned)getToBeSigned()).mExtensions;
	}

	public String getSubjectCommonName()
	{
		// Identifiers.touch() runs before an Identifiers constant is read, here and in the two
		// name getters below. The value is then looked up in the subject Name by that attribute
		// type.
		Identifiers.touch();
		return getSubject().getAttributeValue(Identifiers.commonName);
	}

	public String getSubjectEmailAddress()
	{
		Identifiers.touch();
		return getSubject().getAttributeValue(Identifiers.rsaEmailAddr);
	}

	public String getIssuerCommonName()
	{
		Identifiers.touch();
		return getIssuer().getAttributeValue(Identifiers.commonName);
	}

	public Date getValidFromValue()
	{
		// The cast assumes notBefore holds a java.util.Date; getValidToValue assumes the same for
		// notAfter.
		return (Date)getValidity().getNotBefore().getValue();
	}

	public Date getValidToValue()
	{
		return (Date)getValidity().getNotAfter().getValue();
	}

	/**
	 * Returns the extnValue of the first extension whose extnID equals oid, so a repeated OID
	 * yields only its first entry; null when none match or the list is empty.
	 */
	public OctetString getExtension(ObjectIdentifier oid)
	{
		Extensions exts = getExtensions();
		for (int i = 0; i < exts.getComponentCount(); i++)
		{
			Extension ext = exts.getExtension(i);
			if (ext.getExtnID().equals(oid))
				return ext.getExtnValue();
		}
		return null;
	}

	public PublicKey getPublicKey ()
	{
		return getSubjectPublicKeyInfo().getPublicKey();
	}
	  /**
	   * Round-trips through DER: encode() serialises this certificate and the platform X.509
	   * CertificateFactory parses the bytes. Any failure, in encoding or in parsing, returns null
	   * instead of throwing, so callers must check for null.
	   */
	  public X509Certificate certKoal2Java ()
	  {
	    try
	    {
	      CertificateFactory certfact =
	          CertificateFactory.getInstance ("X.509");
	      return (X509Certificate) certfact.
	          generateCertificate (
	          new ByteArrayInputStream (this.encode ()));
	    }
	    catch (Exception ex)
	    {
	      return null;
	    }
	  }
		/**
		* Test program.
		* @param arg arg
		*/

	static public void main (String[] arg)
	{
	    String strvalue = "MIICjjCCAfegAwIBAgIMFRwT3giuL5YpM4tNMA0GCSqGSIb3DQEBBQUAMDsxCzAJBgNVBAYTAkNOMQwwCgYDVQQKEwNQS0kxDTALBgNVBAsTBEtPQUwxDzANBgNVBAMTBlRFU1RDQTAeFw0wMzEwMjAxMDE0MzBaFw0wNTEwMTkxMDE0MzBaMF4xGDAWBgNVBAMTDzY2MDIwOTg3NjU0MzIxMDENMAsGA1UEKhMEa2luZzEXMBUGA1UEARMONjYwMjY2NjYwOTg3MDMxCzAJBgNVBAYTAkNOMQ0wCwYDVQQUEwQzMjM0MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDMgyyzSjfD+MG6plBsYV0GWgzt/abUG1Qb+NNwrsdBlnt7GJT1mhiT/Qf31itJR5kGojbTssrvxgu6BH8QqU613P9QB05VISUvmOCh1YYGXW6YHJQgKGW++pxsfryIlcn4o2wILLoZxjoeue6NAIJ+kx6gkAecy3I4U1rjYeHXGQIDAQABo3QwcjBwBgNVHR8EaTBnMGWgY6BhpF8wXTEQMA4GA1UEChMHYWJjdGVzdDEcMBoGA1UECxMTQ1JMRGlzdHJpYnV0ZVBvaW50czEPMA0GA1UECxMGVEVTVENBMRowGAYDVQQDExFlbnRpdHlpZDdncm91cGlkMDANBgkqhkiG9w0BAQUFAAOBgQAdNEEq3dv8m0nu96TN6k7ETMa45gf+bdNS4x9p6pvEUHxS7Y3fYl/IszsARhK5Le7ZBxxPanA+J/X/DMNba7JS7io/aOf6xUOJLOvNh5FrryVMAhN0DHofnwbUH4uyNk0ljLS0x8M0cNAbCzaHI+an6V0YIfm1ekt0a74f537mzQ==";
      Certificate cert2 = new Certificate ();

      try{
          // decode fills the empty certificate from the DER bytes, and getPublicKey then builds
          // the key from subjectPublicKeyInfo. Success is printed only when that key is non-null.
          cert2.decode(Base64.decode(strvalue.getBytes()));
          PublicKey key = cert2.getPublicKey ();
          if(key != null){
              System.out.println("Get Key success");
          }
      }catch (Exception ex)
      {
        ex.printStackTrace ();
      }
	}
}
