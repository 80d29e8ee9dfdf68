/*
 * Derives an 8-byte key and an 8-byte IV by hashing the encoded password followed by the salt once
 * per iteration, then splitting the first 16 bytes of the result. The key and IV getters each
 * rerun the whole derivation.
 */
package com.zentafen.security.provider.pbe;

import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.spec.PBEParameterSpec;

import kl.security.provider.pbe.AbstractPBEKeyConvertor;

/**
 * Implements PKCS#5v1 key conversion with configurable hash algorithm.
 */
public class PKCS5_1KeyConvertor extends AbstractPBEKeyConvertor {
    /**
     * Key and IV sizes are fixed at 8 bytes each, matching the 16-byte split in convert.
     */
    public PKCS5_1KeyConvertor(String hashAlgorithm) {
        super(hashAlgorithm, 8, 8);
    }

    public byte[] getKeyBytes(Key key, PBEParameterSpec paramSpec) {
        byte[] bytes = convert(key, paramSpec);

        byte[] keyBytes = new byte[mKeySizeInBytes];

        System.arraycopy(bytes, 0, keyBytes, 0, mKeySizeInBytes);

        return keyBytes;
    }

    public byte[] getIVBytes(Key key, PBEParameterSpec paramSpec) {
        byte[] bytes = convert(key, paramSpec);

        byte[] ivBytes = new byte[mIVSizeInBytes];

        System.arraycopy(bytes, mKeySizeInBytes, ivBytes, 0, mIVSizeInBytes);

        return ivBytes;
    }

    public byte[] getMACBytes(Key key, PBEParameterSpec paramSpec) {
        throw new UnsupportedOperationException();
    }

    private byte[] convert(Key key, PBEParameterSpec paramSpec) {
        byte[] input = concat(key.getEncoded(), paramSpec.getSalt());

        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance(mHashAlgorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException("Can't find hash algorithm: " + mHashAlgorithm);
        }

        // With an iteration count of 0 the raw password and salt are copied, so the copy below
        // needs at least 16 bytes of either that input or the digest output.
        for (int i = 0; i < paramSpec.getIterationCount(); i++) {
            input = digest.digest(input);
        }

        byte[] result = new byte[16]; // key size + IV size = 16 bytes
        System.arraycopy(input, 0, result, 0, result.length);

        return result;
    }
}
