package kl.security.pki.x509;

import kl.security.asn1.Sequence;

/**
 * Defines the X.509 distribution point structure.
 *
 * <pre>The ASN1 notation is:
 *
 *     DistributionPoint ::= SEQUENCE {
 *     distributionPoint          [0] DistributionPointName OPTIONAL,
 *     reasons                    [1] ReasonFlags OPTIONAL,
 *     cRLIssuer                  [2] GeneralNames OPTIONAL }</pre>
 */
public class DistributionPoint
         extends Sequence {

// ATTRIBUTES

// The distributionPoint object.
   private DistributionPointName m_distributionPoint = new DistributionPointName("distributionPoint");

// The reasons object.
   private ReasonFlags m_reasons;

   // The cRLIssuer object.
   private GeneralNames m_crlIssuer;

// CONSTRUCTORS

   /**
    * Constructor for the DistributionPoint class.
    */
   public DistributionPoint() {
      // distributionPoint, reasons and cRLIssuer take context tags [0], [1] and [2], as in the
      // notation. All three are optional.
      m_distributionPoint.setTag(CONTEXT, 0, EXPLICIT,
               true);
      addComponent(m_distributionPoint);

      m_reasons = new ReasonFlags("reasons");
      m_reasons.setTag(CONTEXT, 1, EXPLICIT, true);
      addComponent(m_reasons);

      m_crlIssuer = new GeneralNames("cRLIssuer");
      m_crlIssuer.setTag(CONTEXT, 2, EXPLICIT, true);
      addComponent(m_crlIssuer);

   }

   /**
    * Constructor for the DistributionPoint class.
    *
    * @param identifier Identifier for this object.
    */
   public DistributionPoint(final String identifier) {
      this();
      setIdentifier(identifier);
   }

// METHODS


   /**
    * Return the DistributionPointName object for this DistributionPoint object.
    *
    * @return The DistributionPointName object for this DistributionPoint object.
    */
   public DistributionPointName getDistributionPoint() {
      return m_distributionPoint;
   }


   /**
    * Return the GeneralNames object for this DistributionPoint object.
    *
    * @return The GeneralNames object for this DistributionPoint object.
    */
   public GeneralNames getCrlIssuer() {
      return m_crlIssuer;
   }

   /**
    * Return the ReasonFlags object for this DistributionPoint object.
    *
    * @return The ReasonFlags object for this DistributionPoint object.
    */
   public ReasonFlags getReasons() {
      return m_reasons;
   }
} // end of class
