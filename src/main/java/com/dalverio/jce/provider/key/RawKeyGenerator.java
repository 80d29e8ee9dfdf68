package com.dalverio.jce.provider.key;

import com.dalverio.jce.provider.hsmcsp.CipherService;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

/**
 * Base of the secret-key generators: draws random key bytes, retries while isWeak says so, lets
 * fixUp adjust them and returns a RawSecretKey. The bytes come from the SecureRandom given to
 * init, or from the cipher device when none was given.
 */
public abstract class RawKeyGenerator extends KeyGeneratorSpi {
    private final String algorithm;
    private int keyBits;
    private SecureRandom random;

    protected RawKeyGenerator(String algorithm, int strength) {
	this.algorithm = algorithm;
	this.keyBits = strengthToBits(strength);
    }

    protected abstract boolean isWeak(byte[] bytes);

    protected abstract boolean isValidSize(int size);

    /** Key size in bits for a strength value; by default the same number. */
    protected int strengthToBits(int strength) {
	return strength;
    }

    /** Last adjustment of the key bytes; by default none. */
    protected byte[] fixUp(byte[] bytes) {
	return bytes;
    }

    protected void engineInit(SecureRandom random) {
	this.random = random;
    }

    protected void engineInit(int keysize, SecureRandom random) {
	if (!isValidSize(keysize)) {
	    throw new InvalidParameterException("Invalid key size (" + keysize + ") for " + algorithm);
	}
	this.keyBits = strengthToBits(keysize);
	this.random = random;
    }

    protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)
	    throws InvalidAlgorithmParameterException {
	throw new InvalidAlgorithmParameterException(algorithm + " key generation takes no parameters.");
    }

    protected SecretKey engineGenerateKey() {
	byte[] key;
	do {
	    key = nextBytes((keyBits + 7) / 8);
	} while (isWeak(key));
	return new RawSecretKey(algorithm, fixUp(key));
    }

    private byte[] nextBytes(int len) {
	if (random != null) {
	    byte[] bytes = new byte[len];
	    random.nextBytes(bytes);
	    return bytes;
	}
	try {
	    return CipherService.GenRandomBytes(len);
	} catch (Exception e) {
	    throw new ProviderException("Cannot get random bytes from the cipher device: " + e.getMessage(), e);
	}
    }
}
