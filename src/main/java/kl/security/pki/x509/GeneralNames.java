package kl.security.pki.x509;

import kl.security.asn1.SequenceOf;

/**
 * Implements an X.509 GeneralNames structure.
 *
 * <p>
 * The ASN1 notation for this is:
 * </p>
 *
 * <pre>
 *     GeneralNames ::= SEQUENCE SIZE (1..MAX) OF GeneralName
 * </pre>
 */
public class GeneralNames
         extends SequenceOf {
// CONSTRUCTORS

   /**
    * Constructor for the GeneralNames class.
    */
   public GeneralNames() {
      // The minimum size of 1 mirrors SIZE (1..MAX) in the notation.
      setComponentClass(GeneralName.class);
      setMinimumSize(1);
   }

   /**
    * Constructor for the GeneralNames class.
    *
    * @param identifier Identifier for this object.
    */
   public GeneralNames(final String identifier) {
      this();
      setIdentifier(identifier);
   }
}
