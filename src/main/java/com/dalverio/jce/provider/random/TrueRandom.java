package com.dalverio.jce.provider.random;

import com.dalverio.jce.provider.hsmcsp.CipherService;

import java.security.SecureRandomSpi;

/**
 *<p>Title: TrueRandom Class</p>
 *<p>Description: get random bytes from the hardware cipher service</p>
 */

public final class TrueRandom extends SecureRandomSpi {
        //get random bytes
        private static void getRandomBytes(byte[] bytes) {
            // Any failure from the hardware service is rethrown unchecked with only its message
            // kept, because the SPI methods declare no checked exceptions.
            try {
                byte[] rtn = new byte[bytes.length];
                rtn = CipherService.GenRandomBytes(bytes.length);
                // Copies as many bytes as the service returned: more than bytes.length throws, and
                // fewer leaves the tail of bytes unchanged.
                System.arraycopy(rtn, 0, bytes, 0, rtn.length);
            }
            catch(Exception e) {
                throw new RuntimeException(e.getMessage());
            }
        }

        //Seeding is ignored; the bytes come from the hardware.
        protected void engineSetSeed(byte[] seed) {
        }

        //Generates a user-specified number of random bytes.
        protected void engineNextBytes(byte[] bytes) {
            getRandomBytes(bytes);
        }

        // Returns the given number of seed bytes, taken from the same hardware source.
        protected byte[] engineGenerateSeed(int numBytes) {
            // A negative numBytes fails here with NegativeArraySizeException before the hardware
            // is asked.
            byte[] seed = new byte[numBytes];
            engineNextBytes(seed);
            return seed;
        }
}
