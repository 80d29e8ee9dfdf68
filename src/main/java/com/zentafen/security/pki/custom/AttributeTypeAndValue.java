package com.zentafen.security.pki.custom;

import com.zentafen.security.asn1.Any;
import com.zentafen.security.asn1.AsnObject;
import com.zentafen.security.asn1.DecodeException;
import com.zentafen.security.asn1.DecodeListener;
import com.zentafen.security.asn1.ObjectIdentifier;
import com.zentafen.security.asn1.Sequence;
import com.zentafen.security.asn1.UTCTime;

/**
 * Sequence of an OID and a value, resolving the custom-package OIDs to their value types.
 */
public class AttributeTypeAndValue extends Sequence {

   private ObjectIdentifier m_type = new ObjectIdentifier("type");
   private Any m_value;

   /**
    * No-arg constructor 
    */
   public AttributeTypeAndValue() {
   
      // The type is added first so its listener has chosen the value's type before the value is
      // decoded.
      addComponent(m_type);

      m_value = new Any("value");
      addComponent(m_value);

      //Determine ASN Type for "value" based on type OID
      m_type.addDecodeListener(new DecodeListener()
         {
            public void objectDecoded(AsnObject object) throws DecodeException {
               determineContentType(object);
            }
         }
      );
   }

   /**
    * Init constructor 
    * @param identifier Text identifier of this object
    */
   public AttributeTypeAndValue(String identifier) {
      this();
      setIdentifier(identifier);
   }


   public ObjectIdentifier getAttributeType() {
      return m_type;
   }


   public Any getAttributeValue() {
      return m_value;
   }


   /**
    * Sets the appropriate ASN Type for the "value" based on OID
    * @throws DecodeException if the content type is not supported
    */
   private void determineContentType(AsnObject oid) throws DecodeException {
      // Forces Identifiers to initialise so its OIDs have values before they are compared.
      Identifiers.touch();
      if (oid.equals(Identifiers.id_koal_pki_cacertreq)) {
         m_value.setActual(new CACertReq("caCertReq"));
      }
      else if (oid.equals(Identifiers.id_regCtrl_entityType)) {
         m_value.setActual(new EntityType("entityType"));
      }
      else if (oid.equals(Identifiers.id_koal_pki_keynotbefore)) {
         // The not-before and not-after OIDs both decode their value as UTCTime.
         m_value.setActual(new UTCTime());
      }
      else if (oid.equals(Identifiers.id_koal_pki_keynotafter)) {
         m_value.setActual(new UTCTime());
      }
      else {
         // Any other OID fails the decode.
         throw new DecodeException("unimplemented ContentType " 
                                     + oid.toString());
      }
      
   }

}
