package kl.security.pki.x509;

import kl.security.asn1.AsnInteger;
import kl.security.asn1.Sequence;

/**
 * This class implements the Dss-Parms ASN.1 structure for the DSA algorithm.
 *
 * <pre>The ASN1 notation for this structure is:
 *
 *     Dss-Parms ::= SEQUENCE {
 *         p             INTEGER,
 *         q             INTEGER,
 *         g             INTEGER  }</pre>
 *
 * So the java.security.spec.DSAParameterSpec(BigInteger p, BigInteger q, BigInteger g)
 * is a match.
 */
public class DSSParms extends Sequence {

// ATTRIBUTES

// The p object.
   private AsnInteger mP = new AsnInteger("p");
// The q object.
   private AsnInteger mQ;
// The g object.
   private AsnInteger mG;

// CONSTRUCTORS

   /**
    * Constructor for the DSSParms class.
    */
   public DSSParms() {
      // p, q and g are added in this order to match Dss-Parms. That order is also the argument
      // order of DSAParameterSpec.
      addComponent(mP);
      mQ = new AsnInteger("q");
      addComponent(mQ);
      mG = new AsnInteger("g");
      addComponent(mG);
   }

   /**
    * Constructor for the DSSParms class.
    *
    * @param identifier Identifier for this object.
    */
   public DSSParms(final String identifier) {
      this();
      setIdentifier(identifier);
   }

// METHODS

   /**
    * Return the p for this DSSParms object.
    *
    * @return The p for this DSSParms object.
    */
   public AsnInteger getP() {
      return mP;
   }

   /**
    * Return the q for this DSSParms object.
    *
    * @return The q for this DSSParms object.
    */
   public AsnInteger getQ() {
      return mQ;
   }

   /**
    * Return the g for this DSSParms object.
    *
    * @return The g for this DSSParms object.
    */
   public AsnInteger getG() {
      return mG;
   }

} // end of class
