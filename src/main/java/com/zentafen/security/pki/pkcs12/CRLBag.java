/*
 * Models a SEQUENCE of a CRL type identifier and a tagged open value. A listener on the identifier
 * runs once the identifier is decoded, before the value, and gives the value a concrete type. The
 * x509CRL identifier makes the value an OCTET STRING; any other identifier fails the decode.
 */
package com.zentafen.security.pki.pkcs12;

import com.zentafen.security.asn1.Any;
import com.zentafen.security.asn1.AsnObject;
import com.zentafen.security.asn1.DecodeException;
import com.zentafen.security.asn1.DecodeListener;
import com.zentafen.security.asn1.ObjectIdentifier;
import com.zentafen.security.asn1.OctetString;
import com.zentafen.security.asn1.Sequence;

public class CRLBag extends Sequence
{
   private ObjectIdentifier mCrlId = new ObjectIdentifier("crlId");
   private Any mCrlValue;

   public CRLBag()
   {
      mCrlId.addDecodeListener(new DecodeListener(){
            public void objectDecoded(AsnObject object) throws DecodeException {
               determineContentType(object);
            }
         });

      addComponent(mCrlId);

      mCrlValue = new Any("crlValue");
      mCrlValue.setTag(128, 0, 2, false);
      addComponent(mCrlValue);
   }

   public CRLBag(String name)
   {
      this();
      setIdentifier(name);
   }

   public ObjectIdentifier getCrlId()
   {
      return mCrlId;
   }

   public Any getCrlValue()
   {
      return mCrlValue;
   }


   private void determineContentType(AsnObject object) throws DecodeException
   {
      if (object.equals(Identifiers.x509CRL)) {
         mCrlValue.setActual(new OctetString("crlValue"));
      } else {
         // No other identifier is supported, so decoding stops here and the value gets no concrete
         // type.
         throw new DecodeException("unimplemented CertBag.CertId " +
                                     object.toString());
      }
   }
}
