/*
 * Builds a fixed tree of object identifiers once, when the class initializes. A root is set from a
 * dotted string, pki sits under the root, and attributes sits under pki. Seven attribute
 * identifiers then take arcs 2 to 8 under attributes. Each child is defined relative to its
 * parent, so changing the root moves every identifier beneath it.
 */
package com.zentafen.security.pki.scep;

import com.zentafen.security.asn1.ObjectIdentifier;

public class Identifiers 
{
  
   public final static ObjectIdentifier VeriSign;
   public final static ObjectIdentifier pki;
   public final static ObjectIdentifier attributes;
   public final static ObjectIdentifier messageType;
   public final static ObjectIdentifier pkiStatus;
   public final static ObjectIdentifier failInfo;
   public final static ObjectIdentifier senderNonce;
   public final static ObjectIdentifier recipientNonce;
   public final static ObjectIdentifier transId;
   public final static ObjectIdentifier extensionReq;

   static
   {
      VeriSign = new ObjectIdentifier("id-VeriSign");
      VeriSign.setValue("2.16.840.1.113733");
      pki = new ObjectIdentifier("id-pki");
      pki.setValue(VeriSign, "1");
      attributes = new ObjectIdentifier("id-attributes");
      attributes.setValue(pki, "9");
      messageType =new ObjectIdentifier("id-messageType");
      // Through the parent chain, messageType ends up as the root value followed by .1.9.2.
      messageType.setValue(attributes, "2");
      pkiStatus = new ObjectIdentifier("id-pkiStatus");
      pkiStatus.setValue(attributes, "3");
      failInfo = new ObjectIdentifier("id-failInfo");
      failInfo.setValue(attributes, "4");
      senderNonce = new ObjectIdentifier("id-senderNonce");
      senderNonce.setValue(attributes, "5");
      recipientNonce = new ObjectIdentifier("id-recipientNonce");
      recipientNonce.setValue(attributes, "6");
      transId = new ObjectIdentifier("id-transId");
      transId.setValue(attributes, "7");
      extensionReq = new ObjectIdentifier("id-extensionReq");
      extensionReq.setValue(attributes, "8");
   }
   
   /**
    * The body is empty; calling it forces this class to initialize if it has not already, which
    * runs the static block.
    */
   public static void touch(){
	   
   }
}
