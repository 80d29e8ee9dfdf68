/*
 * Models an ASN.1 SEQUENCE made of a capability object identifier followed by an optional
 * open-typed parameters field. A decode listener on the identifier fires once the OID has been
 * decoded and before the parameters are read, so the parameters' concrete type can be chosen from
 * the OID value.
 */
package com.zentafen.security.pki.pkcs9;

import com.zentafen.security.asn1.Any;
import com.zentafen.security.asn1.AsnInteger;
import com.zentafen.security.asn1.AsnObject;
import com.zentafen.security.asn1.DecodeException;
import com.zentafen.security.asn1.DecodeListener;
import com.zentafen.security.asn1.ObjectIdentifier;
import com.zentafen.security.asn1.Sequence;

public class SMIMECapability extends Sequence
{
   ObjectIdentifier capabilityID;
   Any parameters;
   
   public SMIMECapability()
   {
      capabilityID = new ObjectIdentifier("capabilityID");
      addComponent(capabilityID);

      parameters = new Any("parameters");
      parameters.setOptional(true);
      addComponent(parameters);
      
      // The listener is registered here so that parsing of the parameters depends on the
      // identifier value that was just decoded.
      capabilityID.addDecodeListener(new DecodeListener(){  
        public void objectDecoded(AsnObject obj) throws DecodeException
        {
           determineContentType(obj); 
        }              
      });      
   }

   public SMIMECapability(String id)
   {
      this();
      setIdentifier(id);
   }

   /**
    * For rc2_cbc, the parameters field is set to decode as an INTEGER. For other identifiers this
    * method leaves the field unchanged.
    */
   private void determineContentType(AsnObject asnOID) throws DecodeException
   {
      if(com.zentafen.security.pki.cms.Identifiers.rc2_cbc.equals(asnOID))
      {
         AsnInteger asnParams = new AsnInteger("rc2_cbc");
         parameters.setActual(asnParams);
      }
      else if(com.zentafen.security.pki.cms.Identifiers.des_cbc.equals(asnOID) ||
              com.zentafen.security.pki.cms.Identifiers.des_ede3_cbc.equals(asnOID))
      {
          
      }
      else if(com.zentafen.security.pki.cms.Identifiers.des_ede3_cbc.equals(asnOID))
      {
         
      }
      
   }
   
   public ObjectIdentifier getCapabilityID()
   {
      return capabilityID;
   }

   public Any getParameters()
   {
      return parameters;
   }
          
}
