package kl.security.provider.rsa;

import java.math.BigInteger;

import kl.security.asn1.EncodeException;
import kl.security.asn1.Null;
import kl.security.pki.pkcs1.Identifiers;
import kl.security.pki.pkcs8.PrivateKeyInfo;
import kl.security.pki.pkcs8.Version;
import kl.security.pki.x509.RSAPrivateKey;

/**
 * RSA private key (n, d) without CRT values; subclasses add them. Its encoding is PKCS#8 holding
 * a PKCS#1 RSAPrivateKey, with the values this key lacks written as 0.
 */
public class RSAPrivateKeyImpl implements java.security.interfaces.RSAPrivateKey
{
   private BigInteger mModulus;
   private BigInteger mPrivateExponent;

   public RSAPrivateKeyImpl(BigInteger modulus, BigInteger privateExponent)
   {
      mModulus = modulus;
      mPrivateExponent = privateExponent;
   }

   public BigInteger getModulus()
   {
      return mModulus;
   }

   public BigInteger getPrivateExponent()
   {
      return mPrivateExponent;
   }

   public String getAlgorithm()
   {
      return "RSA";
   }

   public String getFormat()
   {
      return "PKCS#8";
   }

   /**
    * @return the PKCS#8 PrivateKeyInfo DER, or null when it cannot be encoded
    */
   public byte[] getEncoded()
   {
      BigInteger zero = BigInteger.ZERO;
      return encode(mModulus, zero, mPrivateExponent, zero, zero, zero, zero, zero);
   }

   /**
    * PKCS#8 PrivateKeyInfo of the PKCS#1 RSAPrivateKey with the given values, null when it cannot
    * be encoded.
    */
   protected static byte[] encode(BigInteger modulus, BigInteger publicExponent,
                                  BigInteger privateExponent, BigInteger primeP, BigInteger primeQ,
                                  BigInteger primeExponentP, BigInteger primeExponentQ,
                                  BigInteger crtCoefficient)
   {
      try {
         RSAPrivateKey privateKey = new RSAPrivateKey("private key");
         privateKey.getVersion().setValue(kl.security.pki.x509.Version.v1);
         privateKey.getModulus().setValue(modulus);
         privateKey.getPublicExponent().setValue(publicExponent);
         privateKey.getPrivateExponent().setValue(privateExponent);
         privateKey.getPrime1().setValue(primeP);
         privateKey.getPrime2().setValue(primeQ);
         privateKey.getExponent1().setValue(primeExponentP);
         privateKey.getExponent2().setValue(primeExponentQ);
         privateKey.getCoefficient().setValue(crtCoefficient);

         PrivateKeyInfo keyInfo = new PrivateKeyInfo("private key info");
         keyInfo.getVersion().setValue(Version.v1);
         keyInfo.getPrivateKeyAlgorithm().getAlgorithm().copy(Identifiers.rsaEncryption);
         keyInfo.getPrivateKeyAlgorithm().getParameters().setActual(new Null("null"));
         keyInfo.getPrivateKey().setValue(privateKey.encode());
         return keyInfo.encode();
      }
      catch (EncodeException e) {
         return null;
      }
   }
}
