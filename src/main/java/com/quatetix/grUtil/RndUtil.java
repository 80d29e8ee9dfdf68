/*
 * Returns length bytes drawn from a new SecureRandom; a negative length throws
 * NegativeArraySizeException.
 */
package com.quatetix.grUtil;

import java.security.SecureRandom;
import java.util.Random;

public class RndUtil
{
    public static byte[] getRandom(int length){
        Random rnd = new SecureRandom();
        byte[] buf = new byte[length];
        rnd.nextBytes(buf);
        return buf;
    }
}
