package kl.security.pki.x509;

import kl.security.asn1.AsnInteger;

/**
 * Defines the serial number of a Certificate.
 *
 * The ASN1 notation is shown below.
 *
 * <pre>
 *    CertificateSerialNumber ::= INTEGER
 * </pre>
 *
 */
public class CertificateSerialNumber
         extends AsnInteger {
// CONSTRUCTORS

   /**
    * Constructor for the CertificateSerialNumber class.
    */
   public CertificateSerialNumber() {
      // This adds nothing to AsnInteger. The subclass only gives the serial number its own type.
      super();
   }

   /**
    * Constructor for the CertificateSerialNumber class.
    *
    * @param sIdentifier Identifier for this object.
    */
   public CertificateSerialNumber(final String sIdentifier) {
      this();
      setIdentifier(sIdentifier);
   }
}
