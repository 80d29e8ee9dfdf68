package kl.security.pki.x509;

import kl.security.asn1.SequenceOf;

/**
 * Implements an X.509 Extensions structure.
 *
 * <p>
 * The ASN1 notation for this is:
 * </p>
 *
 * <pre>
 *     Extensions  ::=  SEQUENCE SIZE (1..MAX) OF Extension
 * </pre>
 */
public class Extensions
         extends SequenceOf {
// CONSTRUCTORS

   /**
    * Constructor for the Extensions class.
    */
   public Extensions() {
      // The minimum size of 1 mirrors SIZE (1..MAX) in the notation.
      setComponentClass(Extension.class);
      setMinimumSize(1);
   }

   /**
    * Constructor for the Extensions class.
    *
    * @param identifier Identifier for this object.
    */
   public Extensions(final String identifier) {
      this();
      setIdentifier(identifier);
   }

// METHODS

   /**
    * Gets the extension at the specified position in this extension sequence.
    *
    * @param index index of element to return.
    * @return The extension at the given index.
    */
   public Extension getExtension(final int index) {
      // This casts the component to Extension. The index range is whatever getComponent accepts.
      return (Extension) getComponent(index);
   }
}
