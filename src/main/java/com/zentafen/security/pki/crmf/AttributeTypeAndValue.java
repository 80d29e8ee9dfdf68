/*
 * Models an ASN.1 SEQUENCE of an object identifier followed by a value whose ASN.1 type is chosen
 * only at decode time. The identifier component is added before the value, and a listener on it
 * calls determineContentType as soon as the identifier is decoded. That gives the open value a
 * concrete type before its bytes are read: EntityType, CertId or SubjectPublicKeyInfo, depending
 * on the identifier. Any other identifier fails the decode.
 */
package com.zentafen.security.pki.crmf;

import kl.security.asn1.Any;
import kl.security.asn1.AsnObject;
import kl.security.asn1.DecodeException;
import kl.security.asn1.DecodeListener;
import kl.security.asn1.ObjectIdentifier;
import kl.security.asn1.Sequence;
import kl.security.pki.crmf.CertId;
import kl.security.pki.crmf.Identifiers;
import kl.security.pki.custom.EntityType;
import kl.security.pki.x509.SubjectPublicKeyInfo;

public class AttributeTypeAndValue extends Sequence {

   private ObjectIdentifier m_type = new ObjectIdentifier("type");
   private Any m_value;

   /**
    * No-arg constructor 
    */
   public AttributeTypeAndValue() {
   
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
      // Calling this empty static method forces the custom Identifiers class to initialize, so its
      // identifier constants hold their values before the comparisons below.
      kl.security.pki.custom.Identifiers.touch();
      if (oid.equals(kl.security.pki.custom.Identifiers.id_regCtrl_entityType)) {
         m_value.setActual(new EntityType("entityType"));
      }
      else if (oid.equals(Identifiers.id_regCtrl_oldCertID)) {
         m_value.setActual(new CertId("certID"));
      }
      else if (oid.equals(kl.security.pki.custom.Identifiers.id_regCtrl_envelopPubKeyInfo)) {
    	  // Two different identifiers, this one and the one tested next, both make the value
    	  // decode as a SubjectPublicKeyInfo.
    	  m_value.setActual(new SubjectPublicKeyInfo("SubjectPublicKeyInfo"));
      }
      else if (oid.equals(kl.security.pki.crmf.Identifiers.id_regCtrl_protocolEncrKey)) {
    	  m_value.setActual(new SubjectPublicKeyInfo("SubjectPublicKeyInfo"));
      }
      else {
         // An unrecognised identifier stops the whole decode here, and the value is left without a
         // concrete type.
         throw new DecodeException("unimplemented ContentType " 
                                     + oid.toString());
      }
      
   }

}
