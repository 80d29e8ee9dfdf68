package kl.security.pki.x509;

import kl.security.asn1.BMPString;
import kl.security.asn1.Choice;
import kl.security.asn1.IA5String;
import kl.security.asn1.PrintableString;
import kl.security.asn1.T61String;
import kl.security.asn1.UTF8String;

/**
 * Implements an X.509 DirectoryString type. A directory string may be one of
 * several string data types as required for some component of a Distinguished
 * Name.
 *
 * <pre>The choices implemented here are:
 *
 *     DirectoryString ::= CHOICE {
 *         utf8String          UTF8String,
 *         printableString     PrintableString,
 *         ia5String           IA5String,
 *         t61String           TeletexString,
 *         bmpString           BMPString }</pre>
 */
public class DirectoryString
         extends Choice {

// ATTRIBUTES

// The utf8String object.
   private UTF8String mUTF8String;
// The printableString object.
   private PrintableString mPrintableString;
// The ia5String object.
   private IA5String mIA5String;
// The t61String object.
   private T61String mT61String;
// The bmpString object.
   private BMPString mBMPString;

// CONSTRUCTORS

   /**
    * Constructor for the DirectoryString class.
    */
   public DirectoryString() {
      // Each alternative is registered once. The one actually chosen is read back through
      // getActual().
      mUTF8String = new UTF8String("utf8String");
      addComponent(mUTF8String);
      mPrintableString = new PrintableString("printableString");
      addComponent(mPrintableString);
      mIA5String = new IA5String("ia5String");
      addComponent(mIA5String);
      mT61String = new T61String("t61String");
      addComponent(mT61String);
      mBMPString = new BMPString("bmpString");
      addComponent(mBMPString);
   }

   /**
    * Constructor for the DirectoryString class.
    *
    * @param identifier Identifier for this object.
    */
   public DirectoryString(final String identifier) {
      this();
      setIdentifier(identifier);
   }

// METHODS

   /**
    * Return the actual string for this DirectoryString object.
    *
    * @return The actual string for this DirectoryString object.
    */
   public String getActualValue() {
      // This casts the chosen alternative's value to String. It depends on an alternative having
      // been selected, for example by decoding.
      return (String) getActual().getValue();
   }

   /**
    * Return the UTF8String object for this DirectoryString object.
    *
    * @return The UTF8String object for this DirectoryString object.
    */
   public UTF8String getUTF8String() {
      return mUTF8String;
   }

   /**
    * Return the PrintableString object for this DirectoryString object.
    *
    * @return The PrintableString object for this DirectoryString object.
    */
   public PrintableString getPrintableString() {
      return mPrintableString;
   }

   /**
    * Return the IA5String object for this DirectoryString object.
    *
    * @return The IA5String object for this DirectoryString object.
    */
   public IA5String getIA5String() {
      return mIA5String;
   }

   /**
    * Return the T61String object for this DirectoryString object.
    *
    * @return The T61String object for this DirectoryString object.
    */
   public T61String getT61String() {
      return mT61String;
   }

   /**
    * Return the BMPString object for this DirectoryString object.
    *
    * @return The BMPString object for this DirectoryString object.
    */
   public BMPString getBMPString() {
      return mBMPString;
   }

} // end of class
