package kl.security.pki.x509;

import kl.security.asn1.AsnBoolean;
import kl.security.asn1.AsnObject;
import kl.security.asn1.EncodeException;
import kl.security.asn1.ObjectIdentifier;
import kl.security.asn1.OctetString;
import kl.security.asn1.Sequence;

/**
 * Implements an X.509 Extension structure.
 *
 * The ASN1 notation for this is:
 *
 * <pre>
 *     Extension  ::=  SEQUENCE  {
 *                               extnID      OBJECT IDENTIFIER,
 *                               critical    BOOLEAN DEFAULT FALSE,
 *                               extnValue   OCTET STRING
 *                               -- contains a DER encoding of a value
 *                               -- of the type registered for use with
 *                               -- the extnId object identifier value
 *                               }
 * </pre>
 */
public class Extension
         extends Sequence {
// ATTRIBUTES

// The extnID object.
   private ObjectIdentifier mExtnID = new ObjectIdentifier("extnID");

// The critical object.
   private AsnBoolean mCritical;

// The extnValue object.
   private OctetString mExtnValue;

// CONSTRUCTORS

   /**
    * Constructor for the Extension class.
    */
   public Extension() {
      super();
      addComponent(mExtnID);

      mCritical = new AsnBoolean("critical");
      // critical is optional with a default of false, matching BOOLEAN DEFAULT FALSE.
      mCritical.setOptional(true);
      mCritical.setDefaultValue(new Boolean(false));
      addComponent(mCritical);

      mExtnValue = new OctetString("extnValue");
      addComponent(mExtnValue);
   }

   /**
    * Constructor for the Extension class.
    *
    * @param identifier Identifier for this object.
    */
   public Extension(final String identifier) {
      this();
      setIdentifier(identifier);
   }

// METHODS

   /**
    * Return the ExtnID object for this Extension object.
    *
    * @return The ExtnID object for this Extension object.
    */
   public ObjectIdentifier getExtnID() {
      return mExtnID;
   }

   /**
    * Return the Critical object for this Extension object.
    *
    * @return The Critical object for this Extension object.
    */
   public AsnBoolean getCritical() {
      return mCritical;
   }

   /**
    * Return the CriticalValue object for this Extension object.
    *
    * @return The CriticalValue object for this Extension object.
    */
   public Boolean getCriticalValue() {
      // This casts the component's value to Boolean.
      return (Boolean) mCritical.getValue();
   }

   /**
    * Return the extnValue object for this Extension object.
    *
    * @return The extnValue object for this Extension object.
    */
   public OctetString getExtnValue() {
      return mExtnValue;
   }

   /**
    * Return the extnValueValue object for this Extension object.
    *
    * @return The extnValueValue object for this Extension object.
    */
   public byte[] getExtnValueValue() {
      // These are the raw extnValue bytes, which hold the DER encoding of the extension's own
      // value.
      return (byte[]) mExtnValue.getValue();
   }

   /**
    * Sets the ExtnValue for this Extension object with the passed AsnObject
    * serialized [encoded] byte array.
    *
    * @param o The AsnObject.
    * @throws EncodeException indicates that the object could not be encoded.
    */
   public void setExtnAsnObjectValue(final AsnObject o) throws EncodeException {
      // The object is encoded before anything is changed. If encode() throws, extnValue keeps its
      // previous content.
      byte[] encodedObject = o.encode(); // convert passed object into byte[]

      // wrap the encoding in a temporary octet string and copy it into "mExtnValue"
      OctetString tempOctet = new OctetString("extensionAsnObjectValue");
      tempOctet.setValue(encodedObject);
      // The copy goes into the existing component, so the instance held by the sequence and
      // returned by getExtnValue() stays the same.
      this.getExtnValue().copy(tempOctet);
   }

   /**
    * Sets the ExtnValue for this Extension object with the passed [encoded] byte array. To
    * use an decoded object object, use "setExtnAsnObjectValue ( AsnObject o )".
    *
    * @param o The encoded value.
    */
   public void setExtValue(final byte[] o) {
      // The bytes are stored as given, with no encoding step. Callers must pass an already encoded
      // value.
      this.getExtnValue().setValue(o);
   }

} // end of class
