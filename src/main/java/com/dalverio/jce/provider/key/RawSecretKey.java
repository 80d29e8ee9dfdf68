/*
 * Wraps an algorithm name and key bytes as a SecretKey whose format is RAW.
 */
package com.dalverio.jce.provider.key;

import javax.crypto.SecretKey;

public class RawSecretKey implements SecretKey {
  public RawSecretKey(String algorithm, byte[] key) {
	  algorithm_ = algorithm;
	  // Cloning here and in getEncoded keeps callers from changing the stored bytes; a null key
	  // throws NullPointerException.
	  keyBytes_ = key.clone();
  }
	
  public String getAlgorithm() {
	return algorithm_;
  }

  public String getFormat() {
	  return "RAW";
	}

  public byte[] getEncoded() {
	  return keyBytes_.clone();
  }

  private final String algorithm_;
  private final byte[] keyBytes_;
}
