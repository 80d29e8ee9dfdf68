/*
 * Builds an AES RawSecretKey from the encoded bytes of a key spec; key-spec export and key
 * translation both just return null.
 */
package com.dalverio.jce.provider.keyfactory;

import com.dalverio.jce.provider.key.RawSecretKey;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.SecretKeySpec;

public final class AESKeyFactory extends SecretKeyFactorySpi {
  private AESKeySpec desKeySpec = null;

  protected SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException {
	// A null spec is rejected with InvalidKeySpecException before the cast is reached.
	if (keySpec == null) {
	  throw new InvalidKeySpecException("Cannot generate SecretKey using given KeySpec.");
	}
	
	SecretKeySpec  seckeySpec;

	// Only a SecretKeySpec or subclass passes this cast; any other KeySpec throws
	// ClassCastException instead of InvalidKeySpecException.
	seckeySpec = (SecretKeySpec)keySpec;
	return new RawSecretKey("AES", seckeySpec.getEncoded());
  }

  protected KeySpec engineGetKeySpec(SecretKey key, Class keySpec) throws InvalidKeySpecException {
	return null;
  }

  protected SecretKey engineTranslateKey(SecretKey key) throws InvalidKeyException {
	return null;
  }


}
