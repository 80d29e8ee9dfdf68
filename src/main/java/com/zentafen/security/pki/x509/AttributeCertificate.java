/*
 * Models a signed attribute certificate as an ASN.1 structure. An inner sequence holds the signed
 * fields, and the outer class wraps it with a signature algorithm and value through SIGNED. The
 * constructor installs an AttributeCertificateInfo as the to-be-signed part, and each getter casts
 * that part back to reach one live field. Callers therefore fill or read the certificate by
 * changing the returned objects rather than replacing them. setAlgorithmIdentifierValues keeps the
 * outer algorithm and the inner signature field in step. The test program builds a certificate
 * field by field, then decodes a Base64 DER value into a second instance and edits its roles.
 */
package com.zentafen.security.pki.x509;

import com.zentafen.security.asn1.AsnInteger;
import com.zentafen.security.asn1.AsnObject;
import com.zentafen.security.asn1.IA5String;
import com.zentafen.security.asn1.Null;
import com.zentafen.security.asn1.ObjectIdentifier;
import com.zentafen.security.asn1.OctetString;
import com.zentafen.security.asn1.Sequence;
import com.zentafen.security.pki.acrmf.Attributes;
import com.zentafen.security.util.Base64;

import java.math.BigInteger;

public class AttributeCertificate extends SIGNED
{
	/**
	 * Holds the signed fields of the attribute certificate. The constructor adds the components in
	 * the order they are laid out in the encoded sequence, so reordering the addComponent calls
	 * changes both what encode writes and what decode expects.
	 */
	public class AttributeCertificateInfo extends Sequence 
	{
		
		private AttCertVersion          m_version = null;
		private Holder                  m_holder = null;
		private AttCertIssuer           m_issuer = null;
		private AlgorithmIdentifier     m_signature = null;
		private CertificateSerialNumber m_serialNumber = null;
		private AttCertValidityPeriod   m_attrCertValidityPeriod = null;
		private Attributes              m_attribute = null;
		private UniqueIdentifier          m_issuerUniqueID = null;
		private Extensions              m_extensions = null;
		
		public AttributeCertificateInfo()
		{
			m_version = new AttCertVersion("version");
			addComponent(m_version);

			m_holder = new Holder("Holder");
			addComponent(m_holder); 

			m_issuer = new AttCertIssuer("AttCertIssuer");
			addComponent(m_issuer); 

			m_signature = new AlgorithmIdentifier("AlgorithmIdentifier");
			addComponent(m_signature); 

			m_serialNumber = new CertificateSerialNumber("CertificateSerialNumber");
			addComponent(m_serialNumber); 

			m_attrCertValidityPeriod = new AttCertValidityPeriod("AttCertValidityPeriod");
			addComponent(m_attrCertValidityPeriod); 

			m_attribute = new Attributes("attributes");
			addComponent(m_attribute); 

			m_issuerUniqueID = new UniqueIdentifier("UniqueIdentifier");
			// Only the issuer unique identifier and the extensions are marked optional, so an
			// encoding may leave them out; none of the seven components before them is marked
			// optional here.
			m_issuerUniqueID.setOptional(true);
			addComponent(m_issuerUniqueID);

			m_extensions = new Extensions("extensions"); 
			m_extensions.setOptional(true);
			addComponent(m_extensions); 
		}
		
		public AttributeCertificateInfo(String identifier)
		{
			// Runs the default constructor first so every component exists before the sequence is
			// named.
			this();
			setIdentifier(identifier);
		}	
	}
	
	public AttributeCertificate()
	{
		// Every getter below relies on this: each casts getToBeSigned() to
		// AttributeCertificateInfo, so replacing it with another type through setToBeSigned would
		// make them throw ClassCastException.
		setToBeSigned(new AttributeCertificateInfo ("AttributeCertificateInfo"));
	}
	
	public AttributeCertificate (String identifier)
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
	// The superclass records the algorithm for the outer signature. The lines after it copy the
	// same OID and parameters into the signature field inside the signed part, so the two
	// identifiers match. A null params is stored as an explicit ASN.1 NULL rather than left unset.
	super.setAlgorithmIdentifierValues(algid,params);
	getToBeSignedSignature().getAlgorithm().copy(algid);
	if (params == null)
		getToBeSignedSignature().getParameters().
							setActual(new Null("null"));
	else
		getToBeSignedSignature().getParameters().setActual(params);
}



  /**
   * Returns the field object held in the info sequence itself, so setting values on it changes
   * what encode produces; each getter below works the same way on its own field.
   */
  public AlgorithmIdentifier getToBeSignedSignature()
  {
    return ((AttributeCertificateInfo)getToBeSigned()).m_signature ;
  }
  
  public AttCertVersion getAttCertVersion()
  {
    return ((AttributeCertificateInfo)getToBeSigned()).m_version;
  }
  
  public Holder getHolder()
  {
	return ((AttributeCertificateInfo)getToBeSigned()).m_holder;
  }
  
  public AttCertIssuer getAttCertIssuer()
  {
	return ((AttributeCertificateInfo)getToBeSigned()).m_issuer;
  }
  
  public CertificateSerialNumber getSerialNumber()
  {
	return ((AttributeCertificateInfo)getToBeSigned()).m_serialNumber;
  }
  
  public AttCertValidityPeriod getAttCertValidityPeriod()
  {
	return ((AttributeCertificateInfo)getToBeSigned()).m_attrCertValidityPeriod;
  }
  
  
  public Attributes getAttribute() 
  {
	return ((AttributeCertificateInfo)getToBeSigned()).m_attribute;
  }
  
  public UniqueIdentifier  getIssuerUniqueID()
  {
	return ((AttributeCertificateInfo)getToBeSigned()).m_issuerUniqueID;
  }
  
  public Extensions getExtensions()
  {
	return ((AttributeCertificateInfo)getToBeSigned()).m_extensions;
  }
  
  public java.util.Date getValidFromValue ()
  {
    // The cast assumes the notBefore time holds a java.util.Date; getValidToValue makes the same
    // assumption for notAfter.
    return (java.util.Date)getAttCertValidityPeriod().getNotBefore().getValue();
  }
  public java.util.Date getValidToValue ()
  {
    return (java.util.Date)getAttCertValidityPeriod().getNotAfter().getValue();
  }
  /**
   * Walks the extensions by index and returns the extnValue of the first entry whose extnID equals
   * oid. If an OID occurs twice, only the first is seen. The result is null when nothing matches,
   * including when the list is empty.
   */
  public OctetString getExtension (ObjectIdentifier oid)
  {
    Extensions exts = getExtensions();
    for (int i = 0; i < exts.getComponentCount (); i++)
    {
      Extension ext = exts.getExtension (i);
      if (ext.getExtnID ().equals (oid))
        return ext.getExtnValue ();
    }
    return null;
  }
  


	/**
	* Test program.
	* @param arg arg
	*/
	static public void main (String[] arg)
	{
		  // Each part is built as a standalone object and then copied into the certificate's own
		  // field through the getters, rather than the field being replaced.
		  AttributeCertificate cert = new AttributeCertificate ("attrcert");
	
		  //attributecertificate 
			cert.getAttCertVersion().setValue(AsnInteger.makeValue("1"));
			cert.getSerialNumber().setValue(BigInteger.valueOf(123));
		  
			//set algorithmid id values
			AlgorithmIdentifier m_signature = new AlgorithmIdentifier();
			ObjectIdentifier oid = new ObjectIdentifier ("sha1WithRSAEncryption");
			oid.setValue ("1.2.840.113549.1.1.5");
			m_signature.getAlgorithm ().copy (oid);
			m_signature.getParameters ().setActual (new Null ("null"));
			// This copy fills only the signature field inside the signed part;
			// setAlgorithmIdentifierValues further down sets it again and also fills the outer
			// identifier.
			cert.getToBeSignedSignature().copy(m_signature);

			//value date valid
			java.util.Date notbefore =null;
			java.util.Date notafter = null;

			java.util.Calendar cal = java.util.Calendar.getInstance();
			notbefore = new java.util.Date(System.currentTimeMillis());
			cal.setTime(notbefore);
			cal.add(java.util.Calendar.DATE,0);
		    notbefore = cal.getTime();
			// notAfter ends up 120 calendar days after notBefore at the same time of day; for
			// example, a start on day D at 10:00 gives an end on day D+120 at 10:00.
			cal.add(java.util.Calendar.DATE,120);
		    notafter  = cal.getTime();
			
			AttCertValidityPeriod acvp = new AttCertValidityPeriod("test");
			acvp.getNotBefore().setValue(notbefore);
			acvp.getNotAfter().setValue(notafter);
			cert.getAttCertValidityPeriod().getNotAfter().copy(acvp.getNotAfter());
			cert.getAttCertValidityPeriod().getNotBefore().copy(acvp.getNotBefore());			

		  GeneralName gn = new  GeneralName("gn");
		  // setActual selects the directoryName alternative of the GeneralName choice, and the RDN
		  // string is then parsed into that name with PrintableString values.
		  gn.setActual(gn.getDirectoryName());
		   gn.getDirectoryName().addRDNs("CN=test,O=examplecorp,OU=examplecorp","PrintableString");

			IssuerSerial is = new IssuerSerial("IssuerSerial");
		    is.getIssuer().addComponent(gn);
			is.getSerial().setValue(BigInteger.valueOf(123));

			Holder hd = new Holder("Holder");
			// The holder names its base certificate by issuer name plus serial number, both taken
			// from the IssuerSerial built above.
			hd.getBaseCertificateID().copy(is); 

			cert.getHolder().copy(hd);

		GeneralName issuerdn = new  GeneralName("issuercn");
		  issuerdn.setActual(issuerdn.getDirectoryName());
		   issuerdn.getDirectoryName().addRDNs("CN=test","PrintableString");

		AttCertIssuer aci = new AttCertIssuer("AttCertIssuer");
		// Selects the v2Form alternative of the issuer choice, then adds the issuer directory name
		// to its issuerName list.
		aci.setActual(aci.getV2Form());
		aci.getV2Form().getIssuerName().addComponent(issuerdn);
		cert.getAttCertIssuer().copy(aci);
		
		  Attributes attrs = new Attributes("Attributes");
		   IA5String roleName = new IA5String();
		   roleName.setValue("DAU123456789");

		  attrs.addRole(roleName);

		  cert.getAttribute().copy(attrs);

		  CRLDistributionPoints crl = new CRLDistributionPoints("crl");

		   DistributionPoint dp = new DistributionPoint("dp");
		   
		  	gn = new  GeneralName("gn");
			String crlstring = "";
			crlstring = "CN=test,O=examplecorp";
		  gn.getDirectoryName().addRDNs(crlstring,"PrintableString");
		  gn.setActual( gn.getDirectoryName());
		  // The distribution point's choice is set to fullName, which then receives the directory
		  // name built just above.
		  dp.getDistributionPoint().setActual(dp.getDistributionPoint().getFullName());
		   dp.getDistributionPoint().getFullName().addComponent(gn);
    
		  crl.addComponent ( dp);

		  Extensions m_extensions = new Extensions("sdfsdf");
		  
		  Extension ext = new Extension (Identifiers.id_ce_cRLDistributionPoints.toString());

		  ext.getExtnID().setValue(Identifiers.id_ce_cRLDistributionPoints.toString());

		   // The extension is marked non-critical, and its value is the DER encoding of the CRL
		   // distribution points. If encode throws, the extension is still added below without a
		   // value set.
		   ext.getCritical().setValue(new Boolean(false));

		   byte[] crlvalue = null;
			try
			{
			  crlvalue = crl.encode ();
			  ext.setExtValue(crlvalue);
			}
			catch (Exception ee)
			{
			  }
			
			m_extensions.addComponent(ext);
			CRLDistributionPoints ddd = new CRLDistributionPoints("test");
			
			cert.getExtensions().copy(m_extensions);
			
    ObjectIdentifier oid2 = new ObjectIdentifier ("sha1WithRSAEncryption");
    oid2.setValue ("1.2.840.113549.1.1.5");
    // Sets the outer algorithm identifier and the one inside the signed part to the same OID with
    // an explicit NULL parameter.
    cert.setAlgorithmIdentifierValues (oid, new Null ("null"));


		String value = "MIIDeTCCAuICAQIwggF+oHMwY6RhMF8xFTATBgNVBAMeDGg8XBQAQwBBi8FOZjEVMBMGA1UECh4MZXBbV4vBTmZOLV/DMQ8wDQYDVQQHHgZOCm13XgIxDzANBgNVBAgeBk4KbXdeAjENMAsGA1UEBh4EAEMATgIMPKo/XmPLAVAiqq8/oYHbpIHYMIHVMSkwJwYJKoZIhvcNAQkBHhoAdQBzAGUAcgBAAG0AYQBpAGwALgBuAGUAdDEnMCUGA1UEAx4eADEAOQAyAC4AMQA2ADgALgAxADAAMQAuADEAMQAxMQ0wCwYDVQQLHgQASQBUMSswKQYDVQQKHiIAWQBvAHUAcgAgAE8AcgBnAGEAbgBpAHoAYQB0AGkAbwBuMRkwFwYDVQQHHhAAUwBoAGEAbgBnAEgAYQBpMRkwFwYDVQQIHhAAUwBoAGEAbgBnAGgAYQBpMQ0wCwYDVQQGHgQAQwBOoikKAQAwDQYJKoZIhvcNAQEFBQADFQCBPMyCV1J3Gp8tCRqlXtavbmzxiKBhMF+kXTBbMQ0wCwYDVQQGHgQAQwBOMQ8wDQYDVQQIHgZOCm13XgIxDzANBgNVBAceBk4KbXdeAjEPMA0GA1UECh4GAFAASwBJMRcwFQYDVQQDHg4ATgBlAHcAUwBPAEEANTANBgkqhkiG9w0BAQUFAAIMJK7HihXqFSj6bHrXMCIYDzIwMDQwNDE0MDYzNTIzWhgPMjAwNDA4MDMwNjM1MjNaMEAwCwYDVQQDMQQeAgAxMAsGA1UEKjEEHgIAMTALBgNVBAwxBB4CADEwFwYJKoZIhvcNAQkBMQoeCAAxAEAAMQAxMHUwcwYDVR0fAQEABGkwZzBloGOgYaRfMF0xDzANBgNVBAoTBmtvYWxjYTEcMBoGA1UECxMTQ1JMRGlzdHJpYnV0ZVBvaW50czEQMA4GA1UECxMHTmV3U09BNTEaMBgGA1UEAxMRZW50aXR5aWQ4Z3JvdXBpZDAwDQYJKoZIhvcNAQEFBQADgYEAhjULEu0O+GlCRUA+KPGiViAyQaxpa+iKEjPcy2nt7esTHk45ZtQOOe5/as4mvPeVNUXrpNPGFZBaf+kh3FLvvl591Da4q4/wjge28/NpQgCrtAwGCyRCeOfZiVHyJNjqHQERP/Z6vLAA96ch2ztPbTqrJUiAMutSCgZdeNH1zDk=";
	
		
		cert.setTraceEnable(true);

		// try to decode the der encode in the  case;

		AttributeCertificate cert2 = new AttributeCertificate ("cert2");
		AttCertIssuer ac = new AttCertIssuer ("AttCertIssuer2");
		
		try
		{
		  // The Base64 text is turned into DER bytes and parsed into cert2, replacing its freshly
		  // constructed fields. A parse failure, or a role array too short for index 0 or 1, ends
		  // in the catch below, which prints the stack trace.
		  cert2.decode( Base64.decode(value.getBytes()));
		  
		  System.out.println("the bc is :"+cert2.getAttribute().getRole()[0].toString());
		  
		   IA5String roleName2 = new IA5String();
		   roleName2.setValue("TDAU123456789");

		   // The new role is added to the attributes decoded from the DER value, and the print
		   // below reads the role array at position 1.
		   cert2.getAttribute().addRole(roleName2);
		  
		   System.out.println("the bc is :"+ cert2.getAttribute().getRole()[1].toString());
		}
		catch (Exception ex)
		{
		  ex.printStackTrace ();
		}
		
		// Printed whether or not decoding succeeded, since the catch above does not rethrow.
		System.out.println ("Everything is ok");
	}
	
}
