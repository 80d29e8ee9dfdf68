package com.dalverio.jce.provider.keyfactory;

import com.dalverio.jce.provider.key.RawSecretKey;
import com.dalverio.jce.provider.spec.SSF33KeySpec;
import com.dalverio.jce.provider.util.Util;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;

/**
 * This class represents a factory for SSF33 secret keys.  It builds a
 * <code>RawSecretKey</code> from the key material of an
 * <code>SSF33KeySpec</code>.
 * 
 * @see javax.crypto.SecretKey
 */

public final class SSF33KeyFactory extends SecretKeyFactorySpi {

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
	// Logs on every call, before the spec type is checked.
	Util.Debug_Message("DASocketService.DASS_Create() 5555555555555555555555555  => SocketNum: .\r\n");

	SSF33KeySpec  seckeySpec;

	// Any spec other than an SSF33KeySpec throws ClassCastException here instead of
	// InvalidKeySpecException.
	seckeySpec = (SSF33KeySpec)keySpec;
	// RawSecretKey copies whatever getKey returns; a null there makes the copy throw
	// NullPointerException.
	return new RawSecretKey("SSF33", seckeySpec.getKey());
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
