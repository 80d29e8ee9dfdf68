package kl.security.pki.x509;

import kl.security.asn1.BitString;
import kl.security.asn1.Sequence;

/**
 * Implements an X.509 CertificateList structure.
 *
 *     CertificateList  ::=  SEQUENCE  {
 *          tbsCertList          TBSCertList,
 *          signatureAlgorithm   AlgorithmIdentifier,
 *          signatureValue       BIT STRING  }
 */
public class CertificateList extends Sequence {

//  ATTRIBUTES

// The TBSCertList object.
   private TBSCertList m_tbsCertList;
// The algorithm identifier object.
   private SignatureAlgorithmIdentifier m_signatureAlgorithm;
// The signature value object.
   private BitString m_signatureValue;

// CONSTRUCTORS

   /**
    * Constructor for the CertificateList class. This creates a
    * CertificateList object with an empty "TBSCertList" object.
    *
    */
   public CertificateList() {
      // The components are added in the order of the notation, tbsCertList then signatureAlgorithm
      // then signatureValue, which is their encoding order.
      m_tbsCertList = new TBSCertList("tbsCertList");
      addComponent(m_tbsCertList);

      m_signatureAlgorithm = new SignatureAlgorithmIdentifier("signatureAlgorithm");
      addComponent(m_signatureAlgorithm);

      m_signatureValue = new BitString("signatureValue");
      addComponent(m_signatureValue);
   }

   /**
    * Constructor for the CertificateList class.
    *
    * @param identifier Identifier for this object.
    */
   public CertificateList(final String identifier) {
      this();
      setIdentifier(identifier);
   }

// METHODS

   /**
    * Returns the Signature Algorithm for this CertificateList object.
    *
    * @return The Signature Algorithm for this CertificateList object.
    */
   public AlgorithmIdentifier getSignatureAlgorithm() {
      // This returns the live component, so changes made through it are encoded.
      return m_signatureAlgorithm;
   }

   /**
    * Returns the Signature Value for this CertificateList object.
    *
    * @return The Signature Value for this CertificateList object.
    */
   public BitString getSignatureValue() {
      return m_signatureValue;
   }

   /**
    * Returns the TBSCertList object for this CertificateList object.
    *
    * @return The TBSCertList object for this CertificateList object.
    */
   public TBSCertList getTbsCertList() {
      return m_tbsCertList;
   }

} // end of class
