package kl.security.pki.x509;

import kl.security.asn1.Choice;

/**
 * Implements an X.509 distributionPoint type.
 *
 * The ASN1 notation is:
 * <pre>
 *     DistributionPointName ::= CHOICE {
 *     fullName                [0]     GeneralNames,
 *     nameRelativeToCRLIssuer [1]     RelativeDistinguishedName }
 * </pre>
 */
public class DistributionPointName
         extends Choice {

// ATTRIBUTES

// The fullName object.
   private GeneralNames fullName = new GeneralNames("fullName");
// The nameRelativeToCRLIssuer object.
   private RelativeDistinguishedName nameRelativeToCRLIssuer;

// CONSTRUCTORS

   /**
    * Constructor for the DistributionPointName class.
    */
   public DistributionPointName() {
      // The two alternatives are told apart only by their context tags [0] and [1].
      fullName.setTag(CONTEXT, 0, IMPLICIT, false);
      addComponent(fullName);
      nameRelativeToCRLIssuer = new RelativeDistinguishedName("nameRelativeToCRLIssuer");
      nameRelativeToCRLIssuer.setTag(CONTEXT, 1, IMPLICIT, false);
      addComponent(nameRelativeToCRLIssuer);
   }

   /**
    * Constructor for the DistributionPointName class.
    *
    * @param identifier Identifier for this object.
    */
   public DistributionPointName(final String identifier) {
      this();
      setIdentifier(identifier);
   }

// METHODS

   /**
    * Returns the GeneralNames object.
    *
    * @return The GeneralNames object.
    */
   public GeneralNames getFullName() {
      return fullName;
   }

   /**
    * Returns the RelativeDistinguishedName object.
    *
    * @return The RelativeDistinguishedName object.
    */
   public RelativeDistinguishedName getNameRelativeToCRLIssuer() {
      return nameRelativeToCRLIssuer;
   }

} // end of class
