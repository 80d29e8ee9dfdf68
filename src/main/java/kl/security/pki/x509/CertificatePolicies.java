package kl.security.pki.x509;

import kl.security.asn1.SequenceOf;

/**
 * Implements an X.509 CertificatePolicies extension.
 *
 * The ASN1 notation for this is:
 * <pre>
 *     id-ce-certificatePolicies OBJECT IDENTIFIER ::=  { id-ce 32 }
 *
 *     certificatePolicies ::= SEQUENCE SIZE (1..MAX) OF PolicyInformation
 * </pre>
 */
public class CertificatePolicies
         extends SequenceOf {
// CONSTRUCTORS

   /**
    * Constructor for the CertificatePolicies class.
    */
   public CertificatePolicies() {
      // The minimum size of 1 mirrors SIZE (1..MAX) in the notation, so an empty policy list does
      // not satisfy it.
      setComponentClass(PolicyInformation.class);
      setMinimumSize(1);
   }

   /**
    * Constructor for the CertificatePolicies class.
    *
    * @param identifier Identifier for this object.
    */
   public CertificatePolicies(final String identifier) {
      this();
      setIdentifier(identifier);
   }
}
