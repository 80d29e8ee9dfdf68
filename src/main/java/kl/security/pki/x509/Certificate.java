package kl.security.pki.x509;

import java.io.ByteArrayInputStream;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

import kl.security.asn1.AsnObject;
import kl.security.asn1.Null;
import kl.security.asn1.ObjectIdentifier;
import kl.security.asn1.OctetString;
import kl.security.asn1.Sequence;
import kl.security.pki.x520.Identifiers;
import kl.security.util.Base64;

/**
 * X.509 Certificate. The ASN1 notation for a certificate is as follows:
 *
 * <pre>
 *     Certificate ::= SIGNED{ToBeSigned}
 *
 *     ToBeSigned ::= SEQUENCE {
 *         version         [0] Version DEFAULT v1,
 *         serialNumber             CertificateSerialNumber,
 *         signature                AlgorithmIdentifier,
 *         issuer                   Name,
 *         validity                 Validity,
 *         subject                  Name,
 *         subjectPublicKeyInfo     SubjectPublicKeyInfo,
 *         issuerUniqueID    [1]    IMPLICIT UniqueIdentifier OPTIONAL,
 *                                  -- if present, version must be v2 or v3
 *         subjectUniqueID   [2]    IMPLICIT UniqueIdentifier OPTIONAL,
 *                                  -- if present, version must be v2 or v3
 *         extensions        [3]    Extensions OPTIONAL
 *                                  -- if present, version must be v3
 *     }
 *
 *     Version  ::=  INTEGER  {  v1(0), v2(1), v3(2)  }
 *
 *     CertificateSerialNumber  ::=  INTEGER
 *
 *     Validity ::= SEQUENCE {
 *         notBefore      Time,
 *         notAfter       Time
 *     }
 *
 *     Time ::= CHOICE {
 *         utcTime        UTCTime,
 *         generalTime    GeneralizedTime
 *     }
 *
 *     UniqueIdentifier  ::=  BIT STRING
 *
 *     SubjectPublicKeyInfo  ::=  SEQUENCE  {
 *         algorithm            AlgorithmIdentifier,
 *         subjectPublicKey     BIT STRING
 *     }
 *
 *     Extensions  ::=  SEQUENCE OF Extension
 *
 *     Extension  ::=  SEQUENCE  {
 *         extnID      OBJECT IDENTIFIER,
 *         critical    BOOLEAN DEFAULT FALSE,
 *         extnValue   OCTET STRING
 *                     -- contains a DER encoding of a value
 *                     -- of the type registered for use with
 *                     -- the extnId object identifier value
 *     }
 * </pre>
 *
 */
public class Certificate
         extends SIGNED {

// SUBCLASSES

   /**
    * What needs to be signed in a Certificate. Refer to the comments for the
    * Certificate class to understand how this class used.
    */
   public class ToBeSigned
            extends Sequence {
      /**
       * Each field keeps the component instance added to the sequence, so the getters below return
       * the live parts that are encoded and decoded.
       */
      private Version mVersion;
      private CertificateSerialNumber mSerialNumber;
      private SignatureAlgorithmIdentifier mSignature;
      private Name mIssuer;
      private Validity mValidity;
      private Name mSubject;
      private SubjectPublicKeyInfo mSubjectPublicKeyInfo;
      private UniqueIdentifier mIssuerUniqueID;
      private UniqueIdentifier mSubjectUniqueID;
      private Extensions mExtensions;

      /**
       * Components are added in the order of ToBeSigned in the class notation, and that order is
       * the order they are encoded in. Do not reorder or insert components.
       */
      public ToBeSigned() {
         mVersion = new Version("version");
         // The context-specific class and number 0 give version its [0] tag.
         mVersion.setTag(CONTEXT, 0, EXPLICIT,
                  false);
         // When no version is set, the component falls back to v1, which is the DEFAULT in the
         // notation.
         mVersion.setDefaultValue(Version.v1);
         addComponent(mVersion);

         mSerialNumber = new CertificateSerialNumber("serialNumber");
         addComponent(mSerialNumber);

         mSignature = new SignatureAlgorithmIdentifier("signature");
         addComponent(mSignature);

         mIssuer = new Name("issuer");
         addComponent(mIssuer);

         mValidity = new Validity("validity");
         addComponent(mValidity);

         mSubject = new Name("subject");
         addComponent(mSubject);

         mSubjectPublicKeyInfo = new SubjectPublicKeyInfo("subjectPublicKeyInfo");
         addComponent(mSubjectPublicKeyInfo);

         // The notation marks the two unique identifiers IMPLICIT. They are the only components in
         // this sequence tagged IMPLICIT rather than EXPLICIT.
         mIssuerUniqueID = new UniqueIdentifier("issuerUniqueID");
         mIssuerUniqueID.setTag(CONTEXT, 1, IMPLICIT,
                  true);
         addComponent(mIssuerUniqueID);

         mSubjectUniqueID = new UniqueIdentifier("subjectUniqueID");
         mSubjectUniqueID.setTag(CONTEXT, 2, IMPLICIT,
                  true);
         addComponent(mSubjectUniqueID);

         mExtensions = new Extensions("extensions");
         // Extensions carry context tag [3]. The notation only allows them in a v3 certificate.
         mExtensions.setTag(CONTEXT, 3, EXPLICIT, true);
         addComponent(mExtensions);
      }

      /**
       * Constructs with an identifier.
       *
       * @param identifier The identifier.
       */
      public ToBeSigned(final String identifier) {
         this();
         setIdentifier(identifier);
      }
   } // end of class

// CONSTRUCTORS

   /**
    * Constructs with no parameters.
    */
   public Certificate() {
      // The getters below cast getToBeSigned() to ToBeSigned. Replacing it with any other type
      // makes them throw ClassCastException.
      setToBeSigned(new ToBeSigned("tbs"));
   }

   /**
    * Constructs with an identifier.
    *
    * @param identifier The identifier.
    */
   public Certificate(final String identifier) {
      this();
      setIdentifier(identifier);
   }

// METHODS

   /**
    * Sets the values of signature algorithm identifiers for this Certificate
    * object.
    *
    * @param algid Algorithm identifier for the signature algorithm.
    * @param params Algorithm parameters for the signature algorithm.
    */
   @Override
   public void setAlgorithmIdentifierValues(final ObjectIdentifier algid,
            final AsnObject params) {
      // The outer algorithm identifier and the signature field inside ToBeSigned must name the
      // same algorithm, so both are set from the same algid.
      super.setAlgorithmIdentifierValues(algid, params);
      getToBeSignedSignature().getAlgorithm().copy(algid);

      // A null params is stored in the inner field as an explicit ASN.1 NULL rather than left
      // unset.
      if (params == null) {
         getToBeSignedSignature().getParameters().setActual(new Null("null"));
      }
      else {
         getToBeSignedSignature().getParameters().setActual(params);
      }
   }

   /**
    * Returns the Version object for this Certificate object.
    *
    * @return The Version object for this Certificate object.
    */
   public Version getVersion() {
      return ((ToBeSigned) getToBeSigned()).mVersion;
   }

   /**
    * Returns the CertificateSerialNumber object for this Certificate object.
    *
    * @return The CertificateSerialNumber object for this Certificate object.
    */
   public CertificateSerialNumber getSerialNumber() {
      return ((ToBeSigned) getToBeSigned()).mSerialNumber;
   }

   /**
    * Returns the Signature object for this Certificate object.
    *
    * @return The Signature object for this Certificate object.
    */
   public AlgorithmIdentifier getToBeSignedSignature() {
      return ((ToBeSigned) getToBeSigned()).mSignature;
   }

   /**
    * Returns the Issuer for this Certificate object.
    *
    * @return The Issuer for this Certificate object.
    */
   public Name getIssuer() {
      return ((ToBeSigned) getToBeSigned()).mIssuer;
   }

   /**
    * Returns the Validity object for this Certificate object.
    *
    * @return The Validity object for this Certificate object.
    */
   public Validity getValidity() {
      return ((ToBeSigned) getToBeSigned()).mValidity;
   }

   /**
    * Returns the Subject object for this Certificate object.
    *
    * @return The Subject object for this Certificate object.
    */
   public Name getSubject() {
      return ((ToBeSigned) getToBeSigned()).mSubject;
   }

   /**
    * Returns the SubjectPublicKeyInfo for this Certificate object.
    *
    * @return The SubjectPublicKeyInfo for this Certificate object.
    */
   public SubjectPublicKeyInfo getSubjectPublicKeyInfo() {
      return ((ToBeSigned) getToBeSigned()).mSubjectPublicKeyInfo;
   }

   /**
    * Returns the issuerUniqueID object for this Certificate object.
    *
    * @return The issuerUniqueID object for this Certificate object.
    */
   public UniqueIdentifier getIssuerUniqueID() {
      return ((ToBeSigned) getToBeSigned()).mIssuerUniqueID;
   }

   /**
    * Returns the subjectUniqueID object for this Certificate object.
    *
    * @return The subjectUniqueID object for this Certificate object.
    */
   public UniqueIdentifier getSubjectUniqueID() {
      return ((ToBeSigned) getToBeSigned()).mSubjectUniqueID;
   }

   /**
    * Returns the extensions object for this Certificate object.
    *
    * @return The extensions object for this Certificate object.
    */
   public Extensions getExtensions() {
      return ((ToBeSigned) getToBeSigned()).mExtensions;
   }

   /**
    * Returns the issuer CommonName utilizing the x520 specifications.
    *
    * @see Identifiers#commonName
    * @return The issuer CommonName for this Certificate object.
    */
   public String getIssuerCommonName() {
      // Keep touch() ahead of reading the Identifiers constants. Every attribute accessor in this
      // class follows that order.
      Identifiers.touch();
      return getIssuer().getAttributeValue(Identifiers.commonName);
   }

   /**
    * Returns the validity (from) date value for this Certificate object.
    *
    * @return The validity (from) date value for this Certificate object.
    */
   public Date getValidFromValue() {
      // This throws ClassCastException if the decoded notBefore value is not a Date.
      return ((Date) getValidity().getNotBefore().getValue());
   }

   /**
    * Returns the validity (to) date value for this Certificate object.
    *
    * @return The validity (to) date value for this Certificate object.
    */
   public Date getValidToValue() {
      // This throws ClassCastException if the decoded notAfter value is not a Date.
      return ((Date) getValidity().getNotAfter().getValue());
   }

   /**
    * Returns the subject CommonName for this Certificate object.
    *
    * @see Identifiers#commonName
    * @return The subject CommonName for this Certificate object.
    */
   public String getSubjectCommonName() {
      Identifiers.touch();
      return getSubject().getAttributeValue(Identifiers.commonName);
   }

   /**
    * Returns the subject Email Address for this Certificate object.
    *
    * @return The subject Email Address for this Certificate object.
    */
   public String getSubjectEmailAddress() {
      Identifiers.touch();
      return getSubject().getAttributeValue(Identifiers.rsaEmailAddr);
   }

   /**
    * Returns extension with the passed OID from the given certificate.
    *
    * @param oid OID of the extension to look for.
    * @return OctetString value of the extension found, null if it could not be
    *         found.
    */
   public OctetString getExtension(final ObjectIdentifier oid) {
      // The scan is linear and the first extension with a matching extnID wins, so a later
      // duplicate is never returned. The method returns null when nothing matches, including when
      // there are no extensions.
      Extensions exts = this.getExtensions();

      for (int i = 0; i < exts.getComponentCount(); i++) {
         Extension ex = exts.getExtension(i);
         if (ex.getExtnID().equals(oid)) {
            // This is the live OctetString component, not a copy of its bytes.
            return ex.getExtnValue();
         }
      }

      return null;
   }

   /**
    * Returns public key for this Certificate object.
    *
    * @return The public key for this Certificate object.
    */
   public PublicKey getPublicKey() {
      return (getSubjectPublicKeyInfo().getPublicKey());
   }

   /**
    * Converts this certificate into a java.security X509Certificate.
    *
    * @return The converted certificate, or null if the conversion fails.
    */
   public X509Certificate certKoal2Java() {
      // The certificate round-trips through its own DER encoding into the JCA X.509
      // CertificateFactory.
      X509Certificate cert = null;
      try {
         CertificateFactory cf = CertificateFactory.getInstance("X.509");
         cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(encode()));
      }
      catch (Exception e) {
         return null;
      }
      return cert;
   }

   /**
    * This decodes the embedded Base64 certificate and checks that a public key can be extracted.
    * It prints only when the key is non-null.
    */
   public static void main(final String[] args) {
      String strvalue = "MIICjjCCAfegAwIB" +
                        "AgIMFRwT3giuL5Yp" +
                        "M4tNMA0GCSqGSIb3" +
                        "DQEBBQUAMDsxCzAJ" +
                        "BgNVBAYTAkNOMQww" +
                        "CgYDVQQKEwNQS0kx" +
                        "DTALBgNVBAsTBEtP" +
                        "QUwxDzANBgNVBAMT" +
                        "BlRFU1RDQTAeFw0w" +
                        "MzEwMjAxMDE0MzBa" +
                        "Fw0wNTEwMTkxMDE0" +
                        "MzBaMF4xGDAWBgNV" +
                        "BAMTDzY2MDIwOTg3" +
                        "NjU0MzIxMDENMAsG" +
                        "A1UEKhMEa2luZzEX" +
                        "MBUGA1UEARMONjYw" +
                        "MjY2NjYwOTg3MDMx" +
                        "CzAJBgNVBAYTAkNO" +
                        "MQ0wCwYDVQQUEwQz" +
                        "MjM0MIGfMA0GCSqG" +
                        "SIb3DQEBAQUAA4GN" +
                        "ADCBiQKBgQDMgyyz" +
                        "SjfD+MG6plBsYV0G" +
                        "Wgzt/abUG1Qb+NNw" +
                        "rsdBlnt7GJT1mhiT" +
                        "/Qf31itJR5kGojbT" +
                        "ssrvxgu6BH8QqU61" +
                        "3P9QB05VISUvmOCh" +
                        "1YYGXW6YHJQgKGW+" +
                        "+pxsfryIlcn4o2wI" +
                        "LLoZxjoeue6NAIJ+" +
                        "kx6gkAecy3I4U1rj" +
                        "YeHXGQIDAQABo3Qw" +
                        "cjBwBgNVHR8EaTBn" +
                        "MGWgY6BhpF8wXTEQ" +
                        "MA4GA1UEChMHYWJj" +
                        "dGVzdDEcMBoGA1UE" +
                        "CxMTQ1JMRGlzdHJp" +
                        "YnV0ZVBvaW50czEP" +
                        "MA0GA1UECxMGVEVT" +
                        "VENBMRowGAYDVQQD" +
                        "ExFlbnRpdHlpZDdn" +
                        "cm91cGlkMDANBgkq" +
                        "hkiG9w0BAQUFAAOB" +
                        "gQAdNEEq3dv8m0nu" +
                        "96TN6k7ETMa45gf+" +
                        "bdNS4x9p6pvEUHxS" +
                        "7Y3fYl/IszsARhK5" +
                        "Le7ZBxxPanA+J/X/" +
                        "DMNba7JS7io/aOf6" +
                        "xUOJLOvNh5FrryVM" +
                        "AhN0DHofnwbUH4uy" +
                        "Nk0ljLS0x8M0cNAb" +
                        "CzaHI+an6V0YIfm1" +
                        "ekt0a74f537mzQ==";

      Certificate cer = new Certificate();
      try {
         // getBytes() uses the platform default charset. The Base64 text is plain ASCII either
         // way.
         cer.decode(Base64.decode(strvalue.getBytes()));
         PublicKey key = cer.getPublicKey();
         if (key != null) {
            System.out.println("Get Key success");
         }
      }
      catch (Exception ex) {
         ex.printStackTrace();
      }
   }
}
