package com.dalverio.jce.provider.keyfactory;

import com.dalverio.jce.provider.key.RawSecretKey;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class represents a factory for IDEA secret keys.  It builds a
 * <code>RawSecretKey</code> from the key material of a
 * <code>SecretKeySpec</code>.
 * 
 * @see javax.crypto.SecretKey
 * @see javax.crypto.spec.SecretKeySpec
 */

public final class IDEAKeyFactory extends SecretKeyFactorySpi {

  /**
   * Generates a <code>SecretKey</code> object from the provided 
   * key specification (key material). 
   * @param keySpec The specification (key material) of the secret-key to be created. 
   * @exception InvalidKeySpecException if the key specification is null.
   * @return the secret-key object.
   */
	
  protected SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException {
	if (keySpec == null) {
	  throw new InvalidKeySpecException("Cannot generate SecretKey using given KeySpec.");
	}
	
	SecretKeySpec  seckeySpec;

	// Any spec other than a SecretKeySpec throws ClassCastException here rather than
	// InvalidKeySpecException.
	seckeySpec = (SecretKeySpec)keySpec;
	// Bytes are taken at any length; the spec's algorithm name is ignored and the key is always
	// labelled IDEA.
	return new RawSecretKey("IDEA", seckeySpec.getEncoded());
  }

  /**
   * Getting a key specification is not supported.
   * @param key The secret key. 
   * @param keySpec Identifies the key material to be returned in the
   * key specification.
   * @return always null.
   */
  protected KeySpec engineGetKeySpec(SecretKey key, Class keySpec) throws InvalidKeySpecException {
	return null;
  }

  /**
   * Key translation is not supported.
   * @param key The secret key with an unrecognized implementation.
   * @return always null.
   */
  protected SecretKey engineTranslateKey(SecretKey key) throws InvalidKeyException {
	return null;
  }

}
