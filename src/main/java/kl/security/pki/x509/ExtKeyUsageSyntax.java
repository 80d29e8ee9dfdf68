package kl.security.pki.x509;

import kl.security.asn1.SequenceOf;

/**
 * Implements an X.509 ExtKeyUsageSyntax structure.
 *
 * The ASN1 notation for this is:
 *
 * <pre>
 *     id-ce-extKeyUsage OBJECT IDENTIFIER ::= { id-ce 37 }
 *
 *     ExtKeyUsageSyntax ::= SEQUENCE SIZE (1..MAX) OF KeyPurposeId
 *
 *     KeyPurposeId ::= OBJECT IDENTIFIER
 * </pre>
 */
public class ExtKeyUsageSyntax extends SequenceOf {

// CONSTRUCTORS

   /**
    * Constructor for the ExtKeyUsageSyntax class.
    */
   public ExtKeyUsageSyntax() {
      // The minimum size of 1 mirrors SIZE (1..MAX). At least one KeyPurposeId is expected.
      setComponentClass(KeyPurposeId.class);
      setMinimumSize(1);
   }

   /**
    * Constructor for the ExtKeyUsageSyntax class.
    *
    * @param name Identifier for this object.
    */
   public ExtKeyUsageSyntax(final String name) {
      this();
      setIdentifier(name);
   }
}
