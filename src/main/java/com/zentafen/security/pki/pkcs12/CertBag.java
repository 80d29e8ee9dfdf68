/*
 * Models a SEQUENCE of a certificate type identifier and a tagged open value. Decoding the
 * identifier triggers a listener that picks the value's type before the value is read.
 * x509Certificate gives an OCTET STRING and sdsiCertificate gives an IA5String. Any other
 * identifier raises a DecodeException and ends the decode.
 */
package com.zentafen.security.pki.pkcs12;

import com.zentafen.security.asn1.Any;
import com.zentafen.security.asn1.AsnObject;
import com.zentafen.security.asn1.DecodeException;
import com.zentafen.security.asn1.DecodeListener;
import com.zentafen.security.asn1.IA5String;
import com.zentafen.security.asn1.ObjectIdentifier;
import com.zentafen.security.asn1.OctetString;
import com.zentafen.security.asn1.Sequence;

public class CertBag extends Sequence
{
   private ObjectIdentifier mCertId = new ObjectIdentifier("certId");
   private Any mCertValue;

   public CertBag()
   {
      // The listener only fires during decoding, so attaching it here, before the component is
      // added, just ensures it is in place before decode is ever called.
      mCertId.addDecodeListener(new DecodeListener(){
            public void objectDecoded(AsnObject object) throws DecodeException {
               determineContentType(object);
            }
         });

      addComponent(mCertId);

      mCertValue = new Any("certValue");
      mCertValue.setTag(128, 0, 2, false);
      addComponent(mCertValue);
   }

   public CertBag(String name)
   {
      this();
      setIdentifier(name);
   }

   public ObjectIdentifier getCertId()
   {
      return mCertId;
   }

   public Any getCertValue()
   {
      return mCertValue;
   }


   private void determineContentType(AsnObject object) throws DecodeException
   {
      if (object.equals(Identifiers.x509Certificate)) {
         mCertValue.setActual(new OctetString("certValue"));
      } else if (object.equals(Identifiers.sdsiCertificate)) {
         mCertValue.setActual(new IA5String("certValue"));
      } else {
         throw new DecodeException("unimplemented CertBag.CertId " +
                                     object.toString());
      }
   }
}
