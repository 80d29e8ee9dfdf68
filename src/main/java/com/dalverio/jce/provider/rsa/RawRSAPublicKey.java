/*
 * Keeps an RSA public key as modulus and exponent and produces its X.509 encoding by rebuilding
 * the key with the SunRsaSign KeyFactory.
 */
package com.dalverio.jce.provider.rsa;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

/**
 * RSA public key value (n, e); encoded as an X.509 SubjectPublicKeyInfo.
 */
public final class RawRSAPublicKey implements RSAPublicKey {
      private static final long serialVersionUID = 1L;
      private final BigInteger n;
      private final BigInteger e;

      public RawRSAPublicKey(BigInteger n, BigInteger e) {
            this.n = n;
            this.e = e;
      }

      public BigInteger getModulus() {
            return n;
      }

      public BigInteger getPublicExponent() {
            return e;
      }

      public String getAlgorithm() {
            return "RSA";
      }

      public String getFormat() {
            return "X.509";
      }

      public byte[] getEncoded() {
            // Rebuilt on each call. Any exception, including an unavailable provider or rejected
            // values, is swallowed and null is returned.
            try {
                  return KeyFactory.getInstance("RSA", "SunRsaSign").generatePublic(new RSAPublicKeySpec(n, e)).getEncoded();
            } catch (Exception ex) {
                  return null;
            }
      }
}
