/*
 * Decodes a public-key blob made of a 4-byte bit count followed by two equal halves, first the
 * modulus and then the exponent. Each value sits in the last bytes of its half.
 */
package koal.common.emengine.impl.sjy15v2003;

import kl.security.asn1.DecodeException;

import java.math.BigInteger;

public class RSARefPublicKey {
    public static final int RSAref_MAX_BITS = 4096;
    public static final int RSAref_MIN_BITS = 508;
    
    private int bits;
    private BigInteger m;
    private BigInteger e;
    public void decode(final byte [] value) throws DecodeException
    {
        if(value == null)
        {
            throw new  DecodeException("Null Value.");
        }
        
        // The first byte is the low byte of the count and the second the next one; for example 00
        // 04 00 00 gives 1024.
        bits = (value[0] & 0xff) | 
            ((value[1] << 8) & 0xff00) |
            ((value[2] << 8) & 0xff0000) |
            ((value[3] << 8) & 0xff000000);
        // Counts under 508, zero included, are raised to 508, which gives 64-byte fields.
        if(bits<RSAref_MIN_BITS){
            bits = RSAref_MIN_BITS;
        }
        int RSAref_len = (bits+7)/8;
        byte [] buffer = null;
        
        int valueOff=4;
        buffer = new byte[RSAref_len];
        
        // For a 1028-byte blob and 1024 bits, each half is 512 bytes. The 128-byte modulus is read
        // from offset 4 + 512 - 128 = 388, and the exponent from 1028 - 128 = 900.
        System.arraycopy(value, valueOff + (value.length-valueOff)/2 - RSAref_len, buffer, 0, RSAref_len);
        m = new BigInteger(1, buffer);
        valueOff+=RSAref_len;
        // BigInteger is immutable, so overwriting buffer for the exponent leaves m unchanged.
        System.arraycopy(value, value.length - RSAref_len, buffer, 0, RSAref_len);
        e = new BigInteger(1, buffer);
        valueOff+=RSAref_len;
    }
    public int getBits() {
        return bits;
    }
    public BigInteger getE() {
        return e;
    }
    public BigInteger getM() {
        return m;
    }
    
}
