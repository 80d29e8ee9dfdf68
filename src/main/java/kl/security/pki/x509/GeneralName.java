package kl.security.pki.x509;

import kl.security.asn1.Choice;
import kl.security.asn1.IA5String;
import kl.security.asn1.OctetString;

/**
 * Implements an X.509 GeneralName structure.
 *
 * <pre>The ASN1 notation for this is:
 *
 *     GeneralName ::= CHOICE {
 *         otherName                       [0]     OtherName,
 *         rfc822Name                      [1]     IA5String,
 *         dNSName                         [2]     IA5String,
 *         x400Address                     [3]     ORAddress,
 *         directoryName                   [4]     Name,
 *         ediPartyName                    [5]     EDIPartyName,
 *         uniformResourceIdentifier       [6]     IA5String,
 *         iPAddress                       [7]     OCTET STRING,
 *         registeredID                    [8]     OBJECT IDENTIFIER }</pre>
 */
public class GeneralName
         extends Choice {

// ATTRIBUTES

// The otherName object.
   private OtherName m_otherName = new OtherName("otherName");
// The rfc822Name object.
   private IA5String m_rfc822Name;
// The dNSName object.
   private IA5String m_dNSName;
// The name object.
   private Name m_directoryName;
// The uniformResourceIdentifier object.
   private IA5String m_uniformResourceIdentifier;
// The iPAddress object.
   private OctetString m_iPAddress;

// CONSTRUCTORS

   /**
    * Constructor for the GeneralName class.
    */
   public GeneralName() {
      // Only otherName [0], rfc822Name [1], dNSName [2], directoryName [4],
      // uniformResourceIdentifier [6] and iPAddress [7] are registered as alternatives.
      m_otherName.setTag(CONTEXT, 0, IMPLICIT, false);
      addComponent(m_otherName);

      m_rfc822Name = new IA5String("rfc822Name");
      m_rfc822Name.setTag(CONTEXT, 1, IMPLICIT, false);
      addComponent(m_rfc822Name);

      m_dNSName = new IA5String("dNSName");
      m_dNSName.setTag(CONTEXT, 2, IMPLICIT, false);
      addComponent(m_dNSName);

      // x400Address [3] ORAddress [not implemented]

      m_directoryName = new Name("directoryName");
      // directoryName is the only alternative tagged EXPLICIT. All the others are IMPLICIT.
      m_directoryName.setTag(CONTEXT, 4, EXPLICIT, false);
      addComponent(m_directoryName);

      // ediPartyName [5] EDIPartyName [not implemented]

      m_uniformResourceIdentifier = new IA5String("uniformResourceIdentifier");
      m_uniformResourceIdentifier.setTag(CONTEXT, 6, IMPLICIT, false);
      addComponent(m_uniformResourceIdentifier);

      m_iPAddress = new OctetString("iPAddress");
      m_iPAddress.setTag(CONTEXT, 7, IMPLICIT, false);
      addComponent(m_iPAddress);

      // registeredID [8] OBJECT IDENTIFIER [not implemented]
   }

   /**
    * Constructor for the GeneralName class.
    *
    * @param identifier Identifier for this object.
    */
   public GeneralName(final String identifier) {
      this();
      setIdentifier(identifier);
   }

// METHODS

   /**
    * Returns the Name object for this GeneralName object.
    *
    * @return The Name object for this GeneralName object.
    */
   public Name getDirectoryName() {
      return m_directoryName;
   }

   /**
    * Returns the IA5String object for this GeneralName object.
    *
    * @return The IA5String object for this GeneralName object.
    */
   public IA5String getDNSName() {
      return m_dNSName;
   }

   /**
    * Returns the OctetString object for this GeneralName object.
    *
    * @return The OctetString object for this GeneralName object.
    */
   public OctetString getIPAddress() {
      return m_iPAddress;
   }

   /**
    * Returns the IA5String object for this GeneralName object.
    *
    * @return The IA5String object for this GeneralName object.
    */
   public IA5String getRfc822Name() {
      return m_rfc822Name;
   }

   /**
    * Returns the IA5String object for this GeneralName object.
    *
    * @return The IA5String object for this GeneralName object.
    */
   public IA5String getUniformResourceIdentifier() {
      return m_uniformResourceIdentifier;
   }

   /**
    * Return the CN of the directory name, if that is the chosen alternative.
    *
    * @return name, or null for other alternatives.
    */
   public String getName() {
      // The identity comparison checks whether the chosen alternative is directoryName. Any other
      // choice, or no choice, returns null.
      if( getActual() == getDirectoryName()) {
         // This looks up the relative distinguished name by the key "CN".
         return getDirectoryName().getRDNValue( "CN");
      }
      return null;
   }

   /**
    * Return otherName field.
    * 
    * @return the otherName.
    */
   public OtherName getOtherName() {
      return this.m_otherName;
   }

} // end of class
