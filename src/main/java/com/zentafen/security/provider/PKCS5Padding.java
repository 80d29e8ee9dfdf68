/*
 * Adds and strips PKCS#5-style padding: encode appends N copies of the byte value N, and decode
 * checks and removes them. The two methods share no state.
 */
package com.zentafen.security.provider;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 * Implements PKCS#5 padding.
 */
public class PKCS5Padding implements Padding {
    public byte[] encode(byte[] message, int blockSize) throws IllegalBlockSizeException {
        // A message that is already a multiple of blockSize gets a full extra block, so N runs
        // from 1 to blockSize. For example, 13 bytes with blockSize 8 give 13%8=5, so N=3.
        int mPaddingNum = blockSize - (message.length % blockSize);
        byte[] result = new byte[message.length + mPaddingNum];

        System.arraycopy(message, 0, result, 0, message.length);

        for (int i = message.length; i < result.length; i++) {
            result[i] = (byte)mPaddingNum;
        }

        return result;
    }

    public byte[] decode(byte[] message) throws BadPaddingException {
        if (message.length == 0) {
            throw new BadPaddingException("Message not PKCS5 padded");
        }

        int paddingCount = Util.fixByte(message[message.length - 1]);
        if (paddingCount == 0 || paddingCount > message.length) {
            throw new BadPaddingException("Trying to decode improperly padded block - padding larger than block");
        }

        // Every one of the last paddingCount bytes, the count byte included, must equal the count,
        // or BadPaddingException is thrown.
        for (int i = 0; i < paddingCount; i++) {
            if (Util.fixByte(message[message.length - 1 - i]) != paddingCount) {
                throw new BadPaddingException("Trying to decode improperly padded block - last " + paddingCount + " bytes should all be " + paddingCount);
            }
        }

        byte[] result = new byte[message.length - paddingCount];
        System.arraycopy(message, 0, result, 0, result.length);

        return result;
    }
}
