/*
 * Carries the message kind as an ASN.1 PrintableString; each constant is the decimal string for
 * one named message type, so values compare as text.
 */
package com.zentafen.security.pki.scep;

import com.zentafen.security.asn1.PrintableString;

public class MessageType extends PrintableString 
{
   
   public static final String PKCSReq = "19"; 
   public static final String CertRep = "3"; 
   public static final String GetCertInitial = "20";
   public static final String GetCert = "21";
   public static final String GetCRL = "22";

   public MessageType()
   {        
   }
    
   public MessageType(String id)
   {
      this();
      setIdentifier(id);
   }    
}
