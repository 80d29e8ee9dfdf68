/*
 * Converts RSA keys between encoded key specs, the standard JCA spec classes and this provider's
 * own key classes, as a KeyFactory engine. Generation decodes DER bytes through the pki ASN.1
 * types: PKCS#8 for private keys and X.509 SubjectPublicKeyInfo for public keys. Spec extraction
 * dispatches on the key interface, then on the requested spec class name, to two private helpers.
 * Translation rebuilds an RSA key as a provider implementation, and no state is kept between
 * calls.
 */
package kl.security.provider.rsa;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import kl.security.pki.pkcs8.PrivateKeyInfo;
import kl.security.pki.x509.RSAPrivateKey;
import kl.security.pki.x509.RSAPublicKey;
import kl.security.pki.x509.SubjectPublicKeyInfo;

public class RSAKeyFactory extends KeyFactorySpi
{
   /**
    * Accepts only PKCS8EncodedKeySpec, so other spec types such as RSAPrivateCrtKeySpec are
    * rejected before any decoding; a successful call always returns a CRT key.
    */
   protected PrivateKey engineGeneratePrivate(KeySpec keySpec)
         throws InvalidKeySpecException
   {
      if (!(keySpec instanceof PKCS8EncodedKeySpec)) {
         throw new InvalidKeySpecException("Not a PKCS8EncodedKeySpec");
      }

      PKCS8EncodedKeySpec encodedKeySpec = (PKCS8EncodedKeySpec) keySpec;

      try {
         PrivateKeyInfo keyInfo = new PrivateKeyInfo("private key info");
         keyInfo.decode(encodedKeySpec.getEncoded());

         RSAPrivateKey asnKey = new RSAPrivateKey("private key");

         // The PrivateKeyInfo holds the RSA structure as raw bytes in its private key field, so a
         // second decode parses those bytes into the eight-integer RSA private key.
         asnKey.decode((byte[]) keyInfo.getPrivateKey().getValue());

         BigInteger modulus = (BigInteger) asnKey.getModulus().getValue();
         BigInteger publicExponent = (BigInteger) asnKey.getPublicExponent().getValue();
         BigInteger privateExponent = (BigInteger) asnKey.getPrivateExponent().getValue();
         BigInteger primeP = (BigInteger) asnKey.getPrime1().getValue();
         BigInteger primeQ = (BigInteger) asnKey.getPrime2().getValue();
         BigInteger primeExponentP = (BigInteger) asnKey.getExponent1().getValue();
         BigInteger primeExponentQ = (BigInteger) asnKey.getExponent2().getValue();
         BigInteger crtCoefficient = (BigInteger) asnKey.getCoefficient().getValue();

         // The impl constructor takes the private exponent before the public one, the reverse of
         // the order read above; swapping them would still build a key, just the wrong one.
         return new RSAPrivateCrtKeyImpl(modulus,
                                     privateExponent,
                                     publicExponent,
                                     primeP,
                                     primeQ,
                                     primeExponentP,
                                     primeExponentQ,
                                     crtCoefficient);
      }
      catch (Exception e) {
         // Any decode error or failed cast ends here; only the message is carried over, so the
         // original cause and its stack trace are lost to callers.
         throw new InvalidKeySpecException(e.getMessage());
      }
   }

   /**
    * Mirrors private-key generation: the outer SubjectPublicKeyInfo is decoded first, then its
    * public key bytes are decoded as the modulus and exponent pair.
    */
   protected PublicKey engineGeneratePublic(KeySpec keySpec)
         throws InvalidKeySpecException
   {
      if (!(keySpec instanceof X509EncodedKeySpec)) {
         throw new InvalidKeySpecException("Not an X509EncodedKeySpec");
      }

      X509EncodedKeySpec encodedKeySpec = (X509EncodedKeySpec) keySpec;

      try {
         SubjectPublicKeyInfo keyInfo = new SubjectPublicKeyInfo("public key info");
         keyInfo.decode(encodedKeySpec.getEncoded());

         RSAPublicKey asnKey = new RSAPublicKey("public key");

         asnKey.decode((byte[]) keyInfo.getPublicKeyValue());

         BigInteger modulus = (BigInteger) asnKey.getModulus().getValue();
         BigInteger publicExponent = (BigInteger) asnKey.getPublicExponent().getValue();

         return new RSAPublicKeyImpl(modulus, publicExponent);
      }
      catch (Exception e) {
         throw new InvalidKeySpecException(e.getMessage());
      }
   }

   /**
    * Public keys are tested first; a key matching neither interface gets InvalidKeySpecException
    * rather than a null return.
    */
   protected KeySpec engineGetKeySpec(Key key, Class keySpec)
         throws InvalidKeySpecException
   {
      if (key instanceof java.security.interfaces.RSAPublicKey) {
         return getKeySpecFromPublicKey((java.security.interfaces.RSAPublicKey) key,
                                        keySpec);
      }
      else if (key instanceof java.security.interfaces.RSAPrivateKey) {
         return getKeySpecFromPrivateKey((java.security.interfaces.RSAPrivateKey) key,
                                         keySpec);
      }
      else {
         throw new InvalidKeySpecException("Key is not an RSA key");
      }
   }

   /**
    * Returns a new provider key built from the input's numbers, so a key that is already a
    * provider implementation is still rebuilt as a new object.
    */
   protected Key engineTranslateKey(Key key) throws InvalidKeyException
   {
      if (key instanceof java.security.interfaces.RSAPublicKey) {
         return new RSAPublicKeyImpl(((java.security.interfaces.RSAPublicKey) key).getModulus(),
                                                                             ((java.security.interfaces.RSAPublicKey) key).getPublicExponent());
      }
      else if (key instanceof RSAPrivateCrtKey) {
         // This branch has to come before the plain private key test: RSAPrivateCrtKey extends
         // RSAPrivateKey, so that later branch would also match and keep only two values. The
         // six-argument constructor here is given no prime exponents.
         RSAPrivateCrtKey crtKey = (RSAPrivateCrtKey) key;

         return new RSAPrivateCrtKeyImpl(crtKey.getModulus(),
                                         crtKey.getPrivateExponent(),
                                         crtKey.getPublicExponent(),
                                         crtKey.getPrimeP(),
                                         crtKey.getPrimeQ(),
                                         crtKey.getCrtCoefficient());
      }
      else if (key instanceof java.security.interfaces.RSAPrivateKey) {
         return new RSAPrivateKeyImpl(((java.security.interfaces.RSAPrivateKey) key).getModulus(),
                                      ((java.security.interfaces.RSAPrivateKey) key).getPrivateExponent());
      }
      else {
         throw new InvalidKeyException("Key is not an RSA key");
      }
   }

   /**
    * Matches the requested spec by fully qualified class name, so only those exact classes are
    * honoured and a subclass of either spec class falls through to the exception.
    */
   private KeySpec getKeySpecFromPublicKey(java.security.interfaces.RSAPublicKey key,
                                           Class keySpec)
         throws InvalidKeySpecException
   {
      if (keySpec.getName().equals("java.security.spec.X509EncodedKeySpec")) {
         return new X509EncodedKeySpec(key.getEncoded());
      }
      else if (keySpec.getName().equals("java.security.spec.RSAPublicKeySpec")) {
         return new RSAPublicKeySpec(key.getModulus(),
                                     key.getPublicExponent());
      }
      else {
         throw new InvalidKeySpecException("KeySpec not X509Encoded or RSAPublic");
      }
   }

   /**
    * Three spec classes are supported, again compared by exact name; only the CRT spec needs the
    * key to carry CRT fields, and a plain private key asked for it is rejected.
    */
   private KeySpec getKeySpecFromPrivateKey(java.security.interfaces.RSAPrivateKey key,
                                            Class keySpec)
         throws InvalidKeySpecException
   {
      if (keySpec.getName().equals("java.security.spec.PKCS8EncodedKeySpec")) {
         return new PKCS8EncodedKeySpec(key.getEncoded());
      }
      else if (keySpec.getName().equals("java.security.spec.RSAPrivateKeySpec")) {
         return new RSAPrivateKeySpec(key.getModulus(),
                                      key.getPrivateExponent());
      }
      else if (keySpec.getName().equals("java.security.spec.RSAPrivateCrtKeySpec")) {
         if (!(key instanceof RSAPrivateCrtKey)) {
            throw new InvalidKeySpecException("Key is not CRT key");
         }

         RSAPrivateCrtKey crtKey = (RSAPrivateCrtKey) key;

         // RSAPrivateCrtKeySpec takes the public exponent before the private exponent, the reverse
         // of the impl constructors used above.
         return new RSAPrivateCrtKeySpec(crtKey.getModulus(),
                                         crtKey.getPublicExponent(),
                                         crtKey.getPrivateExponent(),
                                         crtKey.getPrimeP(),
                                         crtKey.getPrimeQ(),
                                         crtKey.getPrimeExponentP(),
                                         crtKey.getPrimeExponentQ(),
                                         crtKey.getCrtCoefficient());
      }
      else {
         throw new InvalidKeySpecException("KeySpec not PKCS8Encoded, RSAPrivate, " +
                                           "or RSAPrivateCrt");
      }
   }
}
