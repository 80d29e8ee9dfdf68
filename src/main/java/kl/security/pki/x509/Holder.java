package kl.security.pki.x509;

import kl.security.asn1.Sequence;

/**
 * Implements an X.509 Holder structure.
 * <p>
 * The ASN1 notation for this is:
 * </p>
 *
 * <pre>
 *     Holder ::= SEQUENCE {
 *     baseCertificateID  [0]  IssuerSerial  OPTIONAL,
 *     -- the issuer and serial number of
 *     -- the holder's Public Key Certificate
 *     entityName         [1]  GeneralNames  OPTIONAL,
 *     -- the name of the claimant or role
 *     objectDigestInfo   [2]  ObjectDigestInfo  OPTIONAL
 *     -- used to directly authenticate the holder,
 *     -- for example, an executable }
 * </pre>
 */
public class Holder extends Sequence {

   // ATTRIBUTES

   /**
    * baseCertificateID the issuer and serial number of the holder's Public Key
    * Certificate
    */
   private IssuerSerial m_baseCertificateID = new IssuerSerial( "IssuerSerial");

   /**
    * entityName The GeneralNames object.
    */
   private GeneralNames m_entityName;

   /**
    * objectDigestInfo ObjectDigestInfo object
    */
   private ObjectDigestInfo m_objectDigestInfo;

   // CONSTRUCTORS

   /**
    * Constructor for the Holder class.
    */
   public Holder() {
      // baseCertificateID, entityName and objectDigestInfo take context tags [0], [1] and [2] in
      // notation order. All three are optional in the notation.
      m_baseCertificateID.setTag( CONTEXT, 0, IMPLICIT, true);
      addComponent( m_baseCertificateID);

      // The identifiers passed here are the type names rather than the field names used in the
      // notation.
      m_entityName = new GeneralNames( "GeneralNames");
      m_entityName.setTag( CONTEXT, 1, IMPLICIT, true);
      addComponent( m_entityName);

      m_objectDigestInfo = new ObjectDigestInfo( "ObjectDigestInfo");
      m_objectDigestInfo.setTag( CONTEXT, 2, IMPLICIT, true);
      addComponent( m_objectDigestInfo);
   }

   /**
    * Constructor for the Holder class.
    *
    * @param identifier Identifier for this object.
    */
   public Holder( final String identifier) {
      this();
      setIdentifier( identifier);
   }

   // METHODS

   /**
    * Returns the baseCertificateID object for this Holder object.
    *
    * @return The baseCertificateID object for this Holder object.
    */
   public IssuerSerial getBaseCertificateID() {
      return m_baseCertificateID;
   }


   /**
    * Returns the EntityName object for this Holder object.
    *
    * @return The EntityName object for this Holder object.
    */
   public GeneralNames getEntityName() {
      return m_entityName;
   }

   /**
    * Returns the ObjectDigestInfo object for this Holder object.
    *
    * @return The ObjectDigestInfo object for this Holder object.
    */
   public ObjectDigestInfo getObjectDigestInfo() {
      return m_objectDigestInfo;
   }
} // end of class
