package kl.security.provider.rsa;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.IllegalBlockSizeException;

import kl.security.provider.Padding;

/**
 * RSA signature with appendix (PKCS#1 v1.5): the message is hashed with the digest a subclass
 * sets, the hash padded by its Padding to one byte less than the modulus, and the result raised
 * to the private exponent. Verification re-encodes the hash and compares. The engine methods are
 * public so that code outside the JCA can drive a signature directly.
 */
public abstract class RSASignature extends SignatureSpi
{
   private MessageDigest mMessageDigest;
   private Padding mPadding;
   private RSAPrivateKey mPrivateKey;
   private RSAPublicKey mPublicKey;

   protected void setMessageDigest(MessageDigest messageDigest)
   {
      mMessageDigest = messageDigest;
   }

   protected void setPadding(Padding padding)
   {
      mPadding = padding;
   }

   public void engineInitSign(PrivateKey privateKey) throws InvalidKeyException
   {
      if (!(privateKey instanceof RSAPrivateKey)) {
         throw new InvalidKeyException("Not an RSA private key");
      }
      mPrivateKey = (RSAPrivateKey) privateKey;
      mPublicKey = null;
      mMessageDigest.reset();
   }

   /**
    * PKCS#1 v1.5 signing is deterministic, so the random source is not used.
    */
   public void engineInitSign(PrivateKey privateKey, SecureRandom random) throws InvalidKeyException
   {
      engineInitSign(privateKey);
   }

   public void engineInitVerify(PublicKey publicKey) throws InvalidKeyException
   {
      if (!(publicKey instanceof RSAPublicKey)) {
         throw new InvalidKeyException("Not an RSA public key");
      }
      mPublicKey = (RSAPublicKey) publicKey;
      mPrivateKey = null;
      mMessageDigest.reset();
   }

   public void engineUpdate(byte b) throws SignatureException
   {
      mMessageDigest.update(b);
   }

   public void engineUpdate(byte[] b, int off, int len) throws SignatureException
   {
      mMessageDigest.update(b, off, len);
   }

   /**
    * Signs the data given so far and starts over for a new message under the same key.
    */
   public byte[] engineSign() throws SignatureException
   {
      if (mPrivateKey == null) {
         throw new SignatureException("Not initialized for signing");
      }

      BigInteger n = mPrivateKey.getModulus();
      int k = (n.bitLength() + 7) / 8;
      BigInteger m = new BigInteger(1, encode(mMessageDigest.digest(), k));

      BigInteger s;
      // a CRT key read from an encoding without CRT values holds zeros there
      if (mPrivateKey instanceof RSAPrivateCrtKey
            && ((RSAPrivateCrtKey) mPrivateKey).getPrimeP().signum() > 0) {
         s = crt((RSAPrivateCrtKey) mPrivateKey, m);
      }
      else {
         s = m.modPow(mPrivateKey.getPrivateExponent(), n);
      }
      return toBytes(s, k);
   }

   /**
    * Verifies against the data given so far and starts over for a new message. A signature that
    * is not exactly as long as the modulus is invalid.
    */
   public boolean engineVerify(byte[] sigBytes) throws SignatureException
   {
      if (mPublicKey == null) {
         throw new SignatureException("Not initialized for verification");
      }

      BigInteger n = mPublicKey.getModulus();
      int k = (n.bitLength() + 7) / 8;
      byte[] expected = encode(mMessageDigest.digest(), k);

      if (sigBytes.length != k) {
         return false;
      }
      BigInteger s = new BigInteger(1, sigBytes);
      if (s.compareTo(n) >= 0) {
         return false;
      }
      byte[] em = toBytes(s.modPow(mPublicKey.getPublicExponent(), n), k);

      // em is 00 followed by the padded block
      if (em[0] != 0) {
         return false;
      }
      byte[] block = new byte[k - 1];
      System.arraycopy(em, 1, block, 0, block.length);
      return MessageDigest.isEqual(block, expected);
   }

   protected void engineSetParameter(String param, Object value) throws InvalidParameterException
   {
      throw new InvalidParameterException("No parameters are supported");
   }

   protected Object engineGetParameter(String param) throws InvalidParameterException
   {
      throw new InvalidParameterException("No parameters are supported");
   }

   // the padded hash for a k-byte modulus, without its leading zero byte
   private byte[] encode(byte[] hash, int k) throws SignatureException
   {
      try {
         return mPadding.encode(hash, k - 1);
      }
      catch (IllegalBlockSizeException e) {
         throw new SignatureException(e.getMessage(), e);
      }
   }

   // m^d mod n by the Chinese Remainder Theorem
   private static BigInteger crt(RSAPrivateCrtKey key, BigInteger m)
   {
      BigInteger p = key.getPrimeP();
      BigInteger q = key.getPrimeQ();
      BigInteger s1 = m.modPow(key.getPrimeExponentP(), p);
      BigInteger s2 = m.modPow(key.getPrimeExponentQ(), q);
      BigInteger h = s1.subtract(s2).multiply(key.getCrtCoefficient()).mod(p);
      return s2.add(h.multiply(q));
   }

   // unsigned big-endian, exactly length bytes
   private static byte[] toBytes(BigInteger value, int length)
   {
      byte[] bytes = value.toByteArray();
      byte[] result = new byte[length];
      if (bytes.length > length) {
         System.arraycopy(bytes, bytes.length - length, result, 0, length);
      }
      else {
         System.arraycopy(bytes, 0, result, length - bytes.length, bytes.length);
      }
      return result;
   }
}
