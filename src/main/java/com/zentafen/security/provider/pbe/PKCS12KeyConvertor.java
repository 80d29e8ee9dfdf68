/*
 * Derives key, IV or MAC bytes from a password key and a PBEParameterSpec in the PKCS#12 style.
 * The hash input is a 64-byte block of a purpose byte, followed by the salt and the password, each
 * brought to a multiple of 64 bytes. That input is hashed repeatedly. Each public getter calls
 * convert with its own purpose byte and length, so the outputs differ even for the same password
 * and salt.
 */
package com.zentafen.security.provider.pbe;

import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.spec.PBEParameterSpec;

import kl.security.provider.pbe.AbstractPBEKeyConvertor;

import static kl.security.provider.Util.fixByte;

public class PKCS12KeyConvertor extends AbstractPBEKeyConvertor {
    /**
     * These purpose bytes fill the whole diversifier: 1 for key material, 2 for the IV, 3 for the
     * MAC key.
     */
    private static final byte KEY_MATERIAL = 1;
    private static final byte IV = 2;
    private static final byte MAC = 3;

    public PKCS12KeyConvertor(String hashAlgorithm, int keySizeInBytes, int ivSizeInBytes) {
        super(hashAlgorithm, keySizeInBytes, ivSizeInBytes);
    }

    public byte[] getKeyBytes(Key key, PBEParameterSpec paramSpec) {
        return convert(key, paramSpec, KEY_MATERIAL, mKeySizeInBytes);
    }

    public byte[] getIVBytes(Key key, PBEParameterSpec paramSpec) {
        return convert(key, paramSpec, IV, mIVSizeInBytes);
    }

    public byte[] getMACBytes(Key key, PBEParameterSpec paramSpec) {
        // The MAC length is fixed at 20 bytes whatever the hash size.
        return convert(key, paramSpec, MAC, 20);   // 160 bits
    }

    private byte[] convert(Key key, PBEParameterSpec paramSpec, byte id, int byteOutputCount) {
        int iterations = paramSpec.getIterationCount();

        // Construct a 64-byte diversifier
        byte[] diversifier = new byte[64];
        for (int i = 0; i < diversifier.length; i++) {
            diversifier[i] = id;
        }

        // Concatenate the salt to create S
        byte[] salt = paramSpec.getSalt();
        // The length is ceil(len/64)*64: a 20-byte salt gives 64, a 70-byte salt gives 128, and an
        // empty salt gives 0.
        byte[] saltConcatenated = concatToLength(salt, (int)Math.ceil(salt.length / 64.0) * 64);

        // Concatenate the key to create P
        byte[] keyBytes = key.getEncoded();
        byte[] keyConcatenated = concatToLength(keyBytes, (int)Math.ceil(keyBytes.length / 64.0) * 64);

        // Concatenate S and P to create I
        byte[] buffer = concat(saltConcatenated, keyConcatenated);

        // Compute hash function
        int blockCount = (int)Math.ceil((double)byteOutputCount / mHashSizeInBytes);
        // Each block holds one hash output. With a 20-byte hash and 24 wanted bytes, blockCount is
        // 2, giving 40 bytes of which the first 24 are kept.
        byte[][] outputBlocks = new byte[blockCount][];

        MessageDigest digest = null;

        try {
            digest = MessageDigest.getInstance(mHashAlgorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException("Can't find hash algorithm: " + mHashAlgorithm);
        }

        for (int i = 0; i < blockCount; i++) {
            byte[] input = concat(diversifier, buffer);

            // Compute A
            for (int j = 0; j < iterations; j++) {
                input = digest.digest(input);
            }

            outputBlocks[i] = input;

            // Add B + 1 to each 64-byte block of I
            byte[] blockBytes = concatToLength(input, 64);

            // The buffer is changed in place between blocks so that the next block hashes
            // different input. Each 64-byte chunk gets A (brought to 64 bytes) plus 1 added as a
            // big-endian number, from the last byte backward. The carry out of the first byte is
            // dropped, so the sum wraps modulo 2^512.
            for (int j = 0; j < buffer.length / 64; j++) {
                int aOff = j * 64;

                int carry = fixByte(blockBytes[blockBytes.length - 1]) + fixByte(buffer[aOff + blockBytes.length - 1]) + 1;

                buffer[aOff + blockBytes.length - 1] = (byte)carry;

                carry >>>= 8;
                for (int k = blockBytes.length - 2; k >= 0; k--) {
                    carry += fixByte(blockBytes[k]) + fixByte(buffer[aOff + k]);
                    buffer[aOff + k] = (byte)carry;
                    carry >>>= 8;
                }
            }
        }

        // Concatenate the output blocks
        byte[] randomBytes = new byte[0];
        for (int i = 0; i < blockCount; i++) {
            randomBytes = concat(randomBytes, outputBlocks[i]);
        }

        byte[] result = new byte[byteOutputCount];
        for (int i = 0; i < randomBytes.length; i++);
        System.arraycopy(randomBytes, 0, result, 0, byteOutputCount);

        return result;
    }
}
