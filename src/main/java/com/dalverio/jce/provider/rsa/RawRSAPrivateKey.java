/*
 * Keeps an RSA private key as modulus and private exponent only, and produces its PKCS#8 bytes by
 * rebuilding the key with the SunRsaSign KeyFactory.
 */
package com.dalverio.jce.provider.rsa;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.RSAPrivateKeySpec;

/**
 * RSA private key value (n, d) without CRT parameters; encoded as PKCS#8.
 */
public final class RawRSAPrivateKey implements RSAPrivateKey {
      private static final long serialVersionUID = 1L;
      private final BigInteger n;
      private final BigInteger d;

      public RawRSAPrivateKey(BigInteger n, BigInteger d) {
            this.n = n;
            this.d = d;
      }

      public BigInteger getModulus() {
            return n;
      }

      public BigInteger getPrivateExponent() {
            return d;
      }

      public String getAlgorithm() {
            return "RSA";
      }

      public String getFormat() {
            return "PKCS#8";
      }

      public byte[] getEncoded() {
            // Rebuilt on every call. Any failure to get the factory, or any n and d it rejects,
            // yields null rather than an exception.
            try {
                  return KeyFactory.getInstance("RSA", "SunRsaSign").generatePrivate(new RSAPrivateKeySpec(n, d)).getEncoded();
            } catch (Exception ex) {
                  return null;
            }
      }
}
