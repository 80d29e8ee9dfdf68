package com.dalverio.jce.provider.keyfactory;

import java.security.spec.KeySpec;

/**
 * Key material of an AES secret key.
 */
public class AESKeySpec implements KeySpec {
  private final byte[] key;

  public AESKeySpec(byte[] key) {
	this.key = key.clone();
  }

  public byte[] getKey() {
	return key.clone();
  }
}
