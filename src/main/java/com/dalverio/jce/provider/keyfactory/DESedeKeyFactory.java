package com.dalverio.jce.provider.keyfactory;

import com.dalverio.jce.provider.key.RawSecretKey;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class represents a factory for DESede secret keys.  It builds a
 * <code>RawSecretKey</code> from the key material of a
 * <code>SecretKeySpec</code>.
 * 
 * @see javax.crypto.SecretKey
 * @see javax.crypto.spec.SecretKeySpec
 */

public final class DESedeKeyFactory extends SecretKeyFactorySpi {
	
	// Key specification for DESede.
	private DESedeKeySpec desedeKeySpec = null;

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

	// A DESedeKeySpec supplies its key bytes directly; any spec other than that or a
	// SecretKeySpec is rejected with InvalidKeySpecException.
	if (keySpec instanceof DESedeKeySpec) {
	  return new RawSecretKey("DESede", ((DESedeKeySpec)keySpec).getKey());
	}
	if (!(keySpec instanceof SecretKeySpec)) {
	  throw new InvalidKeySpecException("Cannot generate SecretKey using given KeySpec.");
	}
	seckeySpec = (SecretKeySpec)keySpec;
	// Bytes are taken as given, with no length or parity check, and the key is labelled DESede
	// whatever algorithm the spec names.
	return new RawSecretKey("DESede", seckeySpec.getEncoded());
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
