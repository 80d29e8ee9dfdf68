/*
 * Holds PKCS #1 object identifier constants. Each is created with only a name, and the static
 * initializer assigns every numeric value, several of them as arcs under pkcs_1. Because the
 * values are set only in that initializer, callers call the empty touch method first to force
 * class initialization.
 */
package com.zentafen.security.pki.pkcs1;

import com.zentafen.security.asn1.ObjectIdentifier;

/** 
 * OIDs used by PKCS1
 */

public class Identifiers {

   public static void touch() {}

   public static final ObjectIdentifier pkcs_1 = 
      new ObjectIdentifier("pkcs-1");

   public static final ObjectIdentifier md2WithRSAEncryption = 
      new ObjectIdentifier("md2WithRSAEncryption");
   public static final ObjectIdentifier md5WithRSAEncryption = 
      new ObjectIdentifier("md5WithRSAEncryption");
   public static final ObjectIdentifier sha1WithRSAEncryption =
      new ObjectIdentifier("sha1WithRSAEncryption");
   public static final ObjectIdentifier sha256WithRSAEncryption =
      new ObjectIdentifier("sha256WithRSAEncryption");

   public static final ObjectIdentifier md2 =
      new ObjectIdentifier("md2");
   public static final ObjectIdentifier md5 =
      new ObjectIdentifier("md5");
      
   /**
    * An alias for the same object as md5, so it shares md5's value rather than holding its own.
    */
   public static final ObjectIdentifier id_MD5 = md5;
   public static final ObjectIdentifier id_SHA1 = 
      new ObjectIdentifier("id-SHA1");        

   public static final ObjectIdentifier rsaEncryption = 
      new ObjectIdentifier("rsaEncryption");

   static {
      pkcs_1.setValue("1.2.840.113549.1.1");

      // Each value here is pkcs_1 plus one more arc; for example, sha256WithRSAEncryption becomes
      // 1.2.840.113549.1.1.11.
      md2WithRSAEncryption.setValue(pkcs_1, "2");
      md5WithRSAEncryption.setValue(pkcs_1, "4");
      sha1WithRSAEncryption.setValue(pkcs_1, "5");
      sha256WithRSAEncryption.setValue(pkcs_1, "11");

      md2.setValue("1.2.840.113549.2.2");
      md5.setValue("1.2.840.113549.2.5");

      id_SHA1.setValue("1.3.14.3.2.26");

      // pkcs1
      rsaEncryption.setValue(pkcs_1, "1");

   }

}
