/*
 * Holds an RSA private key's Chinese Remainder Theorem values next to the modulus and private
 * exponent kept by RSAPrivateKeyImpl. The six-argument constructor derives both prime exponents
 * from d and hands off to the full one. getEncoded passes every stored value to the shared encode
 * helper, so the PKCS#8 output carries the real CRT values instead of the zeros the base class
 * writes. No value is checked against the others.
 */
package kl.security.provider.rsa;

import java.math.BigInteger;
import java.security.interfaces.RSAPrivateCrtKey;

/**
 * RSA private key with its Chinese Remainder Theorem values, encoded as a full PKCS#8 key.
 */
public class RSAPrivateCrtKeyImpl extends RSAPrivateKeyImpl implements RSAPrivateCrtKey
{
   /**
    * The modulus and d live in the superclass; these fields hold e and the PKCS#1 CRT set.
    */
   private BigInteger mPublicExponent;
   private BigInteger mPrimeP;
   private BigInteger mPrimeQ;
   private BigInteger mPrimeExponentP;
   private BigInteger mPrimeExponentQ;
   private BigInteger mCrtCoefficient;

   public RSAPrivateCrtKeyImpl(BigInteger modulus, BigInteger privateExponent,
                               BigInteger publicExponent, BigInteger primeP, BigInteger primeQ,
                               BigInteger primeExponentP, BigInteger primeExponentQ,
                               BigInteger crtCoefficient)
   {
      super(modulus, privateExponent);
      mPublicExponent = publicExponent;
      mPrimeP = primeP;
      mPrimeQ = primeQ;
      mPrimeExponentP = primeExponentP;
      mPrimeExponentQ = primeExponentQ;
      mCrtCoefficient = crtCoefficient;
   }

   /**
    * The prime exponents are worked out as d mod (p-1) and d mod (q-1).
    */
   public RSAPrivateCrtKeyImpl(BigInteger modulus, BigInteger privateExponent,
                               BigInteger publicExponent, BigInteger primeP, BigInteger primeQ,
                               BigInteger crtCoefficient)
   {
      // Example: d = 23 and p = 5 give 23 mod 4 = 3. A prime of 1 or less makes BigInteger.mod
      // throw ArithmeticException.
      this(modulus, privateExponent, publicExponent, primeP, primeQ,
           privateExponent.mod(primeP.subtract(BigInteger.ONE)),
           privateExponent.mod(primeQ.subtract(BigInteger.ONE)),
           crtCoefficient);
   }

   public BigInteger getPublicExponent()
   {
      return mPublicExponent;
   }

   public BigInteger getPrimeP()
   {
      return mPrimeP;
   }

   public BigInteger getPrimeQ()
   {
      return mPrimeQ;
   }

   public BigInteger getPrimeExponentP()
   {
      return mPrimeExponentP;
   }

   public BigInteger getPrimeExponentQ()
   {
      return mPrimeExponentQ;
   }

   public BigInteger getCrtCoefficient()
   {
      return mCrtCoefficient;
   }

   public byte[] getEncoded()
   {
      // Arguments follow encode's order, with e second. A null is returned when encoding fails.
      return encode(getModulus(), mPublicExponent, getPrivateExponent(), mPrimeP, mPrimeQ,
                    mPrimeExponentP, mPrimeExponentQ, mCrtCoefficient);
   }
}
