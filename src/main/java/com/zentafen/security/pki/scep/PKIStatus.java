/*
 * Carries a request status as an ASN.1 PrintableString, with constants for the success, failure
 * and pending string values.
 */
package com.zentafen.security.pki.scep;

import com.zentafen.security.asn1.PrintableString;

public class PKIStatus extends PrintableString 
{
   public static final String SUCCESS = "0";
   public static final String FAILURE = "2";
   public static final String PENDING = "3";

   public PKIStatus() 
   {        
   }
    
   public PKIStatus(String id) 
   {
      this();
      setIdentifier(id);
   }    
}
