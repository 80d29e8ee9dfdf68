/*
 * Holds an RSA public key (n, e) and builds its X.509 form on each getEncoded call. The pair
 * becomes a PKCS#1 RSAPublicKey, and that DER is wrapped in a SubjectPublicKeyInfo under
 * rsaEncryption. Nothing is cached, so each call encodes anew.
 */
package kl.security.provider.rsa;

import java.math.BigInteger;

import kl.security.asn1.EncodeException;
import kl.security.asn1.Null;
import kl.security.pki.pkcs1.Identifiers;
import kl.security.pki.x509.RSAPublicKey;
import kl.security.pki.x509.SubjectPublicKeyInfo;

/**
 * RSA public key (n, e). Its encoding is the X.509 SubjectPublicKeyInfo holding a PKCS#1
 * RSAPublicKey under rsaEncryption.
 */
public class RSAPublicKeyImpl implements java.security.interfaces.RSAPublicKey
{
   private BigInteger mModulus;
   private BigInteger mPublicExponent;

   public RSAPublicKeyImpl(BigInteger modulus, BigInteger publicExponent)
   {
      mModulus = modulus;
      mPublicExponent = publicExponent;
   }

   public BigInteger getModulus()
   {
      return mModulus;
   }

   public BigInteger getPublicExponent()
   {
      return mPublicExponent;
   }

   public String getAlgorithm()
   {
      return "RSA";
   }

   public String getFormat()
   {
      return "X.509";
   }

   /**
    * @return the SubjectPublicKeyInfo DER, or null when it cannot be encoded
    */
   public byte[] getEncoded()
   {
      try {
         RSAPublicKey asnKey = new RSAPublicKey("public key");
         asnKey.getModulus().setValue(mModulus);
         asnKey.getPublicExponent().setValue(mPublicExponent);

         SubjectPublicKeyInfo keyInfo = new SubjectPublicKeyInfo("public key info");
         // rsaEncryption takes an explicit ASN.1 NULL as its parameters.
         keyInfo.setAlgorithmIdentifierValues(Identifiers.rsaEncryption, new Null("null"));
         keyInfo.setPublicKeyValue(asnKey.encode());
         return keyInfo.encode();
      }
      catch (EncodeException e) {
         // An encoding failure comes back as null instead of an exception, so callers must check
         // the result.
         return null;
      }
   }
}
