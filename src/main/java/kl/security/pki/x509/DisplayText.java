package kl.security.pki.x509;

import kl.security.asn1.BMPString;
import kl.security.asn1.Choice;
import kl.security.asn1.IA5String;
import kl.security.asn1.UTF8String;
import kl.security.asn1.VisibleString;

/**
 * Implements an X.509 DisplayText type. Checking the size of these strings
 * is left to the application.
 *
 * <pre>The ASN1 notation is:
 *
 *     DisplayText ::= CHOICE {
 *               ia5String        IA5String      (SIZE (1..200)),
 *               visibleString    VisibleString  (SIZE (1..200)),
 *               bmpString        BMPString      (SIZE (1..200)),
 *               utf8String       UTF8String     (SIZE (1..200)) }</pre>
 */
public class DisplayText
         extends Choice {

// ATTRIBUTES

// The ia5String object.
   private IA5String mIA5String = new IA5String("ia5String");
// The visibleString object.
   private VisibleString mVisibleString;
// The bmpString object.
   private BMPString mBMPString;
// The utf8String object.
   private UTF8String mUTF8String;

// CONSTRUCTORS

   /**
    * Constructor for the DisplayText class.
    */
   public DisplayText() {
      // The alternatives are added in a different order from the notation. No sizes are checked
      // here, so the 1..200 limits fall to the caller.
      addComponent(mIA5String);
      mBMPString = new BMPString("bmpString");
      addComponent(mBMPString);
      mVisibleString = new VisibleString("visibleString");
      addComponent(mVisibleString);
      mUTF8String = new UTF8String("utf8String");
      addComponent(mUTF8String);
   }

   /**
    * Constructor for the DisplayText class.
    *
    * @param identifier Identifier for this object.
    */
   public DisplayText(final String identifier) {
      this();
      setIdentifier(identifier);
   }

// METHODS

   /**
    * Return the actual string for this DisplayText object.
    *
    * @return The actual string for this DisplayText object.
    */
   public String getActualValue() {
      // This casts the chosen alternative's value to String and depends on an alternative having
      // been selected.
      return (String) getActual().getValue();
   }

   /**
    * Return the UTF8String object for this DisplayText object.
    *
    * @return The UTF8String object for this DisplayText object.
    */
   public UTF8String getUTF8String() {
      return mUTF8String;
   }

   /**
    * Return the IA5String object for this DisplayText object.
    *
    * @return The IA5String object for this DisplayText object.
    */
   public IA5String getIA5String() {
      return mIA5String;
   }

   /**
    * Return the VisibleString object for this DisplayText object.
    *
    * @return The VisibleString object for this DisplayText object.
    */
   public VisibleString getVisibleString() {
      return mVisibleString;
   }

   /**
    * Return the BMPString object for this DisplayText object.
    *
    * @return The BMPString object for this DisplayText object.
    */
   public BMPString getBMPString() {
      return mBMPString;
   }

} // end of class
