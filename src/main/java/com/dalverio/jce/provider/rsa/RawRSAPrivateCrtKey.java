/*
 * Keeps an RSA private key and its CRT values exactly as passed in and answers the
 * RSAPrivateCrtKey getters from them. The PKCS#8 bytes are built only on request, by handing all
 * eight values to the SunRsaSign KeyFactory. Nothing is checked when the key is made, so
 * inconsistent values show up only in getEncoded.
 */
package com.dalverio.jce.provider.rsa;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.RSAPrivateCrtKeySpec;

/**
 * RSA private key value with its CRT parameters; encoded as PKCS#8.
 */
public final class RawRSAPrivateCrtKey implements RSAPrivateCrtKey {
      private static final long serialVersionUID = 1L;
      private final BigInteger n;
      private final BigInteger e;
      private final BigInteger d;
      private final BigInteger p;
      private final BigInteger q;
      private final BigInteger dp;
      private final BigInteger dq;
      private final BigInteger qInv;

      /**
       * Parameter order matches RSAPrivateCrtKeySpec, and getEncoded relies on that when it passes
       * the fields through in the same order.
       */
      public RawRSAPrivateCrtKey(BigInteger n, BigInteger e, BigInteger d, BigInteger p, BigInteger q,
                  BigInteger dp, BigInteger dq, BigInteger qInv) {
            this.n = n;
            this.e = e;
            this.d = d;
            this.p = p;
            this.q = q;
            this.dp = dp;
            this.dq = dq;
            this.qInv = qInv;
      }

      public BigInteger getModulus() {
            return n;
      }

      public BigInteger getPublicExponent() {
            return e;
      }

      public BigInteger getPrivateExponent() {
            return d;
      }

      public BigInteger getPrimeP() {
            return p;
      }

      public BigInteger getPrimeQ() {
            return q;
      }

      public BigInteger getPrimeExponentP() {
            return dp;
      }

      public BigInteger getPrimeExponentQ() {
            return dq;
      }

      public BigInteger getCrtCoefficient() {
            return qInv;
      }

      public String getAlgorithm() {
            return "RSA";
      }

      public String getFormat() {
            return "PKCS#8";
      }

      public byte[] getEncoded() {
            // A new key is built on every call. Any failure, such as an unavailable provider or
            // values the factory rejects, returns null instead of throwing.
            try {
                  return KeyFactory.getInstance("RSA", "SunRsaSign")
                              .generatePrivate(new RSAPrivateCrtKeySpec(n, e, d, p, q, dp, dq, qInv)).getEncoded();
            } catch (Exception ex) {
                  return null;
            }
      }
}
